/*
 * Names the aggregate functions, the suffixes and separator for calculated field keys, the
 * suffixes exempt from removal, and the placeholder text for non-aggregated indexes.
 */
package kd.hr.hrptmc.common.constant.repcalculate;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * 常量类
 */
public interface RepCalculateConstants {

    String CALC_FUNCTION_AVG = "avg";
    String CALC_FUNCTION_SUM = "sum";

    String CALCULATE_SUFFIX_SUM = "sum";
    String CALCULATE_SUFFIX_AVGSUM = "avgsum";
    String CALCULATE_SUFFIX_COUNT = "avgcount";
    String CALCULATE_SUFFIX_AVG = "avg";
    /**
     * 计算字段key的分隔符
     */
    String CALC_FIELD_KEY_SEPARATOR = "α";
    /**
     * 算法标识=数量
     */
    String CALC_FUNCTION_COUNT = "count";
    /**
     * 算法标识=去重数量
     */
    String CALC_FUNCTION_COUNT_DISTINCT = "deCount";

    String CALC_FUNCTION_ROWNUM = "rownummax";


    String FIELD_ALIAS_INCREMENT = "increment";

    String JOIN_ONWROWID = "onwrowid";

    /**
     *  无需去除后缀的列
     */
    Set<String> NOT_NEED_REMOVE_SUFFIX_SET = Sets.newHashSet(CALCULATE_SUFFIX_AVGSUM, CALCULATE_SUFFIX_COUNT);

    /**
     * 未聚合的几个字段默认显示--
     */
    String NON_AGG_INDEX_AUTO_SHOW_STR="--";
}
