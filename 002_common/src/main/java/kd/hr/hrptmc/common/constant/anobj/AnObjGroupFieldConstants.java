/*
 * Collects the entity, field, control, container, cache-key and callback names used by the
 * analysis-object group-field page, as interface constants that are implicitly public, static and
 * final.
 */
package kd.hr.hrptmc.common.constant.anobj;

/**
 * 分析对象分组字段页面常量
 */
public interface AnObjGroupFieldConstants {

    /**
     * 组合字段标识
     */
    String ENTITY_GROUP_FIELD = "hrptmc_anobjgroupfield";

    /**
     * 组合字段集合实体字段
     */
    String INDEX = "index";

    /**
     * Same string as AN_OBJ_FIELD in AnObjPermRuleConstants, so both interfaces name the key
     * "anobjfield".
     */
    String AN_OBJ_FIELD = "anobjfield";

    String AN_OBJ_CAL_FIELD = "anobjcalfield";

    /**
     * FIELD_TYPE and TYPE further down both hold the string "type", so code using either names the
     * same key; changing one alone splits them.
     */
    String FIELD_TYPE = "type";

    String TYPE_FIELD = "field";


    String TYPE_CAL_FIELD = "calField";

    String GROUP_ENTRY = "group";
    String ITEM_NAME = "itemname";
    String ITEM_NUMBER = "itemnumber";
    String ITEM_CONDITION = "itemcondition";

    String IS_UN_GROUP_ITEM = "isungroupitem";

    String TYPE = "type";

    /**
     * The four TYPE_ values differ from one another, so an equality test against them selects at
     * most one.
     */
    String TYPE_BASE_DATA = "baseData";
    String TYPE_ENUM = "enum";
    String TYPE_DATE_TIME = "datetime";
    String TYPE_NUMBER = "number";


    /**
     * 报表
     */
    String DATA_FILTER_CONTROL = "anobjdatafiltercontrol";
    String AN_OBJ_PIVOT_CONTROL = "anobjpivotcontrol";
    String GROUP_FIELD_CONTROL = "groupfieldcontrol";

    String REPORT_TABLE_CONTROL = "reportform";

    /**
     * Flex容器
     */
    String REPORT_GROUP_FIELD_FLEX = "groupfieldflex";
    String REPORT_TABLE_FLEX = "reporttableflex";
    String DATA_FILTER_FLEX = "datafilterflex";
    String REPORT_TRANSFER_FLEX = "anobjpivotplex";

    /**
     * 缓存值
     */
    String CACHE_KEY_ALL_DIM_VAL = "allDimVal";

    String CONTROL_SIDE_BAR = "anobjsidebar";

    String FLAG_CURRENT_BAR = "currentBarFlag";

    String FLAG_CURRENT_BAR_INDEX = "currentBarIndex";

    String FLEX_TABLE = "tableflex";

    String LABEL_DIM = "labeldim";

    String CONFIRM_DEL_DATA_FILTER = "confirmDelDataFilter";

    String CONFIRM_DEL_PIVOT = "confirmDelPivot";

    String CONFIRM_DEL_GROUP_FIELD = "confirmDelGroupField";

    /**
     * 页面缓存中 侧边工具栏项 key
     */
    String KEY_ORIGIN_SIDE_BAR = "originSideBar";

    /**
     * The four SIDE_ values are distinct from one another, so matching a string against them picks
     * at most one.
     */
    String SIDE_TABLE = "table";

    String SIDE_DATA_FILTER = "dataFilter";

    String SIDE_PIVOT = "pivot";

    String SIDE_GROUP_FIELD = "groupField";

    /**
     * 关闭回调 基础资料F7
     */
    String CLOSE_BACK_KEY_BASE_DATA_F7 = "baseDataF7Back";

    /**
     * 缓存组合字段集合字段
     */
    String KEY_GROUP_FIELDS = "cache_group_fields";

}
