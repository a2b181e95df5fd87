/*
 * Column description for the physical store table. It adds a split-table suffix and a multilingual
 * flag to the base field model, and RptPhysicalTableHandlerCreator fills both from each metadata
 * field.
 */
package kd.hr.hrptmc.business.datastore.physicaltable.model;

/**
 * 数据存储物理表字段：在列定义之外记录所在分表后缀（空为主表）和是否多语言字段（另存 _L 表）
 */
public class ReportDataStoreFieldBo extends kd.hr.hrptmc.business.datastore.ReportDataStoreFieldBo {
    private static final long serialVersionUID = 3052447136474939035L;
    private String splitTableSuffix;
    private boolean mulLanField;

    public String getSplitTableSuffix() {
        return splitTableSuffix;
    }

    public void setSplitTableSuffix(String splitTableSuffix) {
        this.splitTableSuffix = splitTableSuffix;
    }

    public boolean isMulLanField() {
        return mulLanField;
    }

    public void setMulLanField(boolean mulLanField) {
        this.mulLanField = mulLanField;
    }
}
