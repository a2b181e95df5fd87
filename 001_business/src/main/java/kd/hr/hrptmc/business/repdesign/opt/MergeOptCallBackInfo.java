/*
 * Callback with event key "updateMerge" carrying the report config and the row list after a merge.
 * Both are fixed at construction and held by reference, so changes made to them before sending are
 * reflected in what is sent.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;

import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * 合并(多层表头/行列转置)后刷新表头区域
 */
public class MergeOptCallBackInfo extends OptCallBackInfo {

    private static final long serialVersionUID = 1L;

    private final ReportConfigInfo reportConfig;

    private final List<RowFieldInfo> rows;

    public MergeOptCallBackInfo(ReportConfigInfo reportConfig, List<RowFieldInfo> rows) {
        super("updateMerge");
        this.reportConfig = reportConfig;
        this.rows = rows;
    }

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }

    public List<RowFieldInfo> getRows() {
        return rows;
    }
}
