// Stand-in for the host platform's kd.bos.entity.MainEntityType: an entity's metadata - number, table alias
// (default "t_<number>"), DB route, primary key "id" (column FID), app and the declared properties.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType implements Cloneable {
    private static final long serialVersionUID = 1L;
    private String alias;
    private String dbRouteKey = "sys";
    private String appId;
    private PermissionControlType permissionControlType = new PermissionControlType();

    public MainEntityType(String name) {
        super(name);
    }

    public String getAlias() {
        return alias == null || alias.isEmpty() ? "t_" + name : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The entity number this type was made from (its own number). */
    public String getExtendName() {
        return name;
    }

    public IDataEntityProperty findProperty(String propertyName) {
        return getProperty(propertyName);
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return new LinkedHashMap<>(properties);
    }

    public PermissionControlType getPermissionControlType() {
        return permissionControlType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = (MainEntityType) super.clone();
        copy.properties = new LinkedHashMap<>();
        for (Map.Entry<String, IDataEntityProperty> e : properties.entrySet()) {
            IDataEntityProperty p = e.getValue();
            copy.properties.put(e.getKey(), p instanceof DynamicProperty ? ((DynamicProperty) p).clone() : p);
        }
        copy.permissionControlType = new PermissionControlType();
        copy.permissionControlType.getPublishApps().addAll(permissionControlType.getPublishApps());
        return copy;
    }

    /** The apps an entity's permissions are published to. */
    public static class PermissionControlType implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final List<String> publishApps = new ArrayList<>();

        public List<String> getPublishApps() {
            return publishApps;
        }
    }
}
