/*
 * Serializable bean for one column entry of a user display scheme: the column's field, whether it
 * is hidden, and its position among the columns.
 */
package kd.hr.hrptmc.business.repdesign.display;

import java.io.Serializable;

/**
 * 显示方案-列
 */
public class UserDisplayCol implements Serializable {

    private static final long serialVersionUID = 1L;

    private String colField;

    private boolean colHide;

    /**
     * Display position of the column; it stays 0 until set.
     */
    private int seq;

    public String getColField() {
        return colField;
    }

    public void setColField(String colField) {
        this.colField = colField;
    }

    public boolean isColHide() {
        return colHide;
    }

    public void setColHide(boolean colHide) {
        this.colHide = colHide;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
