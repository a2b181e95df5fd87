/*
 * Base for preset index fields, holding a dimension mapping exposed only through a getter.
 */
package kd.hr.hrptmc.business.repdesign.field;

import kd.hr.hrptmc.common.model.preindex.DimMapBo;

/**
 * 预置指标字段
 */
public class PresetIndexField extends ReportField {

    private static final long serialVersionUID = 1L;

    /**
     * 维度映射
     */
    private DimMapBo dimMap;

    public DimMapBo getDimMap() {
        return dimMap;
    }
}
