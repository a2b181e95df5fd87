/*
 * Closed set of eight column types; each constant's type string is identical to the constant's own
 * name.
 */
package kd.hr.hrptmc.business.datastore.physicaltable.model;

/**
 * 数据存储物理表字段类型，getType 为建表语句中的类型名
 */
public enum ReportDataStoreType {
    INT("INT"),
    BIGINT("BIGINT"),
    DECIMAL("DECIMAL"),
    CHAR("CHAR"),
    VARCHAR("VARCHAR"),
    NVARCHAR("NVARCHAR"),
    TEXT("TEXT"),
    DATETIME("DATETIME");

    private final String type;

    ReportDataStoreType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
