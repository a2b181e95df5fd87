// Stand-in for the HR base library's QueryEntityUtil: converts a value to the Java type of a field value type.
package kd.hr.hbp.common.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.algo.impl.AlgoExpr;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

public class QueryEntityUtil {

    /** Null stays null; text dates are read as yyyy-MM-dd[ HH:mm:ss] in the given time zone. */
    public static Object convertDataValueType(DataTypeEnum type, Object value, TimeZone timeZone) {
        if (value == null || type == null) {
            return value;
        }
        switch (type) {
            case LONG:
                return AlgoExpr.toDecimal(value).longValue();
            case INTEGER:
                return AlgoExpr.toDecimal(value).intValue();
            case BIGDECIMAL:
                return AlgoExpr.toDecimal(value);
            case BOOLEAN:
                return value instanceof Boolean ? value : value instanceof Number ? ((Number) value).intValue() != 0
                        : "1".equals(value.toString()) || Boolean.parseBoolean(value.toString());
            case DATETIME:
                if (value instanceof Date) {
                    return value;
                }
                if (value instanceof Number) {
                    return new Date(((Number) value).longValue());
                }
                String text = value.toString().trim();
                SimpleDateFormat format = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
                if (timeZone != null) {
                    format.setTimeZone(timeZone);
                }
                try {
                    return format.parse(text);
                } catch (ParseException e) {
                    throw new IllegalArgumentException("not a date: " + text, e);
                }
            default:
                return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value.toString();
        }
    }
}
