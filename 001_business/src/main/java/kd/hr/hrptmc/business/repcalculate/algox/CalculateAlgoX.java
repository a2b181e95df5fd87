/*
 * Runs the report calculation under a job key: it tags the shared context with a key when none is
 * set and hands the work to a CalculateAlgo built over the same context and calculation info.
 */
package kd.hr.hrptmc.business.repcalculate.algox;

import java.util.UUID;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.algo.CalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

/**
 * 大数据量计算：以作业方式（algoxJobKey 标识）运行，结果与 CalculateAlgo 相同，计算由它完成
 */
public class CalculateAlgoX {

    private final HRComplexObjContext complexObjContext;
    private final CalculateAlgo calculateAlgo;

    public CalculateAlgoX(HRComplexObjContext complexObjContext, ReportCalculateInfo calculateInfo) {
        this.complexObjContext = complexObjContext;
        this.calculateAlgo = new CalculateAlgo(complexObjContext, calculateInfo);
    }

    public DataSet calculate(int start, int limit) {
        // The key is set only when absent, so repeated calls and anything else sharing this
        // context keep the same generated key.
        if (complexObjContext.getAlgoxJobKey() == null) {
            complexObjContext.setAlgoxJobKey("RepCalculateAlgoX_" + UUID.randomUUID());
        }
        return calculateAlgo.calculate(start, limit);
    }
}
