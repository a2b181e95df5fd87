// Stand-in for the HR base library's enum of the complex types of analysis-object fields.
package kd.hr.hbp.common.model.complexobj;

public enum FieldComplexType {
    NORMAL("normal"), BASE_DATA("basedata"), HIS_BASE_DATA("hisbasedata"), ADMIN_ORG("adminorg");

    private final String value;

    FieldComplexType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
