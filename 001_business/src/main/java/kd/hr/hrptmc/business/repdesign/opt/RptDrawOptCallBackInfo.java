/*
 * Callback that sends report data to the control. The event key is either given explicitly or
 * defaulted to DRAW by the other constructors. Only data is final; config, page, refresh and
 * drilling are set by the constructor chosen and otherwise stay null or false.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * 绘制报表数据；DRAW_TOTAL/DRAW_TOTAL_ROW 只更新总数/合计行
 */
public class RptDrawOptCallBackInfo extends OptCallBackInfo {

    private static final long serialVersionUID = 1L;

    public static final String DRAW = "draw";

    public static final String DRAW_TOTAL = "drawTotal";

    public static final String DRAW_TOTAL_ROW = "drawTotalRow";

    private final ReportInfo data;

    private ReportManageConfigInfo config;

    /**
     * 分页查询的结果
     */
    private boolean page;

    private boolean refresh;

    private boolean drilling;

    /**
     * The only constructor that takes an event key, e.g. DRAW_TOTAL or DRAW_TOTAL_ROW; every flag
     * stays false and config stays null.
     */
    public RptDrawOptCallBackInfo(String eventKey, ReportInfo data) {
        super(eventKey);
        this.data = data;
    }

    public RptDrawOptCallBackInfo(ReportInfo data, boolean page) {
        this(DRAW, data);
        this.page = page;
    }

    /**
     * Chains through the paging constructor, so the event key is DRAW and config stays null.
     */
    public RptDrawOptCallBackInfo(ReportInfo data, boolean page, boolean refresh, boolean drilling) {
        this(data, page);
        this.refresh = refresh;
        this.drilling = drilling;
    }

    /**
     * Sends the configuration along with the data; page and refresh stay false.
     */
    public RptDrawOptCallBackInfo(ReportInfo data, ReportManageConfigInfo config, boolean drilling) {
        this(DRAW, data);
        this.config = config;
        this.drilling = drilling;
    }

    public ReportInfo getData() {
        return data;
    }

    public ReportManageConfigInfo getConfig() {
        return config;
    }

    public boolean getPage() {
        return page;
    }

    public boolean getRefresh() {
        return refresh;
    }

    public boolean getDrilling() {
        return drilling;
    }
}
