/*
 * Serializable work sheet of a report, with its id, display sequence key, visibility flag and its
 * own rows, columns and report config. clear() empties the row and column lists in place, so
 * anything else holding the same list instances sees them emptied too.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作表：一张报表中的一个表格/图表及其行列配置
 */
public class WorkRptInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Sheet id; null until set, and no uniqueness across a report's sheets is checked here.
     */
    private String workRptId;

    /**
     * 工作表序号(用于显示名称)
     */
    private String key;

    /**
     * 是否当前显示的工作表
     */
    private boolean show;

    private List<RowFieldInfo> rows = new ArrayList<>(10);

    private List<FieldInfo> columns = new ArrayList<>(10);

    private ReportConfigInfo reportConfig = new ReportConfigInfo();

    /**
     * 清空已配置的行列，报表配置保留
     */
    public void clear() {
        // The lists are cleared rather than replaced, so the same instances are kept; a null list
        // is skipped instead of being recreated.
        if (rows != null) {
            rows.clear();
        }
        if (columns != null) {
            columns.clear();
        }
    }

    public String getWorkRptId() {
        return workRptId;
    }

    public void setWorkRptId(String workRptId) {
        this.workRptId = workRptId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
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
}
