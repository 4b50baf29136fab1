// Stand-in for the zhpan indicator library (not served by any registry reachable here): the slider shapes, by the numbers the code passes.
package com.zhpan.indicator.enums;

public final class IndicatorStyle {
    public static final int CIRCLE = 0;
    public static final int DASH = 2;
    public static final int ROUND_RECT = 4;
}
