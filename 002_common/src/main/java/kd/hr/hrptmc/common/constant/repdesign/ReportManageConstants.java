/*
 * Holds the string keys and a few numeric defaults that the report-management code uses to name
 * page cache slots, front-end actions, operation codes, form pages, entities and entity fields,
 * with nested interfaces grouping the field keys of each entity. Every member is implicitly public
 * static final, and each initializer is a literal or a reference to another constant, so other
 * classes copy the literal values into their own compiled code: a changed value takes effect there
 * only after those classes are recompiled. Lookups match on the literal value, not on the
 * constant's name, so several differently named constants here share one value. No state or call
 * order is involved.
 */
package kd.hr.hrptmc.common.constant.repdesign;

/**
 * Nested interfaces are implicitly static, so a key is reached by full qualification, for example
 * ReportManageConstants.ReportConfigConstants.FIELD_TYPE, or unqualified by a class that
 * implements this interface.
 */
public interface ReportManageConstants {
    /**
     * 筛选配置回调标识
     */
    String CONFIG_CALLBACK_KEY = "filterConfig";

    /**
     * 页面缓存数据key
     */
    String CACHE_KEY_IS_MODIFY = "isModify";
    /**
     * The stored key is the literal orgBillHeadInfo, spelled with org although the constant says
     * ORI, so any code that reads or writes this slot by a raw string must use that spelling.
     */
    String CACHE_KEY_ORI_BILL_HEAD = "orgBillHeadInfo";
    String CACHE_KEY_REPORT_MANAGE = "reportManageConfigInfo";
    String CACHE_KEY_REPORT_DATA = "reportInfo";
    /**
     * The old, ori and close variants are three separate keys, so storing under one leaves the
     * other two slots untouched.
     */
    String CACHE_KEY_OLD_REPORT_MANAGE = "oldReportManageConfigInfo";
    String CACHE_KEY_ORI_REPORT_MANAGE = "oriReportManageConfigInfo";
    String CACHE_KEY_CLOSE_REPORT_MANAGE = "closeReportManageConfigInfo";
    String CACHE_KEY_ANOBJ_DETAIL = "anObjDetailInfo";
    String CACHE_KEY_WORK_RPT = "workRptInfo";
    String CACHE_KEY_REPORT_CONFIG = "reportConfigInfo";
    String CACHE_KEY_ROW_AND_COL = "rowAndColumnCfgInfo";
    String CACHE_KEY_DATAFILTER_CONDITION = "dataFilterCondition";
    String CACHE_KEY_DRILLING_DRL = "drillingDrl";
    /**
     * CACHE_KEY_FILTER holds filter, the same literal as OPERATE_AREA_FILTER, so a comparison on
     * the string alone cannot tell a cache key from an area name.
     */
    String CACHE_KEY_FILTER = "filter";
    String CACHE_KEY_VIRTUAL_CONFIG = "virtualConfigInfo";
    String CACHE_KEY_REPORT_MARK = "reportMarkInfo";
    String CACHE_KEY_BILL_HEAD = "billHeadInfo";
    String CACHE_KEY_RPT_PRE_INDEX = "rptPreIndex";
    String CACHE_KEY_PAGINATION = "paginationInfo";
    String CACHE_KEY_BEFORE_SORT = "fieldInfoBeforeSort";
    /**
     * Unlike its camel-case neighbours, this key uses the underscore form rpt_changetype, and that
     * exact string is what gets matched.
     */
    String CACHE_KEY_CHANGE_TYPE = "rpt_changetype";
    String CACHE_KEY_ADVANCE_SORT = "isAdvanceSort";

