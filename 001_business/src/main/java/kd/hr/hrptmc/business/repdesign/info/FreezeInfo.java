/*
 * Column freeze setting: a flag plus the column up to which columns stay fixed. A new instance has
 * freeze false and col 0.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 冻结列设置
 */
public class FreezeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean freeze;

    /**
     * 冻结到第几列
     */
    private int col;

    public boolean getFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public int getCol() {
        return col;
    }

    /**
     * col is stored as given, and zero or negative values are not rejected here.
     */
    public void setCol(int col) {
        this.col = col;
    }
}
