/*
 * Serializable holder for one report's management configuration: the analysis object, its filters,
 * every work sheet and the current one. It also keeps the current sheet's rows, columns and report
 * config as separate fields. Lists and nested config objects start non-null, while id, curWorkRpt
 * and reportDetail start null. Setters store the given reference without copying.
 * ReportJumpConfigService reads only getId from it; the init and draw callbacks carry it to the
 * report control.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 报表管理配置：分析对象、筛选、工作表；rows/columns/reportConfig 为当前工作表的配置
 */
public class ReportManageConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 报表ID
     */
    private Long id;

    /**
     * 报表使用的分析对象
     */
    private AnObjDetailInfo assignObj = new AnObjDetailInfo();

    /**
     * Starts as an empty list rather than null, so callers can append without a check, though
     * setFilter can still store null here.
     */
    private List<FilterBo> filter = new ArrayList<>(10);

    /**
     * 全部工作表
     */
    private List<WorkRptInfo> workRpt = new ArrayList<>(4);

    /**
     * 当前工作表
     */
    private WorkRptInfo curWorkRpt;

    /**
     * These three fields are separate from curWorkRpt and from the entries in workRpt, so changing
     * one does not change the other; no method here copies between them.
     */
    private List<RowFieldInfo> rows = new ArrayList<>(10);

    private List<FieldInfo> columns = new ArrayList<>(10);

    private ReportConfigInfo reportConfig = new ReportConfigInfo();

    /**
     * 是否发布后的查询(非预览)
     */
    private boolean publishQuery;

    /**
     * 首次查询随初始化一起返回的报表数据
     */
    private ReportInfo reportDetail;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public AnObjDetailInfo getAssignObj() {
        return assignObj;
    }

    public void setAssignObj(AnObjDetailInfo assignObj) {
        this.assignObj = assignObj;
    }

    public List<FilterBo> getFilter() {
        return filter;
    }

    public void setFilter(List<FilterBo> filter) {
        this.filter = filter;
    }

    public List<WorkRptInfo> getWorkRpt() {
        return workRpt;
    }

    public void setWorkRpt(List<WorkRptInfo> workRpt) {
        this.workRpt = workRpt;
    }

    public WorkRptInfo getCurWorkRpt() {
        return curWorkRpt;
    }

    public void setCurWorkRpt(WorkRptInfo curWorkRpt) {
        this.curWorkRpt = curWorkRpt;
    }

    public List<RowFieldInfo> getRows() {
        return rows;
    }

    public void setRows(List<RowFieldInfo> rows) {
        this.rows = rows;
    }

    public List<FieldInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<FieldInfo> columns) {
        this.columns = columns;
    }

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }

    public void setReportConfig(ReportConfigInfo reportConfig) {
        this.reportConfig = reportConfig;
    }

    public boolean getPublishQuery() {
        return publishQuery;
    }

    public void setPublishQuery(boolean publishQuery) {
        this.publishQuery = publishQuery;
    }

    public ReportInfo getReportDetail() {
        return reportDetail;
    }

    public void setReportDetail(ReportInfo reportDetail) {
        this.reportDetail = reportDetail;
    }
}
