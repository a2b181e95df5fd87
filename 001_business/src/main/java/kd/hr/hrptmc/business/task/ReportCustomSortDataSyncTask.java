/*
 * Scheduled task that resyncs a report's stored data. It checks the report's data store
 * configuration, then runs the beforeSync hook. It then passes every main-entity id to
 * ReportDataStoreService in one batch, between beforeExecute and endSyn. Subclasses change the
 * preparation or the ids used by overriding the two protected hooks.
 */
package kd.hr.hrptmc.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.datastore.DataStoreLogService;
import kd.hr.hrptmc.business.repdesign.datastore.ReportDataStoreService;

/**
 * 报表自定义排序数据同步：报表的数据存储已抽取完成时，按当前的自定义排序(hrptmc_customsort)重新同步存储数据，
 * 刷新其中的自定义排序序号列（字段ιindex）。参数 rptmanage 为报表 id。
 */
public class ReportCustomSortDataSyncTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(ReportCustomSortDataSyncTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        // A missing rptmanage becomes the string "null", so parseLong throws NumberFormatException
        // and the task fails rather than syncing nothing.
        long reportId = Long.parseLong(String.valueOf(params.get("rptmanage")));
        ReportDataStoreService service = new ReportDataStoreService(reportId);
        DynamicObject config = service.getConfig();
        // Skips unless a store config exists, extraction is enabled, a target entity number is set
        // and the schedule status is exactly "2".
        if (config == null || !config.getBoolean("enableextract") || HRStringUtils.isEmpty(config.getString("newentitynum"))
                || !"2".equals(config.getString("schedulestatus"))) {
            LOGGER.info("{}: report {} has no finished data store, nothing to sync", getClass().getSimpleName(), reportId);
            return;
        }
        // The hook runs before the service starts, so the sort data it writes is in place when
        // rows are resynced.
        beforeSync(reportId);
        service.beforeExecute();
        new DataStoreLogService(reportId, true).insertLog(config.getString("newentitynum"), config.getString("newtable"));
        // All ids are loaded into memory at once; an empty main entity gives an empty list, which
        // is still passed to batchSynData.
        List<Object> mainIds = queryMainIds(reportId, service.getMainEntityNumber());
        service.batchSynData(mainIds);
        service.endSyn();
        LOGGER.info("{}: report {} synced {} rows", getClass().getSimpleName(), reportId, mainIds.size());
    }

    /**
     * 同步前准备排序数据
     */
    protected void beforeSync(long reportId) {
    }

    /**
     * 主实体全部数据的 id
     */
    protected List<Object> queryMainIds(long reportId, String mainEntityNumber) {
        // Reads only id with an empty filter array, so every row of the main entity is returned;
        // reportId is available to overriding classes.
        return Arrays.stream(new HRBaseServiceHelper(mainEntityNumber).queryOriginalArray("id", new QFilter[0]))
                .map(dy -> dy.get("id")).collect(Collectors.toList());
    }
}
