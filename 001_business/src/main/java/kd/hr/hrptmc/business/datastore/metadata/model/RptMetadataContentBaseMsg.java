/*
 * Immutable identity of a storage entity. The number keys the saved metadata rows and names the
 * entity type. bindTable applies the app id, database route and table name to that type.
 */
package kd.hr.hrptmc.business.datastore.metadata.model;

/**
 * 报表元数据模型基本信息：编码、名称、所属应用、数据库路由、物理表名
 */
public class RptMetadataContentBaseMsg {
    private final String number;
    private final String name;
    private final String appId;
    private final String dbRoute;
    private final String tableName;

    public RptMetadataContentBaseMsg(String number, String name, String appId, String dbRoute, String tableName) {
        this.number = number;
        this.name = name;
        this.appId = appId;
        this.dbRoute = dbRoute;
        this.tableName = tableName;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public String getDbRoute() {
        return dbRoute;
    }

    public String getTableName() {
        return tableName;
    }
}
