/*
 * Serializable plain holder for one analysis object's extraction settings: the switch to turn
 * extraction on, the run-now flag, the cycle and cron text, the ids of a schedule plan and job, a
 * metadata number and a run status. Every accessor reads or writes its field directly, with no
 * checks and no defaults. The two boolean flags therefore start false, and every other field
 * starts null until it is set.
 */
package kd.hr.hrptmc.common.model.dataextract;

import java.io.Serializable;

/**
 * 分析对象--抽取配置中间实体
 */
public class AnObjExtractConfigBo implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes instances written under the old
     * id fail to deserialize.
     */
    private static final long serialVersionUID = 2793447633122067646L;
    /**
     * 主键
     */
    private Long id;
    /**
     * 分析对象主键
     */
    private Long anObjId;
    /**
     * 开启抽取
     */
    private boolean openExtract;
    /**
     * 立即抽取
     */
    private boolean executeNow;
    /**
     * 抽取周期
     */
    private String cycle;

    /**
     * cron表达式
     */
    private String cronExpr;
    /**
     * 调度计划
     */
    private String schedulePlanId;
    /**
     * 调度计划latestId
     */
    private String schedulePlanLastId;
    /**
     * 调度计划jobId
     */
    private String scheduleJobId;
    /**
     * 元数据编码
     */
    private String metadataNum;
    /**
     * 运行状态
     */
    private String runStatus;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAnObjId() {
        return anObjId;
    }

    public void setAnObjId(Long anObjId) {
        this.anObjId = anObjId;
    }

    /**
     * The boolean getters use the is prefix, so JavaBeans-style tools see the properties as
     * openExtract and executeNow.
     */
    public boolean isOpenExtract() {
        return openExtract;
    }

    public void setOpenExtract(boolean openExtract) {
        this.openExtract = openExtract;
    }

    public boolean isExecuteNow() {
        return executeNow;
    }

    public void setExecuteNow(boolean executeNow) {
        this.executeNow = executeNow;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    /**
     * The expression is stored as given; nothing here checks that it parses or that it agrees with
     * cycle.
     */
    public String getCronExpr() {
        return cronExpr;
    }

    public void setCronExpr(String cronExpr) {
        this.cronExpr = cronExpr;
    }

    public String getSchedulePlanId() {
        return schedulePlanId;
    }

    public void setSchedulePlanId(String schedulePlanId) {
        this.schedulePlanId = schedulePlanId;
    }

    /**
     * The plan's latest id is held apart from schedulePlanId, and neither setter touches the
     * other.
     */
    public String getSchedulePlanLastId() {
        return schedulePlanLastId;
    }

    public void setSchedulePlanLastId(String schedulePlanLastId) {
        this.schedulePlanLastId = schedulePlanLastId;
    }

    public String getScheduleJobId() {
        return scheduleJobId;
    }

    public void setScheduleJobId(String scheduleJobId) {
        this.scheduleJobId = scheduleJobId;
    }

    public String getMetadataNum() {
        return metadataNum;
    }

    public void setMetadataNum(String metadataNum) {
        this.metadataNum = metadataNum;
    }

    /**
     * runStatus is free text; no value set is checked here.
     */
    public String getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }
}
