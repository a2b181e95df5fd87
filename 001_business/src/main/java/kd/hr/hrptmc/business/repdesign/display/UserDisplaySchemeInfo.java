/*
 * Serializable container grouping a user's display settings for rows, columns and indexes as three
 * lists.
 */
package kd.hr.hrptmc.business.repdesign.display;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示方案：行、列、指标的显示设置
 */
public class UserDisplaySchemeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The lists start empty, so a new instance returns no null lists. Getters hand out the stored
     * list itself for in-place edits, and setters replace it as given, null included.
     */
    private List<UserDisplayRow> row = new ArrayList<>(10);

    private List<UserDisplayCol> col = new ArrayList<>(10);

    private List<UserDisplayIndex> index = new ArrayList<>(10);

    public List<UserDisplayRow> getRow() {
        return row;
    }

    public void setRow(List<UserDisplayRow> row) {
        this.row = row;
    }

    public List<UserDisplayCol> getCol() {
        return col;
    }

    public void setCol(List<UserDisplayCol> col) {
        this.col = col;
    }

    public List<UserDisplayIndex> getIndex() {
        return index;
    }

    public void setIndex(List<UserDisplayIndex> index) {
        this.index = index;
    }
}
