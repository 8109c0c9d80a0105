// Stand-in for the ad SDK's ad.sdk.AdManager, which no registry serves.
// init only records the app id, secret and test mode; no ads are fetched.
package ad.sdk;

import android.content.Context;

public class AdManager {
    private static AdManager instance;
    private String appId;
    private String appSecret;
    private boolean testMode;
    private boolean initialized;

    private AdManager() {
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(String appId, String appSecret, boolean testMode) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.testMode = testMode;
        this.initialized = true;
    }
}
