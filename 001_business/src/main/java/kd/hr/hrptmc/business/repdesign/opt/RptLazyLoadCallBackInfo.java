/*
 * Callback with event key "lazyLoad" carrying the next ReportInfo batch, fixed at construction and
 * held by reference without copying.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportInfo;

/**
 * 懒加载的下一批数据，追加到表体
 */
public class RptLazyLoadCallBackInfo extends OptCallBackInfo {

    private static final long serialVersionUID = 1L;

    private final ReportInfo data;

    public RptLazyLoadCallBackInfo(ReportInfo data) {
        super("lazyLoad");
        this.data = data;
    }

    public ReportInfo getData() {
        return data;
    }
}
