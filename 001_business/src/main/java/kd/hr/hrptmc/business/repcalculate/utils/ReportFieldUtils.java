/*
 * Static helpers for report calculation. They name the column an aggregated field produces, read
 * the aggregation function from the index field types that carry one, and choose the key a field's
 * values are read under in the result set.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.common.constant.repcalculate.RepCalculateConstants;

/**
 * 报表字段的计算相关工具
 */
public class ReportFieldUtils {

    private ReportFieldUtils() {
    }

    /**
     * 聚合后的列名：字段key + α + 算法，如 salaryαsum
     */
    public static String genGroupByCalFieldAlias(String fieldKey, String calcFunction) {
        // There are no null checks, so a null key or function is joined in as the text null.
        return fieldKey + RepCalculateConstants.CALC_FIELD_KEY_SEPARATOR + calcFunction;
    }

    /**
     * 指标字段的聚合算法；维度等非聚合字段返回 null
     */
    public static String getIndexCalcFunction(ReportField reportField) {
        // Only these two types carry a function here, so NonAggregateIndexField and the preset
        // index fields fall through to null.
        if (reportField instanceof AggregateIndexField) {
            return ((AggregateIndexField) reportField).getCalcFunction();
        }
        if (reportField instanceof EntityPrimitiveIndexField) {
            return ((EntityPrimitiveIndexField) reportField).getCalcFunction();
        }
        return null;
    }

    /**
     * 字段在结果集中的列名：唯一键，唯一键为空时取别名
     */
    public static String getFieldKey(ReportField reportField) {
        // The alias is returned whenever the unique key is empty, even if the alias is itself
        // empty or null.
        return HRStringUtils.isNotEmpty(reportField.getUniqueKey()) ? reportField.getUniqueKey() : reportField.getFieldAlias();
    }
}
