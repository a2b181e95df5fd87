/*
 * Gathers what a report needs about its analysis object: the object and its type, the virtual
 * flag, the queryable fields, the dimension and index fields, calculated fields at both object and
 * report level, and group fields. Dimensions and indexes can be appended one at a time through
 * addDimension and addIndex, which create their lists on first use. Every other list starts null
 * and is only replaced whole through its setter. Any list read from here may be null when nothing
 * was set or added.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 报表所用分析对象的明细：字段、维度、指标、计算字段、分组字段
 */
public class AnObjDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private AnObjInfo anObj;

    /**
     * 分析对象类型(objecttype)
     */
    private String anObjType;

    /**
     * This defaults to false for a new instance.
     */
    private boolean virtualEntity;

    private List<QueryFieldBo> queryFields;

    private List<DimensionFieldInfo> dimensionList;

    private List<IndexFieldInfo> indexList;

    /**
     * 分析对象下的计算字段(含分组字段转换的)
     */
    private List<CalculateFieldBo> anObjCalFields;

    /**
     * 报表上的计算字段
     */
    private List<CalculateFieldBo> reportCalFields;

    private List<AnObjGroupField> anObjGroupFields;

    /**
     * The list is created lazily on the first add, so getDimensionList returns null until a
     * dimension is added or a list is set. Duplicates are kept. If a list came in through
     * setDimensionList, the dimension is appended to that same list object, so that list must
     * accept additions.
     */
    public void addDimension(DimensionFieldInfo dimension) {
        if (dimensionList == null) {
            dimensionList = new ArrayList<>(16);
        }
        dimensionList.add(dimension);
    }

    /**
     * Works the same way as addDimension, for index fields: the list is created on first use,
     * duplicates are kept, and the item is appended to any list given through setIndexList.
     */
    public void addIndex(IndexFieldInfo index) {
        if (indexList == null) {
            indexList = new ArrayList<>(16);
        }
        indexList.add(index);
    }

    public AnObjInfo getAnObj() {
        return anObj;
    }

    public void setAnObj(AnObjInfo anObj) {
        this.anObj = anObj;
    }

    public String getAnObjType() {
        return anObjType;
    }

    public void setAnObjType(String anObjType) {
        this.anObjType = anObjType;
    }

    public boolean getVirtualEntity() {
        return virtualEntity;
    }

    public void setVirtualEntity(boolean virtualEntity) {
        this.virtualEntity = virtualEntity;
    }

    public List<QueryFieldBo> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(List<QueryFieldBo> queryFields) {
        this.queryFields = queryFields;
    }

    public List<DimensionFieldInfo> getDimensionList() {
        return dimensionList;
    }

    /**
     * This replaces the whole list, and later addDimension calls append to the list given here.
     * Passing null makes the next addDimension start a new list.
     */
    public void setDimensionList(List<DimensionFieldInfo> dimensionList) {
        this.dimensionList = dimensionList;
    }

    public List<IndexFieldInfo> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<IndexFieldInfo> indexList) {
        this.indexList = indexList;
    }

    public List<CalculateFieldBo> getAnObjCalFields() {
        return anObjCalFields;
    }

    public void setAnObjCalFields(List<CalculateFieldBo> anObjCalFields) {
        this.anObjCalFields = anObjCalFields;
    }

    public List<CalculateFieldBo> getReportCalFields() {
        return reportCalFields;
    }

    public void setReportCalFields(List<CalculateFieldBo> reportCalFields) {
        this.reportCalFields = reportCalFields;
    }

    public List<AnObjGroupField> getAnObjGroupFields() {
        return anObjGroupFields;
    }

    public void setAnObjGroupFields(List<AnObjGroupField> anObjGroupFields) {
        this.anObjGroupFields = anObjGroupFields;
    }
}
