/*
 * Values kept for the current action, per thread.
 */
package kd.fi.er.business.utils;

import java.util.HashMap;
import java.util.Map;

public class ActionLocalCache {
    /**
     * Each thread gets its own instance, made on its first get(); values put on one thread are not
     * seen on another.
     */
    private static final ThreadLocal<ActionLocalCache> CURRENT = ThreadLocal.withInitial(ActionLocalCache::new);
    private final Map<String, Object> values = new HashMap<>();

    public static ActionLocalCache get() {
        return CURRENT.get();
    }

    public void put(String key, Object value) {
        // A repeated key replaces the earlier value.
        values.put(key, value);
    }
}
