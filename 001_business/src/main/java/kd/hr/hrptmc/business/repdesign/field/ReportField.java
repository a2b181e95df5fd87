/*
 * Serializable base for report calculation fields. It carries the identity, alias and result key,
 * data type, sort settings and dependency flag that the calculation helpers read.
 * ReportFieldUtils.getFieldKey uses uniqueKey as the result column, falling back to fieldAlias
 * when it is empty. Subclasses add index data such as aggregation functions, formulas and
 * dimension mappings.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.io.Serializable;

import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;

/**
 * 报表计算字段：行/列维度或指标，按 uniqueKey 在结果集中取列
 */
public class ReportField implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 报表字段ID(rowFieldId)
     */
    private long fieldId;

    /**
     * 取数别名
     */
    private String fieldAlias;

    /**
     * 结果列唯一键
     */
    private String uniqueKey;

    /**
     * 数据类型(DataTypeEnum key)
     */
    private String fieldType;

    /**
     * 排序方式: asc/desc/field/custom
     */
    private String sortord;

    /**
     * Holds the settings used when sortord selects sorting by another field.
     */
    private FieldSortInfo fieldSort;

    /**
     * Holds the settings used when sortord selects a custom order.
     */
    private CustomSortInfo customSort;

    /**
     * 仅作为计算依赖的字段，结果中会被去掉
     */
    private boolean dependField;

    /**
     * A primitive long, so an unset id reads as 0 rather than null.
     */
    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    /**
     * May be empty, in which case the result column is looked up by fieldAlias instead.
     */
    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getSortord() {
        return sortord;
    }

    public void setSortord(String sortord) {
        this.sortord = sortord;
    }

    public FieldSortInfo getFieldSort() {
        return fieldSort;
    }

    public void setFieldSort(FieldSortInfo fieldSort) {
        this.fieldSort = fieldSort;
    }

    public CustomSortInfo getCustomSort() {
        return customSort;
    }

    public void setCustomSort(CustomSortInfo customSort) {
        this.customSort = customSort;
    }

    public boolean isDependField() {
        return dependField;
    }

    public void setDependField(boolean dependField) {
        this.dependField = dependField;
    }
}
