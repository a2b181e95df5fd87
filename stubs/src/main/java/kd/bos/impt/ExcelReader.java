// Stand-in for the host platform's kd.bos.impt.ExcelReader: streams the sheets of an .xlsx file (POI event API)
// and hands each row, as formatted cell texts, to a SheetHandler.
package kd.bos.impt;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.util.XMLHelper;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.eventusermodel.XSSFSheetXMLHandler;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import kd.bos.exception.KDException;

public class ExcelReader {
    public void read(InputStream in, SheetHandler handler) {
        try (OPCPackage pkg = OPCPackage.open(in)) {
            XSSFReader reader = new XSSFReader(pkg);
            ReadOnlySharedStringsTable strings = new ReadOnlySharedStringsTable(pkg);
            StylesTable styles = reader.getStylesTable();
            XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) reader.getSheetsData();
            while (sheets.hasNext()) {
                try (InputStream sheet = sheets.next()) {
                    handler.setSheetName(sheets.getSheetName());
                    XMLReader xml = XMLHelper.newXMLReader();
                    xml.setContentHandler(new XSSFSheetXMLHandler(styles, strings, new Rows(handler), new DataFormatter(), false));
                    xml.parse(new InputSource(sheet));
                    handler.endDocument();
                }
                if (handler.isInterrupt()) {
                    break;
                }
            }
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e, new kd.bos.exception.ErrorCode("impt.readError", "读取Excel文件失败：%s"), e.getMessage());
        }
    }

    private static final class Rows implements XSSFSheetXMLHandler.SheetContentsHandler {
        private final SheetHandler handler;
        private Map<Integer, String> cells;
        private int nextCol;

        Rows(SheetHandler handler) {
            this.handler = handler;
        }

        @Override
        public void startRow(int rowNum) {
            cells = new LinkedHashMap<>();
            nextCol = 0;
        }

        @Override
        public void endRow(int rowNum) {
            if (!handler.isInterrupt()) {
                handler.handleRow(new SheetHandler.ParsedRow(rowNum, cells));
            }
        }

        @Override
        public void cell(String ref, String value, XSSFComment comment) {
            int col = ref == null ? nextCol : new CellReference(ref).getCol();
            cells.put(col, value);
            nextCol = col + 1;
        }
    }
}
