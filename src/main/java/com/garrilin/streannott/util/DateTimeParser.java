/*
 * Turns epoch milliseconds into display strings using fixed patterns. Each public method passes
 * its pattern to format.
 */
package com.garrilin.streannott.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats epoch-millisecond times in the default time zone; each method is named after its pattern. */
public class DateTimeParser {

    public static String parseStartTimeMMMd(long time) {
        return format("MMM d", time);
    }

    public static String parseStartTimeMMMdyyyy(long time) {
        return format("MMM d, yyyy", time);
    }

    public static String parseStartTimeyyyy(long time) {
        return format("yyyy", time);
    }

    public static String parseStartTimeyyyyMMdd(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String parseStartTimeyyyyMMddHHmmAMPM(long time) {
        return format("yyyy-MM-dd hh:mm a", time);
    }

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat is built per call, so no instance of that non-thread-safe class
        // is shared. Month names and AM/PM follow the default locale, e.g. "MMM d" gives "Mar 5"
        // in English.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
