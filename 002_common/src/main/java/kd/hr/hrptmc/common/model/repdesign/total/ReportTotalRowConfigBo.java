/*
 * Serializable settings for row totals in a report. They add flags for showing total and subtotal
 * rows, and LocaleString names for those rows, to the inherited dimension field and index summary
 * list. The flags default to false and the names to null; the accessors store and return values
 * unchanged.
 */
package kd.hr.hrptmc.common.model.repdesign.total;

import kd.bos.dataentity.entity.LocaleString;

/**
 * hr-hrptmc-common 行汇总
 *
 */
public class ReportTotalRowConfigBo extends ReportTotalConfigBo {

    /**
     * Fixed so that serialized instances stay compatible while this value is unchanged.
     */
    private static final long serialVersionUID = -4631928009830516408L;

    /**
     * 是否展示合计行
     */
    private boolean showTotalRow;
    /**
     * 合计行名称
     */
    private LocaleString totalRowName;
    /**
     * 是否展示小计
     */
    private boolean showSubTotalRow;
    /**
     * 小计行名称
     */
    private LocaleString subTotalRowName;

    /**
     * Boolean getters here use the is prefix, unlike the get-prefixed getters in
     * ReportTotalColConfigBo.
     */
    public boolean isShowTotalRow() {
        return showTotalRow;
    }

    public void setShowTotalRow(boolean showTotalRow) {
        this.showTotalRow = showTotalRow;
    }

    /**
     * Null until set, since no default is assigned.
     */
    public LocaleString getTotalRowName() {
        return totalRowName;
    }

    public void setTotalRowName(LocaleString totalRowName) {
        this.totalRowName = totalRowName;
    }

    public boolean isShowSubTotalRow() {
        return showSubTotalRow;
    }

    public void setShowSubTotalRow(boolean showSubTotalRow) {
        this.showSubTotalRow = showSubTotalRow;
    }

    /**
     * Set independently of showSubTotalRow, so the name may be null while the flag is true.
     */
    public LocaleString getSubTotalRowName() {
        return subTotalRowName;
    }

    public void setSubTotalRowName(LocaleString subTotalRowName) {
        this.subTotalRowName = subTotalRowName;
    }
}
