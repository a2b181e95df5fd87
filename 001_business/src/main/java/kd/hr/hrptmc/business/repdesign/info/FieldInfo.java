/*
 * Describes one field placed in a report configuration as a row, column, measure or legend entry.
 * It holds the field's ids in the analysis object and in the report, its fetch and result names,
 * display names, type details, aggregation algorithm, sorting options, tree display, the filter
 * that supplies the organization version date, and style mappings. Fields nest through children to
 * build multi-level headers, so a full walk has to descend into children. Every field starts null,
 * including children and styleMaps. ReportConfigInfo keeps a list of these as its legend, and
 * ReportHeadRowAndColCfgInfo keeps one as its columns.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 报表配置中的字段(行、列、度量、图例)
 */
public class FieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 分析对象字段ID
     */
    private String fieldId;

    /**
     * 报表字段ID
     */
    private String rowFieldId;

    /**
     * 字段编码(取数别名)
     */
    private String number;

    /**
     * 字段在报表中的别名(结果列名)
     */
    private String numberAlias;

    /**
     * name is the field's own localized name, and displayName is the localized text held for
     * display. The two are set separately.
     */
    private LocaleString name;

    private LocaleString displayName;

    private String fieldPath;

    private String entityNumber;

    /**
     * 值类型(DataTypeEnum key)
     */
    private String valueType;

    /**
     * 指标算法（sum/avg/auto/count/decount，见 ReportInfoConstants.ALGORITHM_*），为空时求和
     */
    private String algorithm;

    /**
     * controlType, complexType and baseDataNum are free strings, and nothing in this class checks
     * them.
     */
    private String controlType;

    private String complexType;

    private String baseDataNum;

    /**
     * 字段来源: 0 分析对象字段, 1 计算字段, 2 预置指标
     */
    private String fieldSrc;

    /**
     * 1：分析字段 2：指标字段（数值型）3：指标字段（非数值型）
     */
    private String type;

    /**
     * 排序方式(SortEnum)
     */
    private String sort;

    /**
     * fieldSortInfo orders this field by another field's values, customSort gives an explicit
     * value order, and sort holds a plain SortEnum name. This class does not decide which one wins
     * when several are set.
     */
    private FieldSortInfo fieldSortInfo;

    private CustomSortInfo customSort;

    /**
     * 显示方式, tree: 行政组织树形
     */
    private String displayMode;

    /**
     * 行政组织版本日期所取的筛选字段
     */
    private String orgVersionDate;

    /**
     * These are the per-field style mappings, and they stay null until set.
     */
    private List<ReportStyleMapInfo> styleMaps;

    /**
     * 多层表头下的子字段
     */
    private List<FieldInfo> children;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getRowFieldId() {
        return rowFieldId;
    }

    public void setRowFieldId(String rowFieldId) {
        this.rowFieldId = rowFieldId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberAlias() {
        return numberAlias;
    }

    public void setNumberAlias(String numberAlias) {
        this.numberAlias = numberAlias;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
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

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public String getFieldSrc() {
        return fieldSrc;
    }

    public void setFieldSrc(String fieldSrc) {
        this.fieldSrc = fieldSrc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSort() {
        return sort;
    }

    /**
     * The sort name is stored as given, with no check against SortEnum here.
     */
    public void setSort(String sort) {
        this.sort = sort;
    }

    public FieldSortInfo getFieldSortInfo() {
        return fieldSortInfo;
    }

    public void setFieldSortInfo(FieldSortInfo fieldSortInfo) {
        this.fieldSortInfo = fieldSortInfo;
    }

    public CustomSortInfo getCustomSort() {
        return customSort;
    }

    public void setCustomSort(CustomSortInfo customSort) {
        this.customSort = customSort;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public String getOrgVersionDate() {
        return orgVersionDate;
    }

    public void setOrgVersionDate(String orgVersionDate) {
        this.orgVersionDate = orgVersionDate;
    }

    public List<ReportStyleMapInfo> getStyleMaps() {
        return styleMaps;
    }

    public void setStyleMaps(List<ReportStyleMapInfo> styleMaps) {
        this.styleMaps = styleMaps;
    }

    public List<FieldInfo> getChildren() {
        return children;
    }

    /**
     * Children are FieldInfo themselves, so a header can nest to any depth. A field placed among
     * its own descendants would make any recursive walk endless. The list is stored as given.
     */
    public void setChildren(List<FieldInfo> children) {
        this.children = children;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * The value is kept as given, with no check against the algorithm names listed on the field.
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }
}
