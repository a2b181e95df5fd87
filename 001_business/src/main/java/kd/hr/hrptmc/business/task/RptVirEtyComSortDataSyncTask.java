/*
 * Takes the common sort sync flow as it is, but gets main ids from the analysis object query
 * shared with the custom sort task.
 */
package kd.hr.hrptmc.business.task;

import java.util.List;

/**
 * 虚拟实体分析对象报表的通用排序数据同步：主实体没有物理数据，主实体 id 经分析对象查询取得
 */
public class RptVirEtyComSortDataSyncTask extends ReportCommonSortDataSyncTask {

    @Override
    protected List<Object> queryMainIds(long reportId, String mainEntityNumber) {
        return RptVirEtyCustSortDataSyncTask.queryAnObjMainIds(reportId);
    }
}
