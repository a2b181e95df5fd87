// Stand-in for the HR base library's date-split types (kd.hr.hbp.common.model.report.SplitDateTypeEnum). A date field
// split by one of these types is addressed as "<fieldAlias>!<key>". FN_ types follow the natural calendar, SN_ types the
// accounting period. Values of a split column: year "2022", year-quarter "2022-Q1", year-month "2022-01",
// year-month-day "2022-01-15"; the period-only types hold the codes of QuarterTypeEnum ("Q1".."Q4"),
// MonthTypeEnum ("01".."12") and DayTypeEnum ("01".."31"). No key is a substring of another type's key except
// the year key inside the longer year-based keys, so contains/endsWith tests on aliases pick the right type.
package kd.hr.hbp.common.model.report;

public enum SplitDateTypeEnum {
    FN_YEAR("fn_year", "年"),
    FN_YEAR_QUARTER("fn_year_quarter", "年季度"),
    FN_YEAR_MONTH("fn_year_month", "年月"),
    FN_YEAR_MONTH_DAY("fn_year_month_day", "年月日"),
    FN_QUARTER("fn_quarter", "季度"),
    FN_MONTH("fn_month", "月份"),
    FN_DAY("fn_day", "日"),
    SN_YEAR("sn_year", "会计年度"),
    SN_YEAR_QUARTER("sn_year_quarter", "会计年度季度"),
    SN_YEAR_MONTH("sn_year_month", "会计年度期间"),
    SN_QUARTER("sn_quarter", "会计季度"),
    SN_MONTH("sn_month", "会计期间"),
    SN_DAY("sn_day", "会计日");

    private final String key;
    private final String name;

    SplitDateTypeEnum(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /** The type with the given key, or null. */
    public static SplitDateTypeEnum getEnum(String key) {
        for (SplitDateTypeEnum type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }
}
