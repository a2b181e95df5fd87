/*
 * Common data for an analysis-object field used as a dimension or an index: its id, fetch alias,
 * localized name, path, owning entity, value and control types, and its source code.
 * IndexFieldInfo extends it with pivot details. Apart from toString, every member reads or writes
 * one field.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 分析对象字段(维度/指标)公共信息
 */
public class AnObjFieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldId;

    /**
     * 取数别名
     */
    private String fieldAlias;

    private LocaleString fieldName;

    private String fieldPath;

    private String entityNumber;

    private String valueType;

    private String controlType;

    /**
     * 字段来源: 0 分析对象字段, 1 计算字段, 2 预置指标
     */
    private String fieldSrc;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getFieldSrc() {
        return fieldSrc;
    }

    /**
     * fieldSrc is a String code, so compare it with "0", "1" or "2" as text, not as a number.
     */
    public void setFieldSrc(String fieldSrc) {
        this.fieldSrc = fieldSrc;
    }

    @Override
    public String toString() {
        // The output starts with the runtime class name, so a subclass prints as, for example,
        // IndexFieldInfo{...}. It lists id, alias, path, value type, control type and source.
        // fieldName and entityNumber are left out, and unset fields print as "null".
        return getClass().getSimpleName() + "{fieldId=" + fieldId + ", fieldAlias=" + fieldAlias + ", fieldPath=" + fieldPath
                + ", valueType=" + valueType + ", controlType=" + controlType + ", fieldSrc=" + fieldSrc + "}";
    }
}
