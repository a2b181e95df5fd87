// Stand-in for the HR base library's date utilities (kd.hr.hbp.common.util.HRDateTimeUtils): calendar arithmetic,
// formatting and parsing on java.util.Date in the default time zone.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.util.Date;

import kd.bos.ext.hr.util.query.DateTimeUtils;

public class HRDateTimeUtils {

    /** Patterns tried by {@link #parseDate(String)}, longest first. */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd", "yyyy-MM", "yyyy"};

    public static Date addDay(Date date, long days) {
        return DateTimeUtils.addDay(date, days);
    }

    public static Date addMonth(Date date, int months) {
        return DateTimeUtils.addMonth(date, months);
    }

    public static Date addYear(Date date, int years) {
        return DateTimeUtils.addYear(date, years);
    }

    public static String format(Date date, String pattern) {
        return DateTimeUtils.format(date, pattern);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return DateTimeUtils.parseDate(text, pattern);
    }

    /** Parses a date or date-time text in any of the common patterns. */
    public static Date parseDate(String text) throws ParseException {
        if (text == null || text.trim().isEmpty()) {
            throw new ParseException("empty date text", 0);
        }
        for (String pattern : PATTERNS) {
            if (pattern.length() != text.trim().length()) {
                continue;
            }
            try {
                return DateTimeUtils.parseDate(text, pattern);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        throw new ParseException("Unparseable date: " + text, 0);
    }
}
