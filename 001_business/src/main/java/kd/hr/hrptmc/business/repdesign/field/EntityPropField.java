/*
 * Holds the settings of one report field bound to an entity property: the property name and full
 * path, its complex and control types, whether all column values are shown, and a base data
 * number. Only the name and path setters return this for chaining; the rest return void.
 */
package kd.hr.hrptmc.business.repdesign.field;

import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

/**
 * 实体属性字段
 */
public class EntityPropField extends ReportField {

    private static final long serialVersionUID = -4182046574926784150L;
    /**
     * 实体属性
     */
    private String propName;

    /**
     * 属性的全路径 eg: jobid.職務.名稱
     */
    private String propFullPath;

    /**
     * 字段复杂类型
     */
    private FieldComplexType fieldComplexType;

    /**
     * 字段控件类型
     */
    private FieldControlType fieldControlType;

    /**
     * 是否显示全部的字段值
     */
    private boolean showAllColValue;

    /**
     * 基础数据编码
     */
    private String baseDataNumber;

    public String getPropName() {
        return propName;
    }

    /**
     * Returns this so it can be chained with setPropFullPath, e.g. new
     * EntityPropField().setPropName(a).setPropFullPath(b); the other setters return void and
     * cannot sit in such a chain.
     */
    public EntityPropField setPropName(String propName) {
        this.propName = propName;
        return this;
    }

    public String getPropFullPath() {
        return propFullPath;
    }

    public EntityPropField setPropFullPath(String propFullPath) {
        this.propFullPath = propFullPath;
        return this;
    }

    public FieldComplexType getFieldComplexType() {
        return fieldComplexType;
    }

    public void setFieldComplexType(FieldComplexType fieldComplexType) {
        this.fieldComplexType = fieldComplexType;
    }

    public FieldControlType getFieldControlType() {
        return fieldControlType;
    }

    public void setFieldControlType(FieldControlType fieldControlType) {
        this.fieldControlType = fieldControlType;
    }


    /**
     * A primitive flag, so it reads false until setShowAllColValue(true) is called.
     */
    public boolean isShowAllColValue() {
        return showAllColValue;
    }

    public void setShowAllColValue(boolean showAllColValue) {
        this.showAllColValue = showAllColValue;
    }

    public String getBaseDataNumber() {
        return baseDataNumber;
    }

    public void setBaseDataNumber(String baseDataNumber) {
        this.baseDataNumber = baseDataNumber;
    }
}
