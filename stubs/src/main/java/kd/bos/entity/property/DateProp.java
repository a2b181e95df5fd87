// Stand-in for the host platform's kd.bos.entity.property.DateProp: a simple field property of an entity type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
}
