/*
 * Sets an activity's status bar to a colour resource.
 */
package app.shared.core.util;

import android.app.Activity;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/** Status bar colour of an activity (the colour resource given). */
public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // setStatusBarColor takes effect only while the window draws the system bar backgrounds,
        // so the flag is added first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
