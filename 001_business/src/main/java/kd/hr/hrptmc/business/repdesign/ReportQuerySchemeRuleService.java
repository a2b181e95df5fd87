/*
 * Builds ORM query filters (QFilter) from one saved query-scheme condition, one public match
 * method per kind of field: base data, enum, date, text, number and boolean. Each match method
 * reads the operator, value and field alias from the QuerySchemeValueBo, trims the alias at the
 * first δ, and maps the operator to one or more combined QFilter conditions. Most methods return
 * null when the value is empty, which means the condition is skipped. Date matching first fills a
 * two-element Date array with a period's start and end. That period comes either from given text
 * (year, quarter, month, day or a range) or from the current clock in the default time zone, and
 * the filter is then built from those bounds. The class keeps no state besides the logger, and
 * each call allocates its own bounds array.
 */
package kd.hr.hrptmc.business.repdesign;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.util.query.DateTimeUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.enums.EnumOperatorEnum;

/**
 * 报表方案过滤条件生成
 */
public class ReportQuerySchemeRuleService {
    /**
     * Used only by getDateByScope, which logs a date parse failure there instead of throwing it.
     */
    private static final Log LOGGER = LogFactory.getLog(ReportQuerySchemeRuleService.class);

    /**
     * 基础资料
     *
     * @param querySchemeValueBo querySchemeValueBo
     * @return QFilter
     */
    public static QFilter matchBaseData(QuerySchemeValueBo querySchemeValueBo) {
        // 基础资料值
        String baseDataId = querySchemeValueBo.getBaseDataId();
        // 操作符
        String compare = querySchemeValueBo.getCompare();

        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();

        // Everything from the first δ onward is dropped, so 'a.b.nameδx' becomes 'a.b.name'. The
        // same trim opens every match method; matchNumber does it only after its empty-value
        // check.
        if (fieldAlias.contains("δ")) {
            fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("δ"));
        }
        //去掉最后一个属性部分
        String propertyPrefix = fieldAlias.substring(0, fieldAlias.lastIndexOf('.'));

