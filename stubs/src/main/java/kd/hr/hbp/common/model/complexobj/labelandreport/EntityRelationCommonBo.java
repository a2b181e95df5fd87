// Stand-in for the HR base library's entity-relation bean of an analysis object: how a joined entity joins the
// entity before it (join type and the join conditions), sent through fastjson round trips.
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntityRelationCommonBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String entityId;
    private String joinEntityId;
    /** Alias of the entity joined to (left side). */
    private String entityAlias;
    private String entityNumber;
    /** "left" (default), "inner", "right" or "full". */
    private String joinType;
    private String joinEntityNumber;
    /** Alias of the joined entity (right side). */
    private String joinEntityAlias;
    private List<JoinConditionCommonBo> joinConditions = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEntityId() { return entityId; }
    public void setEntityId(String entityId) { this.entityId = entityId; }
    public String getJoinEntityId() { return joinEntityId; }
    public void setJoinEntityId(String joinEntityId) { this.joinEntityId = joinEntityId; }
    public String getEntityAlias() { return entityAlias; }
    public void setEntityAlias(String entityAlias) { this.entityAlias = entityAlias; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getJoinType() { return joinType; }
    public void setJoinType(String joinType) { this.joinType = joinType; }
    public String getJoinEntityNumber() { return joinEntityNumber; }
    public void setJoinEntityNumber(String joinEntityNumber) { this.joinEntityNumber = joinEntityNumber; }
    public String getJoinEntityAlias() { return joinEntityAlias; }
    public void setJoinEntityAlias(String joinEntityAlias) { this.joinEntityAlias = joinEntityAlias; }
    public List<JoinConditionCommonBo> getJoinConditions() { return joinConditions; }
    public void setJoinConditions(List<JoinConditionCommonBo> joinConditions) { this.joinConditions = joinConditions; }
}
