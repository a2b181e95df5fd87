// Stand-in for the host platform's kd.bos.algo.DataType: the value type of a data-set column.
package kd.bos.algo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class DataType implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final DataType StringType = new DataType("String", String.class);
    public static final DataType IntegerType = new DataType("Integer", Integer.class);
    public static final DataType LongType = new DataType("Long", Long.class);
    public static final DataType BigDecimalType = new DataType("BigDecimal", BigDecimal.class);
    public static final DataType DoubleType = new DataType("Double", Double.class);
    public static final DataType BooleanType = new DataType("Boolean", Boolean.class);
    public static final DataType DateType = new DataType("Date", Date.class);
    public static final DataType TimestampType = new DataType("Timestamp", java.sql.Timestamp.class);
    public static final DataType AnyType = new DataType("Any", Object.class);
    private static final DataType[] ALL = {StringType, IntegerType, LongType, BigDecimalType, DoubleType, BooleanType,
            DateType, TimestampType};

    private final String name;
    private final Class<?> javaType;

    private DataType(String name, Class<?> javaType) {
        this.name = name;
        this.javaType = javaType;
    }

    /** The type of a value (AnyType for null or an unknown class). */
    public static DataType of(Object value) {
        if (value != null) {
            for (DataType type : ALL) {
                if (type.javaType == value.getClass()) {
                    return type;
                }
            }
            if (value instanceof Date) {
                return DateType;
            }
            if (value instanceof Number) {
                return BigDecimalType;
            }
        }
        return AnyType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataType && ((DataType) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
