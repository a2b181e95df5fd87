/*
 * Serializable bean for one row field entry of a user display scheme. It records the field, an
 * optional secondary header, whether it is hidden or frozen, and its position among the rows.
 */
package kd.hr.hrptmc.business.repdesign.display;

import java.io.Serializable;

/**
 * 显示方案-行
 */
public class UserDisplayRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rowField;

    /**
     * 二级表头
     */
    private String rowSecondaryHeader;

    private boolean rowHide;

    /**
     * Whether the row field stays fixed in place; false until set, like rowHide.
     */
    private boolean rowFreeze;

    /**
     * Display position of the row field; it stays 0 until set.
     */
    private int seq;

    public String getRowField() {
        return rowField;
    }

    public void setRowField(String rowField) {
        this.rowField = rowField;
    }

    public String getRowSecondaryHeader() {
        return rowSecondaryHeader;
    }

    public void setRowSecondaryHeader(String rowSecondaryHeader) {
        this.rowSecondaryHeader = rowSecondaryHeader;
    }

    public boolean isRowHide() {
        return rowHide;
    }

    public void setRowHide(boolean rowHide) {
        this.rowHide = rowHide;
    }

    public boolean isRowFreeze() {
        return rowFreeze;
    }

    public void setRowFreeze(boolean rowFreeze) {
        this.rowFreeze = rowFreeze;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
