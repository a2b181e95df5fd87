/*
 * Index field that aggregates with a named function and may also carry a formula and the aliases
 * that formula uses. ReportFieldUtils.getIndexCalcFunction returns its function, and
 * ReportFieldMethodInvokeUtil can fetch getDependentFieldSet by name.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.Set;

/**
 * 聚合指标字段：按聚合函数汇总，可带计算公式
 */
public class AggregateIndexField extends ReportField {

    private static final long serialVersionUID = 1L;

    /**
     * 聚合函数: sum/avg/count/deCount/...
     */
    private String calcFunction;

    /**
     * 计算公式
     */
    private String calcFormulaInfo;

    /**
     * 公式依赖的字段别名
     */
    private Set<String> dependentFieldSet;

    public String getCalcFunction() {
        return calcFunction;
    }

    public void setCalcFunction(String calcFunction) {
        this.calcFunction = calcFunction;
    }

    public String getCalcFormulaInfo() {
        return calcFormulaInfo;
    }

    public void setCalcFormulaInfo(String calcFormulaInfo) {
        this.calcFormulaInfo = calcFormulaInfo;
    }

    /**
     * Returns the stored set itself, possibly null; the reflective reader turns null into an empty
     * set.
     */
    public Set<String> getDependentFieldSet() {
        return dependentFieldSet;
    }

    public void setDependentFieldSet(Set<String> dependentFieldSet) {
        this.dependentFieldSet = dependentFieldSet;
    }
}
