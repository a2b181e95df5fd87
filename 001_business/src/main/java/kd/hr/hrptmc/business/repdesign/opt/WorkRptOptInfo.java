/*
 * Serializable request carrying the id of the work sheet to switch to; it is null when the request
 * omits it.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

/**
 * 切换工作表请求
 */
public class WorkRptOptInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String workRptId;

    public String getWorkRptId() {
        return workRptId;
    }

    public void setWorkRptId(String workRptId) {
        this.workRptId = workRptId;
    }
}
