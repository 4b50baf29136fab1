// Stand-in for BannerViewPager (not served by any registry reachable here): where the built-in indicator sits along the banner's bottom.
package com.zhpan.bannerview.constants;

public final class IndicatorGravity {
    public static final int CENTER = 0;
    public static final int START = 2;
    public static final int END = 4;
}
