/*
 * Holds the three string tags that mark an indicator field's kind: analysis field, calculated
 * field or analysis group field.
 */
package kd.hr.hrptmc.common.constant.bizopen;

public class OpenServiceConstants {
    // 指标-分析字段类型
    public static final String FIELD_TYPE_ANALYSIS_FIELD = "analysisField";
    // 指标-计算字段类型
    public static final String FIELD_TYPE_CALCULATE_FIELD = "calculateField";
    // 指标-分析组字段类型
    public static final String FIELD_TYPE_ANALYSIS_GROUP_FIELD = "analysisGroupField";
}
