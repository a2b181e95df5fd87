/*
 * Init callback sent to the report control with event key "init", carrying the form status, the
 * report configuration and three flags. status, data and preview are fixed by the constructor.
 * publish and reportJump default to false and can be set afterwards, before the callback is sent.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * 初始化报表控件：表单状态与报表配置(可带首次查询的数据)
 */
public class InitCallBackInfo extends OptCallBackInfo {

    private static final long serialVersionUID = 1L;

    private final String status;

    private final ReportManageConfigInfo data;

    /**
     * 是否查询页(预览/发布)，否则为设计器
     */
    private final boolean preview;

    private boolean publish;

    private boolean reportJump;

    /**
     * Shortcut with preview false.
     */
    public InitCallBackInfo(String status, ReportManageConfigInfo data) {
        this(status, data, false);
    }

    public InitCallBackInfo(String status, ReportManageConfigInfo data, boolean preview) {
        super("init");
        this.status = status;
        this.data = data;
        this.preview = preview;
    }

    public String getStatus() {
        return status;
    }

    public ReportManageConfigInfo getData() {
        return data;
    }

    public boolean getPreview() {
        return preview;
    }

    public boolean getPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public boolean getReportJump() {
        return reportJump;
    }

    public void setReportJump(boolean reportJump) {
        this.reportJump = reportJump;
    }
}
