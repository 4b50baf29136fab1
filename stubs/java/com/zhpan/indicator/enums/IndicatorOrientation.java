// Stand-in for the zhpan indicator library (not served by any registry reachable here): which way the sliders are laid out.
package com.zhpan.indicator.enums;

public final class IndicatorOrientation {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
}
