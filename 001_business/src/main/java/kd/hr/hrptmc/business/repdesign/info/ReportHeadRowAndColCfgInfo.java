/*
 * Holds the rows and columns currently set up in the designer: rows as RowFieldInfo and columns as
 * FieldInfo. Both lists start empty, not null, and the setters store the given list itself.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设计器中当前配置的行与列
 */
public class ReportHeadRowAndColCfgInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<RowFieldInfo> rows = new ArrayList<>(10);

    private List<FieldInfo> columns = new ArrayList<>(10);

    public List<RowFieldInfo> getRows() {
        return rows;
    }

    public void setRows(List<RowFieldInfo> rows) {
        this.rows = rows;
    }

    public List<FieldInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<FieldInfo> columns) {
        this.columns = columns;
    }
}
