/*
 * Splits report fields into dimensions, which group the data, and indexes, which are aggregated;
 * CalculateAlgo calls these static helpers to choose grouping keys and aggregate columns.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * 把报表字段分成维度（分组字段）和指标（聚合字段）
 */
public class ReportFieldDivideHelper {

    private ReportFieldDivideHelper() {
    }

    /**
     * Anything that is not one of the four index field types is treated as a dimension, including
     * any other field type.
     */
    public static boolean isLatitude(ReportField field) {
        return !(field instanceof AggregateIndexField || field instanceof EntityPrimitiveIndexField
                || field instanceof NonAggregateIndexField || field instanceof PresetIndexField);
    }

    /**
     * 行维度字段（含依赖的维度），去掉唯一键在 excludeKeys 中的字段（如转置字段）
     */
    public static List<ReportField> getRowLatitudeFields(ReportCalculateInfo calculateInfo, Set<String> excludeKeys) {
        // excludeKeys must not be null; the order of the row field list is kept.
        return calculateInfo.getRowFieldList().stream()
                .filter(field -> isLatitude(field) && !excludeKeys.contains(ReportFieldUtils.getFieldKey(field)))
                .collect(Collectors.toList());
    }

    /**
     * 维度字段，按列名去重
     */
    public static List<ReportField> getLatitudeFields(List<ReportField> fields) {
        // Keyed by field key with the first field winning and insertion order kept; e.g. two
        // fields with key dept keep only the first. A null list gives an empty list.
        Map<String, ReportField> latitudes = new LinkedHashMap<>(16);
        if (fields != null) {
            fields.stream().filter(ReportFieldDivideHelper::isLatitude)
                    .forEach(field -> latitudes.putIfAbsent(ReportFieldUtils.getFieldKey(field), field));
        }
        return new ArrayList<>(latitudes.values());
    }

    /**
     * 有聚合算法的指标字段
     */
    public static List<ReportField> getAggregateIndexFields(List<ReportField> fields) {
        // A field is an aggregate index when its calculation function is non-empty; the field list
        // must not be null.
        return fields.stream().filter(field -> HRStringUtils.isNotEmpty(ReportFieldUtils.getIndexCalcFunction(field)))
                .collect(Collectors.toList());
    }
}
