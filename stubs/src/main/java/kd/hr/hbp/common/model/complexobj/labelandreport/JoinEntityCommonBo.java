// Stand-in for the HR base library's join-entity bean of an analysis object (the main entity or a joined one),
// sent through fastjson round trips.
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class JoinEntityCommonBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private int index;
    /** "0" for the main entity, else the position in the join tree, e.g. "0!1". */
    private String longNumber;
    private String entityNumber;
    private LocaleString entityName;
    private String entityAlias;
    /** "main" or "sub". */
    private String type;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getLongNumber() { return longNumber; }
    public void setLongNumber(String longNumber) { this.longNumber = longNumber; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public LocaleString getEntityName() { return entityName; }
    public void setEntityName(LocaleString entityName) { this.entityName = entityName; }
    public String getEntityAlias() { return entityAlias; }
    public void setEntityAlias(String entityAlias) { this.entityAlias = entityAlias; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
