package com.app.core.util;

/** Number helpers for the gift screens. */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** part as a whole-number percentage of total, rounded (30 of 120 gives 25); 0 when total is not above 0. */
    public static int percent(int part, int total) {
        if (total <= 0) {
            return 0;
        }
        // Float division then half-up rounding: 1 of 8 is 12.5, giving 13.
        return Math.round(part * 100f / total);
    }
}
