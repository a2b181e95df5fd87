// Stand-in for the host platform's kd.bos.entity.property.MulBasedataProp: a multi-select reference property; its value
// is a MulBasedataDynamicObjectCollection of rows holding "fbasedataid" (a row of baseEntityId) and "fbasedataid_id".
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
