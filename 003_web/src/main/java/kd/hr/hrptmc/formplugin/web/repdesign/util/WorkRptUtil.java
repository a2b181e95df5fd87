/*
 * Helpers over the list of work sheets in a ReportManageConfigInfo. They report whether there is
 * more than one and which one is shown. Switching resets every show flag and copies the chosen
 * sheet's rows, columns and report config to the top level.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;

import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;

/**
 * 多工作表(多账套)报表：当前工作表与切换
 */
public class WorkRptUtil {

    private WorkRptUtil() {
    }

    public static boolean isMulWorkRpt(ReportManageConfigInfo reportManageConfigInfo) {
        // A null list or a single sheet counts as not multi-sheet.
        return reportManageConfigInfo.getWorkRpt() != null && reportManageConfigInfo.getWorkRpt().size() > 1;
    }

    /**
     * 当前显示的工作表；没有标记显示的取第一个
     */
    public static WorkRptInfo getCurWorkRptInfo(List<WorkRptInfo> workRptInfos) {
        // An empty list gives null; a non-empty list with no shown sheet gives its first.
        return workRptInfos.stream().filter(WorkRptInfo::getShow).findFirst().orElse(workRptInfos.isEmpty() ? null : workRptInfos.get(0));
    }

    /**
     * 切换到工作表(按 id，或按序号)：它成为唯一显示的工作表，其行、列和报表设置成为报表的当前配置。找不到时不变。
     */
    public static void switchWorkRpt(ReportManageConfigInfo reportManageConfigInfo, Object workRpt) {
        List<WorkRptInfo> workRptInfos = reportManageConfigInfo.getWorkRpt();
        WorkRptInfo target = null;
        for (int i = 0; i < workRptInfos.size(); i++) {
            WorkRptInfo info = workRptInfos.get(i);
            // An Integer selects by zero-based position, anything else by its string form against
            // the sheet id; with no break, a later duplicate id wins.
            if (workRpt instanceof Integer ? (Integer) workRpt == i : String.valueOf(workRpt).equals(info.getWorkRptId())) {
                target = info;
            }
        }
        if (target == null) {
            return;
        }
        for (WorkRptInfo info : workRptInfos) {
            // Identity comparison leaves exactly one sheet shown.
            info.setShow(info == target);
        }
        reportManageConfigInfo.setCurWorkRpt(target);
        reportManageConfigInfo.setRows(target.getRows());
        reportManageConfigInfo.setColumns(target.getColumns());
        reportManageConfigInfo.setReportConfig(target.getReportConfig());
    }
}
