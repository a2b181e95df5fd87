// Stand-in for the host platform's kd.bos.impt.SheetHandler: receives the rows of each sheet that ExcelReader reads.
package kd.bos.impt;

import java.util.Map;

import org.xml.sax.SAXException;

public abstract class SheetHandler {
    private String sheetName;
    private boolean interrupt;

    /** One row of the sheet being read (0-based row number). */
    public abstract void handleRow(ParsedRow row);

    /** Called after the last row of each sheet. */
    public void endDocument() throws SAXException {
    }

    public String getSheetName() {
        return sheetName;
    }

    void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public boolean isInterrupt() {
        return interrupt;
    }

    /** While set, no more rows are handed over and reading stops at the end of the sheet. */
    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    /** A row: cell texts keyed by 0-based column index. */
    public static class ParsedRow {
        private final int rowNum;
        private final Map<Integer, String> data;

        public ParsedRow(int rowNum, Map<Integer, String> data) {
            this.rowNum = rowNum;
            this.data = data;
        }

        public int getRowNum() {
            return rowNum;
        }

        public Map<Integer, String> getData() {
            return data;
        }

        public String get(Integer col) {
            return data.get(col);
        }

        public boolean isEmpty() {
            return data.values().stream().allMatch(v -> v == null || v.trim().isEmpty());
        }
    }
}
