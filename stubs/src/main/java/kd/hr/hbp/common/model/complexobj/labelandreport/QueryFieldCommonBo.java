// Stand-in for the HR base library's query-field bean of an analysis object (a field of a join entity offered
// to reports under its alias), sent through fastjson round trips.
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class QueryFieldCommonBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private int index;
    private String entityNumber;
    private LocaleString entityName;
    /** Alias of the join entity the field belongs to. */
    private String entityAlias;
    private LocaleString fieldName;
    private String fieldNumber;
    /** Alias of the field in query results, e.g. "e1.org.name". */
    private String fieldAlias;
    /** Path of the field in its entity, e.g. "org.name". */
    private String fieldPath;
    private String valueType;
    private String complexType;
    private String controlType;
    private String baseDataNum;
    private boolean virtualField;
    private boolean selected;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public LocaleString getEntityName() { return entityName; }
    public void setEntityName(LocaleString entityName) { this.entityName = entityName; }
    public String getEntityAlias() { return entityAlias; }
    public void setEntityAlias(String entityAlias) { this.entityAlias = entityAlias; }
    public LocaleString getFieldName() { return fieldName; }
    public void setFieldName(LocaleString fieldName) { this.fieldName = fieldName; }
    public String getFieldNumber() { return fieldNumber; }
    public void setFieldNumber(String fieldNumber) { this.fieldNumber = fieldNumber; }
    public String getFieldAlias() { return fieldAlias; }
    public void setFieldAlias(String fieldAlias) { this.fieldAlias = fieldAlias; }
    public String getFieldPath() { return fieldPath; }
    public void setFieldPath(String fieldPath) { this.fieldPath = fieldPath; }
    public String getValueType() { return valueType; }
    public void setValueType(String valueType) { this.valueType = valueType; }
    public String getComplexType() { return complexType; }
    public void setComplexType(String complexType) { this.complexType = complexType; }
    public String getControlType() { return controlType; }
    public void setControlType(String controlType) { this.controlType = controlType; }
    public String getBaseDataNum() { return baseDataNum; }
    public void setBaseDataNum(String baseDataNum) { this.baseDataNum = baseDataNum; }
    public boolean isVirtualField() { return virtualField; }
    public void setVirtualField(boolean virtualField) { this.virtualField = virtualField; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
