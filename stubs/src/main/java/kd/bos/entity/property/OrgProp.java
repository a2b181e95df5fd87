// Stand-in for the host platform's kd.bos.entity.property.OrgProp: a reference to an organization with the org
// function and view scheme its selection is limited to. Only entity metadata registered with one holds it (the form
// runtime and the entity store make plain base-data properties).
package kd.bos.entity.property;

import kd.bos.entity.property.org.OrgViewSchemeProp;

public class OrgProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
    private String orgFunc;
    private OrgViewSchemeProp orgViewScheme;

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    public OrgViewSchemeProp getOrgViewScheme() {
        return orgViewScheme;
    }
}
