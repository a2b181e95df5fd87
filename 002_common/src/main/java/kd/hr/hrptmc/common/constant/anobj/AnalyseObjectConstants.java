/*
 * Gathers the string keys for the analysis-object definition: entity and page identifiers, join
 * and join-condition fields, query-field and dimension-count fields, wizard step and button names,
 * sync settings, pivot fields, and the keys under which page or cache data is stored. A nested
 * interface adds side-bar keys. All members are implicitly public static final with constant
 * initializers, so they are compile-time constants inlined into callers, and changing a value
 * needs the code that uses it recompiled.
 */
package kd.hr.hrptmc.common.constant.anobj;

/**
 * 分析对象主实体字段常量
 */
public interface AnalyseObjectConstants {

    String ENTITY_AN_OBJ = "hrptmc_analyseobject";

    String ENTITY_AN_OBJ_TEMP = "hrptmc_anobjtemplib";

    String ENTITY_SYNC_POLICY = "hrptmc_syncpolicy";

    String ENTITY_JOIN_ENTITY = "hrptmc_anobjjoinentity";

    String ENTITY_QUERY_FIELD = "hrptmc_anobjqueryfield";

    String ENTITY_ENTITY_RELATION = "hrptmc_anobjentityrel";

    String ENTITY_AN_OBJ_PIVOT = "hrptmc_anobjpivot";

    String PAGE_SET_ENTITY_RELATION = "hbp_setentityrelation";

    String PAGE_MODIFY_FIELD_NAME = "hbp_modifyfieldname";

    String PAGE_AN_OBJ_TEMP_F7 = "hrptmc_anobjtemplatef7";

    /**
     * 数据存储状态
     */
    String STORE_STATUS = "storestatus";

    /**
     * OBJ_TYPE, OBJ_TYPE_VIRTUAL_ENTITY and OBJ_TYPE_FILE_SOURCE hold the same strings as the
     * like-named members of VirtualEntityConstants, so a value checked against either interface
     * gives the same result; they must be changed together.
     */
    String OBJ_TYPE = "objecttype";

    /**
     * 跨实体
     */
    String OBJ_TYPE_MULTI_ENTITY = "multientity";

    /**
     * 虚拟实体
     */
    String OBJ_TYPE_VIRTUAL_ENTITY = "virtualentity";
    /**
     * 文件
     */
    String OBJ_TYPE_FILE_SOURCE = "filesource";

    /**
     * 分析模板
     */
    String OBJ_TYPE_TEMP = "template";

    /**
     * 数据预览
     */
    String OP_PREVIEW_DATA = "previewdata";

    /**
     * 缓存中 连接的实体 key
     */
    String KEY_JOIN_ENTITIES = "joinEntities";

    /**
     * 缓存中 可查询字段 key
     */
    String KEY_QUERY_FIELDS = "queryFields";

    /**
     * 缓存中 原始可查询字段
     */
    String KEY_ORIGIN_QUERY_FIELDS = "originQueryFields";


    /**
     * 缓存中 实体关系 key
     */
    String KEY_ENTITY_RELATIONS = "entityRelations";

    /**
     * 缓存中 计算字段 key
     */
    String KEY_CAL_FIELDS = "calculateFields";

    /**
     * 页面缓存中 侧边工具栏项 key
     */
    String KEY_SIDE_BAR = "sideBar";

    /**
     * 页面缓存中 引用该分析对象的 报表字段和过滤字段
     */
    String KEY_AN_OBJ_REF_BY_REPORT = "anObjRefByReport";

    /**
     * 原始名称
     */
    String KEY_ORIGIN_NAME = "originName";


    String KEY_AN_OBJ_PIVOT_CONFIG = "anObjPivotConfig";

    /**
     * 分析对象 主实体
     */
    String AN_OBJ = "anobj";

    String ISV = "isv";
    String VERSION = "version";

    /**
     * INDEX equals INDEX in AnObjGroupFieldConstants and in SideBarConstants below; all three are
     * "index".
     */
    String INDEX = "index";

    String LONG_NUMBER = "longnumber";

    String ENTITY_NUMBER = "entitynumber";

    String ENTITY_NAME = "entityname";

    String ENTITY_ALIAS = "entityalias";

    /**
     * TYPE holds "type", the same string as SideBarConstants.TYPE and
     * AnObjGroupFieldConstants.TYPE; TYPE_MAIN and TYPE_SUB are two distinct values.
     */
    String TYPE = "type";

    String TYPE_MAIN = "main";

    String TYPE_SUB = "sub";

    /**
     * This is the same string as DIM_FIELD_NAME, and DIM_COUNT equals DIM_DIM_COUNT, so each pair
     * names an identical key in whichever entity it is read from.
     */
    String FIELD_NAME = "fieldname";

    String FIELD_ORIGIN_NAME = "fieldoriginname";

    String FIELD_NUMBER = "fieldnumber";

    String FIELD_ALIAS = "fieldalias";

    String IS_VIRTUAL_FIELD = "isvirtualfield";

    String FIELD_PATH = "fieldpath";

    String VALUE_TYPE = "valuetype";

    String COMPLEX_TYPE = "complextype";

    String CONTROL_TYPE = "controltype";

    String DIM_COUNT = "dimcount";

    String STORE_FIELD = "storefield";

    String IS_SELECTED = "isselected";

    String ENTITY_ID = "entityid";

    String JOIN_TYPE = "jointype";

    String JOIN_ENTITY_ID = "joinentityid";
    String JOIN_ENTITY_ALIAS = "joinentityalias";

    String ENTRY_JOIN_CONDITION = "joinconditions";

