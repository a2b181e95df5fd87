/*
 * Operators for query-scheme conditions, each pairing a label loaded from a MultiLangEnumBridge
 * with an operator code such as "<", "in", "-1m" or "0~3m". Callers resolve a code with getEnum,
 * which falls back to DEFAULT, or a label with getOperatorMapByName; both it and getOperatorMap
 * return the same two-key map of "name" and "value". The static getName(String) looks the code up
 * in RuleOperatorEnum instead of in this enum. Where codes or labels repeat, declaration order
 * decides which constant a lookup returns.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme.enums;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.hr.hrptmc.common.constant.expimp.MultiLangEnumBridge;

/**
 * 区间运算符枚举
 * 默认等于
 */
public enum EnumOperatorEnum {

    /**
     * Declaration order matters: getEnum returns the first constant whose value matches, and
     * getOperatorMapByName the first constant whose label matches.
     */
    LESS_THAN(new MultiLangEnumBridge("小于", "EnumOperatorEnum_1", "hrmp-hrptmc-common"), "<"),
    GREATER_THAN(new MultiLangEnumBridge("大于", "EnumOperatorEnum_2", "hrmp-hrptmc-common"), ">"),
    LESS_OR_EQUAL(new MultiLangEnumBridge("小于等于", "EnumOperatorEnum_3", "hrmp-hrptmc-common"), "<="),
    GREATER_OR_EQUAL(new MultiLangEnumBridge("大于等于", "EnumOperatorEnum_4", "hrmp-hrptmc-common"), ">="),
    /**
     * EQUAL shares the code "==" with DEFAULT and is declared first, so getEnum("==") returns
     * EQUAL, never DEFAULT.
     */
    EQUAL(new MultiLangEnumBridge("等于", "EnumOperatorEnum_5", "hrmp-hrptmc-common"), "=="),
    NOT_EQUAL(new MultiLangEnumBridge("不等于", "EnumOperatorEnum_6", "hrmp-hrptmc-common"), "!="),
    /**
     * MUL_EQUAL has the same bridge arguments as EQUAL, so only its code "~==" reaches it, through
     * getEnum; a label lookup stops at EQUAL.
     */
    MUL_EQUAL(new MultiLangEnumBridge("等于", "EnumOperatorEnum_5", "hrmp-hrptmc-common"), "~=="),
    /**
     * Declared after NOT_EQUAL with the same label, so a label lookup never selects this constant.
     */
    MUL_NOT_EQUAL(new MultiLangEnumBridge("不等于", "EnumOperatorEnum_6", "hrmp-hrptmc-common"), "~!="),


    /**
     * Codes from here down are plain words rather than symbols; getEnum compares them exactly and
     * case-sensitively, so "IN" falls back to DEFAULT.
     */
    IS_NULL(new MultiLangEnumBridge("为空", "EnumOperatorEnum_7", "hrmp-hrptmc-common"), "is_null"),
    IS_NOT_NULL(new MultiLangEnumBridge("不为空", "EnumOperatorEnum_8", "hrmp-hrptmc-common"), "is_not_null"),

    IN(new MultiLangEnumBridge("在...中", "EnumOperatorEnum_9", "hrmp-hrptmc-common"), "in"),
    NOT_IN(new MultiLangEnumBridge("不在...中", "EnumOperatorEnum_10", "hrmp-hrptmc-common"), "not_in"),

    CONTAINS(new MultiLangEnumBridge("包含", "EnumOperatorEnum_11", "hrmp-hrptmc-common"), "contains"),
    NOT_CONTAINS(new MultiLangEnumBridge("不包含", "EnumOperatorEnum_12", "hrmp-hrptmc-common"), "not_contains"),
    STARTS_WITH(new MultiLangEnumBridge("以...开始", "EnumOperatorEnum_13", "hrmp-hrptmc-common"), "startsWith"),
    ENDS_WITH(new MultiLangEnumBridge("以...结束", "EnumOperatorEnum_14", "hrmp-hrptmc-common"), "endsWith"),

