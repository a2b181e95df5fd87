// Stand-in for the HR base library's complex-object query context: the main entity, the joins, the fields
// (entity and calculated) under their aliases, the where filters, and the per-query (alterable) group and sort
// settings. Read by kd.hr.hbp.business.service.complexobj.HRComplexObjQueryService.
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class HRComplexObjContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entityNumber;
    private String entityAlias;
    private String entityTable;
    private final List<HRComplexObjJoinRelation> joinRelationList = new ArrayList<>();
    private final List<HRComplexObjFieldInfo> complexObjFieldInfoList = new ArrayList<>();
    private final List<QFilter> qfilterList = new ArrayList<>();
    /** Filters on joined entities, applied to their rows before the join (so left joins keep the main rows). */
    private final List<QFilter> joinQFilterList = new ArrayList<>();
    private boolean dataExtractQuery;
    private String algoxJobKey;
    // alterable per query
    private final List<HRComplexObjFieldInfo> groupFieldList = new ArrayList<>();
    private final List<SortFieldInfo> sortFieldInfoList = new ArrayList<>();
    private final List<SortFieldInfo> columnSortFieldInfoList = new ArrayList<>();

    /** Clears what one query sets on a shared context (group and sort settings). */
    public void clearAlterAbleField() {
        groupFieldList.clear();
        sortFieldInfoList.clear();
        columnSortFieldInfoList.clear();
    }

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getEntityAlias() { return entityAlias; }
    public void setEntityAlias(String entityAlias) { this.entityAlias = entityAlias; }
    public void setEntityTable(String entityTable) { this.entityTable = entityTable; }
    public List<HRComplexObjJoinRelation> getJoinRelationList() { return joinRelationList; }
    public List<HRComplexObjFieldInfo> getComplexObjFieldInfoList() { return complexObjFieldInfoList; }
    public List<QFilter> getQfilterList() { return qfilterList; }
    public List<QFilter> getJoinQFilterList() { return joinQFilterList; }
    public boolean isDataExtractQuery() { return dataExtractQuery; }
    public void setDataExtractQuery(boolean dataExtractQuery) { this.dataExtractQuery = dataExtractQuery; }
    public String getAlgoxJobKey() { return algoxJobKey; }
    public void setAlgoxJobKey(String algoxJobKey) { this.algoxJobKey = algoxJobKey; }
    public List<HRComplexObjFieldInfo> getGroupFieldList() { return groupFieldList; }
    public List<SortFieldInfo> getSortFieldInfoList() { return sortFieldInfoList; }
    public List<SortFieldInfo> getColumnSortFieldInfoList() { return columnSortFieldInfoList; }
}
