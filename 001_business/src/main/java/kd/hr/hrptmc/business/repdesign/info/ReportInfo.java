/*
 * Holds one report result: the header, the body rows, a total count, total rows and a chart
 * result. The head can be set directly or built from a list of header rows with an optional header
 * style.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hrptmc.business.repdesign.info.chart.RptChartResult;

/**
 * 报表 DTO
 *
 */
public class ReportInfo implements Serializable {
    private static final long serialVersionUID = 3704126044944358880L;

    /**
     * 表头
     */
    private ReportHeadInfo head;

    /**
     * 表体行
     */
    private List<ReportBodyRowInfo> body = new ArrayList<>(100);

    /**
     * 总数
     */
    private Long total;

    /**
     * 合计行
     */
    private List<ReportBodyRowInfo> totalRow;

    /**
     * chart result
     */
    private RptChartResult chartResult;

    public ReportHeadInfo getHead() {
        return head;
    }

    public void setHead(ReportHeadInfo head) {
        this.head = head;
    }

    /**
     * Builds the head with no header style, passing null as the style to the two-argument form.
     */
    public void _setHead(List<ReportHeadRowInfo> headList) {
        _setHead(headList, null);
    }

    /**
     * Replaces any existing head with a new ReportHeadInfo wrapping the given rows and style.
     */
    public void _setHead(List<ReportHeadRowInfo> headList, ReportStyleInfo hs) {
        this.head = new ReportHeadInfo(headList, hs);
    }

    public List<ReportBodyRowInfo> getBody() {
        return body;
    }

    public void setBody(List<ReportBodyRowInfo> body) {
        this.body = body;
    }

    public Long getTotal() {
        return total;
    }

    /**
     * total is a boxed Long, so it stays null until set, which differs from a count of 0.
     */
    public void setTotal(Long total) {
        this.total = total;
    }

    public List<ReportBodyRowInfo> getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(List<ReportBodyRowInfo> totalRow) {
        this.totalRow = totalRow;
    }

    public RptChartResult getChartResult() {
        return chartResult;
    }

    public void setChartResult(RptChartResult chartResult) {
        this.chartResult = chartResult;
    }
}
