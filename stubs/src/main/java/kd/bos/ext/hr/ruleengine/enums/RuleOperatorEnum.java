// Stand-in for the host platform's kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum: the HR rule engine's operators
// (display name, operator code).
package kd.bos.ext.hr.ruleengine.enums;

public enum RuleOperatorEnum {
    EQUAL("等于", "=="), NOT_EQUAL("不等于", "!="), GREATER_THAN("大于", ">"), LESS_THAN("小于", "<"),
    GREATER_OR_EQUAL("大于等于", ">="), LESS_OR_EQUAL("小于等于", "<="), IN("在...中", "in"), NOT_IN("不在...中", "not_in"),
    IS_NULL("为空", "is_null"), IS_NOT_NULL("不为空", "is_not_null"), CONTAINS("包含", "contains"),
    NOT_CONTAINS("不包含", "not_contains"), STARTS_WITH("以...开始", "startsWith"), ENDS_WITH("以...结束", "endsWith");

    private final String name;
    private final String value;

    RuleOperatorEnum(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
