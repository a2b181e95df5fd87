// Stand-in for the host platform's kd.bos.entity.property.org.OrgViewSchemeProp: the org view scheme of an org field.
package kd.bos.entity.property.org;

import java.io.Serializable;

public class OrgViewSchemeProp implements Serializable {
    private static final long serialVersionUID = 1L;
    private String number;

    public String getNumber() {
        return number;
    }
}
