/*
 * Names the page, entity, operations, entry fields and field-type values used by analysis-object
 * data permission rules, as implicit public static final interface constants.
 */
package kd.hr.hrptmc.common.constant.anobj;

/**
 * 分析对象数据权限规则常量
 *
 */
public interface AnObjPermRuleConstants {

    /**
     * 数据权限页面标识
     */
    String PAGE_DATA_PERM_RULE = "hrptmc_datapermrule";

    /**
     * 权限规则实体标识
     */
    String ENTITY_PERM_RULE = "hrptmc_permrule";

    /**
     * 具体字段
     */
    String AN_OBJ_FIELD = "anobjfield";

    /**
     * 权限对象
     */
    String PERM_OBJ = "permobj";

    /**
     * 权限字段
     */
    String PERM_FIELD = "permfield";

    /**
     * 分析对象字段
     */
    String PAGE_AN_OBJ_FIELD_F7 = "hrptmc_anobjfield_f7";

    /**
     * 添加属性
     */
    String OP_ADD = "addfields";

    String OP_DEL_ENTRY = "deleteentry";

    /**
     * 规则明细实体
     */
    String ENTRY_FIELD = "fieldentry";

    /**
     * 字段
     */
    String FIELD = "field";

    /**
     * 字段类型
     */
    String FIELD_TYPE = "fieldtype";

    /**
     * 字段对象
     */
    String FIELD_OBJECT = "fieldobject";

    /**
     * 基础资料
     */
    String FIELD_TYPE_BASE_DATA = "basedata";
    /**
     * This is the same string as TYPE_ENUM in AnObjGroupFieldConstants. FIELD_TYPE_BASE_DATA here
     * is all lower case and differs from that interface's "baseData", so the two base-data codes
     * never match each other.
     */
    String FIELD_TYPE_ENUM = "enum";
}
