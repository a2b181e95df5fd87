/*
 * Plain pair linking a field name used on the report side to the field name used in the data
 * store. It has no behavior beyond its two settable strings, and the no-arg constructor leaves
 * both null.
 */
package kd.hr.hrptmc.business.datastore;

public class DataStoreFieldNameMapBo {
    private String reportFieldName;
    private String dataStoreFieldName;

    public DataStoreFieldNameMapBo() {
    }

    public DataStoreFieldNameMapBo(String reportFieldName, String dataStoreFieldName) {
        this.reportFieldName = reportFieldName;
        this.dataStoreFieldName = dataStoreFieldName;
    }

    public String getReportFieldName() {
        return reportFieldName;
    }

    public void setReportFieldName(String reportFieldName) {
        this.reportFieldName = reportFieldName;
    }

    public String getDataStoreFieldName() {
        return dataStoreFieldName;
    }

    public void setDataStoreFieldName(String dataStoreFieldName) {
        this.dataStoreFieldName = dataStoreFieldName;
    }
}
