/*
 * One body row as an ordered list of cells. The list starts empty, and cells keep the order in
 * which they are added.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表体行：单元格列表
 */
public class ReportBodyRowInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ReportBodyCellInfo> r = new ArrayList<>(16);

    public List<ReportBodyCellInfo> getR() {
        return r;
    }

    /**
     * This replaces the list with the one given, null included.
     */
    public void setR(List<ReportBodyCellInfo> r) {
        this.r = r;
    }
}
