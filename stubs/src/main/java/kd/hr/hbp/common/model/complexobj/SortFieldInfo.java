// Stand-in for the HR base library's sort entry of a complex-object query (field alias).
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;

public class SortFieldInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fieldAlias;

    public String getFieldAlias() { return fieldAlias; }
    public void setFieldAlias(String fieldAlias) { this.fieldAlias = fieldAlias; }
}
