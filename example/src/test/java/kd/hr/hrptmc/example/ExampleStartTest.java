/*
 * Runs ExampleStart against the sample data, checks the printed table that follows the heading
 * line, and checks that the first downloaded file is a workbook holding R&D 15000 in its data
 * rows.
 */
package kd.hr.hrptmc.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;

class ExampleStartTest {

    /** The start prints the report the page drew from the sample data, and its export lands as a workbook. */
    @Test
    void startDrawsTheSampleReportAndExportsIt() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        FormView dialog = ExampleStart.run(new PrintStream(printed, true, StandardCharsets.UTF_8));
        String[] lines = printed.toString(StandardCharsets.UTF_8).split("\\R");
        assertEquals(Arrays.asList("部门 | 薪资合计", "HR | 13500", "R&D | 15000", "Sales | 13000", "(3 rows)"),
            Arrays.asList(lines).subList(1, 6));
        File file = dialog.getDownloadedFiles().get(0);
        assertTrue(lines[6].endsWith(file.getAbsolutePath()));
        try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
            XSSFSheet sheet = wb.getSheetAt(0);
            DataFormatter format = new DataFormatter();
            // Row index 2 is zero-based, so this is the sheet's third row.
            assertEquals("R&D 15000", format.formatCellValue(sheet.getRow(2).getCell(0)) + " "
                + format.formatCellValue(sheet.getRow(2).getCell(1)));
        }
    }
}
