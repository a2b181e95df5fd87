/*
 * Holds keys for the HR report configuration import and export flow: the app id, notification
 * message keys and their parameter names, file attributes, import mode codes, base-data cache and
 * confirmation page keys. It also holds the header lists that name each exported sheet's columns.
 * These lists come from Arrays.asList, so they are fixed-size and shared by every user of the
 * interface: add or remove throws UnsupportedOperationException, and set changes the list for
 * everyone. Several header entries, such as hrptmc_anobjqueryfield and hrptmc_customsort, are the
 * same numbers as HREXPImpEnum constants.
 */
package kd.hr.hrptmc.common.constant.expimp;

import java.util.Arrays;
import java.util.List;

/**
 * 导入导出各类页面KEY
 */
public interface HRExpImpConstants {

    /**
     * appid
     */
    String HR_REPORT_APP = "HRPTMC";
    /**
     * 消息key notify，HRPTMC_CONFIGIMPORTSTART，HRPTMC_CONFIGIMPORTING,HRPTMC_CORRECTIMPORT
     */
    String HRPTMC_NOTIFY = "notify";
    String HRPTMC_CONFIGIMPORTSTART = "hrptmc_configimportstart";
    String HRPTMC_CONFIGIMPORTING = "hrptmc_configimporting";
    String HRPTMC_CORRECTIMPORT = "hrptmc_correctimport";

    /**
     * 消息参数key
     */
    String HRPTMC_ENTITYNAME = "entityName";
    // 文件在服务端路径
    String FILE_SERVER_URL = "serverUrl";
    // 前端地址
    String FILE_CLIENT_URL = "clienturl";
    // 文件名称
    String FILE_FILE_NAME = "filename";
    // 文件大小
    String FILE_FILE_SIZE = "filesize";


    String HRPTMC_DUPLICATEDATASET = "duplicateDataSet";
    String HRPTMC_CONFIGEXPORTSTART = "hrptmc_configexportstart";

    /**
     * 对外服务参数
     */
    // 分析对象是否为模板
    String AN_OBJ_IS_TEMPLATE = "anObjIsTemplate";

    /**
     * CTX key
     */
    String HRPTMC_IMPORTTYPE = "importtype";
    /**
     * Import modes are stored under HRPTMC_IMPORTTYPE as the text codes "1" and "2", so compare
     * them as strings.
     */
    String IMPORT_IGNORE_TYPE = "1";
    String IMPORT_UPDATE_TYPE = "2";

    /**
     * 导入基础参数Cache
     */
    String HR_REPORT_IMP_BASEDATA_ID_FLAG = "HR_REPORT_IMP_BaseDataId";
    String PAGE_BD_IMPORT_CONFIRM = "hrptmc_bdimportconfirm";
    /**
     * Result key paired with the base-data id flag above. Both share the HR_REPORT_IMP_ prefix.
     */
    String KEY_BD_ID_RESULT = "HR_REPORT_IMP_baseDataIdResult";

    /**
     * 导入完成的page
     */
    String PAGE_IMPORT_COMPLETE = "hrptmc_importcomplete";

    /**
     * 分析对象模板excel表头对象
     */
    List<String> sheet_hrptmc_analyseobject_head = Arrays.asList("id", "number", "name", "description", "datafilter",
        "isv", "enable", "isvirtualentity", "pivotdimval", "pivotindex", "sidebar", "pivotdim",
        "hrptmc_anobjqueryfield", "hrptmc_calculatefield", "hrptmc_anobjjoinentity", "hrptmc_anobjentityrel",
        "hrptmc_anobjgroupfield", "hrptmc_anobjsidebar", "hrptmc_permrule");

    /**
     * 业务服务导出excel表头对象
     */
    List<String> sheet_hrptmc_busiservice_head = Arrays.asList("id", "number", "name", "description", "status", "enable", "masterid", "index", "app", "classfullname", "methodname", "entryentity", "issyspreset");

    /**
     * 预制指标导出excel表头对象
     */
    List<String> sheet_hrptmc_preindex_head = Arrays.asList("id", "number", "name", "description", "status", "enable", "masterid", "index", "getway", "calmethod", "service", "anobj", "targetfrom", "target", "entryentity_param", "entryentity_col");

    /**
     * 报表管理导出excel表头对象
     */
    List<String> sheet_hrptmc_reportmanage_head = Arrays.asList("id", "number", "name", "description", "index", "cloudid", "anobjid", "row", "column", "publishstatus", "datafilter", "createorg", "status", "enable", "masterid", "issyspreset", " hrptmc_reportconfig", "hrptmc_reportmark", "hrptmc_publishmenu", "hrptmc_rptqueryconfig", "hrptmc_rowfield", "hrptmc_colfield", "hrptmc_calculatefield", "hrptmc_filter", "hrptmc_reportjump", "hrptmc_rptdispscm", "hrptmc_reportpreindex", "hrptmc_rptcomref", "hrptmc_customsort");
}
