package com.lorverio.android.cache;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/** Bounded in-memory caches shared by the app: the least recently used entry goes first. */
public class CacheHelper {

    /** Thumbnail and avatar bitmaps by URL. */
    public static final CacheHelper THUMBNAILS = new CacheHelper(200, 0);
    /** Full preview bitmaps by URL. */
    public static final CacheHelper PREVIEWS = new CacheHelper(8, 0);
    /** Results of network calls (lists of photos or blogs, counts, sets) by a key of the call: kept 5 minutes. */
    public static final CacheHelper NETWORK = new CacheHelper(100, 5 * 60 * 1000L);

    /** each value with the time it was put */
    private final Map<String, Object[]> entries;
    /** how long an entry counts, in milliseconds; 0 for as long as it stays */
    private final long maxAge;

    public CacheHelper(final int maxEntries, long maxAge) {
        this.maxAge = maxAge;
        entries = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                return size() > maxEntries;
            }
        };
    }

    public synchronized Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null || (maxAge > 0 && SystemClock.elapsedRealtime() - (Long) entry[1] > maxAge)) {
            return null;
        }
        return entry[0];
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, new Object[] {value, SystemClock.elapsedRealtime()});
    }
}
