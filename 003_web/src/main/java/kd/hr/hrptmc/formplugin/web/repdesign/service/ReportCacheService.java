/*
 * Wraps the page cache so strings are stored as they are and other objects as JSON; typed reads
 * parse the stored JSON back.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 报表页面缓存：字符串原样存取，其它对象按 JSON 存取
 */
public class ReportCacheService {

    private final IPageCache pageCache;

    public ReportCacheService(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public String get(String key) {
        return pageCache.get(key);
    }

    public <T> T get(String key, Class<T> clazz, T defaultValue) {
        String value = pageCache.get(key);
        // A missing or empty entry returns the default without parsing.
        return HRStringUtils.isEmpty(value) ? defaultValue : SerializationUtils.fromJsonString(value, clazz);
    }

    public void put(String key, Object value) {
        // Null is stored as null and strings are not JSON-encoded. A typed get of a value stored
        // as a plain string therefore parses that string as JSON.
        pageCache.put(key, value == null || value instanceof String ? (String) value : SerializationUtils.toJsonString(value));
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
