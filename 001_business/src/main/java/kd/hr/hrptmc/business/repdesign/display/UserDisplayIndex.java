/*
 * Serializable bean for one index entry of a user display scheme: the index field, whether it is
 * hidden, and its position among the indexes.
 */
package kd.hr.hrptmc.business.repdesign.display;

import java.io.Serializable;

/**
 * 显示方案-指标
 */
public class UserDisplayIndex implements Serializable {

    private static final long serialVersionUID = 1L;

    private String indexField;

    private boolean indexHide;

    /**
     * Display position of the index; it stays 0 until set.
     */
    private int seq;

    public String getIndexField() {
        return indexField;
    }

    public void setIndexField(String indexField) {
        this.indexField = indexField;
    }

    public boolean isIndexHide() {
        return indexHide;
    }

    public void setIndexHide(boolean indexHide) {
        this.indexHide = indexHide;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