    /**
     * 前端操作标识
     */
    String CLICK_MENU_ITEM = "clickMenuItem";
    String SET_REPORT_CONFIG = "setReportConfig";
    String DRAG_ROW_OR_COLUMN = "dragToRowOrColumn";
    String SET_FILTER_CONFIG = "setFilterConfig";
    /**
     * Action values are matched as written and several differ from their constant names:
     * SET_FILTER_INDEX is changeFilterIndex, SET_FILTER_NAME is setFilterDisplayName,
     * CLICK_GET_LEVEL is getLevel and CLICK_SHOW_TIPS is showTips.
     */
    String SET_FILTER_INDEX = "changeFilterIndex";
    String SHOW_REPORT_DES = "showReportDes";
    String INDEX_OPERATE = "indexOperate";
    String SHOW_DATA_FILTER = "showDataFilter";
    String CHANGE_PAGINATION = "changePagination";
    String GET_MORE_DATA = "getMoreData";
    String UPDATE_DATA = "updateData";
    String QUERY_TOTAL = "queryTotal";
    /**
     * queryTotal and queryTotalRow are distinct under equals, but a startsWith or contains test on
     * queryTotal would match both.
     */
    String QUERY_TOTAL_ROW = "queryTotalRow";
    String GET_CHILD_NODES = "getChildNodes";
    String DEL_FILTER_VALUE = "deleteFilterValue";
    String SET_ROW_STYLE = "setRowStyle";
    String OPEN_PARAM_F7 = "openParamF7";
    String SPLIT_DATE = "splitDate";
    String SET_FILTER_NAME = "setFilterDisplayName";
    String UPDATE_WORK_RPT_INFO = "updateWorkRptInfo";
    String SAVE_SCHEME = "saveScheme";
    String SHARE_SCHEME = "shareScheme";
    String SET_DEFAULT_SCHEME = "setDefaultScheme";
    String DELETE_SCHEME = "deleteScheme";
    String CLICK_BASE_DATA = "clickBaseData";
    String CLICK_QUERY = "clickQuery";
    String CLICK_GET_LEVEL = "getLevel";
    String CLICK_SHOW_TIPS = "showTips";
    String GEN_PIC = "genPic";

    /**
     * 操作区域标识
     */
    String OPERATE_AREA_ROW = "row";
    /**
     * The area values are plain lower-case words; row and column share their literals with
     * FIELD_ROW and FIELD_COLUMN, and legend with ReportConfigConstants.FIELD_LEGEND.
     */
    String OPERATE_AREA_COLUMN = "column";
    String OPERATE_AREA_LEGEND = "legend";
    String OPERATE_AREA_FILTER = "filter";

    /**
     * 操作标识
     */
    String OP_NEW_REPORT = "newreport";
    /**
     * Operation codes are lower case with no separators, for example saveandpublish, so a
     * case-sensitive comparison against SaveAndPublish fails.
     */
    String OP_PUBLISH = "publish";
    String OP_OFFLINE = "offline";
    String OP_PREVIEW = "preview";
    String OP_SAVE_VALIDATE = "saveandvalidate";
    String OP_SAVE_PUBLISH = "saveandpublish";
    /**
     * OP_COPY is rptcopy, not copy, so a match on the bare word copy does not hit it.
     */
    String OP_COPY = "rptcopy";
    String OP_CONFIG = "config";

    /**
     * 控件名称
     */
    String CONTROL_KEY = "customcontrolap";
    String CONTROL_SCHEME_KEY = "schemecontrolap";

    /**
     * 页面标识
     */
    String HRPTMC_REPORT_PREVIEW = "hrptmc_report_preview";
    /**
     * HRPTMC_REPORT_PREVIEW lacks the PAGE_ prefix of the constants after it but follows the same
     * hrptmc_ form of id.
     */
    String PAGE_SET_DISPLAY_NAME = "hrptmc_setdisplayname";
    String PAGE_SET_DATA_FORMAT = "hrptmc_setdataformat";
    String PAGE_SET_DISPLAY_MODE = "hrptmc_setdisplaymode";
    String PAGE_NEW_REPORT = "hrptmc_newreport";
    String PAGE_REPORT_DATA_FILTER = "hrptmc_datafilter";
    String PAGE_CUSTOM_SORT = "hrptmc_setcustomsort";
    String PAGE_FIELD_SORT = "hrptmc_setfieldsort";
    String PAGE_DISPLAY_SCHEME = "hrptmc_setdisplayscheme";
    /**
     * PAGE_REPORT_MARK and ENTITY_REPORT_MARK both hold hrptmc_reportmark, so one id serves as
     * both the page key here and the entity key below.
     */
    String PAGE_REPORT_MARK = "hrptmc_reportmark";
    String PAGE_REPORT_HELP = "hrptmc_reporthelp";
    String PAGE_SELANOBJTREEF7 = "hrptmc_selanobjtreef7";

