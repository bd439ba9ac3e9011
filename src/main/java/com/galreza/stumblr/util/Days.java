/*
 * Measures the gap between now and the given time, picks a string resource by the gap's size and
 * sign, and formats the whole count into it with the given locale.
 */
package com.galreza.stumblr.util;

import android.content.res.Resources;

import com.galreza.stumblr.R;

import java.util.Locale;

/** How long ago (or how far ahead) a time is, in words: "3 minutes ago", "yesterday", "in 2 days". */
public final class Days {

    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private Days() {
    }

    public static String getDaysString(Resources res, long millis, Locale locale) {
        long diff = System.currentTimeMillis() - millis;
        // A time exactly now counts as past; the sign picks the wording, the absolute gap picks
        // the bucket.
        boolean past = diff >= 0;
        diff = Math.abs(diff);
        if (diff < MINUTE) {
            return res.getString(past ? R.string.lessthanoneminuteago : R.string.now);
        } else if (diff < HOUR) {
            return format(res, locale, past ? R.string.minutesago : R.string.minutesfromnow, diff / MINUTE);
        } else if (diff < DAY) {
            return format(res, locale, past ? R.string.hoursago : R.string.hoursfromnow, diff / HOUR);
        } else if (diff < 2 * DAY) {
            return res.getString(past ? R.string.yesterday : R.string.tomorrow);
        }
        // From 48 hours on, whole days are counted and rounded down, so a gap of 71 hours gives 2
        // days.
        return format(res, locale, past ? R.string.daysago : R.string.daysfromnow, diff / DAY);
    }

    private static String format(Resources res, Locale locale, int id, long count) {
        return String.format(locale, res.getString(id), count);
    }
}
