// Stand-in for the LinkedME deep-link SDK (not served by any registry reachable here; plain stand-in): no link service; a link reaches MiddleActivity as intent extras lmLinkProperties / lmUniversalObject.
package deeplink.sdk;

import android.content.Context;

public class DeepLinkSdk {
    private static DeepLinkSdk sInstance;
    private String mNotifyActivity;

    public static DeepLinkSdk init(Context context, String key) {
        if (sInstance == null) sInstance = new DeepLinkSdk();
        return sInstance;
    }

    public static DeepLinkSdk getInstance() {
        return sInstance;
    }

    public void setDebugMode(boolean debug) {
    }

    /** The activity that a link's extras are delivered to. */
    public void setNotifyActivity(String activityClassName) {
        mNotifyActivity = activityClassName;
    }

    /** Marks the delivered link as handled. */
    public void consume() {
    }
}
