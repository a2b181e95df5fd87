// Stand-in for the host platform's kd.bos.entity.cache.AppCache: one in-memory string cache per app
// id, shared across pages and threads. Its map cache also serves as each page's cache (kd.bos.mvc.form.FormView).
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IPageCache;

public class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(String.valueOf(appId), k -> new MapCache());
    }

    /** A string map shared by threads; a null value removes the key. */
    public static final class MapCache implements IAppCache, IPageCache {
        private final Map<String, String> map = new ConcurrentHashMap<>();

        @Override
        public String get(String key) {
            return map.get(key);
        }

        @Override
        public void put(String key, String value) {
            if (value == null) {
                map.remove(key);
            } else {
                map.put(key, value);
            }
        }

        @Override
        public void remove(String key) {
            map.remove(key);
        }
    }
}
