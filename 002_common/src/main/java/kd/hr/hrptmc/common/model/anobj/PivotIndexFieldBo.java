/*
 * Extends the common query-field model with three strings that tie a generated index field to one
 * value of a pivot dimension. The class only stores them, with no checking and no logic of its
 * own.
 */
package kd.hr.hrptmc.common.model.anobj;

import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * 分析对象透视关系生成的指标字段
 */
public class PivotIndexFieldBo extends QueryFieldCommonBo {

    private static final long serialVersionUID = 7361528019654122093L;

    /**
     * 透视维度字段别名
     */
    private String pivotDim;

    /**
     * 透视维度字段值
     */
    private String pivotDimVal;

    /**
     * 透视指标字段别名
     */
    private String pivotIndex;

    public String getPivotDim() {
        return pivotDim;
    }

    public void setPivotDim(String pivotDim) {
        this.pivotDim = pivotDim;
    }

    /**
     * The dimension value is kept as a string, whatever the type of the dimension field.
     */
    public String getPivotDimVal() {
        return pivotDimVal;
    }

    public void setPivotDimVal(String pivotDimVal) {
        this.pivotDimVal = pivotDimVal;
    }

    public String getPivotIndex() {
        return pivotIndex;
    }

    public void setPivotIndex(String pivotIndex) {
        this.pivotIndex = pivotIndex;
    }
}
