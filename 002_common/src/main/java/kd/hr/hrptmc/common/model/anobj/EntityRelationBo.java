/*
 * Adds three plain string properties, anObjId, isv and version, each with a getter and setter, to
 * the inherited entity-relation model; it carries no logic of its own.
 */
package kd.hr.hrptmc.common.model.anobj;

import kd.hr.hbp.common.model.complexobj.labelandreport.EntityRelationCommonBo;

public class EntityRelationBo extends EntityRelationCommonBo {

    private static final long serialVersionUID = -8157078382530509327L;
    private String anObjId;

    private String isv;

    private String version;

    public String getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(String anObjId) {
        this.anObjId = anObjId;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
