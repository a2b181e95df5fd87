/*
 * Removes from the report's assigned indexes each original indicator that a pivoted index names as
 * its pivot source, editing the list in place.
 */
package kd.hr.hrptmc.formplugin.web.util;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * 分析对象透视关系在报表中的处理
 */
public class AnObjPivotForReportUtil {

    private AnObjPivotForReportUtil() {
    }

    /**
     * 透视后的指标替代其源指标：去掉报表可用指标中作为透视源(pivotIndex)的原始指标
     */
    public static void removeOriginFieldForAnObjPivot(ReportManageConfigInfo reportManageConfigInfo) {
        List<IndexFieldInfo> indexes = reportManageConfigInfo.getAssignObj().getIndexList();
        if (indexes == null) {
            return;
        }
        Set<String> origins = indexes.stream().map(IndexFieldInfo::getPivotIndex).filter(alias -> alias != null)
                .collect(Collectors.toSet());
        // Only entries without their own pivotIndex are dropped: if a pivoted index names
        // "e0.salary", the plain "e0.salary" goes and the pivoted one stays.
        indexes.removeIf(index -> index.getPivotIndex() == null && origins.contains(index.getFieldAlias()));
    }
}
