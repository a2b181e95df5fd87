/*
 * Extends the cell style with the field value it applies to and a style key, so one instance
 * carries a value, its key and the inherited style attributes; RowStyleInfo keeps lists of these
 * per field.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * 字段值样式：值为 value 的单元格使用样式 s
 */
public class ReportStyleMapInfo extends ReportStyleInfo {

    private static final long serialVersionUID = 1L;

    /**
     * 匹配的字段值
     */
    private String value;

    /**
     * 样式key
     */
    private String s;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }
}