    /**
     * 关联条件
     */
    String LEFT_PROP = "leftprop";

    String LEFT_DISPLAY_NAME = "leftdisplayname";

    String COMPARE_TYPE = "comparetype";

    String RIGHT_PROP = "rightprop";

    String RIGHT_DISPLAY_NAME = "rightdisplayname";

    String RIGHT_PROP_TYPE = "rightproptype";

    /**
     * The two RIGHT_PROP_TYPE_ values differ, so a string matches at most one of them.
     * RIGHT_PROP_TYPE_FIELD is the same text as TYPE_FIELD in AnObjGroupFieldConstants.
     */
    String RIGHT_PROP_TYPE_FIELD = "field";

    String RIGHT_PROP_TYPE_VAL = "value";

    String RIGHT_PROP_VAL = "rightpropval";

    String LOGIC_TYPE = "logictype";

    /**
     * 关联字段页面传参 数据源 key
     */
    String KEY_DATASOURCE_LIST = "datasourceList";

    /**
     * 新增计算字段页面关闭回调标识
     */
    String CLOSE_FOR_CAL_FIELD_CONFIG = "closeForAddCalFieldConfig";

    /**
     * 数据过滤
     */
    String DATA_FILTER = "datafilter";

    /**
     * 步骤1
     */
    String STEP_1 = "defineobj";

    /**
     * 步骤2
     */
    String STEP_2 = "definefield";

    /**
     * 步骤3
     */
    String STEP_3 = "filterdata";

    /**
     * 是否存储数据
     */
    String IS_STORE = "isstore";

    /**
     * 同步规则
     */
    String SYNC_STYLE = "syncstyle";

    /**
     * 同步频率
     */
    String FREQUENCY = "frequency";

    /**
     * 同步时间
     */
    String SYNC_TIME = "synctime";

    /**
     * 依赖字段
     */
    String DEPEND_FIELD = "dependfield";

    String RULE_DATE_KEY = "ruledate";

    /**
     * 方案
     */
    String QUERY_SCHEME = "queryscheme";

    /**
     * 所有字段树节点
     */
    String KEY_ALL_FIELD_TREE_NODES = "allFieldTreeNodes";

    /**
     * 维度计数
     */
    String ENTITY_DIM_COUNT = "hrptmc_dimcount";
    String DIM_TABLE_NAME = "tablename";
    String DIM_FIELD_NAME = "fieldname";
    String DIM_DIM_COUNT = "dimcount";
    String DIM_IS_BIG_DATA_TABLE = "isbigdatatable";


    /**
     * 按钮
     */
    String BTN_NEXT_STEP = "nextstepbtn";

    String BTN_LAST_STEP = "laststepbtn";

    String BTN_PREVIEW = "previewbtn";

    String BTN_SAVE = "bar_save";

    /**
     * 操作
     */
    String OP_NEXT_STEP = "nextstep";

    String OP_LAST_STEP = "laststep";

    /**
     * 透视维度
     */
    String PIVOT_DIM = "pivotdim";


    /**
     * 透视维度字段值
     */
    String PIVOT_DIM_VAL = "pivotdimval";

    /**
     * 透视指标
     */
    String PIVOT_INDEX = "pivotindex";

    /**
     * 透视指标字段值
     */
    String PIVOT_INDEX_NUM = "pivotindexnum";

    /**
     * 侧边工具栏
     */
    String SIDE_BAR = "sidebar";

    /**
     * 缓存中转信息
     */
    String CACHE_KEY_TRANS_INFO = "transPositionInfo";
    /**
     * 缓存中转 修改-字段名称
     */
    String CACHE_KEY_TRANS_FIELD = "transNameAlias";
    /**
     * 缓存中转 修改-维度/指标 值
     */
    String CACHE_KEY_TRANS_DIM_VALUES = "transPositionNames";
    /**
     * 缓存中转 修改-指标字段名称
     */
    String CACHE_KEY_TRANS_INDEXES = "transFieldAliasList";
    /**
     * 缓存中转 修改-指标字段名称（可以重复）
     */
    String CACHE_KEY_TRANS_INDEX_NAMES = "transIndexFieldNameList";

    /**
     * 缓存key前缀 报表引用的分析对象字段
     */
    String CACHE_REF_ANOBJ_FIELD_PREFIX = "AnObjFieldRefByReport#";


    /**
     * 复制分析对象定义主实体Id
     */
    String COPY_AN_OBJ_ID = "copyId";

    /**
     * 页面是否是模板类型
     */
    String KEY_IS_TEMPLATE_PAGE = "isTemplatePage";

    /**
     * This is a separate key from KEY_IS_TEMPLATE_PAGE, so the two flags are stored and read
     * independently.
     */
    String KEY_IS_TEMPLATE_IMPORT = "isTemplateImport";

    /**
     * 侧边工具栏常量
     */
    interface SideBarConstants {
        /**
         * Members of this nested interface are implicitly public static final too, and are reached
         * as AnalyseObjectConstants.SideBarConstants.
         */
        String ENTITY_SIDE_BAR = "hrptmc_anobjsidebar";

        String INDEX = "index";
        String TYPE = "type";
        String GROUP_FIELD = "groupfield";

        /**
         * Same string as the outer KEY_SIDE_BAR, so either constant addresses the same entry.
         */
        String KEY_SIDE_BAR = "sideBar";

        /**
         * This holds "!", the same character as ReportConstants.SEPARATOR_SPLIT_DATE, so text
         * split on one also splits on the other.
         */
        String FLAG_SPLIT_ENTITY_LONG_NUMBER = "!";
    }

}
