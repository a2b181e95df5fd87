/*
 * Serializable paging setting: a string switch plus an int page number and page size. Both ints
 * default to 0 when not set, and no range is checked here, so 0 reaches callers as is.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

/**
 * 分页设置："true" 时分页
 */
public class RptPaginationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String isShowPage;

    private int currentPage;

    private int pageSize;

    public String getIsShowPage() {
        return isShowPage;
    }

    public void setIsShowPage(String isShowPage) {
        this.isShowPage = isShowPage;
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
}
