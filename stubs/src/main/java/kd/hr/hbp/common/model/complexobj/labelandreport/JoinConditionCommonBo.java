// Stand-in for the HR base library's join-condition bean (one row of a relation's join conditions).
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.io.Serializable;

public class JoinConditionCommonBo implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Field alias on the joined-to side, e.g. "e0.id". */
    private String leftProp;
    /** "=", "!=", "<>", ">", ">=", "<", "<=". */
    private String compareType = "=";
    /** Field alias on the joined side, or a constant when rightPropType is "value". */
    private String rightProp;
    /** "field" (default) or "value". */
    private String rightPropType;
    private String rightPropVal;
    /** "and" (default) or "or", joining this condition to the ones before it. */
    private String logicType;

    public String getLeftProp() { return leftProp; }
    public void setLeftProp(String leftProp) { this.leftProp = leftProp; }
    public String getCompareType() { return compareType; }
    public void setCompareType(String compareType) { this.compareType = compareType; }
    public String getRightProp() { return rightProp; }
    public void setRightProp(String rightProp) { this.rightProp = rightProp; }
    public String getRightPropType() { return rightPropType; }
    public void setRightPropType(String rightPropType) { this.rightPropType = rightPropType; }
    public String getRightPropVal() { return rightPropVal; }
    public void setRightPropVal(String rightPropVal) { this.rightPropVal = rightPropVal; }
    public String getLogicType() { return logicType; }
    public void setLogicType(String logicType) { this.logicType = logicType; }
}
