// Stand-in for the offers-wall SDK's fsa.wes.ddt.listener.Interface_ActivityListener, which no registry serves.
// Told when the offers wall screen closes.
package fsa.wes.ddt.listener;

import android.content.Context;

public interface Interface_ActivityListener {
    void onActivityDestroy(Context context);
}
