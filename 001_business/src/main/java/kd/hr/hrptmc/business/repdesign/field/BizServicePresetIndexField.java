/*
 * Preset index field marking a business service source; it adds no state of its own.
 */
package kd.hr.hrptmc.business.repdesign.field;

/**
 * 业务服务来源的预置指标字段
 */
public class BizServicePresetIndexField extends PresetIndexField {

    private static final long serialVersionUID = 1L;
}
