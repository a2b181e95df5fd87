/*
 * Serializable pair carrying a preset index together with its DimMapBo dimension mapping; both
 * start null and are set independently.
 */
package kd.hr.hrptmc.common.model.preindex;

import java.io.Serializable;

/**
 * @ClassName: PresetIndexDimMapBo
 * @Description: 预制指标和维度映射BO
 */
public class PresetIndexDimMapBo implements Serializable {
    /**
     * Fixed serialization id for this pair.
     */
    private static final long serialVersionUID = 367249507456586296L;
    private PresetIndexBo presetIndexBo;
    private DimMapBo dimMapBo;

    public PresetIndexBo getPresetIndexBo() {
        return presetIndexBo;
    }

    public void setPresetIndexBo(PresetIndexBo presetIndexBo) {
        this.presetIndexBo = presetIndexBo;
    }

    public DimMapBo getDimMapBo() {
        return dimMapBo;
    }

    public void setDimMapBo(DimMapBo dimMapBo) {
        this.dimMapBo = dimMapBo;
    }
}
