/* Stand-in for Google Analytics v2's Tracker (from EasyTracker.getTracker()): the hits are logged. */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void trackEvent(String category, String action, String label, Long value) {
        Log.d(EasyTracker.TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void trackView(String view) {
        Log.d(EasyTracker.TAG, "view " + view);
    }

    public void trackException(String description, Throwable t, boolean fatal) {
        Log.d(EasyTracker.TAG, "exception " + description + (fatal ? " (fatal)" : ""), t);
    }
}
