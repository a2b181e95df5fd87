/*
 * Holds one calculated report field: its identity and display data, the expression text in expr
 * and viewExpr, assorted flags and counters, and what the expression references, namely entity
 * fields, other CalculateFieldBo instances, PreIndexBo objects, group fields and an aggregation
 * map. The class only stores state; nothing here evaluates or checks the expression. Field
 * initializers give counters 0, flags false, calMethod "normal" and each collection an empty
 * mutable container, so those getters return non-null until a setter passes null in. The
 * two-argument constructor derives key and title once from the name and number.
 */
package kd.hr.hrptmc.common.model.calfield;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class CalculateFieldBo implements Serializable {

    private static final long serialVersionUID = 1359040752109174813L;
    private String id;

    private String key;

    private String title;

    /**
     * Defaults to 0 instead of null, so unboxing getIndex() is safe unless setIndex(null) is
     * called; order and dimCount below follow the same rule.
     */
    private Integer index = 0;

    private String fieldNumber;

    private LocaleString fieldName;

    private String type;

    private String valueType;

    private String controlType;

    private String expr;

    private String viewExpr;

    private String source;

    private Integer order = 0;

    /**
     * The accessors are named getSelected and setSelected, so bean-style mappers see this property
     * as "selected", not "isSelected".
     */
    private Boolean isSelected = false;

    private String anObjId;

    private String reportId;

    private String baseDataNum;

    private Boolean disabled = false;

    private Integer dimCount = 0;

    private String calMethod = "normal";

    private Boolean groupField = false;

    private String groupFieldId;

    /**
     * A primitive, unlike the other Boolean flags, so it can never be null and its accessor is
     * isHideField.
     */
    private boolean hideField = false;

    /**
     * 引用字段
     */
    private List<String> refEntityFields = Lists.newArrayListWithCapacity(10);

    /**
     * 引用的计算字段
     */
    private List<CalculateFieldBo> refCalculateFields = Lists.newArrayListWithCapacity(10);

    /**
     * 引用的指标
     */
    private List<PreIndexBo> refPreIndexes = Lists.newArrayListWithCapacity(10);

    /**
     * 引用的分组字段
     */
    private List<String> refGroupFields = Lists.newArrayListWithCapacity(10);

    /**
     * 聚合方式映射
     */
    private Map<String, String> aggregationMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * Only the field initializers run, leaving id, key, title, fieldNumber and fieldName null
     * until set.
     */
    public CalculateFieldBo() {
    }

    /**
     * key copies fieldNumber and title joins the localized name and the number with " | ", so a
     * name "Bonus" and number "F01" give "Bonus | F01"; a null fieldName throws
     * NullPointerException here.
     */
    public CalculateFieldBo(LocaleString fieldName, String fieldNumber) {
        this.fieldName = fieldName;
        this.fieldNumber = fieldNumber;
        this.key = fieldNumber;
        // title is computed once; later calls to setFieldName or setFieldNumber do not refresh it.
        this.title = fieldName.getLocaleValue() + " | " + fieldNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public String getViewExpr() {
        return viewExpr;
    }

    public void setViewExpr(String viewExpr) {
        this.viewExpr = viewExpr;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public String getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(String anObjId) {
        this.anObjId = anObjId;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public Integer getDimCount() {
        return dimCount;
    }

    public void setDimCount(Integer dimCount) {
        this.dimCount = dimCount;
    }

    /**
     * Returns the stored list itself, so additions by the caller change this object; the setter
     * likewise stores the given list without copying, and the other collection accessors behave
     * the same way.
     */
    public List<String> getRefEntityFields() {
        return refEntityFields;
    }

    public void setRefEntityFields(List<String> refEntityFields) {
        this.refEntityFields = refEntityFields;
    }

    /**
     * Entries are other CalculateFieldBo objects, so references can nest to any depth.
     */
    public List<CalculateFieldBo> getRefCalculateFields() {
        return refCalculateFields;
    }

    public void setRefCalculateFields(List<CalculateFieldBo> refCalculateFields) {
        this.refCalculateFields = refCalculateFields;
    }

    public List<PreIndexBo> getRefPreIndexes() {
        return refPreIndexes;
    }

    public void setRefPreIndexes(List<PreIndexBo> refPreIndexes) {
        this.refPreIndexes = refPreIndexes;
    }

    public String getCalMethod() {
        return calMethod;
    }

    public void setCalMethod(String calMethod) {
        this.calMethod = calMethod;
    }

    public List<String> getRefGroupFields() {
        return refGroupFields;
    }

    public void setRefGroupFields(List<String> refGroupFields) {
        this.refGroupFields = refGroupFields;
    }

    public Boolean getGroupField() {
        return groupField;
    }

    public void setGroupField(Boolean groupField) {
        this.groupField = groupField;
    }

    public String getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(String groupFieldId) {
        this.groupFieldId = groupFieldId;
    }

    public Map<String, String> getAggregationMap() {
        return aggregationMap;
    }

    public void setAggregationMap(Map<String, String> aggregationMap) {
        this.aggregationMap = aggregationMap;
    }

    public boolean isHideField() {
        return hideField;
    }

    public void setHideField(boolean hideField) {
        this.hideField = hideField;
    }

    /**
     * Leaves out id, key, title, index, baseDataNum, disabled, groupFieldId, the four reference
     * lists and aggregationMap, so nested calculated fields are never printed.
     */
    @Override
    public String toString() {
        return "CalculateFieldBo{" +
                "fieldNumber='" + fieldNumber + '\'' +
                ", fieldName=" + fieldName +
                ", type='" + type + '\'' +
                ", valueType='" + valueType + '\'' +
                ", controlType='" + controlType + '\'' +
                ", expr='" + expr + '\'' +
                ", viewExpr='" + viewExpr + '\'' +
                ", source='" + source + '\'' +
                ", order=" + order +
                ", isSelected=" + isSelected +
                ", anObjId='" + anObjId + '\'' +
                ", reportId='" + reportId + '\'' +
                ", dimCount=" + dimCount +
                ", calMethod='" + calMethod + '\'' +
                ", groupField=" + groupField +
                ", hideField=" + hideField +
                '}';
    }
}
