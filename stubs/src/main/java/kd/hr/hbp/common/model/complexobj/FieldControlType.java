// Stand-in for the HR base library's enum of the control types of analysis-object fields.
package kd.hr.hbp.common.model.complexobj;

public enum FieldControlType {
    TEXT("text"), LARGE_TEXT("largetext"), MUL_LANG_TEXT("mullangtext"), COMBO("combo"), MUL_COMBO("mulcombo"),
    CHECKBOX("checkbox"), INTEGER("integer"), BIGINT("bigint"), DECIMAL("decimal"), DATE("date"),
    DATE_TIME("datetime"), TIME("time"), BASE_DATA("basedata"), HIS_BASE_DATA("hisbasedata"), ORG("org"),
    USER("user"), HR_USER("hruser"), ADDRESS("address"), ADMIN_DIVISION("admindivision"), OTHER("other");

    private final String value;

    FieldControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The control type with the given value; unknown or empty values read as OTHER. */
    public static FieldControlType getFieldControlTypeByValue(String value) {
        for (FieldControlType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return OTHER;
    }
}
