/*
 * Index field with a formula and its dependent aliases but no aggregation function, so
 * ReportFieldUtils.getIndexCalcFunction returns null for it.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.Set;

/**
 * 非聚合指标字段：汇总后按行用公式计算
 */
public class NonAggregateIndexField extends ReportField {

    private static final long serialVersionUID = 1L;

    /**
     * 计算公式
     */
    private String calcFormulaInfo;

    /**
     * 公式依赖的字段别名
     */
    private Set<String> dependentFieldSet;

    public String getCalcFormulaInfo() {
        return calcFormulaInfo;
    }

    public void setCalcFormulaInfo(String calcFormulaInfo) {
        this.calcFormulaInfo = calcFormulaInfo;
    }

    /**
     * Shares its name with AggregateIndexField's getter, which lets the reflective reader fetch
     * either set without a common base method.
     */
    public Set<String> getDependentFieldSet() {
        return dependentFieldSet;
    }

    public void setDependentFieldSet(Set<String> dependentFieldSet) {
        this.dependentFieldSet = dependentFieldSet;
    }
}
