/*
 * Serializable lazy-load request holding the start row as a boxed Integer, so an absent value
 * stays null instead of defaulting to zero.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

/**
 * 懒加载请求：起始行
 */
public class RptCfgLazyLoadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
}