    /**
     * 日期相关
     */
    TODAY(new MultiLangEnumBridge("今天", "EnumOperatorEnum_15", "hrmp-hrptmc-common"), "0d"),
    /**
     * Relative date codes join an optional comparison prefix, a signed count and a unit letter (d,
     * w, m, q, y), as in "<=0d" or "-1w"; a range is written "from~to" before the unit, as in
     * "-3~0m".
     */
    LESS_OR_EQUALS_TODAY(new MultiLangEnumBridge("小于等于今天", "EnumOperatorEnum_16", "hrmp-hrptmc-common"), "<=0d"),
    GREATER_OR_EQUALS_TODAY(new MultiLangEnumBridge("大于等于今天", "EnumOperatorEnum_17", "hrmp-hrptmc-common"),
            ">=0d"),
    YESTERDAY(new MultiLangEnumBridge("昨天", "EnumOperatorEnum_18", "hrmp-hrptmc-common"), "-1d"),
    TOMORROW(new MultiLangEnumBridge("明天", "EnumOperatorEnum_19", "hrmp-hrptmc-common"), "1d"),

    THIS_WEEK(new MultiLangEnumBridge("本周", "EnumOperatorEnum_20", "hrmp-hrptmc-common"), "0w"),
    LAST_WEEK(new MultiLangEnumBridge("上周", "EnumOperatorEnum_21", "hrmp-hrptmc-common"), "-1w"),
    NEXT_WEEK(new MultiLangEnumBridge("下周", "EnumOperatorEnum_22", "hrmp-hrptmc-common"), "1w"),

    THIS_MONTH(new MultiLangEnumBridge("本月", "EnumOperatorEnum_23", "hrmp-hrptmc-common"), "0m"),
    LAST_MONTH(new MultiLangEnumBridge("上月", "EnumOperatorEnum_24", "hrmp-hrptmc-common"), "-1m"),
    NEXT_MONTH(new MultiLangEnumBridge("下月", "EnumOperatorEnum_25", "hrmp-hrptmc-common"), "1m"),
    LAST3MONTH(new MultiLangEnumBridge("过去三个月", "EnumOperatorEnum_26", "hrmp-hrptmc-common"), "-3~0m"),
    NEXT3MONTH(new MultiLangEnumBridge("未来三个月", "EnumOperatorEnum_27", "hrmp-hrptmc-common"), "0~3m"),

    THIS_QUARTER(new MultiLangEnumBridge("本季度", "EnumOperatorEnum_28", "hrmp-hrptmc-common"), "0q"),
    LAST_QUARTER(new MultiLangEnumBridge("上季度", "EnumOperatorEnum_29", "hrmp-hrptmc-common"), "-1q"),
    NEXT_QUARTER(new MultiLangEnumBridge("下季度", "EnumOperatorEnum_30", "hrmp-hrptmc-common"), "1q"),

    THIS_YEAR(new MultiLangEnumBridge("今年", "EnumOperatorEnum_31", "hrmp-hrptmc-common"), "0y"),
    LAST_YEAR(new MultiLangEnumBridge("去年", "EnumOperatorEnum_32", "hrmp-hrptmc-common"), "-1y"),
    NEXT_YEAR(new MultiLangEnumBridge("明年", "EnumOperatorEnum_33", "hrmp-hrptmc-common"), "1y"),

    IS_OR_IS_SUB(new MultiLangEnumBridge("等于/...的下级", "EnumOperatorEnum_34", "hrmp-hrptmc-common"),
            "is_or_isSub"),
    LAST1MONTH(new MultiLangEnumBridge("过去一个月", "EnumOperatorEnum_35", "hrmp-hrptmc-common"), "-1~0m"),
    NEXT1MONTH(new MultiLangEnumBridge("未来一个月", "EnumOperatorEnum_36", "hrmp-hrptmc-common"), "0~1m"),
    LESS_TODAY(new MultiLangEnumBridge("小于今天", "EnumOperatorEnum_37", "hrmp-hrptmc-common"), "<0d"),
    GREATER_TODAY(new MultiLangEnumBridge("大于今天", "EnumOperatorEnum_38", "hrmp-hrptmc-common"), ">0d"),
    SCOPE(new MultiLangEnumBridge("从...到...", "EnumOperatorEnum_39", "hrmp-hrptmc-common"), "scope"),

