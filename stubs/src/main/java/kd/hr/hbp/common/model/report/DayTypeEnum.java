// Stand-in for the HR base library's day-of-month values of a date split (kd.hr.hbp.common.model.report.DayTypeEnum):
// code "01".."31", shown as "1日".."31日".
package kd.hr.hbp.common.model.report;

public enum DayTypeEnum {
    D1, D2, D3, D4, D5, D6, D7, D8, D9, D10, D11, D12, D13, D14, D15, D16,
    D17, D18, D19, D20, D21, D22, D23, D24, D25, D26, D27, D28, D29, D30, D31;

    public String getValue() {
        return String.format("%02d", ordinal() + 1);
    }

    public String getName() {
        return (ordinal() + 1) + "日";
    }

    @Override
    public String toString() {
        return getName();
    }

    /** The day given by its code, its name or its number ("05", "5日", "5"), or null. */
    public static DayTypeEnum getEnum(String text) {
        return PeriodCodes.find(values(), text, 31);
    }

    /** The code of the day given in any of the forms {@link #getEnum} takes; other text is returned as it is. */
    public static Object getValue(String text) {
        DayTypeEnum day = getEnum(text);
        return day == null ? text : day.getValue();
    }
}
