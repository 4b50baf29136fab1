package app.base.core.ui.usercenter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jaldevex.install.MyApplication;

/**
 * The user-centre screens' page tracking and their small key/value store (SharedPreferences "user_center").
 */
public final class UserCenterUtil {

    private UserCenterUtil() {
    }

    public static void trackPage(String page) {
        // This only logs under the tag PageTrack; nothing else is done with the page.
        Log.i("PageTrack", page);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background; the new value can be read back at once.
        prefs().edit().putString(key, value).apply();
    }

    /** An empty string when the key was never written. */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    private static SharedPreferences prefs() {
        // The context is fetched on every call; Android caches the preferences object per name.
        return MyApplication.getAppContext().getSharedPreferences("user_center", Context.MODE_PRIVATE);
    }
}
