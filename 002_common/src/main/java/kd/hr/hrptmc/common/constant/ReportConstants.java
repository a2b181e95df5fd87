/*
 * Holds shared string and char constants for report handling: module resource-group names,
 * subtotal and total marker keys, single-character Greek separators used to build and split
 * composite field codes, report type codes and a key prefix. One method resolves the localized
 * subtotal label at call time. Several separators come as String and char pairs that must hold the
 * same character.
 */
package kd.hr.hrptmc.common.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * 报表业务常量类
 */
public class ReportConstants {

    /**
     * 系统标识符
     */
    public static final String SYSTEM_COMMON = "hrmp-hrptmc-common";
    public static final String SYSTEM_FORM_PLUGIN = "hrmp-hrptmc-formplugin";
    public static final String SYSTEM_OP_PLUGIN = "hrmp-hrptmc-opplugin";
    public static final String SYSTEM_BUSINESS = "hrmp-hrptmc-business";
    public static final String SYSTEM_BIZCOREHR = "hrmp-hrptmc-bizcorehr";
    /**
     * 小计系列标识符
     */
    public static final String KINGDEE_SUBTOTAL_MARK = "kingdeeSubtotalMark";
    public static final String KINGDEE_SUBTOTAL_FIELD = "kingdeeSubtotalField";
    public static final String KINGDEE_TOTAL_MARK = "kingdeeTotalMark";
    /**
     * 获取小计标签
     */
    public static String getSubTotalTag() {
        // The label is resolved on each call rather than stored in a static field, so it follows
        // the language current at call time. The Chinese literal is the default text under
        // resource key ReportConstants_0 in the SYSTEM_COMMON group.
        return ResManager.loadKDString("小计", "ReportConstants_0", SYSTEM_COMMON);
    }

    /**
     * 日期分割符（!）
     */
    public static final String SEPARATOR_SPLIT_DATE =  "!";

    /**
     * 维度分割符（ε）
     */
    public static final String SEPARATOR_DIMENSION_DIMENSION = "ε";
    /**
     * This must stay the same character as the String above it. The pair lets code compare single
     * chars and whole strings against one separator, and the same holds for the β, α, γ and δ
     * pairs below.
     */
    public static final char SEPARATOR_DIMENSION_DIMENSION_CHAR = 'ε';
    /**
     * 总计字段编码标识符（θ）
     */
    public static final String SEPARATOR_DIMENSION_TOTAL = "θ";
    /**
     * 小计字段编码标识符（η）
     */
    public static final String SEPARATOR_DIMENSION_SUBTOTAL = "η";
    /**
     * 普通字段编码标识符（β）
     */
    public static final String SEPARATOR_DIMENSION_INDEX = "β";
    public static final char SEPARATOR_DIMENSION_INDEX_CHAR = 'β';
    /**
     * 计算字段编码标识符（α）
     */
    public static final String SEPARATOR_INDEX_ALGORITHM = "α";
    public static final char SEPARATOR_INDEX_ALGORITHM_CHAR = 'α';
    /**
     * 修改字段名，默认key（γ）
     */
    public static final String SEPARATOR_TRANSPOSE_KEY = "γ";
    public static final char SEPARATOR_TRANSPOSE_KEY_CHAR = 'γ';

    /**
     * This holds the same value as MULTI_TRANS_FIELD_SPLIT, so text joined with either constant
     * splits on the other; changing one without the other makes them diverge.
     */
    public static final String SEPARATOR_MUL_TRANSPOSE_KEY = "λ";

    /**
     * groupby字段，修改字段名，默认key（δ）
     */
    public static final String SEPARATOR_UNIONKEY_ALIAS_KEY = "δ";
    public static final char SEPARATOR_UNIONKEY_ALIAS_KEY_CHAR = 'δ';
    /**
     * 去重字段，修改字段名，默认key（ω）
     */
    public static final String SEPARATOR_COUNT_DISTINCT_KEY = "ω";
    /**
     * 钻取分隔符 ζ
     */
    public static final String SEPARATOR_DRILLING_KEY = "ζ";

    public static final String MULTI_TRANS_FIELD_SPLIT = "λ";

    /**
     * 数据提取操作系列分隔符
     */
    public static final String SEPARATOR_DATA_EXTRACT_SORT_KEY = "ι";
    public static final String SEPARATOR_DATA_EXTRACT_REPLACE_KEY = "κ";

    /**
     *  汇总报表类型
     */
    public static final String REPORT_TYPE_SUMMARY = "0";

    /**
     *  明细报表类型
     */
    public static final String REPORT_TYPE_DETAIL = "1";


    /**
     * 标识前缀：kdhr_
     */
    public static final String KD_PREFIX = "kdhr_";


    public static final String STR_LEFT = "left";

    public static final String STR_RIGHT = "right";

    public static final String SHEET_TOTAL = "sheetTotal";

    public static final String SHEET_FAILED = "sheetFailed";

    public static final String SYS_PARAM_ENABLE_EXPORT_CONFIG = "enableHrReportExportConfig";


    public static final String HR_REPORT_EXTRACT_ENABLE = "HR_REPORT_EXTRACT_ENABLE";

}
