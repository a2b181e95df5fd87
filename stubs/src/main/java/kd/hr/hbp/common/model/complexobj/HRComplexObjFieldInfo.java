// Stand-in for the HR base library's field of a complex-object query: an entity field read by path (type "1")
// or a calculated field whose full path is its formula (type "2" simple, "3" other), selected under an alias.
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class HRComplexObjFieldInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Entity field: path in its entity, e.g. "org.name"; calculated field: the formula. */
    private String fullPath;
    private final String fieldType;
    private String alias;
    /** Alias of the joined entity holding an entity field; empty means the main entity. */
    private String entityAlias;
    private DataTypeEnum dataType;
    private Set<String> refFieldAliasSet = new HashSet<>();

    public HRComplexObjFieldInfo(String fullPath, String fieldType, String alias) {
        this.fullPath = fullPath;
        this.fieldType = fieldType;
        this.alias = alias;
    }

    public boolean isCalculate() {
        return !"1".equals(fieldType);
    }

    public String getFullPath() { return fullPath; }
    public void setFullPath(String fullPath) { this.fullPath = fullPath; }
    public String getFieldType() { return fieldType; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getEntityAlias() { return entityAlias; }
    public void setEntityAlias(String entityAlias) { this.entityAlias = entityAlias; }
    public DataTypeEnum getDataType() { return dataType; }
    public void setDataType(DataTypeEnum dataType) { this.dataType = dataType; }
    public Set<String> getRefFieldAliasSet() { return refFieldAliasSet; }
    public void setRefFieldAliasSet(Set<String> refFieldAliasSet) { this.refFieldAliasSet = refFieldAliasSet; }
}