    /**
     * 实体标识
     */
    String ENTITY_HBSS_CLOUD = "hbss_cloud";
    /**
     * Apart from ENTITY_HBSS_CLOUD just above, every entity key in this group starts with hrptmc_.
     */
    String ENTITY_REPORT_CONFIG = "hrptmc_reportconfig";
    String ENTITY_REPORT_MANAGE = "hrptmc_reportmanage";
    String ENTITY_WORK_REPORT = "hrptmc_workreport";
    /**
     * ENTITY_PARAM_CONFIG and ENTITY_RPT_PARAM_CONFIG further down both hold hrptmc_paramconfig,
     * so either constant names the same entity.
     */
    String ENTITY_PARAM_CONFIG = "hrptmc_paramconfig";
    String ENTITY_ROW_FIELD = "hrptmc_rowfield";
    String ENTITY_COL_FIELD = "hrptmc_colfield";
    String ENTITY_FILTER = "hrptmc_filter";
    String ENTITY_CALCULATE_FIELD = "hrptmc_calculatefield";
    String ENTITY_CUSTOM_SORT = "hrptmc_customsort";
    String ENTITY_COMMON_SORT = "hrptmc_commonsort";
    String ENTITY_RPT_COM_REF = "hrptmc_rptcomref";
    String ENTITY_DISP_SCM_CHG = "hrptmc_dispscmchg";
    String ENTITY_REPORT_DISPLAY_SCHEME = "hrptmc_rptdispscm";
    /**
     * Field keys for the row, col and idx scheme entities sit in DisplaySchemeRowConstants,
     * DisplaySchemeColConstants and DisplaySchemeIdxConstants below, each carrying a rptdispscm
     * key.
     */
    String ENTITY_REPORT_DISPLAY_SCHEME_ROW = "hrptmc_rptdispscmrow";
    String ENTITY_REPORT_DISPLAY_SCHEME_COL = "hrptmc_rptdispscmcol";
    String ENTITY_REPORT_DISPLAY_SCHEME_IDX = "hrptmc_rptdispscmidx";
    String ENTITY_USER_DISPLAY_SCHEME = "hrptmc_userdispscm";
    String ENTITY_REPORT_MARK = "hrptmc_reportmark";
    String ENTITY_RPT_MARK_CONTENT = "hrptmc_rptmarkcontent";

    String ENTITY_RPT_ALGORITHM_COL = "hrptmc_algorithmcol";
    String ENTITY_RPT_SPLIT_DATE = "hrptmc_splitdate";
    String ENTITY_RPT_QUERY_SCHEME = "hrptmc_queryscheme";
    /**
     * This id has an inner underscore, hrptmc_share_filterscheme, so unlike its neighbours it is
     * not hrptmc_ joined to a single short word.
     */
    String ENTITY_RPT_SHARE_SCHEME = "hrptmc_share_filterscheme";
    String ENTITY_RPT_QUERY_SCHEME_CHG = "hrptmc_queryscmchg";
    String ENTITY_RPT_PARAM_CONFIG = "hrptmc_paramconfig";
    String ENTITY_RPT_REPORT_MAPPING = "hrptmc_reportmapping";

