// Stand-in for the HR base library's month values of a date split (kd.hr.hbp.common.model.report.MonthTypeEnum):
// code "01".."12", shown as "1月".."12月".
package kd.hr.hbp.common.model.report;

public enum MonthTypeEnum {
    M1, M2, M3, M4, M5, M6, M7, M8, M9, M10, M11, M12;

    public String getValue() {
        return String.format("%02d", ordinal() + 1);
    }

    public String getName() {
        return (ordinal() + 1) + "月";
    }

    @Override
    public String toString() {
        return getName();
    }

    /** The month given by its code, its name or its number ("03", "3月", "3"), or null. */
    public static MonthTypeEnum getEnum(String text) {
        return PeriodCodes.find(values(), text, 12);
    }

    /** The code of the month given in any of the forms {@link #getEnum} takes; other text is returned as it is. */
    public static Object getValue(String text) {
        MonthTypeEnum month = getEnum(text);
        return month == null ? text : month.getValue();
    }
}
