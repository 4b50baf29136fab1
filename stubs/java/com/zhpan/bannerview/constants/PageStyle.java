// Stand-in for BannerViewPager (not served by any registry reachable here): page styles by the number the code passes; only NORMAL (one page at a time) is drawn.
package com.zhpan.bannerview.constants;

public final class PageStyle {
    public static final int NORMAL = 0;
}
