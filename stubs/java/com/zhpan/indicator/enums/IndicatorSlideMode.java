// Stand-in for the zhpan indicator library (not served by any registry reachable here): how the checked slider moves, by the numbers the code passes.
package com.zhpan.indicator.enums;

public final class IndicatorSlideMode {
    /** The checked slider jumps when a page is selected. */
    public static final int NORMAL = 0;
    /** The checked slider glides with the scroll. */
    public static final int SMOOTH = 2;
    /** The checked slider's width and colour pass to the next one with the scroll. */
    public static final int SCALE = 4;
}