    /**
     * 字段标识
     */
    String FIELD_ROW = "row";
    String FIELD_COLUMN = "column";
    /**
     * cloudid and anobjid are different field keys from cloud and anobj on the lines below, so the
     * two pairs are not interchangeable.
     */
    String FIELD_CLOUD_ID = "cloudid";
    String FIELD_ANOBJ_ID = "anobjid";
    String FIELD_CLOUD = "cloud";
    String FIELD_ANOBJ = "anobj";
    String FIELD_DATAFILTER = "datafilter";
    String FIELD_DRILLING_DRL = "drillingdrl";
    String FIELD_PUBLISH_STATUS = "publishstatus";
    /**
     * 聚焦cloudid
     */
    String FOCUS_CLOUD_ID = "focusCloudId";
    /**
     * 展示方案是否变化
     */
    String DISPLAY_SCM_CHANGE = "dispScmChange";
    /**
     * 展示方案是否变化map
     */
    String DISPLAY_SCM_CHANGE_MAP = "dispScmChangeMap";
    /**
     * 展示方案是否发布
     */
    String DISPLAY_SCM_PUBLISH = "dispScmPublish";

    /**
     * 报表状态
     */
    String REPORT_STATUS = "reportStatus";
    /**
     * 计数字段名
     */
    String COUNT_FIELD = "REPORT_COUNT_FIELD";
    /**
     * 是否显示小计
     */
    String VALUE_IS_SHOW_SUBTOTAL = "isShowSubTotal";
    /**
     * 需要计算小结的维度
     */
    String VALUE_SUB_TOTAL_DIM = "subtotaldim";
    /**
     * 需要计算小计的维度值组合
     */
    String VALUE_SUB_TOTAL_COMBVALUE = "subtotalcombvalue";


    /**
     * 默认大小
     */
    int DEFAULT_SIZE = 100;

    /**
     * 报表管理字段标识
     */
    String FIELD_RPT_MANAGE_ID = "rptmanage";

    /**
     * 工作报表字段标识
     */
    String FIELD_WORK_RPT_ID = "workrpt";
    String MARK_IS_REPORT_PREVIEW = "mark_is_report_preview";
    String MARK_IS_REPORT_JUMP_VIEW = "mark_is_report_jump_view";
    /**
     * WHERE and ON are the bare words where and on with no surrounding spaces, so any text built
     * from them must add its own separators.
     */
    String WHERE = "where";
    String ON = "on";


    /**
     * 打开页面查询数据缓存key
     */
    String CACHE_OPEN_PAGE_QUERY = "openPageQueryData";
    /**
     * 第一次打开报表加载标识
     */
    String CACHE_FIRST_QUERY_FLAG = "firstQueryFlag";

    /**
     * 打开折叠结构时分组维度按照给定维度排序缓存key
     */
    String CACHE_AN_OBJ_PIVOT_FIELDS = "anObjPivotFields";

    /*
     实体字段列表
     */

    interface ReportConfigConstants {

        String FIELD_TYPE = "type";
        String FIELD_TOTAL = "total";
        String FIELD_TOTAL_NAME = "totalname";
        String FIELD_SUBTOTAL = "subtotal";
        String FIELD_SUBTOTAL_NAME = "subtotalname";
        String FIELD_SUBTOTAL_FIELD = "subtotalfield";
        String FIELD_PAGE = "page";
        String FIELD_SHOW_SEQ = "showseq";
        String FIELD_MERGE_CELL = "mergecell";
        String FIELD_HEADER_MERGE = "headermerge";
        String FIELD_ROW_COL_TRANSPOSITION = "rowcoltransposition";
        String FIELD_FREEZE = "freeze";
        /**
         * Defined by reference to the outer FIELD_RPT_MANAGE_ID, so it equals rptmanage and
         * follows any change to the outer value; it is still a compile-time constant and is
         * inlined the same way.
         */
        String FIELD_RPT_MANAGE_ID = ReportManageConstants.FIELD_RPT_MANAGE_ID;
        String FIELD_HEAD_STYLE = "headstyle";
        /**
         * The entry keys entryentity and entryentity1 are generic, so only the constant names tell
         * the two entries apart; AlgorithmColConstants.ENTRY_ALGORITHM_TYPE reuses entryentity for
         * another entity.
         */
        String FIELD_LAST_STYLE = "entryentity";
        String FIELD_ROW_ALGORITHM = "entryentity1";
        /**
         * numberalias and algorithm recur with the same values in RowFieldConstants and as
         * ENTRY_FIELD_NUMBER_ALIAS and ENTRY_FIELD_ALGORITHM in AlgorithmColConstants.
         */
        String FIELD_ROW_NUMBER_ALIAS = "numberalias";
        String FIELD_ROW_ALGORITHM_TYPE = "algorithm";
        String FIELD_LAST_STYLE_TYPE = "styletype";
        String FIELD_LAST_STYLE_LAST = "laststyle";
        String FIELD_LAST_STYLE_TIME = "time";
        /**
         * rowadvancesort and coladvancesort are entity field keys and differ from the cache key
         * isAdvanceSort.
         */
        String FIELD_ROW_ADVANCE_SORT = "rowadvancesort";
        String FIELD_COL_ADVANCE_SORT = "coladvancesort";
        String FIELD_SHOW_DATA_LABEL="showdatalabel";
        String FIELD_CATEGORY_NAME ="categoryname";
        String FIELD_CATEGORY_UNIT ="categoryunit";
        String FIELD_VALUE_NAME ="valuename";
        String FIELD_VALUE_UNIT ="valueunit";
        String FIELD_LEGEND ="legend";
    }

