/*
 * Holds the display setup of one worksheet's report: type, paging, sequence column, cell merging,
 * totals and subtotals, multi-level headers, row-column transposition, frozen columns, user
 * display scheme, header style, recently used colours, legend fields and the current drill-down.
 * The defaults give a table report of type "0" with paging off, page 1, size 100, a new
 * SubtotalInfo, empty recent-colour holders and an empty legend. The merge, freeze, header style,
 * display scheme and drilling settings start null. Apart from the constructors, every member reads
 * or writes one field.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hrptmc.business.repdesign.display.UserDisplaySchemeInfo;

/**
 * 工作表的报表配置：类型、分页、汇总、合并、样式等
 */
public class ReportConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 报表类型: 0 表格, 2/3/4 图表
     */
    private String type = "0";

    /**
     * Paging is off by default, but currentPage and pageSize still hold 1 and 100. Turning paging
     * on without setting them therefore leaves page 1 with a size of 100.
     */
    private boolean page;

    /**
     * The default page is 1. Nothing here rejects 0 or negative values.
     */
    private int currentPage = 1;

    /**
     * pageSize is stored as given; zero or negative values are not rejected.
     */
    private int pageSize = 100;

    private boolean showSeq;

    private boolean mergeCell;

    /**
     * 是否显示合计行
     */
    private boolean total;

    /**
     * totalName is null unless it is set.
     */
    private String totalName;

    /**
     * subtotal starts as a new SubtotalInfo, so getSubtotal returns non-null unless
     * setSubtotal(null) was called.
     */
    private SubtotalInfo subtotal = new SubtotalInfo();

    /**
     * 多层表头
     */
    private MergeInfo headerMerge;

    /**
     * 行列转置
     */
    private MergeInfo rowColTransposition;

    /**
     * freezeCol and displaySchemeInfo stay null until they are set.
     */
    private FreezeInfo freezeCol;

    private UserDisplaySchemeInfo displaySchemeInfo;

    /**
     * 表头样式
     */
    private ReportStyleInfo hs;

    /**
     * 表头最近使用的样式
     */
    private ReportLastStyleInfo hls = new ReportLastStyleInfo();

    /**
     * 表体最近使用的样式
     */
    private ReportLastStyleInfo bls = new ReportLastStyleInfo();

    /**
     * 图例
     */
    private List<FieldInfo> legend = new ArrayList<>(4);

    /**
     * 下钻
     */
    private DrillingInfo drillingInfo;

    /**
     * Keeps every field default, with type "0".
     */
    public ReportConfigInfo() {
    }

    /**
     * Sets only the type, and every other field keeps its default. Example: new
     * ReportConfigInfo("2") gives a chart type with paging off, page 1 and size 100.
     */
    public ReportConfigInfo(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getPage() {
        return page;
    }

    public void setPage(boolean page) {
        this.page = page;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean getShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public boolean getMergeCell() {
        return mergeCell;
    }

    public void setMergeCell(boolean mergeCell) {
        this.mergeCell = mergeCell;
    }

    public boolean getTotal() {
        return total;
    }

    public void setTotal(boolean total) {
        this.total = total;
    }

    public String getTotalName() {
        return totalName;
    }

    public void setTotalName(String totalName) {
        this.totalName = totalName;
    }

    public SubtotalInfo getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(SubtotalInfo subtotal) {
        this.subtotal = subtotal;
    }

    public MergeInfo getHeaderMerge() {
        return headerMerge;
    }

    public void setHeaderMerge(MergeInfo headerMerge) {
        this.headerMerge = headerMerge;
    }

    public MergeInfo getRowColTransposition() {
        return rowColTransposition;
    }

    public void setRowColTransposition(MergeInfo rowColTransposition) {
        this.rowColTransposition = rowColTransposition;
    }

    public FreezeInfo getFreezeCol() {
        return freezeCol;
    }

    public void setFreezeCol(FreezeInfo freezeCol) {
        this.freezeCol = freezeCol;
    }

    public UserDisplaySchemeInfo getDisplaySchemeInfo() {
        return displaySchemeInfo;
    }

    public void setDisplaySchemeInfo(UserDisplaySchemeInfo displaySchemeInfo) {
        this.displaySchemeInfo = displaySchemeInfo;
    }

    public ReportStyleInfo getHs() {
        return hs;
    }

    public void setHs(ReportStyleInfo hs) {
        this.hs = hs;
    }

    public ReportLastStyleInfo getHls() {
        return hls;
    }

    public void setHls(ReportLastStyleInfo hls) {
        this.hls = hls;
    }

    public ReportLastStyleInfo getBls() {
        return bls;
    }

    public void setBls(ReportLastStyleInfo bls) {
        this.bls = bls;
    }

    public List<FieldInfo> getLegend() {
        return legend;
    }

    /**
     * Setting null here drops the empty default, so later reads get null.
     */
    public void setLegend(List<FieldInfo> legend) {
        this.legend = legend;
    }

    public DrillingInfo getDrillingInfo() {
        return drillingInfo;
    }

    public void setDrillingInfo(DrillingInfo drillingInfo) {
        this.drillingInfo = drillingInfo;
    }
}
