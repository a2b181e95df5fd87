package kd.hr.hrptmc.formplugin.web.export;

/**
 * One header cell of the export grid while equal neighbours are merged: its key and whether a merged region covers it.
 */
public class HRMergeExcelCell {
    private final String value;
    private boolean merged;

    public HRMergeExcelCell(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }
}
