/*
 * Values per page, shared between the page and the background import thread.
 */
package kd.fi.er.business.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static, process-wide map from page id to that page's key/value pairs. Both levels are
 * ConcurrentHashMaps, so the page and another thread can read and write at the same time.
 */
public class ErCloudFrameworkCache {
    private static final Map<String, Map<String, String>> PAGES = new ConcurrentHashMap<>();

    public static void putValueByPageId(String pageId, String key, String value) {
        PAGES.computeIfAbsent(pageId, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public static String getValueByPageId(String pageId, String key) {
        // For an unknown page id a throwaway empty map is used, so the result is null and no entry
        // is added to PAGES.
        return PAGES.getOrDefault(pageId, new ConcurrentHashMap<>()).get(key);
    }

    public static void removeCache(String pageId, String key) {
        // Removing under an unknown page id does nothing and leaves no empty page entry behind.
        PAGES.getOrDefault(pageId, new ConcurrentHashMap<>()).remove(key);
    }
}
