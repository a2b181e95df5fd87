// Stand-in for the HR base library's field tree node (an entity with its fields, as the field picker shows them).
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class FieldTreeNode implements Serializable {
    private static final long serialVersionUID = 1L;
    private LocaleString name;
    /** true for a field node, false for an entity/group node. */
    private boolean field;
    private String entityNumber;
    private LocaleString entityName;
    private String fieldAlias;
    private String fieldPath;
    private String valueType;
    private String controlType;
    private String complexType;
    private String baseDataNum;
    private final List<FieldTreeNode> children = new ArrayList<>();

    public LocaleString getName() { return name; }
    public void setName(LocaleString name) { this.name = name; }
    public boolean getField() { return field; }
    public void setField(boolean field) { this.field = field; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public LocaleString getEntityName() { return entityName; }
    public void setEntityName(LocaleString entityName) { this.entityName = entityName; }
    public String getFieldAlias() { return fieldAlias; }
    public void setFieldAlias(String fieldAlias) { this.fieldAlias = fieldAlias; }
    public String getFieldPath() { return fieldPath; }
    public void setFieldPath(String fieldPath) { this.fieldPath = fieldPath; }
    public String getValueType() { return valueType; }
    public void setValueType(String valueType) { this.valueType = valueType; }
    public String getControlType() { return controlType; }
    public void setControlType(String controlType) { this.controlType = controlType; }
    public String getComplexType() { return complexType; }
    public void setComplexType(String complexType) { this.complexType = complexType; }
    public String getBaseDataNum() { return baseDataNum; }
    public void setBaseDataNum(String baseDataNum) { this.baseDataNum = baseDataNum; }
    public List<FieldTreeNode> getChildren() { return children; }
}
