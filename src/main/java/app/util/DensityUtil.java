package app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp/px conversions by the display's density.
 */
public class DensityUtil {

    /** px to dp for the given density. */
    public static float convert(float density, float px) {
        // For example, 48 px at density 2.0 is 24 dp.
        return px / density;
    }

    public static float dpToPx(Context context, float dp) {
        // dp times density: 16 dp at density 3.0 gives 48 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPixels(Context context, float dp) {
        // Same as dpToPx.
        return dpToPx(context, dp);
    }

    /** sp to px by the display's scaled density. */
    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
