// Stand-in for JPush/JCore (not served by any registry reachable here; plain stand-in, no push service): nothing registers, so there is no registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** Extra holding a notification's custom JSON. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setBadgeNumber(Context context, int number) {
    }

    /** Empty, as before the device has registered with the push server. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
