// Stand-in for the host platform's kd.bos.servicehelper.BusinessDataServiceHelper: loads whole objects from the
// in-memory entity store (kd.bos.orm.ORM).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /** The object with that primary key (references resolved), or null. */
    public static DynamicObject loadSingle(Object pk, String entityNumber) {
        return ORM.loadByPk(entityNumber, pk);
    }
}
