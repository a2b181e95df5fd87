/*
 * Creates a CalculateAlgoX for a context and calculation info; each call returns a new instance.
 */
package kd.hr.hrptmc.business.repcalculate.algox;

import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

public class CalculateAlgoXFactory {

    private CalculateAlgoXFactory() {
    }

    public static CalculateAlgoX getCalculate(HRComplexObjContext complexObjContext, ReportCalculateInfo calculateInfo) {
        return new CalculateAlgoX(complexObjContext, calculateInfo);
    }
}
