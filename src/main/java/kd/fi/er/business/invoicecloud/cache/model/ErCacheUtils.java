/*
 * Objects kept as JSON in the page cache.
 */
package kd.fi.er.business.invoicecloud.cache.model;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IPageCache;

public class ErCacheUtils {
    /** The cached JSON read into the class, or null when nothing is cached under the key. */
    public static Object getValueFromPageCache(IPageCache pageCache, String key, Class<?> type) {
        String json = pageCache.get(key);
        return json == null ? null : JSON.parseObject(json, type);
    }

    public static void removeInPage(IPageCache pageCache, String key) {
        pageCache.remove(key);
    }
}
