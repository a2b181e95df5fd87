/*
 * Carries the report header as its rows (hf) and its header style (hs), and builds a lookup of
 * cell styles across the whole header tree. _getStyleMap walks the rows depth-first through
 * collectStyles, parents before children, so body code can find a cell's style from its column
 * alias and style key.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表头：表头行(hf)与表头样式(hs)
 */
public class ReportHeadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ReportHeadRowInfo> hf;

    private ReportStyleInfo hs;

    public ReportHeadInfo() {
    }

    public ReportHeadInfo(List<ReportHeadRowInfo> hf, ReportStyleInfo hs) {
        this.hf = hf;
        this.hs = hs;
    }

    public List<ReportHeadRowInfo> getHf() {
        return hf;
    }

    public void setHf(List<ReportHeadRowInfo> hf) {
        this.hf = hf;
    }

    public ReportStyleInfo getHs() {
        return hs;
    }

    public void setHs(ReportStyleInfo hs) {
        this.hs = hs;
    }

    /**
     * Cell styles of all head rows (children included), keyed by column codeAlias + "_" + style
     * key, the way a body cell names its style (k + "_" + s).
     */
    public Map<String, ReportStyleInfo> _getStyleMap() {
        // A new map is built on each call, so changing it does not affect the header.
        Map<String, ReportStyleInfo> styleMap = new HashMap<>(16);
        collectStyles(hf, styleMap);
        return styleMap;
    }

    private static void collectStyles(List<ReportHeadRowInfo> rows, Map<String, ReportStyleInfo> styleMap) {
        // A null row list ends the walk at that level. A header with no rows therefore yields an
        // empty map.
        if (rows == null) {
            return;
        }
        for (ReportHeadRowInfo row : rows) {
            if (row.getRs() != null) {
                // Example: a row with codeAlias "amt" and an rs entry under key "red" puts
                // "amt_red". A later row with the same alias and key overwrites the earlier entry.
                // A null codeAlias produces "null_red".
                row.getRs().forEach((key, style) -> styleMap.put(row.getCodeAlias() + "_" + key, style));
            }
            // The recursion runs even when rs is null, so children of a row that has no styles are
            // still collected.
            collectStyles(row.getChildren(), styleMap);
        }
    }
}
