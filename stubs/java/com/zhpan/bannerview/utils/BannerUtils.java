// Stand-in for BannerViewPager's BannerUtils (not served by any registry reachable here): dp to pixels.
package com.zhpan.bannerview.utils;

import android.content.res.Resources;

public final class BannerUtils {
    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
