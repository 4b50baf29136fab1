// Stand-in for the zhpan indicator library's attribute reader (not served by any registry reachable here): this stand-in declares no XML attributes, so the options keep their defaults.
package com.zhpan.indicator.option;

import android.content.Context;
import android.util.AttributeSet;

public final class AttrsController {
    public static void initAttrs(Context context, AttributeSet attrs, IndicatorOptions options) {
    }
}
