// Stand-in for the host platform's kd.bos.servicehelper.operation.SaveServiceHelper: saves objects of an entity type
// into the in-memory entity store (kd.bos.orm.ORM), written through to H2.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObjectType type, DynamicObject[] objects) {
        return ORM.save(type.getName(), objects);
    }
}