    DAY_BEFORE_YES(new MultiLangEnumBridge("前天", "EnumOperatorEnum_40", "hrmp-hrptmc-common"), "-2d"),
    LAST3DAY(new MultiLangEnumBridge("最近3天", "EnumOperatorEnum_41", "hrmp-hrptmc-common"), "0~3d"),
    LAST7DAY(new MultiLangEnumBridge("最近7天", "EnumOperatorEnum_42", "hrmp-hrptmc-common"), "0~7d"),
    LAST15DAY(new MultiLangEnumBridge("最近15天", "EnumOperatorEnum_43", "hrmp-hrptmc-common"), "0~15d"),
    LAST60DAY(new MultiLangEnumBridge("最近60天", "EnumOperatorEnum_44", "hrmp-hrptmc-common"), "0~60d"),
    /**
     * MONTH2TODAY and YEAR2TODAY use the words "month" and "year" and do not follow the offset
     * format above.
     */
    MONTH2TODAY(new MultiLangEnumBridge("月初至今", "EnumOperatorEnum_45", "hrmp-hrptmc-common"), "month"),
    YEAR2TODAY(new MultiLangEnumBridge("年初至今", "EnumOperatorEnum_46", "hrmp-hrptmc-common"), "year"),

    /**
     * 特殊
     */
    BETWEEN(new MultiLangEnumBridge("介于", "EnumOperatorEnum_47", "hrmp-hrptmc-common"), "between"),
    /**
     * 特殊
     */
    DEFAULT(new MultiLangEnumBridge("等于", "EnumOperatorEnum_5", "hrmp-hrptmc-common"), "==");

    /**
     * Holds the bridge, not the text, so each getName() call loads the label again.
     */
    private final MultiLangEnumBridge name;
    private final String value;

    EnumOperatorEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the text loaded by the bridge; getOperatorMapByName calls this for every constant it
     * visits.
     */
    public String getName() {
        return this.name.loadKDString();
    }

    /**
     * Searches RuleOperatorEnum, not this enum, so the label comes from that enum's constant with
     * an equal value. A null value or a code with no match there returns null.
     */
    public static String getName(String value) {
        if (value == null) {
            return null;
        }
        for (RuleOperatorEnum ruleOperator : RuleOperatorEnum.values()) {
            if (value.equals(ruleOperator.getValue())) {
                return ruleOperator.getName();
            }
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Scans constants in declaration order and returns the first whose code equals operation. For
     * example "~==" gives MUL_EQUAL and "!=" gives NOT_EQUAL.
     */
    public static EnumOperatorEnum getEnum(String operation) {
        for (EnumOperatorEnum operatorEnum : EnumOperatorEnum.values()) {
            if (operatorEnum.getValue().equals(operation)) {
                return operatorEnum;
            }
        }
        // A null or unknown operation does not return null. It returns DEFAULT, whose code is
        // "==", so callers cannot tell an unknown code from an explicit equals.
        return DEFAULT;
    }

    /**
     * Starts with DEFAULT's pair and overwrites it with the first label match. The label shared by
     * EQUAL, MUL_EQUAL and DEFAULT therefore gives "==", and NOT_EQUAL's label "!=". A null or
     * unknown name keeps the DEFAULT pair.
     */
    public static Map<String, String> getOperatorMapByName(String name) {
        // The capacity is sized for exactly two keys, "name" and "value".
        Map<String, String> optMap = Maps.newHashMapWithExpectedSize(2);
        optMap.put("name", DEFAULT.getName());
        optMap.put("value", DEFAULT.getValue());
        for (EnumOperatorEnum operatorEnum : EnumOperatorEnum.values()) {
            if (operatorEnum.getName().equals(name)) {
                // Stores the caller's string, which at this point equals the matched constant's
                // loaded label.
                optMap.put("name", name);
                optMap.put("value", operatorEnum.getValue());
                break;
            }
        }
        return optMap;
    }

    /**
     * Same map shape as getOperatorMapByName but built from this constant. For IN it gives the IN
     * label and value "in".
     */
    public Map<String, String> getOperatorMap() {
        Map<String, String> optMap = Maps.newHashMapWithExpectedSize(2);
        optMap.put("name", this.getName());
        optMap.put("value", this.value);
        return optMap;
    }

}
