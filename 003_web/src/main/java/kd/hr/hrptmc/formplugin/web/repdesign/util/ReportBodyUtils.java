/*
 * Maps a cell value to a style key by matching the value's text against the field's value-style
 * entries.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;

/**
 * 报表体单元格
 */
public class ReportBodyUtils {

    private ReportBodyUtils() {
    }

    /**
     * 字段值对应的样式 key：字段(numberAlias)的值样式中值等于该值的那一项；没有时为 null
     */
    public static String getStyle(Object value, Map<String, List<ReportStyleMapInfo>> styleMap, String numberAlias) {
        List<ReportStyleMapInfo> styles = styleMap == null || value == null ? null : styleMap.get(numberAlias);
        if (styles != null) {
            for (ReportStyleMapInfo style : styles) {
                // The value is compared as String.valueOf, so the number 1 matches a style value
                // of "1". The first match wins.
                if (String.valueOf(value).equals(style.getValue())) {
                    return style.getS();
                }
            }
        }
        return null;
    }
}
