// Stand-in for the host platform's kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection: the value of a
// multi-select reference field; each row holds "fbasedataid" (the referenced object) and "fbasedataid_id" (its id).
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;

    public MulBasedataDynamicObjectCollection() {
        super();
    }

    public MulBasedataDynamicObjectCollection(DynamicObjectType type) {
        super(type);
    }
}
