/*
 * Describes how one field referenced by a report is read to build a complex property. It holds
 * which stored field gives the name and which gives the value, an optional display expression, the
 * entity, an entry name and an optional extra equality filter. The type string selects the
 * handling, "0" to "7" per the TYPE_ constants. It starts as normal, and the mark methods switch
 * it, with two of them also recording the entry name. The constructor sets only the two store
 * fields; everything else comes later through setters or mark calls.
 */
package kd.hr.hrptmc.common.model.exp;

import kd.bos.orm.query.QFilter;

/**
 * 报告引用指标实体中，组成复杂属性需要用到的bo
 */
public class RptRefComplexPropBo {

    /**
     * 0:普通类型
     */
    public static String TYPE_NORMAL="0";

    /**
     * 1: fieldNameStoreField是对象类型默认取名称
     */
    public static String TYPE_MAIN_ENTRY="1";

    /**
     * 2: 条件表达式
     */
    public static String TYPE_CONDITION="2";

    /**
     * 3: 表达式展示
     */
    public static String TYPE_EXPR="3";

    /**
     * 4: 分录字段获取
     */
    public static String TYPE_ENTRY_FIELD="4";

    /**
     * 5: 自定义排序
     */
    public static String TYPE_CUSTOM_SORT="5";

    /**
     * 6: 条件表达式样式
     */
    public static String TYPE_CONDITION_STYLE="6";

    /**
     * 7: 关联条件
     */
    public static String TYPE_JOIN_CONDITION="7";

    /**
     * 当前字段是select那个能获取数据  组件的所属字段属性
     */
    private String fieldNameStoreField;

    /**
     *  当前字段/是select那个能获取数据 组件的所属字段属性
     *  这个字段是数据保存到hr表里可以关联相应实体之间的字段，
     *  比如说某个字段是基础资料类型，那fieldValStoreField就是fieldNameStoreField+.id//fieldNameStoreField+_id
     */
    private String fieldValStoreField;
    /**
     * 显示字段（表达式）
     */
    private String viewExprField;

    /**
     * 实体number
     */
    private String entityNumber;

    /**
     * 数据保存到hr表字段是否是实体主键
     */
    private boolean storeFieldIsPk;

    /**
     * 分录名称
     */
    private String entryName;

    /**
     * 特殊字段的查询条件
     */
    private QFilter specialQFilter;
    /**
     * 属性类型，取值见TYPE_*常量
     */
    private String type = TYPE_NORMAL;

    /**
     * Only the name and value store fields are fixed here; type stays TYPE_NORMAL until a mark
     * method or setType changes it.
     */
    public RptRefComplexPropBo(String fieldNameStoreField,
        String fieldValStoreField) {
        this.fieldNameStoreField = fieldNameStoreField;
        this.fieldValStoreField = fieldValStoreField;
    }

    /**
     * type=TYPE_MAIN_ENTRY
     * fieldNameStoreField是对象类型默认取名称,其他什么都不用配
     */
    public void markOneToEntity() {
        // Switches the type only; fields set earlier, such as entryName, are left as they were.
        this.type = TYPE_MAIN_ENTRY;
    }

    /**
     * type=2
     * 条件表达式(相关字段：fieldValStoreField与viewExprField的存的都是表达式，前者是保存了未国际化信息的表达式，后者是国际化文本)
     */
    public void markCondition() {
        this.type = TYPE_CONDITION;
    }

    /**
     * type=3
     * 表达式展示
     * 不需要配置就能用
     */
    public void markExpr() {
        this.type = TYPE_EXPR;
    }

    /**
     * type=5
     * 自定义排序
     */
    public void markCustomSort() {
        this.type = TYPE_CUSTOM_SORT;
    }

    /**
     * type=6
     * 条件表达式样式
     */
    public void markConditionStyle() {
        this.type = TYPE_CONDITION_STYLE;
    }
    /**
     * type=7
     * 关联条件使用
     */
    public void markJoinCondition(String entryName) {
        // Both this and markEntryField write entryName, so whichever mark runs last decides both
        // entryName and type.
        this.entryName = entryName;
        this.type = TYPE_JOIN_CONDITION;
    }

    /**
     * type=4
     * 分录字段获取
     * viewExprField需要储存分录字段，entryName是储存分录的key
     * @param entryName
     */
    public void markEntryField(String entryName) {
        // Sets the entry key that viewExprField's entry field is read from; calling a later mark
        // that has no parameter changes type but leaves this entryName.
        this.entryName = entryName;
        this.type = TYPE_ENTRY_FIELD;
    }

    /**
     * 有时候需要加特殊条件来，才能确保获得的字段是唯一的
     * @param field
     * @param filterVal
     */
    public void addSpecialQFilter(String field,String filterVal){
        // Each call replaces any earlier filter instead of combining with it. The condition is
        // field equal to filterVal; for example, addSpecialQFilter("number", "A01") matches only
        // rows whose number is A01.
        this.specialQFilter = new QFilter(field,"=",filterVal);
    }

    public String getFieldNameStoreField() {
        return fieldNameStoreField;
    }

    public void setFieldNameStoreField(String fieldNameStoreField) {
        this.fieldNameStoreField = fieldNameStoreField;
    }

    public String getFieldValStoreField() {
        return fieldValStoreField;
    }

    public void setFieldValStoreField(String fieldValStoreField) {
        this.fieldValStoreField = fieldValStoreField;
    }

    public boolean isStoreFieldIsPk() {
        return storeFieldIsPk;
    }

    public void setStoreFieldIsPk(boolean storeFieldIsPk) {
        this.storeFieldIsPk = storeFieldIsPk;
    }

    public String getType() {
        return type;
    }

    /**
     * Accepts any string; values outside the TYPE_ constants are stored unchecked.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getViewExprField() {
        return viewExprField;
    }

    public void setViewExprField(String viewExprField) {
        this.viewExprField = viewExprField;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * entryName has no setter; it is set only by markJoinCondition or markEntryField and stays
     * null otherwise.
     */
    public String getEntryName() {
        return entryName;
    }


    /**
     * Null until addSpecialQFilter has been called.
     */
    public QFilter getSpecialQFilter() {
        return specialQFilter;
    }
}
