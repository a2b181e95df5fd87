/*
 * Holds one string flag, isShow, for the report note mark; it is null until set and is stored as
 * given, with no conversion or check here.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 报表说明标记："1" 显示
 */
public class ReportMarkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String isShow;

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }
}