    /**
     * 工作报表实体字段标识
     */
    interface WorkRptConstants {
        /**
         * index also appears as FIELD_INDEX in ReportFilterConstants and QuerySchemeConstants and
         * as INDEX in RptJumpConfigConstants, all with the same literal.
         */
        String FIELD_INDEX = "index";
        String FIELD_KEY = "key";
    }

    /**
     * 列字段实体字段标识
     */
    interface ColFieldConstants {
        /**
         * Each key in this interface appears in RowFieldConstants with an identical value:
         * bizindex, displayname, numberalias, rptmanage, sort, showemptycol, anobjfield and
         * calcidxfield.
         */
        String FIELD_BIZ_INDEX = "bizindex";
        String FIELD_DISPLAY_NAME = "displayname";
        String FIELD_NUMBER_ALIAS = "numberalias";
        String FIELD_RPT_MANAGE_ID = ReportManageConstants.FIELD_RPT_MANAGE_ID;
        String FIELD_SORT = "sort";
        String FIELD_SHOW_EMPTY_COL = "showemptycol";
        String FIELD_ANOBJ_FIELD_ID = "anobjfield";
        String FIELD_CALC_IDX_FIELD_ID = "calcidxfield";
    }

    /**
     * 行字段实体字段标识
     */
    interface RowFieldConstants {
        String FIELD_BIZ_INDEX = "bizindex";
        String FIELD_DISPLAY_NAME = "displayname";
        String FIELD_NUMBER_ALIAS = "numberalias";
        /**
         * type, algorithm, displaymode, orgversiondate, parentid, mergetype and preidxfield are
         * the row keys with no counterpart in ColFieldConstants.
         */
        String FIELD_TYPE = "type";
        String FIELD_ALGORITHM = "algorithm";
        String FIELD_SORT = "sort";
        String FIELD_SHOW_EMPTY_COL = "showemptycol";
        String FIELD_DISPLAY_MODE = "displaymode";
        String FIELD_ORG_VERSION_DATE = "orgversiondate";
        String FIELD_PARENT_ID = "parentid";
        String FIELD_MERGE_TYPE = "mergetype";
        String FIELD_RPT_MANAGE_ID = ReportManageConstants.FIELD_RPT_MANAGE_ID;
        String FIELD_ANOBJ_FIELD_ID = "anobjfield";
        String FIELD_CALC_IDX_FIELD_ID = "calcidxfield";
        String FIELD_PRE_IDX_FIELD_ID = "preidxfield";
    }

