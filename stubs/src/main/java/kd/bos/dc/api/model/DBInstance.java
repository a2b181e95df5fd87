// Stand-in for the host platform's kd.bos.dc.api.model.DBInstance: one database instance of an account. The stand-in
// database is H2, whose catalog answers like the platform's DB type "6" (INFORMATION_SCHEMA.COLUMNS).
package kd.bos.dc.api.model;

import java.io.Serializable;

public class DBInstance implements Serializable {
    private static final long serialVersionUID = 1L;
    private String routeKey;
    private String dbtype;
    private String dbInstance;
    private String readOnly;

    public DBInstance(String routeKey, String dbtype, String dbInstance, String readOnly) {
        this.routeKey = routeKey;
        this.dbtype = dbtype;
        this.dbInstance = dbInstance;
        this.readOnly = readOnly;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public String getDbtype() {
        return dbtype;
    }

    /** The schema name (the platform spells the getter this way). */
    public String getDBInsatnce() {
        return dbInstance;
    }

    public String getReadOnly() {
        return readOnly;
    }
}
