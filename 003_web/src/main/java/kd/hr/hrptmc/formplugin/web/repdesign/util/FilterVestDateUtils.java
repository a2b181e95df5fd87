/*
 * Fills a caller-supplied dates array with start and end dates for date filters. Every method
 * writes into that array through ReportQuerySchemeRuleService; only getDateByScope adds logic of
 * its own before delegating.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.Date;
import java.util.List;

import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hrptmc.business.repdesign.ReportQuerySchemeRuleService;

/**
 * 日期过滤(年、季、月、期间、单日)的起止时间，由查询方案规则的日期方法计算
 */
public class FilterVestDateUtils {

    private FilterVestDateUtils() {
    }

    public static void getDateByValue(Date value, Date[] dates) {
        ReportQuerySchemeRuleService.getDateByValue(value, dates);
    }

    public static void getDateByYear(Date[] dates, String value) {
        ReportQuerySchemeRuleService.getDateByYear(dates, value);
    }

    public static void getDateByQuarter(Date[] dates, String value) {
        ReportQuerySchemeRuleService.getDateByQuarter(dates, value);
    }

    public static void getDateByMonth(Date[] dates, String value) {
        ReportQuerySchemeRuleService.getDateByMonth(dates, value);
    }

    /**
     * 期间 [开始, 结束]：按值的格式(2022 / 2022-Q1 / 2022-01 / 2022-01-15)取年、季、月或日的范围
     */
    public static void getDateByScope(Date[] dates, List<String> values) {
        // Only the first value decides the granularity; an empty list makes get(0) throw.
        String value = values.get(0);
        // "2022-Q1" matches the quarter pattern and "2022-01" the month pattern. A full date such
        // as "2022-01-15" matches none of the patterns, so type is null.
        SplitDateTypeEnum type = value.matches("\\d{4}") ? SplitDateTypeEnum.FN_YEAR
                : value.matches("\\d{4}-Q\\d") ? SplitDateTypeEnum.FN_YEAR_QUARTER
                : value.matches("\\d{4}-\\d{1,2}") ? SplitDateTypeEnum.FN_YEAR_MONTH : null;
        // A matched type is passed as "!" followed by its key; with no match an empty string is
        // passed.
        ReportQuerySchemeRuleService.getDateByScope(dates, type == null ? "" : "!" + type.getKey(), values);
    }
}
