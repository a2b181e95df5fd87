/*
 * Lists the property keys and code values of the log kept for each data-store run of an analysis
 * object or a report.
 */
package kd.hr.hrptmc.common.constant.dataextract;

/**
 * @Description 数据落地校验日志常量
 */
public interface DataStoreLogConstants {
    String ANO = "anobj";
    String REPORT = "report";
    String TYPE = "type";
    String TYPE_ANO = "0";
    String TYPE_REPORT = "1";
    String STATUS = "status";
    /**
     * Status codes are digit strings and are compared as text.
     */
    String STATUS_EXECUTING = "0";
    String STATUS_FINISH = "1";
    String STATUS_ERR = "2";
    String STATUS_TERMINATED = "3";
    String START_TIME = "starttime";
    String END_TIME = "endtime";
    String ENTITY_NUMBER = "entitynumber";
    String TABLE_NAME = "tablename";
    String COUNT = "count";
    String ERR_MSG = "errmsg";
    String COST_TIME = "costtime";
    String TRACE_ID = "traceid";
}
