/*
 * Tracks one data-store run as a row in the log entity, scoped by an id that is read as a report
 * or an analysis object depending on isReport. The expected order is this: insertLog opens an
 * executing row, updateCount may add to its count any number of times, and then end, error or stop
 * closes it. No row is kept between calls. Every call after insertLog reloads the newest row for
 * this scope, changes it and saves it again.
 */
package kd.hr.hrptmc.business.datastore;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.constant.dataextract.DataStoreLogConstants;

/**
 * 数据存储（落地）日志：一次抽取一行，记录存储实体、物理表、状态、起止时间、耗时、条数和错误信息。
 * 除 insertLog 外的操作都作用于报表（或分析对象）最近的一行日志。
 */
public class DataStoreLogService implements DataStoreLogConstants {
    public static final String ENTITY_LOG = "hrptmc_datastorelog";
    private static final HRBaseServiceHelper LOG_HELPER = new HRBaseServiceHelper(ENTITY_LOG);

    private final Long id;
    private final boolean isReport;

    /**
     * @param id       报表 id（isReport 为 true）或分析对象 id
     * @param isReport 是否报表的数据存储
     */
    public DataStoreLogService(Long id, boolean isReport) {
        this.id = id;
        this.isReport = isReport;
    }

    public void insertLog(String entityNumber, String tableName) {
        DynamicObject log = LOG_HELPER.generateEmptyDynamicObject();
        // The id goes into the REPORT or ANO column and TYPE records which one. latest() filters
        // on both, so report and analysis-object logs with equal ids stay apart.
        log.set(isReport ? REPORT : ANO, id);
        log.set(TYPE, isReport ? TYPE_REPORT : TYPE_ANO);
        log.set(STATUS, STATUS_EXECUTING);
        log.set(START_TIME, new Date());
        log.set(ENTITY_NUMBER, entityNumber);
        log.set(TABLE_NAME, tableName);
        log.set(COUNT, 0);
        // The trace id ties the row to the request that started the run.
        log.set(TRACE_ID, RequestContext.get().getTraceId());
        LOG_HELPER.saveOne(log);
    }

    public void updateCount(int count) {
        // Counts accumulate: starting from 0, updateCount(100) then updateCount(50) leaves 150.
        // Status and end time are not touched. If no row exists, nothing happens.
        latest().ifPresent(log -> save(log, null, log.getInt(COUNT) + count, null));
    }

    public void error(String errMsg) {
        latest().ifPresent(log -> save(log, STATUS_ERR, null, errMsg));
    }

    public void end() {
        latest().ifPresent(log -> save(log, STATUS_FINISH, null, null));
    }

    /**
     * 终止执行中的日志
     */
    public void stop() {
        // Only a row still executing is terminated; a row already finished or in error is left as
        // it is.
        latest().filter(log -> STATUS_EXECUTING.equals(log.getString(STATUS)))
                .ifPresent(log -> save(log, STATUS_TERMINATED, null, null));
    }

    private Optional<DynamicObject> latest() {
        QFilter filter = new QFilter(isReport ? REPORT : ANO, "=", id).and(new QFilter(TYPE, "=", isReport ? TYPE_REPORT : TYPE_ANO));
        DynamicObject[] logs = LOG_HELPER.loadDynamicObjectArray(new QFilter[]{filter});
        // The row with the largest id counts as the latest; an empty result gives an empty
        // Optional.
        return Arrays.stream(logs).max(Comparator.comparingLong(log -> log.getLong("id")));
    }

    /**
     * A null argument means that part is left unchanged. Any status change also stamps the end
     * time and the cost in milliseconds. For example, an end 2500 ms after the start stores 2500,
     * and a missing start time stores 0.
     */
    private void save(DynamicObject log, String status, Integer count, String errMsg) {
        if (count != null) {
            log.set(COUNT, count);
        }
        if (status != null) {
            Date end = new Date();
            log.set(STATUS, status);
            log.set(END_TIME, end);
            Date start = log.getDate(START_TIME);
            log.set(COST_TIME, start == null ? 0L : end.getTime() - start.getTime());
        }
        if (errMsg != null) {
            log.set(ERR_MSG, errMsg);
        }
        LOG_HELPER.saveOne(log);
    }
}
