// Stand-in for the HR base library's join of a complex-object query: the joined entity, the entity it joins
// to, the join type and the conditions (left side = joined-to entity, right side = joined entity).
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionCommonBo;

public class HRComplexObjJoinRelation implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entityAlias;
    private String joinEntityNumber;
    private String joinEntityAlias;
    /** "left" (default), "inner", "right" or "full". */
    private String joinType = "left";
    private final List<JoinConditionCommonBo> conditions = new ArrayList<>();

    public String getEntityAlias() { return entityAlias; }
    public void setEntityAlias(String entityAlias) { this.entityAlias = entityAlias; }
    public String getJoinEntityNumber() { return joinEntityNumber; }
    public void setJoinEntityNumber(String joinEntityNumber) { this.joinEntityNumber = joinEntityNumber; }
    public String getJoinEntityAlias() { return joinEntityAlias; }
    public void setJoinEntityAlias(String joinEntityAlias) { this.joinEntityAlias = joinEntityAlias; }
    public String getJoinType() { return joinType; }
    public void setJoinType(String joinType) { this.joinType = joinType; }
    public List<JoinConditionCommonBo> getConditions() { return conditions; }
}
