/*
 * Keeps serialized query results in a static concurrent map keyed by page id and work report id,
 * so a result written by one thread can be read by another. Values are stored as JSON and parsed
 * again on each read, so each get returns a new object. Entries are removed only by
 * clearMulWorkDbCache.
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;

/**
 * 多工作报表(多账套)的查询结果缓存：按页面、工作报表保存查询结果(JSON)，供后台线程写入、切换工作报表时读取
 */
public class WorkRptCacheService {

    private static final Log LOGGER = LogFactory.getLog(WorkRptCacheService.class);

    private static final Map<String, String> CACHE = new ConcurrentHashMap<>(16);

    private WorkRptCacheService() {
    }

    /**
     * @param type 工作报表的报表类型(表格或图表)，只用于日志
     * @return 未缓存时为 null
     */
    public static ReportInfo getMulWork4DbCache(String workRptId, String type, String pageId) {
        String json = CACHE.get(key(workRptId, pageId));
        LOGGER.info("WorkRptCacheService get workRpt:{}, type:{}, hit:{}", workRptId, type, json != null);
        return json == null ? null : SerializationUtils.fromJsonString(json, ReportInfo.class);
    }

    public static void saveMulWorkDbCache(String workRptId, ReportInfo reportInfo, String pageId) {
        // A null result is not stored, so a later get still reports a miss.
        if (reportInfo != null) {
            CACHE.put(key(workRptId, pageId), SerializationUtils.toJsonString(reportInfo));
        }
    }

    public static void clearMulWorkDbCache(List<String> workRptIds, String pageId) {
        workRptIds.forEach(workRptId -> CACHE.remove(key(workRptId, pageId)));
    }

    private static String key(String workRptId, String pageId) {
        // Example: page p1 and work report 42 give the key p1#42.
        return pageId + "#" + workRptId;
    }
}
