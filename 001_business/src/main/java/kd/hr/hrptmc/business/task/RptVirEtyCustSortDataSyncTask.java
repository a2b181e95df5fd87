/*
 * Gives the custom sort sync the main ids of a report whose main entity is virtual. The report's
 * analysis object is queried for its "id" column only, and the ids are returned in the order the
 * query yields them.
 */
package kd.hr.hrptmc.business.task;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hrptmc.business.datastore.queryservice.ReportDataExtractQueryService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;

/**
 * 虚拟实体分析对象报表的自定义排序数据同步：主实体没有物理数据，主实体 id 经分析对象查询取得
 */
public class RptVirEtyCustSortDataSyncTask extends ReportCustomSortDataSyncTask {

    @Override
    protected List<Object> queryMainIds(long reportId, String mainEntityNumber) {
        return queryAnObjMainIds(reportId);
    }

    /**
     * Package-private so the common sort task can use the same id lookup.
     */
    static List<Object> queryAnObjMainIds(long reportId) {
        // Reads the analysis object id from the report's "anobjid" reference, so the report row
        // must exist and carry that reference.
        long anObjId = new HRBaseServiceHelper("hrptmc_reportmanage").loadSingle(reportId).getLong("anobjid.id");
        // A single LONG-typed field numbered and aliased "id" is the only column requested, so
        // each result row holds just that value.
        FieldInfo idField = new FieldInfo();
        idField.setNumber("id");
        idField.setNumberAlias("id");
        idField.setName(new LocaleString("id"));
        idField.setValueType(DataTypeEnum.LONG.getDataTypeKey());
        // Each result row's "id" value is read by the alias set above; the filter list passed is
        // empty.
        return new ReportDataExtractQueryService().queryDetailData(anObjId, Collections.singletonList(idField), -1, -1,
                Collections.emptyList()).getCalResultList().stream().map(row -> row.getRowData().get("id")).collect(Collectors.toList());
    }
}
