/*
 * Holds the description of one data-store table: its name, two object ids and the list of column
 * definitions. The type parameter lets callers keep a subclass of ReportDataStoreFieldBo in
 * storeFields and read it back without casting; the class only stores and returns values.
 */
package kd.hr.hrptmc.business.datastore;

import java.util.List;

public class DataStoreTableBo<F extends ReportDataStoreFieldBo> {
    private String tableName;
    private Long anObjId;
    private Long virtualObjId;
    private List<F> storeFields;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    public Long getVirtualObjId() {
        return virtualObjId;
    }

    public void setVirtualObjId(Long virtualObjId) {
        this.virtualObjId = virtualObjId;
    }

    public List<F> getStoreFields() {
        return storeFields;
    }

    public void setStoreFields(List<F> storeFields) {
        this.storeFields = storeFields;
    }
}
