package com.app.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date text for the gift screens. */
public final class DateUtils {

    private DateUtils() {
    }

    /** Formats a time in milliseconds since 1970 with the given pattern (e.g. "yyyy年MM月dd日"), in the device's time zone. */
    public static String format(long millis, String pattern) {
        // A new SimpleDateFormat per call, since instances are not thread-safe. Locale.CHINA makes
        // the output ignore the device locale.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
