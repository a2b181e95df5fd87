/*
 * Maps each filter kind to its lowercase string code and resolves a stored code back to its
 * constant, falling back to OTHER.
 */
package kd.hr.hrptmc.common.constant.repdesign.filter;

public enum FilterType {

    STRING("string"),

    DATE("date"),

    ENUM("enum"),

    BASE_DATA("basedata"),

    HIS_BASE_DATA("hisbasedata"),

    ADMIN_ORG("adminorg"),

    ADMIN_DIVISION("admindivision"),

    NUMBER("number"),

    BOOLEAN("boolean"),

    OTHER("other");

    private final String value;

    FilterType(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static FilterType getFilterTypeByValue(String value){
        for (FilterType filterType : FilterType.values()) {
            if (filterType.getValue().equals(value)){
                return filterType;
            }
        }
        // Reached for null, unknown or differently cased codes, since the match uses
        // case-sensitive equals, so callers never get null.
        return FilterType.OTHER;
    }

}
