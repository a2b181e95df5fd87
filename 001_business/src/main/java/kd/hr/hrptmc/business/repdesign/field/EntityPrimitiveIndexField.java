/*
 * Index field holding only an aggregation function. ReportFieldUtils.getIndexCalcFunction returns
 * it, just as for AggregateIndexField.
 */
package kd.hr.hrptmc.business.repdesign.field;

/**
 * 实体原始指标字段：实体数值字段按聚合函数汇总
 */
public class EntityPrimitiveIndexField extends ReportField {

    private static final long serialVersionUID = 1L;

    /**
     * 聚合函数: sum/avg/count/deCount/...
     */
    private String calcFunction;

    public String getCalcFunction() {
        return calcFunction;
    }

    public void setCalcFunction(String calcFunction) {
        this.calcFunction = calcFunction;
    }
}
