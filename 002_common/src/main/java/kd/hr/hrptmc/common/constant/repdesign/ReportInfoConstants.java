/*
 * String codes used in report design for merge modes, data item kinds, template types, null and
 * number display rules, header merge and header config types, algorithms, alignment, style rules
 * and summary-row keys. The same short values recur across groups, so a code means something only
 * next to the field it is stored in. For example, "2" is TYPE_INDEX among data items, but in the
 * data item index-type group the index is IDX_TYPE_INDEX "0" and the dimension is
 * IDX_TYPE_DIMENSION "1". A comparison must therefore use the constant from the matching group.
 * Javadoc blocks with no member after them, such as the merge and data item ones, serve only as
 * group headings.
 */
package kd.hr.hrptmc.common.constant.repdesign;

/**
 * 报表相关常量类
 */
public interface ReportInfoConstants {

  /**
   * A single non-ASCII Greek letter placed between a number and an alias. Because of it, the
   * source must be compiled as UTF-8, or the constant changes value. Splitting a joined value on
   * it gives the wrong parts if the number or the alias itself contains this character.
   */
  String NUMBER_ALIAS_SEPARATOR = "δ";
  /**
   * 报表复杂表头合并
   */
  /**
   * 常规
   */
  String MERGETYPE_NORMAL = "0";
  /**
   * 表头合并
   */
  String MERGETYPE_HEADERMERGE = "1";
  /**
   * 行列转置
   */
  String MERGETYPE_ROWCOLTRANSPOSITION = "2";
  
  /**
   * 报表数据项
   */
  /**
   * 文本
   */
  String TYPE_TEXT = "0";
  /**
   * 维度
   */
  String TYPE_DIMENSION = "1";
  /**
   * 指标
   */
  String TYPE_INDEX = "2";
  /**
   * 数据项指标类型：指标
   */
  String IDX_TYPE_INDEX = "0";
  /**
   * 数据项指标类型：维度
   */
  String IDX_TYPE_DIMENSION = "1";
  /**
   * 指标数据源类型：预设指标
   */
  String FIELDSRC_PREIDX = "2";
  /**
   * 指标数据源类型：分析对象
   */
  String FIELDSRC_ANOBJ = "0";
  /**
   * 指标数据源类型：计算指标
   */
  String FIELDSRC_CALC = "1";


  /**
   * 报表模板类型
   */
  /**
   * 汇总表
   */
  String REPORT_TYPE_SUMMARY = "0";
  /**
   * 明细表
   */
  String REPORT_TYPE_DETAIL = "1";
  /**
   * 柱状图
   */
  String REPORT_TYPE_BAR = "2";
  /**
   * 折线图
   */
  String REPORT_TYPE_LINE = "3";
  /**
   * 饼状图
   */
  String REPORT_TYPE_PIE = "4";

  /**
   * 选择组织树
   */
  String ORG_DISPLAYMODE_TREE = "tree";
  /**
   * 选择组织磁贴
   */
  String ORG_DISPLAYMODE_TILE = "tile";
  /**
   * 空值规则-空字符串
   */
  String NULLRULE_NULL = "1";
  /**
   * 空值规则-补零
   */
  String NULLRULE_ZERO = "2";
  /**
   * 数字格式-数值
   */
  String DISPLAYMODE_NUMBER = "1";
  /**
   * 数字格式-百分比
   */
  String DISPLAYMODE_PERCENTAGE = "2";

  /**
   * 表头合并类型：默认
   */
  String HEAD_MERGE_TYPE_NONE = "0";
  /**
   * 表头合并类型：单表头不合并，多表头默认合并
   */
  String HEAD_MERGE_TYPE_NOMERGE = "1";
  /**
   * 表头合并类型：同表头名称合并
   */
  String HEAD_MERGE_TYPE_NAME = "2";
  /**
   * 表头合并类型：同表头名称与字段合并
   */
  String HEAD_MERGE_TYPE_NAME_FIELD = "3";
  /**
   * 表头合并类型：同表头名称与字段特殊合并
   */
  String HEAD_MERGE_TYPE_SP_NAME_FIELD = "4";

  /**
   * 字段属性列：默认类型
   */
  String HEAD_CONFIG_TYPE_DEFAULT = "0";
  /**
   * 字段属性列：字段属性会随着名称变化而变化
   */
  String HEAD_CONFIG_TYPE_COLUMN = "1";
  /**
   * 字段属性列：表头合并（默认）
   */
  String HEAD_CONFIG_TYPE_HEADERMERGE = "2";
  /**
   * 字段属性列：行列转置
   */
  String HEAD_CONFIG_TYPE_ROWCOLTRANSPOSITION = "3";
  /**
   * 字段属性列：同时设置表头合并和行列转置（组织转置后也要合并）
   */
  String HEAD_CONFIG_TYPE_MERGE_AND_TRANSPOSITION = "4";
  /**
   * 字段属性列：选中表头合并后字段属性会随着名称变化而变化
   */
  String HEAD_CONFIG_TYPE_COLUMN_HEADERMERGE = "5";

  /**
   * 指标算法类型：sum
   */
  String ALGORITHM_SUM = "sum";
  /**
   * 字段算法类型：avg 求平均
   */
  String ALGORITHM_AVG = "avg";
  /**
   * 字段算法类型：auto
   */
  String ALGORITHM_AUTO = "auto";
  /**
   * 指标算法类型：count
   */
  String ALGORITHM_COUNT = "count";
  /**
   * 指标算法类型：decount
   */
  String ALGORITHM_DECOUNT = "decount";
  
  /**
   * 字段对齐方式：left
   */
  String ALIGN_LEFT = "left";
  /**
   * 字段对齐方式：right
   */
  String ALIGN_RIGHT = "right";
  /**
   * 字段对齐方式：center
   */
  String ALIGN_CENTER = "center";
  
  /**
   * 字段条件格式
   * 表头字体颜色规则
   */
  String STYLE_HEAD_COLOR = "0";
  /**
   * 表头背景色规则
   */
  String STYLE_HEAD_BG = "1";
  /**
   * body数值字体颜色规则
   */
  String STYLE_BODY_COLOR = "2";
  /**
   * 表体背景色规则
   */
  String STYLE_BODY_BG = "3";

  /**
   * 自定义汇总行字段属性-指标
   */
  String SUMMARY_INDEX_FIELD = "indexField";
  /**
   * 自定义汇总行字段属性-指标算法
   */
  String SUMMARY_ALGORITHM = "algorithm";
}
