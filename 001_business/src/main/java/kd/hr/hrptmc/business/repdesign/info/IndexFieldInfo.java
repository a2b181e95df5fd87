/*
 * Adds pivot links to the common field data. For a pivot column these record the dimension it
 * splits on, the dimension value it holds, and the index it comes from. All three stay null unless
 * set.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * 指标字段 DTO；透视指标带透视关系(维度字段、维度值、源指标)
 */
public class IndexFieldInfo extends AnObjFieldInfo {

    private static final long serialVersionUID = 1L;

    /**
     * 透视维度字段别名
     */
    private String pivotDim;

    /**
     * 该透视列所取的维度值
     */
    private String pivotDimVal;

    /**
     * 源指标字段别名
     */
    private String pivotIndex;

    public String getPivotDim() {
        return pivotDim;
    }

    public void setPivotDim(String pivotDim) {
        this.pivotDim = pivotDim;
    }

    public String getPivotDimVal() {
        return pivotDimVal;
    }

    /**
     * The dimension value is held as a String even when the dimension itself holds numbers or ids.
     */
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
