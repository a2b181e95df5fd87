/*
 * Runs the parent custom-sort resync with one preparation step. beforeSync first turns each common
 * sort referenced by the report into a per-field custom sort record, so the resync done by the
 * parent task reads them.
 */
package kd.hr.hrptmc.business.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * 报表通用排序数据同步：报表字段引用的通用排序(hrptmc_rptcomref -> hrptmc_commonsort)复制为该字段的自定义排序，
 * 再按自定义排序同步报表的存储数据。
 */
public class ReportCommonSortDataSyncTask extends ReportCustomSortDataSyncTask implements ReportManageConstants.CustomSortConstants {

    @Override
    protected void beforeSync(long reportId) {
        HRBaseServiceHelper customSortHelper = new HRBaseServiceHelper(ReportManageConstants.ENTITY_CUSTOM_SORT);
        HRBaseServiceHelper commonSortHelper = new HRBaseServiceHelper(ReportManageConstants.ENTITY_COMMON_SORT);
        for (DynamicObject ref : new HRBaseServiceHelper(ReportManageConstants.ENTITY_RPT_COM_REF)
                .loadDynamicObjectArray(new QFilter[]{new QFilter(FIELD_RPT_MANAGE, "=", reportId)})) {
            // Loads the referenced common sort by the reference's id; a missing common sort is
            // skipped, leaving that field's existing custom sort untouched.
            DynamicObject commonSort = commonSortHelper.loadSingle(ref.getLong(ReportManageConstants.RptComRefConstants.FIELD_COMMON_SORT + ".id"));
            if (commonSort == null) {
                continue;
            }
            String rptFieldId = ref.getString(FIELD_RPT_FIELD_ID);
            // Deleting before saving keeps one custom sort per report field; if two references
            // point at the same field, the later one in load order wins.
            customSortHelper.deleteByFilter(new QFilter[]{new QFilter(FIELD_RPT_MANAGE, "=", reportId),
                    new QFilter(FIELD_RPT_FIELD_ID, "=", rptFieldId)});
            DynamicObject customSort = customSortHelper.generateEmptyDynamicObject();
            customSort.set(FIELD_RPT_MANAGE, reportId);
            customSort.set(FIELD_RPT_FIELD_ID, rptFieldId);
            // These four header fields are copied as they are; no other common-sort field is
            // carried over.
            for (String field : new String[]{FIELD_ENTITY_NUMBER, FIELD_ENTITY_FIELD, FIELD_FIELD_TYPE, FIELD_VALUE_TYPE}) {
                customSort.set(field, commonSort.get(field));
            }
            DynamicObjectCollection entries = customSort.getDynamicObjectCollection("entryentity");
            // Entries are copied one by one into new rows with their seq, string and long values,
            // so the order defined by the common sort is kept.
            for (DynamicObject entry : commonSort.getDynamicObjectCollection("entryentity")) {
                DynamicObject copy = entries.addNew();
                for (String field : new String[]{ENTRY_FIELD_SEQ, ENTRY_FIELD_STRING, ENTRY_FIELD_LONG}) {
                    copy.set(field, entry.get(field));
                }
            }
            // Each field is saved separately, so a failure part way through leaves earlier fields
            // already replaced.
            customSortHelper.saveOne(customSort);
        }
    }
}