    /**
     * 数据格式实体字段标识
     */
    interface DataFormatConstants {
        /**
         * This key is datedisplaymode, not the displaymode held by
         * RowFieldConstants.FIELD_DISPLAY_MODE, though both constants share one name.
         */
        String FIELD_DISPLAY_MODE = "datedisplaymode";
        String FIELD_NULL_RULE = "nullrule";
        /**
         * DECIMAL_DIGITS_DEFAULT below is an int set to 0, not a field key, so it cannot stand in
         * where these String keys are expected.
         */
        String FIELD_DECIMAL_DIGITS = "decimaldigits";
        String FIELD_ROUND_METHOD = "roundmethod";

        // 小数位默认值
        int DECIMAL_DIGITS_DEFAULT = 0;
    }

    /**
     * 自定义排序实体字段标识
     */
    interface CustomSortConstants {
        /**
         * Named FIELD_RPT_MANAGE rather than FIELD_RPT_MANAGE_ID as in the sibling interfaces, but
         * it references the same outer constant and so holds rptmanage.
         */
        String FIELD_RPT_MANAGE = ReportManageConstants.FIELD_RPT_MANAGE_ID;
        String FIELD_RPT_FIELD_ID = "rptfieldid";
        String FIELD_ENTITY_NUMBER = "entitynumber";
        String FIELD_ENTITY_FIELD = "entityfield";
        String FIELD_FIELD_TYPE = "fieldtype";
        String FIELD_VALUE_TYPE = "valuetype";

        String ENTRY_FIELD_SEQ = "seq";
        String ENTRY_FIELD_STRING = "string";
        String ENTRY_FIELD_LONG = "long";
    }

    /**
     * 通用排序实体字段标识
     */
    interface CommonSortConstants {
        /**
         * Repeats CustomSortConstants' entity keys and its seq, string and long entry keys with
         * identical values, omits the report-manage key and adds locale.
         */
        String FIELD_ENTITY_NUMBER = "entitynumber";
        String FIELD_ENTITY_FIELD = "entityfield";
        String FIELD_FIELD_TYPE = "fieldtype";
        String FIELD_VALUE_TYPE = "valuetype";
        String FIELD_LOCALE = "locale";

        String ENTRY_FIELD_SEQ = "seq";
        String ENTRY_FIELD_STRING = "string";
        String ENTRY_FIELD_LONG = "long";
    }

    /**
     * 字段筛选
     */
    interface ReportFilterConstants {

        String FIELD_IS_MUST = "ismust";
        String FIELD_DATE_TYPE = "datetype";
        String FIELD_BASE_DATA_MUL = "basedataismul";
        String FIELD_FILTER_TYPE = "filtertype";
        String FIELD_DATE_SCOPE = "datescope";
        String FIELD_QUICK_SCOPE = "quickscope";
        String FIELD_HIS_DATE = "hisdate";
        String FIELD_ENABLE = "enable";
        String FIELD_NAME = "name";
        String FIELD_ORG_LEVEL = "orglevel";
        String FIELD_SUB_ORG = "suborg";
        String FIELD_HIS_SCOPE = "hisscope";
        String FIELD_RPT_MANAGE_ID = ReportManageConstants.FIELD_RPT_MANAGE_ID;
        String FIELD_INDEX = "index";
        String FIELD_ANOBJ_FIELD_ID = "anobjfield";
        String BEGIN_DATE = "begindate";
        String END_DATE = "enddate";
        String GROUP_DATE = "groupdate";
        /**
         * SPLIT_DATE here is splitdate in lower case, while the outer action SPLIT_DATE is
         * splitDate, and the two are unequal under a case-sensitive comparison.
         */
        String SPLIT_DATE = "splitdate";
        String FIELD_TEXT_DEFAULT_VALUE = "textdefaultvalue";
        String FIELD_TEXT_FILTER_RANGE = "textfilterrange";
        String FIELD_DATE_FILTER_TYPE = "datefiltertype";
        String FIELD_DATE_FILTER_TEXT = "datefiltertext";
        String FIELD_FILTER_START_DATE = "filterstartdate";
        String FIELD_FILTER_END_DATE = "filterenddate";
        String FIELD_BD_DEFAULT_VALUE = "bddefaultvalue";
        String FIELD_BD_FILTER_RANGE = "bdfilterrange";
        /**
         * groupfield and isgroupfield are separate keys that differ only by the is prefix.
         */
        String FIELD_GROUP_FIELD = "groupfield";
        String FIELD_IS_GROUP_FIELD = "isgroupfield";
        String FIELD_OPT = "opt";

    }

