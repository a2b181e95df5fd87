/*
 * Serializable cell style made of four optional string attributes for background, font colour,
 * font style and font weight. Each is null until set and is stored as given, without validation;
 * ReportStyleMapInfo extends it.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 单元格样式
 */
public class ReportStyleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 背景色
     */
    private String bg;

    /**
     * 字体颜色
     */
    private String c;

    /**
     * 字体样式(italic)
     */
    private String fs;

    /**
     * 字体粗细(bold)
     */
    private String fw;

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getFs() {
        return fs;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public String getFw() {
        return fw;
    }

    public void setFw(String fw) {
        this.fw = fw;
    }
}
