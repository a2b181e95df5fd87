/*
 * Names the analysis-object extraction entity and its settings page, the app-parameter keys passed
 * to that page, and the property keys and codes for the extraction schedule and run state. It also
 * holds the scheduled task id with its parameter key, and a nested set of keys for the field-map
 * entity that records how analysis fields are stored.
 */
package kd.hr.hrptmc.common.constant.dataextract;

/**
 * @Description 分析对象主数据同步相关常量
 */
public interface AnObjExtractConstants {
    String ENTITY_AN_OBJ_EXTRACT = "hrptmc_anobjextract";
    String PAGE_AN_OBJ_EXTRACT = "hrptmc_dataextractconfig";

    /**
     * AppParam
     */
    String PARAM_AN_OBJ_ID = "anObjId";
    String PARAM_AN_OBJ_NAME = "anObjName";
    String PARAM_AN_OBJ_NUM = "anObjNum";

    /**
     * anObjExt
     */
    String OPEN_EXTRACT = "openextract";// 启动抽取
    String EXECUTE_NOW = "executenow";// 立即执行一次
    String CYCLE = "cycle";// 抽取周期
    String CYCLE_HOUR = "hour";
    String CYCLE_DAY = "day";
    String CYCLE_WEEK = "week";
    String CYCLE_MONTH = "month";
    String CRON_EXPR = "cronexpr";
    String SCHEDULE_PLAN = "scheplan";
    String SCHEDULE_PLAN_L = "scheplanlast"; // 所属定时任务方案
    String SCHEDULE_JOB = "schejob";
    String METADATA_NUMBER = "metadatanum";
    String RUN_STATUS = "runstatus";
    /**
     * Run states are stored as the digit strings "0" to "3", not integers. The data-store log uses
     * the same digits with different meanings, so the two sets must not be mixed.
     */
    String RUN_STATUS_NOT_START = "0";
    String RUN_STATUS_RUNNING = "1";
    String RUN_STATUS_FINISH = "2";
    String RUN_STATUS_TERMING = "3";

    /**
     * Task
     */
    String AN_OBJ_TASK_ID = "408V8JH1AOMP";
    String TASK_PARAM_AN_OBJ_ID = "anObjId";

    /**
     * Prefix of generated entity numbers. It begins with the same app number as
     * DATA_STORE_APP_NUM.
     */
    String ENTITY_NUM_PRE = "hrom_an_";


    /**
     * 分析对象-分析字段映射
     */
    interface StoreFieldMapConstants {
        String ENTITY_AN_OBJ_FIELD_MAP = "hrptmc_anobjfieldmap";
        String FIELD_ALIAS = "fieldalias";
        String FIELD_NUMBER = "fieldnum";
        String FIELD_NAME = "fieldname";
        String CONTROL_TYPE = "controltype";
        String TABLE_FIELD_TYPE = "tablefieldtype";
        String FIELD_LENGTH = "fieldlength";
        String PRIVACY_STATUS = "privacysttus";
    }
}