    /**
     * 方案组件实体
     */
    interface DisplaySchemeRowConstants {

        /**
         * The row, col and idx scheme interfaces share the keys bizindex, rptdispscm and enable
         * with identical values.
         */
        String FIELD_BIZ_INDEX = "bizindex";
        String FIELD_RPT_DISP_SCM = "rptdispscm";
        String FIELD_ROW_FIELD = "rowfield";
        String FIELD_ENABLE = "enable";

    }

    /**
     * 方案组件实体
     */
    interface DisplaySchemeColConstants {

        String FIELD_BIZ_INDEX = "bizindex";
        String FIELD_RPT_DISP_SCM = "rptdispscm";
        String FIELD_COL_FIELD = "colfield";
        String FIELD_ENABLE = "enable";

    }

    /**
     * 方案组件实体
     */
    interface DisplaySchemeIdxConstants {

        String FIELD_BIZ_INDEX = "bizindex";
        String FIELD_RPT_DISP_SCM = "rptdispscm";
        String FIELD_ROW_FIELD = "rowfield";
        String FIELD_ENABLE = "enable";

    }

    /**
     * 方案组件-行字段实体
     */
    interface UserDispScmRowConstants {

        /**
         * Hide and freeze keys carry a row, col or index prefix per interface, while FIELD_SEQ is
         * the plain seq in all three.
         */
        String FIELD_RPT_ROW_FIELD = "rowfield";
        String FIELD_LV2_HEAD = "rowsecondaryheader";
        String FIELD_FREEZE = "rowfreeze";
        String FIELD_HIDE = "rowhide";
        String FIELD_SEQ = "seq";

    }

    /**
     * 方案组件-列字段实体
     */
    interface UserDispScmColConstants {

        String FIELD_RPT_COL_FIELD = "colfield";
        String FIELD_HIDE = "colhide";
        String FIELD_SEQ = "seq";

    }

    /**
     * 方案组件-指标字段实体
     */
    interface UserDispScmIdxConstants {

        String FIELD_RPT_IDX_FIELD = "indexfield";
        String FIELD_HIDE = "indexhide";
        String FIELD_SEQ = "seq";

    }

    /**
     * 方案组件
     */
    interface UserDispScmConstants {

        /**
         * The three entry keys use the same row, col and index prefixes as the field keys of
         * UserDispScmRowConstants, UserDispScmColConstants and UserDispScmIdxConstants above.
         */
        String ENTRY_ENTITY_ROW = "rowentryentity";
        String ENTRY_ENTITY_COL = "colentryentity";
        String ENTRY_ENTITY_IDX = "indexentryentity";

    }

    /**
     * 方案组件变更标记实体
     */
    interface UserDispScmChgConstants {

        String FIELD_KNOWN = "known";
        String FIELD_STATE = "state";

        /**
         * The states are the strings 0 and 1, not numbers, so equals against an Integer 0 or 1
         * returns false.
         */
        String STATE_CLEAR = "0";
        String STATE_CHANGE = "1";

    }

    /**
     * 报表标注实体
     */
    interface RptMarkConstants {

        /**
         * 显示标志位
         */
        String FIELD_SHOW = "show";
        /**
         * locale has the same value here, in RptMarkCntConstants and in CommonSortConstants.
         */
        String FIELD_LOCALE = "locale";

    }

    /**
     * 报表标注内容实体
     */
    interface RptMarkCntConstants {

        String FIELD_REPORT_MARK = "rptmark";
        String FIELD_LOCALE = "locale";
        String FIELD_MARK_CONTENT = "markcontent";
    }

    /**
     * 报表通用排序引用实体
     */
    interface RptComRefConstants {

        String FIELD_COMMON_SORT = "commonsort";
    }

    /**
     * 维度计数字段标识
     */
    interface DimensionCountConstants {

