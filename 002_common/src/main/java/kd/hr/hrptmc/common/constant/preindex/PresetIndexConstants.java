/*
 * Collects the keys used by the preset-index pages: entity numbers, property names and dotted
 * reference paths, option codes stored as strings, page control and cache keys, ready-made select
 * field lists and the set of numeric value types allowed as targets. Implementing classes also
 * inherit every constant of HRBaseConstants.
 */
package kd.hr.hrptmc.common.constant.preindex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.hr.hbp.common.constants.HRBaseConstants;

public interface PresetIndexConstants extends HRBaseConstants {
    String HRPTMC_PREINDEX = "hrptmc_preindex";
    String HRPTMC_BUSISERVICE = "hrptmc_busiservice";
    String HRPTMC_SELPARAM = "hrptmc_selparam";
    String HRPTMC_SELCOL = "hrptmc_selcol";
    String HRPTMC_REPORTPREINDEX = "hrptmc_reportpreindex";
    String HRPTMC_PREINDEXDIMMAP = "hrptmc_preindexdimmap";
    String HRPTMC_DIMMAP = "hrptmc_dimmap";
    String GET_WAY = "getway";
    String SERVICE = "service";
    String AN_OBJ = "anobj";
    String VALUE_TYPE = "valuetype";
    String TARGET = "target";
    String TARGET_FROM = "targetfrom";
    String CAL_METHOD = "calmethod";


    /**
     * Dotted keys such as "service.id" address a property of a referenced object rather than a
     * field of the entity itself.
     */
    String SERVICE_ID = "service.id";
    String ANOBJ_ID = "anobj.id";
    String SERVICEID = "serviceid";
    String PRE_INDEX_NUMBER = "preindexnumber";
    String PRE_INDEX = "preindex";
    String PREINDEX_ID = "preindex.id";
    String PREINDEX_NAME = "preindex.name";
    String PREINDEX_NUMBER = "preindex.number";
    String REPORT = "report";
    String WORK_RPT = "workrpt";
    String WARN_CONTENT = "warncontent";

    /**
     * entity
     */

    String ENTRYENTITY_PARAM = "entryentity_param";
    String ENTRYENTITY_COL = "entryentity_col";
    String BIZ_ENTITIES = "bizentities";
    String SEL_PARAM = "selparam";
    String SEL_PARAM_ID = "selparam.id";
    String SEL_PARAM_ISREQUIRED = "selparam.isrequired";
    String PARAM_NUMBER = "paramnumber";
    String PARAM_NAME = "paramname";
    String COL_NAME = "colname";
    String COL_FROM = "colfrom";
    String COL_NUMBER = "colnumber";
    String PARAM_TYPE = "paramtype";
    String COL_TYPE = "coltype";
    String IS_REQUIRED = "isrequired";
    /**
     * The column entry uses "isrequired1" so its required flag stays distinct from the parameter
     * entry's "isrequired"; QUERY_ENTRYENTITY_COL selects it under that name.
     */
    String IS_REQUIRED_COL = "isrequired1";
    String DIM_NUMBER = "dimnumber";
    String DIM = "dim";
    String DIM_TYPE = "dimtype";
    String DIM_FROM = "dimfrom";
    String DIM_REAL_FROM = "dimrealfrom";
    String PARAM_RULE = "paramrule";
    String PRE_INDEX_PARAM = "preindexparam";
    /**
     * Same value as PARAM_TYPE, so both constants name one property.
     */
    String PRE_INDEX_PARAM_TYPE = "paramtype";

    /**
     * The option codes below reuse "10", "20" and "30" across groups, so a code has meaning only
     * together with its field: "10" is at once a calculated-column target, a service get way and a
     * service source.
     */
    String TARGET_FROM_CALCOL = "10";
    String TARGET_FROM_QRYCOL = "20";

    String GET_WAY_SERVICE = "10";
    String GET_WAY_ANOBJ = "20";

    String PREINDEX_FROM_SERVICE = "10";
    String PREINDEX_FROM_ANOBJ = "20";

    String CAL_METHOD_SUM = "10";
    String CAL_METHOD_AVG = "20";

    String DIM_FROM_ROW_COL = "10";
    String DIM_FROM_FILTER = "20";
    /**
     * In DIM_FROM, "30" allows both row/column and filter, while DIM_REAL_FROM splits rows from
     * columns, so "30" there means filter only.
     */
    String DIM_FROM_ROW_COL_FILTER = "30";

    String DIM_REAL_FROM_ROW = "10";
    String DIM_REAL_FROM_COL = "20";
    String DIM_REAL_FROM_FILTER = "30";

    String VALUE_TYPE_DATETIME = "datetime";

    String PARAM_SETTING_ALL = "1";
    String PARAM_SETTING_PART = "0";

    String PARAM_INFO = "paraminfo";
    String COL_INFO = "colinfo";
    String PARAM_TBMAIN = "paramtbmain";
    String COL_TBMAIN = "coltbmain";
    String KEY_SEARCH_AP = "searchap";
    String ADD_PARAM = "addparam";
    String ADD_COL = "addcol";
    String DELETE_PARAM = "deleteparam";
    String DELETE_COL = "deletecol";
    String RTN_SEL_COL = "rtnselcol";
    String RTN_ANOBJ_ID = "rtnanobjid";
    String SEL_PARAM_F7_CLOSE = "selParamF7Close";
    String SEL_COL_F7_CLOSE = "selColF7Close";
    String SEL_PREINDEX_F7_CLOSE = "selPreIndexF7Close";

    String PRESET_INDEX_DIMMAPBOS = "presetIndexDimMapBos";
    String OPEN_PRESETINDEX_DIMMAP = "openPresetIndexDimMap";
    String IS_INCLUDESUBORG = "isIncludeSubOrg";
    String DIM_MAP_BO = "dimMapBo";
    String REPORT_PAGE_ID = "reportPageId";
    String CURR_INDEX_NUMBER = "currIndexNumber";
    String PREINDEX_DIMMAP_TEMP_CACHEKEY = "preindex_dimmap_temp";
    String REQUIRED_PARAM_MAP_CACHEKEY = "requiredParamMap";
    String PARAMNUMBERANDTYPE_CACHEKEY = "paramNumberAndType";
    String BOS_LISTF7 = "bos_listf7";
    String AN_OBJ_ID = "anObjId";
    /**
     * Each select string is a comma-separated field list whose paths start with the entry name, so
     * each column is read from that entry's rows.
     */
    String QUERY_ENTRYENTITY_PARAM = "id, entryentity_param, entryentity_param.selparam, " +
            "entryentity_param.paramname, entryentity_param.selparam.type, entryentity_param.isrequired";
    String QUERY_ENTRYENTITY_COL = "id, entryentity_col, entryentity_col.colnumber, " +
            "entryentity_col.colname, entryentity_col.coltype, entryentity_col.isrequired1";
    String SEL_COLS = "selCols";
    /**
     * 目标支持的类型为数值类型
     */
    Set<String> TARGET_VALUE_TYPE =  new HashSet<String>(Arrays.asList("integer", "long", "bigdecimal"));
}
