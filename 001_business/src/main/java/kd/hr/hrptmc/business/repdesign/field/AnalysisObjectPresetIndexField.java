/*
 * Preset index field marking an analysis object source; it adds no state of its own.
 */
package kd.hr.hrptmc.business.repdesign.field;

/**
 * 分析对象来源的预置指标字段
 */
public class AnalysisObjectPresetIndexField extends PresetIndexField {

    private static final long serialVersionUID = 1L;
}
