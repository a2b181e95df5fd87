/*
 * Collects the string keys for calculated fields: entity and page numbers, property names on the
 * calculated-field record and its reference entry, the codes stored in those properties, and
 * page-cache keys. Several values are the same string, so a comparison against one constant also
 * matches the other.
 */
package kd.hr.hrptmc.common.constant.calfield;

/**
 * @Description 计算字段相关常量
 */
public interface CalculateFieldConstants {
    String ENTITY_CAL_FIELD = "hrptmc_calculatefield";
    String PAGE_CAL_FIELD_CONFIG = "hrptmc_calfieldconfig";

    String INDEX = "index";
    String TYPE = "type";
    String TYPE_COMPLEX = "complex";
    String TYPE_SIMPLE = "simple";

    String VALUE_TYPE = "valuetype";
    String CONTROL_TYPE = "controltype";
    String EXPR = "expr";// 指标口径
    String VIEW_EXPR = "viewexpr";//阅读态指标口径
    String SOURCE = "source";// 口径来源
    /**
     * Same string as AN_OBJ below, and SOURCE_BY_REPORT equals REPORT, so a source code and a
     * property key cannot be told apart by value alone.
     */
    String SOURCE_BY_AN_OBJ = "anobj";
    String SOURCE_BY_REPORT = "report";
    String ORDER = "order";// 统计排序，排序依据
    String IS_SELECTED = "isselected";

    String AN_OBJ = "anobj";
    String REPORT = "report";// 报表ID

    String REF_FIELD_ENTRY = "reffieldentry";
    String REF_TYPE = "reftype";
    String REF_AGGREGATION = "aggregation";// 高级计算
    String REF_AGGREGATION_SUM = "sum";
    String REF_AGGREGATION_AVG = "avg";
    String REF_TYPE_ENTITY_FIELD = "entityfield";
    String REF_TYPE_CAL_FIELD = "calfield";
    String REF_TYPE_PRE_INDEX = "preindex";
    String REF_TYPE_GROUP_FIELD = "groupfield";// 分组字段
    String REF_FIELD_ALIAS = "reffieldalias";// 字段别名
    String REF_CAL_FIELD = "refcalfield";
    String REF_PRE_INDEX = "refpreindex";

    /**
     * cache
     */
    String CACHE_CURRENT_CAL_FIELD = "currentCalField";
    String CACHE_FIELDS = "fields";
    String CACHE_REPORT_CAL_FIELDS = "reportCalFields";
    String CACHE_CAL_FIELDS = "calculateFields";
    String CACHE_PRE_INDEXES = "preIndexes";

    /**
     * cache key
     */
    String KEY_IS_REPORT = "isReport";

    /**
     * 附带清单维度个数分析字段标识
     */
    String SUFFIX_DIM_COUNT_FIELD = "rptdimcount" + CalculateFieldConstants.SUFFIX_DIM_COUNT_FIELD_SPLIT;
    /**
     * Declared after the field that uses it. Both are compile-time constants, so
     * SUFFIX_DIM_COUNT_FIELD still resolves to "rptdimcount" followed by this marker and never to
     * null.
     */
    String SUFFIX_DIM_COUNT_FIELD_SPLIT = "δ";
    /**
     * 计算清单维度分布式计算方法
     */
    String CAL_METHOD = "calmethod";
    String CAL_METHOD_NORMAL = "normal";// 常规计算
    String CAL_METHOD_SUMMARY = "summary";// 汇总计算
    String HIDE_FIELD = "hidefield";

    // 统计维度个数前缀
    String DIM_COUNT_CALCULATE_PREFIX = "RPTDIMCOUNT_";
}
