/*
 * Checks the relative-time wording Days.getDaysString picks for moments around now in the US
 * locale. Each case is compared against the same string resource, formatted with the expected
 * count.
 */
package com.galreza.stumblr.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.galreza.stumblr.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaysTest {

    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @Test
    public void wording() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // now is read once, and each offset keeps clear of a boundary. For example, 5 minutes and
        // one second back still reads as 5 minutes ago, so time spent building the array cannot
        // tip a case. 30 seconds ahead reads as now, while 5 seconds back reads as less than a
        // minute ago.
        long now = System.currentTimeMillis();
        String[][] cases = {
            { res.getString(R.string.lessthanoneminuteago), days(res, now - 5000) },
            { res.getString(R.string.now), days(res, now + 30 * 1000) },
            { String.format(Locale.US, res.getString(R.string.minutesago), 5), days(res, now - 5 * MINUTE - 1000) },
            { String.format(Locale.US, res.getString(R.string.hoursfromnow), 3), days(res, now + 3 * HOUR + MINUTE) },
            { res.getString(R.string.yesterday), days(res, now - 30 * HOUR) },
            { String.format(Locale.US, res.getString(R.string.daysago), 3), days(res, now - 3 * DAY - HOUR) },
        };
        for (String[] c : cases) {
            assertEquals(c[0], c[1]);
        }
    }

    private static String days(Resources res, long millis) {
        return Days.getDaysString(res, millis, Locale.US);
    }
}
