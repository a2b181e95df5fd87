/*
 * Serializable row-style setting made of a per-field map of value styles and the last-used style.
 * Both start null, so readers must handle a missing map.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.repdesign.info.ReportLastStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;

/**
 * 行样式设置：各字段(numberAlias)的值样式，及最近使用的样式
 */
public class RowStyleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Maps each field's numberAlias to ReportStyleMapInfo entries, e.g. key "status" with one
     * entry each for the values "A" and "B".
     */
    private Map<String, List<ReportStyleMapInfo>> fieldStyleMap;

    private ReportLastStyleInfo lastStyle;

    public Map<String, List<ReportStyleMapInfo>> getFieldStyleMap() {
        return fieldStyleMap;
    }

    public void setFieldStyleMap(Map<String, List<ReportStyleMapInfo>> fieldStyleMap) {
        this.fieldStyleMap = fieldStyleMap;
    }

    public ReportLastStyleInfo getLastStyle() {
        return lastStyle;
    }

    public void setLastStyle(ReportLastStyleInfo lastStyle) {
        this.lastStyle = lastStyle;
    }
}
