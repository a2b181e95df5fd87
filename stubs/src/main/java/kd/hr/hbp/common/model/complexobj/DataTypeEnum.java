// Stand-in for the HR base library's value-type enum of complex-object (analysis object) fields.
package kd.hr.hbp.common.model.complexobj;

public enum DataTypeEnum {
    STRING("string"), LOCALESTRING("localestring"), LONG("long"), INTEGER("integer"), BIGDECIMAL("bigdecimal"),
    BOOLEAN("boolean"), DATETIME("datetime");

    private final String dataTypeKey;

    DataTypeEnum(String dataTypeKey) {
        this.dataTypeKey = dataTypeKey;
    }

    public String getDataTypeKey() {
        return dataTypeKey;
    }

    /** The type with the given key (case ignored); unknown or empty keys read as STRING. */
    public static DataTypeEnum of(String key) {
        for (DataTypeEnum type : values()) {
            if (type.dataTypeKey.equalsIgnoreCase(key) || type.name().equalsIgnoreCase(key)) {
                return type;
            }
        }
        return STRING;
    }
}
