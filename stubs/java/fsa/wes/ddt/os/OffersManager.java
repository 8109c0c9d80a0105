// Stand-in for the offers-wall SDK's fsa.wes.ddt.os.OffersManager, which no registry serves.
// Records the user id, the server call-back setting and whether the app has launched / the wall was
// asked for; showing the offers wall opens nothing.
package fsa.wes.ddt.os;

import android.content.Context;

import fsa.wes.ddt.listener.Interface_ActivityListener;

public class OffersManager {
    private static OffersManager instance;
    private String customUserId;
    private boolean usingServerCallBack;
    private boolean launched;
    private int offersWallRequests;

    private OffersManager() {
    }

    public static synchronized OffersManager getInstance(Context context) {
        if (instance == null) {
            instance = new OffersManager();
        }
        return instance;
    }

    public void setCustomUserId(String userId) {
        this.customUserId = userId;
    }

    public void setUsingServerCallBack(boolean usingServerCallBack) {
        this.usingServerCallBack = usingServerCallBack;
    }

    public void onAppLaunch() {
        launched = true;
    }

    /** Frees the wall's resources; this stand-in holds none beyond the launch flag. */
    public void onAppExit() {
        launched = false;
    }

    /** Asks for the offers wall screen; the stand-in only counts the request. */
    public void showOffersWall(Interface_ActivityListener listener) {
        offersWallRequests++;
    }
}
