/*
 * Formats a Date or epoch milliseconds by a pattern, building a new SimpleDateFormat on each call,
 * in the default locale and time zone.
 */
package com.lorverio.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Dates {

    private Dates() {
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }
}
