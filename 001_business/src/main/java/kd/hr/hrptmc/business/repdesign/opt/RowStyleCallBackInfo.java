/*
 * Callback with event key "updateRowStyle" holding the body rows given at construction; the list
 * is kept by reference, not copied.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;

import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;

/**
 * 只更新表体样式，不改内容
 */
public class RowStyleCallBackInfo extends OptCallBackInfo {

    private static final long serialVersionUID = 1L;

    private final List<ReportBodyRowInfo> body;

    public RowStyleCallBackInfo(List<ReportBodyRowInfo> body) {
        super("updateRowStyle");
        this.body = body;
    }

    public List<ReportBodyRowInfo> getBody() {
        return body;
    }
}
