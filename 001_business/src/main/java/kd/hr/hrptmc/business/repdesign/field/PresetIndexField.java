package kd.hr.hrptmc.business.repdesign.field;

import java.util.Set;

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

    /**
     * 取数参数引用的字段别名
     */
    private Set<String> paramSet;

    public DimMapBo getDimMap() {
        return dimMap;
    }

    public void setDimMap(DimMapBo dimMap) {
        this.dimMap = dimMap;
    }

    public Set<String> getParamSet() {
        return paramSet;
    }

    public void setParamSet(Set<String> paramSet) {
        this.paramSet = paramSet;
    }
}
