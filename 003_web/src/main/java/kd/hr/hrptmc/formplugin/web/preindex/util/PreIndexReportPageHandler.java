/*
 * Checks and trims a report's use of preset indexes. checkPreIdx collects every field used by the
 * rows (group fields and nested children) and by the columns. It reports those with source "2"
 * whose number is not among the preset indexes PresetIndexServiceHelper returns for the report id.
 * removeRefPreIdxCalFields drops the calculated fields that reference any preset index, and also
 * drops their matching index entries, from the report's analysis object detail.
 */
package kd.hr.hrptmc.formplugin.web.preindex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.business.preindex.PresetIndexServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;

/**
 * 报表页面上的预置指标(来源 fieldSrc 为 "2" 的指标)
 */
public class PreIndexReportPageHandler {

    /**
     * The plugin whose view shows the tip when invalid indexes are found.
     */
    private final AbstractFormPlugin plugin;

    public PreIndexReportPageHandler(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * 行、列引用的预置指标是否都仍被报表引用；有失效的提示用户并返回 false
     */
    public boolean checkPreIdx(ReportManageConfigInfo reportManageConfigInfo) {
        // Each row adds its group field first and then walks its child fields through
        // FieldInfoUtil.recursive; the columns are walked after all rows.
        List<FieldInfo> fields = new ArrayList<>(16);
        for (RowFieldInfo row : reportManageConfigInfo.getRows()) {
            fields.add(row.getGroupName());
            FieldInfoUtil.recursive(row._getChildFields(), fields::add);
        }
        FieldInfoUtil.recursive(reportManageConfigInfo.getColumns(), fields::add);
        // The valid set is keyed by field alias, and it is matched below against each field's
        // number.
        Set<String> valid = new PresetIndexServiceHelper().getPreIndexByReportId(reportManageConfigInfo.getId()).stream()
                .map(IndexFieldInfo::getFieldAlias).collect(Collectors.toSet());
        // Null entries, such as a row without a group field, are skipped. Fields from other
        // sources are never checked. Example: a row field "x" with source "2" that is absent from
        // the valid set gives invalid = ["x"].
        List<String> invalid = fields.stream().filter(field -> field != null && "2".equals(field.getFieldSrc())
                && !valid.contains(field.getNumber())).map(FieldInfo::getNumber).collect(Collectors.toList());
        if (invalid.isEmpty()) {
            return true;
        }
        // Several invalid numbers are joined with "、" into a single notification.
        plugin.getView().showTipNotification(String.format(ResManager.loadKDString("预置指标%s已失效，请调整报表配置。",
                "PreIndexReportPageHandler_0", "hrmp-hrptmc-formplugin"), String.join("、", invalid)));
        return false;
    }

    /**
     * 去掉报表中引用了预置指标的计算字段(及其指标)，返回更新后的分析对象明细
     *
     * @param workRptId 当前工作表
     */
    public AnObjDetailInfo removeRefPreIdxCalFields(ReportManageConfigInfo reportManageConfigInfo, String workRptId) {
        AnObjDetailInfo anObjDetailInfo = reportManageConfigInfo.getAssignObj();
        List<CalculateFieldBo> calFields = anObjDetailInfo.getReportCalFields();
        if (calFields == null) {
            return anObjDetailInfo;
        }
        // The numbers are collected before removal, so the index list below can be filtered by the
        // same set. A null or empty list of referenced preset indexes keeps the field.
        Set<String> removed = calFields.stream().filter(calField -> calField.getRefPreIndexes() != null
                && !calField.getRefPreIndexes().isEmpty()).map(CalculateFieldBo::getFieldNumber).collect(Collectors.toSet());
        // removeIf changes the list that getReportCalFields returned; no new list is built.
        calFields.removeIf(calField -> removed.contains(calField.getFieldNumber()));
        if (anObjDetailInfo.getIndexList() != null) {
            // Only index entries with source "1" whose alias equals a removed calculated field
            // number are dropped. Entries from other sources stay even if their alias matches.
            anObjDetailInfo.getIndexList().removeIf(index -> "1".equals(index.getFieldSrc()) && removed.contains(index.getFieldAlias()));
        }
        return anObjDetailInfo;
    }
}
