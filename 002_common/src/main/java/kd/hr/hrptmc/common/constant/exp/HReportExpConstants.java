/*
 * Defines the parameter keys, flag values and status codes passed around when report configuration
 * is exported.
 */
package kd.hr.hrptmc.common.constant.exp;

/**
 * @Description 报表导入导出常量
 */
public interface HReportExpConstants {
    String PARAM_ANOBJ_PKLIST = "exportAnObjPks";
    String PARAM_REPORT_PKLIST = "exportReportPks";
    String PARAM_PREINDEX_PKLIST = "preIndexPks";
    String PARAM_SERVICE_PKLIST = "servicePks";
    String PARAM_ENTITY_NUMBER = "entitynumber";
    /**
     * Fully qualified class name handed over under PARAM_TASKCLASSNAME. Renaming or moving that
     * class requires changing this string.
     */
    String RPT_EXT_TASK_CLASSNAME = "kd.hr.hrptmc.formplugin.web.exp.HReportConfExportTask";
    String PARAM_TASKCLASSNAME = "taskClassName";
    String PARAM_EXP_EXCEL_NAME = "exp_excel_name";
    String PARAM_REPORT_FLAG = "exp_all_sheet";
    /**
     * Values for PARAM_REPORT_FLAG.
     */
    String REPORT_FLAG_ALL = "all";
    String REPORT_FLAG_PREIDX = "preindex";
    String CLOSE_CALLBACK_KEY = "report_conf_exp_closecallback";
    String EXP_STATUS = "exp_status";
    /**
     * Kept exactly as spelled, because the stored text is what gets compared.
     */
    String EXP_STATUS_SUCCESS = "exp_sucess";
    String EXP_STATUS_FAIL = "exp_fail";
    String PARAM_TRACEID = "traceid";
}
