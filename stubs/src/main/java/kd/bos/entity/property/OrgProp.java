// Stand-in for the host platform's kd.bos.entity.property.OrgProp: a reference to an organization with the org
// function and view scheme its selection is limited to. Nothing in a run creates one (the form runtime and the
// entity store make plain base-data properties), so the callers' OrgProp branches do not run.
package kd.bos.entity.property;

import kd.bos.entity.property.org.OrgViewSchemeProp;

public class OrgProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
    private String orgFunc;
    private OrgViewSchemeProp orgViewScheme;

    public String getOrgFunc() {
        return orgFunc;
    }

    public OrgViewSchemeProp getOrgViewScheme() {
        return orgViewScheme;
    }
}
