/*
 * Serializable settings for column totals in a report. They extend the inherited dimension field
 * and index summary list with a show-location string, flags for showing total and subtotal
 * columns, and LocaleString names for those columns. All members are plain accessors with no
 * validation, so a flag can be true while its name stays null.
 */
package kd.hr.hrptmc.common.model.repdesign.total;

import kd.bos.dataentity.entity.LocaleString;

/**
 * hr-hrptmc-common 报表列统计
 *
 */
public class ReportTotalColConfigBo extends ReportTotalConfigBo {

    /**
     * Fixed so that serialized instances stay compatible while this value is unchanged.
     */
    private static final long serialVersionUID = -8458483713130510386L;

    /**
     *展示汇总位置
     */
    private String showLocation;

    /**
     * 是否展示合计列
     */
    private boolean showTotalCol;
    /**
     * 合计列名称
     */
    private LocaleString totalColName;

    /**
     * 是否展示小计列
     */
    private boolean showSubTotalCol;

    /**
     * 小计列名称
     */
    private LocaleString subTotalColName;

    /**
     * Any string is accepted; this class defines no allowed set of values.
     */
    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    /**
     * Boolean getters here use the get prefix, whereas ReportTotalRowConfigBo uses is. Both forms
     * still name the bean property showTotalCol.
     */
    public boolean getShowTotalCol() {
        return showTotalCol;
    }

    public void setShowTotalCol(boolean showTotalCol) {
        this.showTotalCol = showTotalCol;
    }

    /**
     * Null until set, since no default is assigned.
     */
    public LocaleString getTotalColName() {
        return totalColName;
    }

    public void setTotalColName(LocaleString totalColName) {
        this.totalColName = totalColName;
    }

    public boolean getShowSubTotalCol() {
        return showSubTotalCol;
    }

    public void setShowSubTotalCol(boolean showSubTotalCol) {
        this.showSubTotalCol = showSubTotalCol;
    }

    public LocaleString getSubTotalColName() {
        return subTotalColName;
    }

    public void setSubTotalColName(LocaleString subTotalColName) {
        this.subTotalColName = subTotalColName;
    }
}
