package com.lorverio.android.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/** Bounded in-memory caches shared by the app: the least recently used entry goes first. */
public class CacheHelper {

    /** Thumbnail and avatar bitmaps by URL. */
    public static final CacheHelper THUMBNAILS = new CacheHelper(200);
    /** Full preview bitmaps by URL. */
    public static final CacheHelper PREVIEWS = new CacheHelper(8);
    /** Results of network calls (lists of photos or blogs, counts, sets) by a key of the call. */
    public static final CacheHelper NETWORK = new CacheHelper(100);

    private final Map<String, Object> entries;

    public CacheHelper(final int maxEntries) {
        entries = new LinkedHashMap<String, Object>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
                return size() > maxEntries;
            }
        };
    }

    public synchronized Object get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, value);
    }
}
