/*
 * Fixes the naming pieces and app identifiers used when report data is written to its own storage
 * tables.
 */
package kd.hr.hrptmc.common.constant.dataextract;

/**
 * @Description 触发报表数据落地相关常量
 */
public interface RptDataExtractConstants {
    char SPLIT_TABLE_SUFFIX_CHR = 'a';
    /**
     * String form of SPLIT_TABLE_SUFFIX_CHR. Keep the two in step.
     */
    String SPLIT_TABLE_SUFFIX = "a";
    String FIELD_NUM_PREFIX = "field";
    String FIELD_NAME_PREFIX = "f";
    String SORT_SUFFIX = "ι" + "index";
    /**
     * 数据落地标识信息
     */
    String DATA_STORE_DB_ROUTE = "hros";
    String DATA_STORE_APP_NUM = "hrom";
    String DATA_STORE_APP_ID = "3+JJD4IUAS56";
    String DATA_STORE_META_UNIT_ID = "445JGQ+QKY6=";
    String STORE_META_PARENT_NUM = "4/W5AB981KHU";

}
