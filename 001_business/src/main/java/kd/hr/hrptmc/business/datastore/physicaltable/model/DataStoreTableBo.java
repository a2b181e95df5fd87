/*
 * Store table model bound to ReportDataStoreFieldBo columns. It adds a DBRoute and a primary-key
 * index name, both plain settable properties that stay null until set.
 */
package kd.hr.hrptmc.business.datastore.physicaltable.model;

import kd.bos.db.DBRoute;

/**
 * 数据存储物理表：在表名和字段之外带上数据库路由与主键索引名
 */
public class DataStoreTableBo extends kd.hr.hrptmc.business.datastore.DataStoreTableBo<ReportDataStoreFieldBo> {
    private DBRoute dbRoute;
    private String pkIndexName;

    public DBRoute getDbRoute() {
        return dbRoute;
    }

    public void setDbRoute(DBRoute dbRoute) {
        this.dbRoute = dbRoute;
    }

    public String getPkIndexName() {
        return pkIndexName;
    }

    public void setPkIndexName(String pkIndexName) {
        this.pkIndexName = pkIndexName;
    }
}