        // ids collects the parsed values for the IN and NOT_IN branches. Every id filter below is
        // built on propertyPrefix, which is the alias minus its last dotted segment ('org.name'
        // gives 'org'). The alias must therefore contain a dot, or substring throws.
        List<Object> ids = new ArrayList<>();
        boolean isLong = false;
        // If the lookup returns null, requireNonNull throws NullPointerException. The default
        // branch is reached only for resolved operators that have no case here.
        switch (Objects.requireNonNull(EnumOperatorEnum.getEnum(compare))) {
            case EQUAL: {

                // 如果值为空 进行过滤条件跳过过滤
                if (HRStringUtils.isEmpty(baseDataId)) {
                    return null;
                }
                // A trial parse decides the type of the id value: '1024' is passed as Long 1024
                // and 'abc' as the string itself.
                try {
                    Long.parseLong(baseDataId);
                    isLong = true;
                } catch (Exception ignored) {
                }
                //long型
                if (isLong) {
                    return new QFilter(propertyPrefix + ".id", "in", Lists.newArrayList(Long.parseLong(baseDataId)));
                }
                return new QFilter(propertyPrefix + ".id", "in", Lists.newArrayList(baseDataId));
            }
            case NOT_EQUAL: {
                if (HRStringUtils.isEmpty(baseDataId)) {
                    return null;
                }

                try {
                    Long.parseLong(baseDataId);
                    isLong = true;
                } catch (Exception ignored) {
                }
                if (isLong) {
                    // NOT_EQUAL compares a single id with != and uses the same Long-or-string
                    // choice as EQUAL.
                    return new QFilter(propertyPrefix + ".id", "!=", Long.parseLong(baseDataId));
                }
                return new QFilter(propertyPrefix + ".id", "!=", baseDataId);
            }
            case IN:
            case CONTAINS: {
                if (HRStringUtils.isEmpty(baseDataId)) {
                    return null;
                }
                // Each comma-separated piece is typed on its own, with isLong reset per piece, and
                // empty pieces are skipped. So '1,,abc' gives [1L, 'abc']. CONTAINS is handled
                // exactly like IN.
                String[] split = baseDataId.split(",");
                for (String param : split) {
                    if (HRStringUtils.isNotEmpty(param)) {
                        isLong = false;
                        try {
                            Long.parseLong(param);
                            isLong = true;
                        } catch (Exception ignored) {
                        }
                        if (isLong) {
                            ids.add(Long.parseLong(param));
                        } else {
                            ids.add(param);
                        }
                    }
                }
                return new QFilter(propertyPrefix + ".id", "in", ids);
            }
            case NOT_IN:
            case NOT_CONTAINS: {
                if (HRStringUtils.isEmpty(baseDataId)) {
                    return null;
                }
                // Same parsing as the IN branch, with NOT_CONTAINS sharing it. ids is empty on
                // entry because only one switch branch runs per call.
                String[] split = baseDataId.split(",");
                for (String param : split) {
                    if (HRStringUtils.isNotEmpty(param)) {
                        isLong = false;
                        try {
                            Long.parseLong(param);
                            isLong = true;
                        } catch (Exception ignored) {
                        }
                        if (isLong) {
                            ids.add(Long.parseLong(param));
                        } else {
                            ids.add(param);
                        }
                    }
                }
                return new QFilter(propertyPrefix + ".id", "not in", ids);
            }
            case IS_NULL:
                // Matches either an empty value on the alias itself or an empty id on its parent
                // object. removeBaseDataKey turns 'org.name' into 'org', so the second test is on
                // 'org.id'.
                return new QFilter(fieldAlias, "=", QEmptyValue.value)
                        .or(new QFilter(removeBaseDataKey(fieldAlias) + ".id", "=", QEmptyValue.value));
            case IS_NOT_NULL:
                // Non-empty means not null, not the empty string and not a single space; all three
                // tests must hold.
                return new QFilter(fieldAlias, "is not null", null).and(new QFilter(fieldAlias, "!=", "")
                        .and(new QFilter(fieldAlias, "!=", " ")));
            default:
                return null;
        }
    }
    /**
     * 枚举
     *
     * @param querySchemeValueBo querySchemeValueBo
     * @return QFilter
     */
    public static QFilter matchEnum(QuerySchemeValueBo querySchemeValueBo) {
        // 操作符
        String compare = querySchemeValueBo.getCompare();
        // 值
        String value = querySchemeValueBo.getValue();
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();
        // controlType only decides how the CONTAINS case is built below.
        String controlType = querySchemeValueBo.getQuerySchemeFieldBo().getControlType();
        if (fieldAlias.contains("δ")) {
            fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("δ"));
        }
        switch (Objects.requireNonNull(EnumOperatorEnum.getEnum(compare))) {
            case EQUAL: {
                // 如果值为空 进行过滤条件跳过过滤
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                return new QFilter(fieldAlias, "=", value);
            }
            case NOT_EQUAL: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                return new QFilter(fieldAlias, "!=", value);
            }
            case IN: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                String[] split = value.split(",");
                List<String> list = new ArrayList<>(Arrays.asList(split));
                // split already drops trailing empty pieces, and remove deletes only the first
                // remaining empty one, so ',a,b' becomes [a, b]. If nothing remains, the condition
                // is skipped with null.
                list.remove("");
                if (list.size() != 0) {
                    return new QFilter(fieldAlias, "in", list);
                }
                return null;
            }
            case CONTAINS: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                // For a multi-select combo, every selected key must appear wrapped in commas in
                // the stored text. 'A,B' gives 1=1 and like '%,A,%' and like '%,B,%'.
                if (HRStringUtils.equals(controlType, FieldControlType.MUL_COMBO.getValue())) {
                    String[] split = value.split(",");
                    List<String> list = new ArrayList<>(Arrays.asList(split));
                    list.remove("");
                    if (list.size() != 0) {
                        // The result of and is not reassigned, so the loop relies on and extending
                        // like itself. The 1=1 seed gives the chain a starting filter.
                        QFilter like = QFilter.of("1=1");
                        for (String s : list) {
                            like.and(new QFilter(fieldAlias, "like", "%," + s + ",%"));
                        }
                        return like;
                    }
                    return null;
                } else {
                    // Other control types pass value unchanged as the like pattern, with no %
                    // added here.
                    return new QFilter(fieldAlias, "like", value);
                }
            }
            case NOT_IN: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                String[] split = value.split(",");
                List<String> list = new ArrayList<>(Arrays.asList(split));
                list.remove("");
                if (list.size() != 0) {
                    return new QFilter(fieldAlias, "not in", list);
                }
                return null;
            }
            case NOT_CONTAINS: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                // This branch has no multi-select handling and uses value as the pattern for every
                // control type.
                return new QFilter(fieldAlias, "not like", value);
            }
            case IS_NULL:
                // Uses the ORM empty marker rather than an is null test; matchText, by contrast,
                // uses is null.
                return new QFilter(fieldAlias, "=", QEmptyValue.value);
            case IS_NOT_NULL:
                // 拆分出的月、季、日字段只判断非空
                if (fieldAlias.endsWith(SplitDateTypeEnum.FN_MONTH.getKey()) || fieldAlias.endsWith(SplitDateTypeEnum.SN_MONTH.getKey())
                        || fieldAlias.endsWith(SplitDateTypeEnum.FN_QUARTER.getKey()) || fieldAlias.endsWith(SplitDateTypeEnum.SN_QUARTER.getKey())
                        || fieldAlias.endsWith(SplitDateTypeEnum.FN_DAY.getKey()) || fieldAlias.endsWith(SplitDateTypeEnum.SN_DAY.getKey())) {
                    return new QFilter(fieldAlias, "is not null", null);
                }
                return new QFilter(fieldAlias, "is not null", null).and(new QFilter(fieldAlias, "!=", "")
                        .and(new QFilter(fieldAlias, "!=", " ")));
            default:
                return null;
        }
    }

    /**
     * Drops the text after the last dot, e.g. 'org.name' becomes 'org'. An alias without a dot
     * makes substring throw.
     */
    private static String removeBaseDataKey(String param){
        return param.substring(0,param.lastIndexOf("."));
    }

    /**
     * 日期
     *
     * @param querySchemeValueBo querySchemeValueBo
     * @return QFilter
     */
    public static QFilter matchDate(QuerySchemeValueBo querySchemeValueBo) throws ParseException {

        //操作符
        String compare = querySchemeValueBo.getCompare();
        //值
        String value = querySchemeValueBo.getValue();
        //日期类型
        String secondDateType = querySchemeValueBo.getSecondDateType();
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();
        if (fieldAlias.contains("δ")) {
            fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("δ"));
        }
        //开始结束日期
        Date[] dates = new Date[2];
        // Every branch builds its filter from dates as [start, end]. The value-based branches fill
        // it through equalOrNotDate, and the relative ones fill it from the current clock.
        switch (Objects.requireNonNull(EnumOperatorEnum.getEnum(compare))) {
            case EQUAL: {
                // equalOrNotDate returns true only for an empty value, which skips the condition.
                // Otherwise the whole period is matched inclusively: '2022-03' as a month gives
                // 2022-03-01 00:00:00.000 to 2022-03-31 23:59:59.999.
                if (equalOrNotDate(value, fieldAlias, secondDateType, dates)) return null;
                return new QFilter(fieldAlias, ">=", dates[0])
                        .and(new QFilter(fieldAlias, "<=", dates[1]));
            }
            case NOT_EQUAL: {
                if (equalOrNotDate(value, fieldAlias, secondDateType, dates)) return null;
                // Matches dates outside the period: before its first millisecond or after its
                // last.
                return new QFilter(fieldAlias, "<", dates[0])
                        .or(new QFilter(fieldAlias, ">", dates[1]));
            }
            case SCOPE: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                // A value made only of commas splits to nothing and returns null. Otherwise two
                // bounds are expected, e.g. '2022-01-01,2022-09-20', and a single bound makes
                // getDateByScope's get(1) throw.
                String[] split = value.split(",");
                List<String> list = new ArrayList<>(Arrays.asList(split));
                if (list.size() != 0) {
                    getDateByScope(dates, fieldAlias, list);
                    return new QFilter(fieldAlias, ">=", dates[0]).and(
                            new QFilter(fieldAlias, "<=", dates[1]));
                }
                return null;
            }
            case GREATER_THAN: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                if (equalOrNotDate(value, fieldAlias, secondDateType, dates)) return null;
                // Comparisons work at the period's granularity. Greater-than compares with the
                // period's last millisecond, so 'greater than 2022-03' starts in April.
                return new QFilter(fieldAlias, ">", dates[1]);
            }
            case GREATER_OR_EQUAL: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                if (equalOrNotDate(value, fieldAlias, secondDateType, dates)) return null;
                // Greater-or-equal uses the period's first millisecond, so the whole given period
                // is included.
                return new QFilter(fieldAlias, ">=", dates[0]);
            }
            case LESS_THAN: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                if (equalOrNotDate(value, fieldAlias, secondDateType, dates)) return null;
                // Less-than uses the period's first millisecond and less-or-equal its last, so
                // 'less than 2022-03' ends with February.
                return new QFilter(fieldAlias, "<", dates[0]);
            }
            case LESS_OR_EQUAL: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                if (equalOrNotDate(value, fieldAlias, secondDateType, dates)) return null;
                return new QFilter(fieldAlias, "<=", dates[1]);
            }
            case TODAY:
                // Today means 00:00:00.000 to 23:59:59.999 of the current day.
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
            case LESS_TODAY:
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, "<", dates[0]);
            case LESS_OR_EQUALS_TODAY:
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, "<=", dates[1]);
            case GREATER_TODAY:
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, ">=", dates[1]);
            case GREATER_OR_EQUALS_TODAY:
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, ">=", dates[0]);
            case YESTERDAY:
                getDateByValue(HRDateTimeUtils.addDay(new Date(), -1L), dates);
                return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
            case TOMORROW:
                getDateByValue(HRDateTimeUtils.addDay(new Date(), 1L), dates);
                return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
            case THIS_WEEK:
                // Covers Monday 00:00 of the current ISO week up to, but excluding, the following
                // Monday 00:00.
                getDateByWeek(dates);

                return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<", dates[1]));
            case LAST_WEEK:
                getDateByWeek(dates);
                // Shifting both bounds by seven days keeps the half-open Monday-to-Monday shape
                // for the previous and next week.
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], -7L)).and(
                        new QFilter(fieldAlias, "<", HRDateTimeUtils.addDay(dates[1], -7L)));
            case NEXT_WEEK:
                getDateByWeek(dates);
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], 7L)).and(
                        new QFilter(fieldAlias, "<", HRDateTimeUtils.addDay(dates[1], 7L)));
            case THIS_MONTH:
                // getDateByMonth leaves the month's last day at 00:00, so one day is added and the
                // upper bound is exclusive. In March the range is >= 03-01 00:00 and < 04-01
                // 00:00.
                getDateByMonth(dates);
                return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<", HRDateTimeUtils.addDay(dates[1], 1L)));
            case LAST_MONTH:
                getDateByMonth(dates);
                // The end is first moved to the next month's first day and then shifted, so the
                // month shift starts from a month start. In March this yields February 1 up to
                // March 1, exclusive.
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addMonth(dates[0], -1)).and(
                        new QFilter(fieldAlias, "<",
                                HRDateTimeUtils.addMonth(HRDateTimeUtils.addDay(dates[1], 1L), -1)));
            case NEXT_MONTH:
                getDateByMonth(dates);
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addMonth(dates[0], 1)).and(
                        new QFilter(fieldAlias, "<",
                                HRDateTimeUtils.addMonth(HRDateTimeUtils.addDay(dates[1], 1L), 1)));
            case LAST3MONTH:
                // Runs from the start of today's date three months back to the end of today.
                // LAST1MONTH and the NEXT variants shift only one bound in the same way.
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addMonth(dates[0], -3)).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
            case NEXT3MONTH:
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<=", HRDateTimeUtils.addMonth(dates[1], 3)));
            case LAST1MONTH:
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addMonth(dates[0], -1)).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
            case NEXT1MONTH:
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<=", HRDateTimeUtils.addMonth(dates[1], 1)));
            case THIS_QUARTER:
                // The helper gives a half-open quarter: in August, July 1 00:00 up to October 1
                // 00:00.
                getDateByQuarter(dates);
                return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<", dates[1]));
            case LAST_QUARTER:
                getDateByQuarter(dates);
                // Both bounds move by three months, so the previous and next quarters keep the
                // same half-open shape.
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addMonth(dates[0], -3)).and(
                        new QFilter(fieldAlias, "<", HRDateTimeUtils.addMonth(dates[1], -3)));
            case NEXT_QUARTER:
                getDateByQuarter(dates);
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addMonth(dates[0], 3)).and(
                        new QFilter(fieldAlias, "<", HRDateTimeUtils.addMonth(dates[1], 3)));
            case THIS_YEAR:
                // The current year text, e.g. '2024', gives Jan 1 00:00:00.000 to Dec 31
                // 23:59:59.999. LAST_YEAR and NEXT_YEAR shift both bounds by a year.
                getDateByYear(dates, HRDateTimeUtils.format(new Date(), "yyyy"));
                return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
            case LAST_YEAR:
                getDateByYear(dates, HRDateTimeUtils.format(new Date(), "yyyy"));
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addYear(dates[0], -1)).and(
                        new QFilter(fieldAlias, "<=", HRDateTimeUtils.addYear(dates[1], -1)));
            case NEXT_YEAR:
                getDateByYear(dates, HRDateTimeUtils.format(new Date(), "yyyy"));
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addYear(dates[0], 1)).and(
                        new QFilter(fieldAlias, "<=", HRDateTimeUtils.addYear(dates[1], 1)));
            case LAST3DAY:
                // Today counts as one of the days, so LAST3DAY goes back two days: on the 10th it
                // covers the 8th 00:00 through the 10th 23:59:59.999. The 7, 15 and 60 day cases
                // subtract 6, 14 and 59.
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], -2L)).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
            case LAST7DAY:
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], -6L)).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
            case LAST15DAY:
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], -14L)).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
            case LAST60DAY:
                getDateByValue(new Date(), dates);
                return new QFilter(fieldAlias, ">=", HRDateTimeUtils.addDay(dates[0], -59L)).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
            case MONTH2TODAY:
                // Only the month start from getDateByMonth is used. The end is built below as
                // tomorrow 00:00, exclusive, so the range runs through the end of today.
                getDateByMonth(dates);
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(new Date());
                setTime(startCal, Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0, Calendar.SECOND, 0,
                        Calendar.MILLISECOND, 0);
                return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<", HRDateTimeUtils.addDay(startCal.getTime(), 1L)));
            case YEAR2TODAY:
                // Covers Jan 1 00:00 of the current year through 23:59:59.999 today.
                getDateByYear2Today(dates);
                return new QFilter(fieldAlias, ">=", dates[0]).and(
                        new QFilter(fieldAlias, "<=", dates[1]));
            default:
                return null;
        }

    }

    /**
     * 文本
     *
     * @param querySchemeValueBo querySchemeValueBo
     * @return QFilter
     */
    @ExcludeFromJacocoGeneratedReport
    public static QFilter matchText(QuerySchemeValueBo querySchemeValueBo) {
        // 操作符
        String compare = querySchemeValueBo.getCompare();
        // 值
        String value = querySchemeValueBo.getValue();
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();

        if (fieldAlias.contains("δ")) {
            fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("δ"));
        }
        switch (Objects.requireNonNull(EnumOperatorEnum.getEnum(compare))) {
            case EQUAL: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                return new QFilter(fieldAlias, "=", value);
            }
            case NOT_EQUAL: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                return new QFilter(fieldAlias, "!=", value);
            }
            case IN:
            case CONTAINS: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                // IN and CONTAINS both become a substring match, e.g. 'ab' gives like '%ab%'. The
                // value is not split on commas as it is for enums.
                return new QFilter(fieldAlias, "like", "%" + value + "%");
            }
            case NOT_IN:
            case NOT_CONTAINS: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                return new QFilter(fieldAlias, "not like", "%" + value + "%");
            }
            case IS_NULL:
                // Uses a direct is null test, unlike matchEnum, which compares with the ORM empty
                // marker.
                return new QFilter(fieldAlias, "is null", null);
            case IS_NOT_NULL:
                return new QFilter(fieldAlias, "is not null", null);
            case STARTS_WITH: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                // STARTS_WITH adds % only after the value, and ENDS_WITH only before it.
                return new QFilter(fieldAlias, "like", value + "%");
            }
            case ENDS_WITH: {
                if (HRStringUtils.isEmpty(value)) {
                    return null;
                }
                return new QFilter(fieldAlias, "like", "%" + value);
            }
            default:
                return null;
        }
    }

    /**
     * 获取本季度开始日期和下季度开始日期
     *
     * @param dates 开始结束日期
     */
    private static void getDateByQuarter(Date[] dates) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        int month = instance.get(Calendar.MONTH);
        // Calendar months are 0-based, so month / 3 + 1 gives the quarter. For August, 7 / 3 + 1 =
        // 3.
        int quarter = month / 3 + 1;
        // A second calendar, also at the current time, is reset to day 1 at midnight before its
        // month is set to the quarter's first month. The default branch is never reached because
        // quarter is always 1 to 4.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        switch (quarter) {
            case 1:
                calendar.set(Calendar.MONTH, 0);
                break;
            case 2:
                calendar.set(Calendar.MONTH, 3);
                break;
            case 3:
                calendar.set(Calendar.MONTH, 6);
                break;
            case 4:
                calendar.set(Calendar.MONTH, 9);
                break;
            default:
        }
        dates[0] = calendar.getTime();
        // The end is the next quarter's start, so callers use it as an exclusive bound.
        dates[1] = DateTimeUtils.addMonth(dates[0], 3);
    }

    private static void getDateByYear2Today(Date[] dates) {
        Calendar startCal = Calendar.getInstance();
        // The start is Jan 1 00:00:00.000 of the current year, with the year taken from the
        // formatted current date.
        setTime(startCal, Calendar.YEAR, Integer.parseInt(HRDateTimeUtils.format(new Date(), "yyyy")),
                Calendar.MONTH, 0, Calendar.DAY_OF_MONTH, 1, Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        dates[0] = startCal.getTime();
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        // The end is today at 23:59:59.999, so the caller compares with <=.
        setTime(instance, Calendar.HOUR_OF_DAY, 23, Calendar.MINUTE, 59, Calendar.SECOND, 59, Calendar.MILLISECOND,
                999);
        dates[1] = instance.getTime();

    }

    /**
     * 获取本周开始日期和下周开始日期
     *
     * @param dates 开始结束日期
     */
    private static void getDateByWeek(Date[] dates) {
        // LocalDate.with(DayOfWeek) stays inside the Monday-first ISO week, so on a Sunday, monday
        // is the date six days earlier.
        LocalDate today = LocalDate.now();
        //获取周的第一天
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        //获得周的最后一天
        LocalDate sunday = today.with(DayOfWeek.SUNDAY);
        // Dates are converted at the system default zone. dates[1] is Sunday 00:00 plus one day,
        // the start of the next Monday.
        dates[0] = Date.from(monday.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
        dates[1] = HRDateTimeUtils.addDay(
                Date.from(sunday.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()), 1L);
    }

    /**
     * 获取开始结束日期
     *
     * @param dates 开始结束日期
     */
    private static void getDateByMonth(Date[] dates) {
        //获取本月第一天和最后一天
        Calendar calendar = Calendar.getInstance();
        // Clearing the time and setting day 1 gives the current month's first midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        dates[0] = calendar.getTime();
        calendar.add(Calendar.MONTH, +1);
        // After moving to next month's first day, day 0 is resolved leniently as the last day of
        // the previous month. So dates[1] is the current month's last day at 00:00, not its last
        // millisecond, and callers add a day to it.
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        dates[1] = calendar.getTime();
    }

    /**
     * 等于和不等于
     *
     * @param value         值
     * @param fieldAlias    fieldAlias
     * @param secondDateType 日期类型
     * @param dates         开始日期和结束日期
     * @return boolean
     */
    private static boolean equalOrNotDate(String value, String fieldAlias, String secondDateType, Date[] dates)
            throws ParseException {
        // True tells the caller to skip the condition; false means dates now holds the period.
        if (HRStringUtils.isEmpty(value)) {
            return true;
        }
        // Granularity is chosen by alias suffix or by secondDateType, checked in the order month,
        // quarter, year. The first match wins.
        if (fieldAlias.endsWith(SplitDateTypeEnum.FN_YEAR_MONTH.getKey()) || fieldAlias.endsWith(
                SplitDateTypeEnum.SN_YEAR_MONTH.getKey()) || HRStringUtils.equals(
                secondDateType, "month")) {
            getDateByMonth(dates, value);
            return false;
        }
        if (fieldAlias.endsWith(SplitDateTypeEnum.FN_YEAR_QUARTER.getKey()) || fieldAlias.endsWith(
                SplitDateTypeEnum.SN_YEAR_QUARTER.getKey()) || HRStringUtils.equals(
                secondDateType, "quarter")) {
            getDateByQuarter(dates, value);
            return false;
        }
        if (fieldAlias.endsWith(SplitDateTypeEnum.FN_YEAR.getKey()) || fieldAlias.endsWith(
                SplitDateTypeEnum.SN_YEAR.getKey()) || HRStringUtils.equals(
                secondDateType, "year")) {
            getDateByYear(dates, value);
            return false;
        }
        // Any other field is treated as a single day. 'yyyy-MM-dd' text becomes that day's
        // 00:00:00.000 to 23:59:59.999, and a parse failure propagates as ParseException.
        getDateByValue(HRDateTimeUtils.parseDate(value, "yyyy-MM-dd"), dates);
        return false;
    }

    /**
     * 获取开始结束日期
     *
     * @param dates 开始结束日期
     * @param value 值 2022
     */
    public static void getDateByYear(Date[] dates, String value) {
        //年
        Calendar startCal = Calendar.getInstance();
        // The year text must be a plain integer; '2022' sets 2022-01-01 00:00.
        setTime(startCal, Calendar.YEAR, Integer.parseInt(value), Calendar.MONTH, 0, Calendar.DAY_OF_MONTH, 1,
                Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        dates[0] = startCal.getTime();

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(dates[0]);
        setTime(endCal, Calendar.HOUR_OF_DAY, 23, Calendar.MINUTE, 59, Calendar.SECOND, 59, Calendar.MILLISECOND, 999);
        // The end is Jan 1 23:59:59.999 plus one year minus one day, which for 2022 gives
        // 2022-12-31 23:59:59.999.
        dates[1] = DateTimeUtils.addDay(DateTimeUtils.addYear(endCal.getTime(), 1), -1L);
    }

    /**
     * 获取开始结束日期
     *
     * @param dates 开始结束日期
     * @param value 值  2022-Q1
     */
    public static void getDateByQuarter(Date[] dates, String value) {
        Calendar cal = Calendar.getInstance();
        // Time and day are set before year and month. Calendar resolves the fields only when
        // getTime is called, so a current day of 31 cannot roll the month over.
        setTime(cal, Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0, Calendar.SECOND, 0, Calendar.MILLISECOND, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Expects 'year-Qn', e.g. '2022-Q3'. Text without a dash makes split[1] throw, and an
        // unrecognised quarter label leaves the current month in place.
        String[] split = value.split("-");
        //年
        String year = split[0];
        // 季
        String quarter = split[1];
        cal.set(Calendar.YEAR, Integer.parseInt(year));
        switch (quarter) {
            case "Q1":
                cal.set(Calendar.MONTH, 0);
                break;
            case "Q2":
                cal.set(Calendar.MONTH, 3);
                break;
            case "Q3":
                cal.set(Calendar.MONTH, 6);
                break;
            case "Q4":
                cal.set(Calendar.MONTH, 9);
                break;
            default:
        }
        dates[0] = cal.getTime();

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(dates[0]);
        setTime(endCal, Calendar.HOUR_OF_DAY, 23, Calendar.MINUTE, 59, Calendar.SECOND, 59, Calendar.MILLISECOND, 999);
        // For '2022-Q3', July 1 23:59:59.999 plus three months is October 1, and minus one day
        // gives 2022-09-30 23:59:59.999.
        dates[1] = DateTimeUtils.addDay(DateTimeUtils.addMonth(endCal.getTime(), 3), -1L);
    }

    /**
     * 获取开始结束日期
     *
     * @param dates     开始结束日期
     * @param value     值  2022-01
     */
    public static void getDateByMonth(Date[] dates, String value) {
        //年和月份
        String[] split = value.split("-");
        // Expects 'yyyy-MM', e.g. '2022-02'. The month text is 1-based and is decremented for
        // Calendar's 0-based MONTH.
        String year = split[0];
        String month = split[1];

        Calendar cal = Calendar.getInstance();
        setTime(cal, Calendar.YEAR, Integer.parseInt(year), Calendar.MONTH, Integer.parseInt(month) - 1,
                Calendar.DAY_OF_MONTH, 1, Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        dates[0] = cal.getTime();

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(dates[0]);
        setTime(endCal, Calendar.HOUR_OF_DAY, 23, Calendar.MINUTE, 59, Calendar.SECOND, 59, Calendar.MILLISECOND, 999);
        // Feb 1 23:59:59.999 plus a month minus a day gives 2022-02-28 23:59:59.999, so the date
        // arithmetic handles month length.
        dates[1] = DateTimeUtils.addDay(DateTimeUtils.addMonth(endCal.getTime(), 1), -1L);
    }

    // 依次设置四个日历字段的值
    private static void setTime(Calendar calendar, int field1, int value1, int field2, int value2,
            int field3, int value3, int field4, int value4) {
        // The fields are only recorded here; the calendar is not read, so it resolves them later,
        // when getTime is called.
        calendar.set(field1, value1);
        calendar.set(field2, value2);
        calendar.set(field3, value3);
        calendar.set(field4, value4);
    }

    /**
     * 日期范围
     *
     * @param dates      开始结束日期
     * @param fieldAlias key
     * @param values     日期范围
     */
    public static void getDateByScope(Date[] dates, String fieldAlias, List<String> values) {
        //2022-01-01 2022-09-20
        try {
            //月
            if (fieldAlias.endsWith(SplitDateTypeEnum.FN_YEAR_MONTH.getKey()) || fieldAlias.endsWith(
                    SplitDateTypeEnum.SN_YEAR_MONTH.getKey())) {
                // The start is the first month's first millisecond and the end is the second
                // month's last. '2022-01' to '2022-03' gives 2022-01-01 00:00 to 2022-03-31
                // 23:59:59.999.
                Date[] dates1 = new Date[2];
                getDateByMonth(dates1, values.get(0));
                dates[0] = dates1[0];
                Date[] dates2 = new Date[2];
                getDateByMonth(dates2, values.get(1));
                dates[1] = dates2[1];
                //季
            } else if (fieldAlias.endsWith(SplitDateTypeEnum.FN_YEAR_QUARTER.getKey()) || fieldAlias.endsWith(
                    SplitDateTypeEnum.SN_YEAR_QUARTER.getKey())) {
                // Quarters work the same way: '2022-Q1' to '2022-Q2' gives 2022-01-01 00:00 to
                // 2022-06-30 23:59:59.999.
                Date[] dates1 = new Date[2];
                getDateByQuarter(dates1, values.get(0));
                dates[0] = dates1[0];
                Date[] dates2 = new Date[2];
                getDateByQuarter(dates2, values.get(1));
                dates[1] = dates2[1];
                //年
            } else if (fieldAlias.endsWith(SplitDateTypeEnum.FN_YEAR.getKey()) || fieldAlias.endsWith(
                    SplitDateTypeEnum.SN_YEAR.getKey())) {
                // Year bounds are parsed directly from "yyyy" text rather than through
                // getDateByYear. The end is the last millisecond of the end year.
                dates[0] = DateTimeUtils.parseDate(values.get(0), "yyyy");
                // For example, '2020' to '2022' ends at 2023-01-01 00:00 minus one millisecond.
                dates[1] = new Date(HRDateTimeUtils.addYear(DateTimeUtils.parseDate(values.get(1), "yyyy"), 1).getTime() - 1);
            } else {
                //日
                dates[0] = DateTimeUtils.parseDate(values.get(0), "yyyy-MM-dd");
                // For days, the first date is used as parsed and the second is stretched to
                // 23:59:59.999, so the last day is included whole.
                Date date = DateTimeUtils.parseDate(values.get(1), "yyyy-MM-dd");
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(date);
                setTime(endCal, Calendar.HOUR_OF_DAY, 23, Calendar.MINUTE, 59, Calendar.SECOND, 59,
                        Calendar.MILLISECOND, 999);
                dates[1] = endCal.getTime();
            }
        } catch (ParseException e) {
            // A parse failure is logged, not thrown. Any bound not yet assigned keeps its previous
            // value, which is null in the fresh array that matchDate passes.
            LOGGER.error(e);
        }
    }

    /**
     * 获取开始结束日期
     *
     * @param value 值
     * @param dates 开始结束日期
     */
    public static void getDateByValue(Date value, Date[] dates) {
        // Two separate calendars on the same instant give that day's 00:00:00.000 and 23:59:59.999
        // in the default time zone.
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(value);
        setTime(startCal, Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0, Calendar.SECOND, 0, Calendar.MILLISECOND, 0);
        dates[0] = startCal.getTime();

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(value);
        setTime(endCal, Calendar.HOUR_OF_DAY, 23, Calendar.MINUTE, 59, Calendar.SECOND, 59, Calendar.MILLISECOND, 999);
        dates[1] = endCal.getTime();
    }

    /**
     * 数字
     *
     * @param querySchemeValueBo querySchemeValueBo
     * @return QFilter
     */
    public static QFilter matchNumber(QuerySchemeValueBo querySchemeValueBo) {
        // 操作符
        String compare = querySchemeValueBo.getCompare();
        // 值
        String value = querySchemeValueBo.getValue();
        // 如果值为空 进行过滤条件跳过过滤
        if (StringUtils.isEmpty(value)) {
            // An empty value returns null before the operator is looked up, so even an
            // unresolvable operator is skipped without an exception.
            return null;
        }
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();
        if (fieldAlias.contains("δ")) {
            fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("δ"));
        }

        switch (Objects.requireNonNull(EnumOperatorEnum.getEnum(compare))) {
            case EQUAL:
                return new QFilter(fieldAlias, "=", new BigDecimal(value));
            case NOT_EQUAL:
            case GREATER_THAN:
            case GREATER_OR_EQUAL:
            case LESS_THAN:
            case LESS_OR_EQUAL:
                // These five cases pass the operator text itself through as the QFilter operator.
                // The value must parse as BigDecimal, or NumberFormatException is thrown.
                return new QFilter(fieldAlias, compare, new BigDecimal(value));
            case BETWEEN:
                String[] number = value.split(",");
                // BETWEEN expects 'low,high', with both bounds inclusive: '10,20' gives >= 10 and
                // <= 20.
                return new QFilter(fieldAlias, ">=", new BigDecimal(number[0])).and(
                        new QFilter(fieldAlias, "<=", new BigDecimal(number[1])));
            default:
                // Any other resolved operator falls back to numeric equality.
                return new QFilter(fieldAlias, "=", new BigDecimal(value));
        }
    }

    /**
     * 布尔
     *
     * @param querySchemeValueBo querySchemeValueBo
     * @return QFilter
     */
    public static QFilter matchBoolean(QuerySchemeValueBo querySchemeValueBo) {
        // 操作符
        String compare = querySchemeValueBo.getCompare();
        // 值
        String value = querySchemeValueBo.getValue();
        String fieldAlias = querySchemeValueBo.getQuerySchemeFieldBo().getFieldAlias();
        if (fieldAlias.contains("δ")) {
            fieldAlias = fieldAlias.substring(0, fieldAlias.indexOf("δ"));
        }
        switch (Objects.requireNonNull(EnumOperatorEnum.getEnum(compare))) {
            case NOT_EQUAL:
                // The value is used as text without an empty check, so a filter is always built.
                // Any resolved operator other than NOT_EQUAL compares with =.
                return new QFilter(fieldAlias, "!=", value);
            case EQUAL:
            default:
                return new QFilter(fieldAlias, "=", value);
        }
    }

}
