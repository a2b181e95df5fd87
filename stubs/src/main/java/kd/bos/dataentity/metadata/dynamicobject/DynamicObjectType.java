// Stand-in for the host platform's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: the type of a
// DynamicObject, i.e. an entity (or entry) name with the properties declared for it. Objects are schemaless, so the
// declared properties only describe storage (column names, references); any property may be set.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType implements Serializable {
    private static final long serialVersionUID = 1L;
    protected String name;
    protected Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();
    private final DynamicProperty primaryKey = new DynamicProperty("id", "FID");

    public DynamicObjectType() {
        this("");
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    public Collection<IDataEntityProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }

    public IDataEntityProperty getProperty(String propertyName) {
        IDataEntityProperty p = properties.get(propertyName);
        if (p == null && propertyName != null) {
            for (Map.Entry<String, IDataEntityProperty> e : properties.entrySet()) {
                if (e.getKey().equalsIgnoreCase(propertyName)) {
                    return e.getValue();
                }
            }
        }
        return p;
    }

    public void registerSimpleProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }

    @Override
    public String toString() {
        return "DynamicObjectType(" + name + ")";
    }
}
