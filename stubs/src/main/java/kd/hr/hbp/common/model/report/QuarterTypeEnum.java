// Stand-in for the HR base library's quarter values of a date split (kd.hr.hbp.common.model.report.QuarterTypeEnum):
// code "Q1".."Q4", shown as "第1季度".."第4季度".
package kd.hr.hbp.common.model.report;

public enum QuarterTypeEnum {
    Q1, Q2, Q3, Q4;

    public String getValue() {
        return name();
    }

    public String getName() {
        return "第" + (ordinal() + 1) + "季度";
    }

    @Override
    public String toString() {
        return getName();
    }

    /** The quarter given by its code, its name or its number ("Q2", "第2季度", "2"), or null. */
    public static QuarterTypeEnum getEnum(String text) {
        return PeriodCodes.find(values(), text, 4);
    }

    /** The code of the quarter given in any of the forms {@link #getEnum} takes; other text is returned as it is. */
    public static Object getValue(String text) {
        QuarterTypeEnum quarter = getEnum(text);
        return quarter == null ? text : quarter.getValue();
    }
}