        String FIELD_TYPE = "type";
        /**
         * FIELD_ANOBJ_FIELD is field here, not the anobjfield held by the FIELD_ANOBJ_FIELD_ID
         * keys and by SplitDateConstants.FIELD_ANOBJ_FIELD.
         */
        String FIELD_ANOBJ_FIELD = "field";
    }

    /**
     * 查询方案实体字段标识
     */
    interface QuerySchemeConstants {
        String FIELD_DEFAULT_SCHEME = "defaultscheme";
        String FIELD_SHARE_SCHEME = "sharescheme";
        String FIELD_CONTENT = "content";
        String FIELD_INDEX = "index";
        /**
         * FIELD_SCHEME_NAME is name, the same literal as ReportFilterConstants.FIELD_NAME.
         */
        String FIELD_SCHEME_NAME = "name";
        String FIELD_IS_SYS ="issyspreset";
    }

    /**
     * 共享方案实体字段标识
     */
    interface ShareSchemeConstants {
        String FIELD_SCHEME = "scheme";
        String FIELD_USER_FIELD = "userfield";
    }

    /**
     * 日期拆分实体字段标识
     */
    interface SplitDateConstants {
        String FIELD_NUMBER = "number";
        String FIELD_ANOBJ_FIELD = "anobjfield";
        /**
         * Written as the literal rptmanage instead of referencing the outer constant, so it
         * matches the others only while both literals stay the same.
         */
        String FIELD_RPT_MANAGE = "rptmanage";
    }

    /**
     * 算法列实体字段标识
     */
    interface AlgorithmColConstants {

        /**
         * total, totalname, subtotal and subtotalname repeat the values of the matching
         * ReportConfigConstants keys.
         */
        String FIELD_SHOW_LOCATION = "showlocation";
        String FIELD_TOTAL = "total";
        String FIELD_TOTAL_NAME = "totalname";
        String FIELD_SUBTOTAL = "subtotal";
        String FIELD_SUBTOTAL_NAME = "subtotalname";
        String FIELD_DIM_FIELD = "dimfield";
        String FIELD_RPT_CONFIG = "rptconfig";
        String ENTRY_ALGORITHM_TYPE = "entryentity";
        String ENTRY_FIELD_SEQ = "seq";
        String ENTRY_FIELD_NUMBER_ALIAS = "numberalias";
        String ENTRY_FIELD_ALGORITHM = "algorithm";

    }

    /**
     * Mixes two entity ids carrying the hrptmc_ prefix with parameter names in camel case, so the
     * naming style shows which kind a key is.
     */
    interface RptTotalConfigConstants{
        String ENTITY_TOTAL_ROW = "hrptmc_totalrow";
        String ENTITY_TOTAL_COL = "hrptmc_totalcolumn";

        String PARAM_DIM_FIELDS = "dimFields";
        String PARAM_INDEX_FIELDS = "indexFields";
        String PARAM_REPORT_TOTAL_CONFIG = "reportTotalConfig";
        String VIRTUAL_ENTITY_ENABLE_TOTAL_ROW = "virtualEntityEnableTotalRow";
    }


    /**
     * Holds an entity id plus field keys that, unlike the other nested interfaces, carry no FIELD_
     * prefix.
     */
    interface RptJumpConfigConstants{
        String ENTITY_RPT_JUMP = "hrptmc_reportjump";
        String REPORT = "report";
        String INDEX = "index";
        String RULE_GROUP = "rulegroup";
        String JUMP_REPORT = "jumpreport";
        String CARRY_FILTER = "carryfilter";

        String JUMP_RULE_ENTRY = "jumpruleentry";
        String TYPE = "type";
        /**
         * TYPE_FIELD is field, the same literal as DimensionCountConstants.FIELD_ANOBJ_FIELD, and
         * TYPE_VALUE is value.
         */
        String TYPE_FIELD = "field";
        String TYPE_VALUE = "value";
        String SOURCE_FIELD = "sourcefield";
        String TARGET_FIELD = "targetfield";

    }
}
