/*
 * End-to-end tests of exporting report work sheets to an xlsx workbook. Each test opens a report
 * page on a fixture, runs hrptexport, drives the progress dialog until it ends and compares the
 * downloaded workbook with what the page drew. sheet and sheets build the work sheets and install
 * the first as current, and runDialog finds and runs the dialog. read turns each workbook sheet
 * into "a|b|c" lines, so expected rows can be written as strings. setUp builds a fresh fixture and
 * empties the export log table. One case calls HRGridExcelExporter directly, and one makes the
 * query throw to check the failure path.
 */
package kd.hr.hrptmc.formplugin.web.export;

import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.drawn;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.lines;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.row;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.sent;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture;

class HRSheetExportDataTaskTest {

    private ReportPageFixture f;

    @BeforeEach
    void setUp() {
        f = ReportPageFixture.build();
        // An empty filter array puts no condition on the delete, so the logs read later come from
        // this test's exports.
        new HRBaseServiceHelper("bos_exportlog").deleteByFilter(new QFilter[0]);
    }

    /** A work sheet of the given chart type ("0" grid) over the rows, with a totals row. */
    static WorkRptInfo sheet(String id, String type, boolean seq, List<RowFieldInfo> rows) {
        // type picks the chart kind; the tests use "0" for a grid and "2" for a chart sheet.
        ReportConfigInfo config = new ReportConfigInfo(type);
        config.setShowSeq(seq);
        config.setTotal(true);
        config.setTotalName("合计");
        WorkRptInfo sheet = new WorkRptInfo();
        sheet.setWorkRptId(id);
        sheet.setKey(id);
        sheet.setRows(rows);
        sheet.setReportConfig(config);
        return sheet;
    }

    static ReportManageConfigInfo sheets(ReportManageConfigInfo cfg, WorkRptInfo... sheets) {
        // Copied into an ArrayList so the list can grow or shrink, which an Arrays.asList view
        // cannot.
        cfg.setWorkRpt(new ArrayList<>(Arrays.asList(sheets)));
        // Mirrors switchWorkRpt for the first sheet: it becomes current, its rows and config
        // become the report's, and it alone is marked shown; columns stay as the config had them.
        cfg.setCurWorkRpt(sheets[0]);
        cfg.setRows(sheets[0].getRows());
        cfg.setReportConfig(sheets[0].getReportConfig());
        sheets[0].setShow(true);
        return cfg;
    }

    /** The progress dialog the page opened, ticked until it closes or its bar stops. */
    static FormView runDialog(FormView page) throws InterruptedException {
        // The last child is the dialog opened most recently, checked by its form id.
        FormView dialog = page.getChildren().get(page.getChildren().size() - 1);
        assertEquals("hrptmc_exportdataprogress", dialog.getFormShowParameter().getFormId());
        dialog.runProgress("progressbarap", 500, 10);
        return dialog;
    }

    /** Sheet name -> its rows as "cell|cell|..." as Excel shows them (a skipped row as ""). */
    static Map<String, List<String>> read(File file) throws Exception {
        Map<String, List<String>> sheets = new LinkedHashMap<>();
        DataFormatter format = new DataFormatter();
        try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
            for (Sheet sheet : wb) {
                List<String> rows = new ArrayList<>();
                // getLastRowNum is the zero-based index of the last row, so the bound is
                // inclusive; a missing row gives an empty line and keeps later rows in place.
                for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                    Row row = sheet.getRow(r);
                    StringJoiner line = new StringJoiner("|");
                    // getLastCellNum is one past the last cell, so the bound is exclusive; missing
                    // cells become empty fields so columns stay aligned, and DataFormatter gives
                    // the text Excel displays.
                    for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                        line.add(row.getCell(c) == null ? "" : format.formatCellValue(row.getCell(c)).trim());
                    }
                    rows.add(line.toString());
                }
                // LinkedHashMap keeps the workbook's sheet order, which the multi-sheet test
                // checks.
                sheets.put(sheet.getSheetName(), rows);
            }
        }
        return sheets;
    }

    static String text(FormView view, String label) {
        return ((Label) view.getControl(label)).getText();
    }

    /**
     * One grid sheet (filtered to women), with and without the sequence column and with the totals row: the
     * workbook holds the page's header and rows; the dialog shows the counts, downloads the file and closes.
     */
    @Test
    void gridSheetMatchesThePage() throws Exception {
        for (boolean seq : new boolean[]{false, true}) {
            // The first pass leaves out the sequence column and the second adds it.
            ReportManageConfigInfo cfg = sheets(f.config(f.filter(1, "enum", "combo")), sheet("w1", "0", seq, f.config().getRows()));
            FormView page = ReportPageFixture.open(cfg, false);
            page.getModel().setValue("e0.gender", "F");
            page.invokeOperation("query");
            List<String> expected = new ArrayList<>();
            // The expected header is the page's drawn head names, behind "序号" when the sequence
            // column is on.
            expected.add((seq ? "序号|" : "") + drawn(page).getHead().getHf().stream().map(h -> h.getName()).collect(Collectors.joining("|")));
            List<String> drawnRows = lines(drawn(page));
            for (int i = 0; i < drawnRows.size(); i++) {
                expected.add((seq ? (i + 1) + "|" : "") + drawnRows.get(i));
            }
            // In the totals row the sequence cell is empty, so with seq on the line starts with
            // "|"; 15000 is the total the filtered rows give.
            expected.add((seq ? "|" : "") + "合计|15000");
            assertEquals(3, drawnRows.size());

            page.invokeOperation("hrptexport");
            FormView dialog = runDialog(page);
            assertEquals("正在引出人员报表，完成后将自动下载", text(dialog, "listname"));
            assertTrue(dialog.isClosed());
            // Both total and complete equal the three exported rows; the init tips are hidden and
            // the progressdatas metadata gr is 1.
            assertEquals("3|3|false|1", text(dialog, "total") + "|" + text(dialog, "complete") + "|"
                + dialog.isVisible("inittips") + "|" + dialog.getControlMetadata("progressdatas").get("gr"));
            assertEquals("true", ((Map<?, ?>) dialog.getReturnData()).get("taskend"));
            assertEquals(1, dialog.getDownloadedFiles().size());
            Map<String, List<String>> book = read(dialog.getDownloadedFiles().get(0));
            // A single work sheet is written under the name "sheet1", not under its id w1.
            assertEquals(Arrays.asList("sheet1"), new ArrayList<>(book.keySet()));
            assertEquals(expected, book.get("sheet1"));
        }
        // Read after both passes, the first log row must name the report and show 3 of 3 rows with
        // status 1.
        DynamicObject log = new HRBaseServiceHelper("bos_exportlog").loadDynamicObjectArray(new QFilter[0])[0];
        assertEquals("人员报表|1|3|3", log.getString("bizobject") + "|" + log.getString("exportstatus") + "|"
            + log.getInt("total") + "|" + log.getInt("complete"));
    }

    /**
     * Tree mode with a summary level (org filter on Group with sub-orgs, the deepest last level the panel offers: two
     * levels below Group), with the sequence column and the totals row: one column per level before the values, each
     * row under its ancestors with every org name, the numbers the page draws, the totals row last.
     */
    @Test
    void treeSheetWithSummaryLevel() throws Exception {
        f.dock();
        FilterBo org = f.filter(5, "adminorg", "basedata");
        org.setContainSub("2");
        org.setOrgLevel(true);
        List<RowFieldInfo> byOrg = Arrays.asList(row("e0.dept.org.name", "string"), row("e0.salary", "bigdecimal"));
        FormView page = ReportPageFixture.open(sheets(f.config(org), sheet("w1", "0", true, byOrg)), false);
        page.getModel().setValue("e0.dept.org.name", f.orgGroup);
        page.getModel().setValue("containsub", true);
        List<ComboItem> levels = ((ComboEdit) page.getControl("lastlevel")).getComboItems();
        // With sub-orgs on, the last-level combo offers levels 1 to 3; the test picks the deepest.
        assertEquals("1,2,3", levels.stream().map(ComboItem::getValue).collect(Collectors.joining(",")));
        page.getModel().setValue("lastlevel", levels.get(levels.size() - 1).getValue());
        page.invokeOperation("query");
        // Keeps fields 0, 1, 4 and 5 of each drawn line, such as "Dock|1000|2|false", so the check
        // ignores the other columns.
        Supplier<List<String>> orgRows = () -> lines(drawn(page)).stream().map(l -> l.split("\\|"))
            .map(c -> c[0] + "|" + c[1] + "|" + c[4] + "|" + c[5]).collect(Collectors.toList());
        // The drawn order here is Dock, East, Group, West; the export below lists Group first and
        // puts each child under its parent.
        assertEquals(Arrays.asList("Dock|1000|2|false", "East|14000|1|true", "Group|36000|0|true", "West|15000|1|false"), orgRows.get());

        page.invokeOperation("hrptexport");
        FormView dialog = runDialog(page);
        // Each row fills the level columns down to its own depth, so Dock at level 3 repeats Group
        // and East; the totals line has an empty sequence cell and 36000, Group's own total.
        assertEquals(Arrays.asList("序号|1级e0.dept.org.name|2级e0.dept.org.name|3级e0.dept.org.name|e0.salary", "1|Group|||36000",
            "2|Group|East||14000", "3|Group|East|Dock|1000", "4|Group|West||15000", "|合计|||36000"),
            read(dialog.getDownloadedFiles().get(0)).get("sheet1"));
        // one level less: Dock rolls into East, which then has no level left to open
        page.getModel().setValue("lastlevel", "2");
        page.invokeOperation("query");
        // Dock no longer appears and East keeps 14000, which already included Dock's 1000.
        assertEquals(Arrays.asList("East|14000|1|false", "Group|36000|0|true", "West|15000|1|false"), orgRows.get());
    }

    /**
     * Several sheets, one a chart: the page asks the client for pictures, the answer goes to the export, the grid
     * sheets hold what the page draws for them and the chart sheet holds the picture.
     */
    @Test
    void workSheetsAndAChartPicture() throws Exception {
        List<RowFieldInfo> byGender = Arrays.asList(row("e0.gender", "string"), row("e0.salary", "bigdecimal"));
        // Sheets a and b are grids over different rows, and c, of type "2", is a chart over the
        // same rows as b.
        ReportManageConfigInfo cfg = sheets(f.config(), sheet("a", "0", false, f.config().getRows()),
            sheet("b", "0", false, byGender), sheet("c", "2", false, byGender));
        FormView page = ReportPageFixture.open(cfg, true);
        List<String> drawnA = lines(drawn(page));
        page.invokeOperation("hrptexport");
        // Before any export runs, the page sends genPic to the custom control with data keyed only
        // by the chart sheet's id, and opens no dialog yet.
        Map<String, Object> genPic = sent(page, "customcontrolap");
        assertEquals("genPic|[c]", genPic.get("eventKey") + "|" + ((Map<?, ?>) genPic.get("data")).keySet());
        assertTrue(page.getChildren().isEmpty());

        // An 8x8 PNG is returned as the client's answer, as a base64 data URL keyed by the sheet
        // id c.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        page.customEvent("customcontrolap", "genPic",
            "{\"c\":\"data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}");
        FormView dialog = runDialog(page);
        assertTrue(dialog.isClosed());
        assertEquals("3|3", text(dialog, "total") + "|" + text(dialog, "complete"));
        File file = dialog.getDownloadedFiles().get(0);
        Map<String, List<String>> book = read(file);
        // Grid sheets are named 工作表<id>_1 and the chart sheet 工作表c, in the configured order.
        assertEquals(Arrays.asList("工作表a_1", "工作表b_1", "工作表c"), new ArrayList<>(book.keySet()));
        List<String> a = new ArrayList<>(drawnA);
        a.add(0, "e0.dept.name|e0.salary");
        // 35000 is the fixture's overall salary total; the same total closes sheet b.
        a.add("合计|35000");
        assertEquals(a, book.get("工作表a_1"));
        // The page drew sheet a on opening; switching to b makes it draw b's rows for the
        // comparison.
        page.customEvent("customcontrolap", "updateWorkRptInfo", "{\"workRptId\":\"b\"}");
        List<String> b = new ArrayList<>(lines(drawn(page)));
        b.add(0, "e0.gender|e0.salary");
        b.add("合计|35000");
        assertEquals(b, book.get("工作表b_1"));
        // The chart sheet has no cells, only the picture checked below.
        assertEquals(Arrays.asList(), book.get("工作表c"));
        try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
            assertEquals(1, wb.getAllPictures().size());
            // The embedded picture must be byte for byte the PNG the client sent.
            assertArrayEquals(png.toByteArray(), wb.getAllPictures().get(0).getData());
        }
    }

    /**
     * A sheet longer than one query batch (2000 rows in a multi-tenant cloud) is paged: every row once, in order.
     */
    @Test
    void longWorkSheetIsPagedWithoutRepeats() throws Exception {
        // Adds 1998 employees with salary 1 to the fixture's own, giving 2003 rows in sheet a;
        // their names P0000 to P1997 are unique, which the distinct check below relies on.
        for (int i = 0; i < 1998; i++) {
            ReportPageFixture.save(ReportPageFixture.EMP, "name", String.format("P%04d", i), "gender", "M", "dept", f.deptHr,
                "salary", new BigDecimal(1));
        }
        List<RowFieldInfo> byName = Arrays.asList(row("e0.name", "string"), row("e0.salary", "bigdecimal"));
        List<RowFieldInfo> byGender = Arrays.asList(row("e0.gender", "string"), row("e0.salary", "bigdecimal"));
        FormView page = ReportPageFixture.open(sheets(f.config(), sheet("a", "0", true, byName), sheet("b", "0", false, byGender)), false);
        // Set after the page opens and cleared in finally, so only the export runs with the
        // multi-tenant batch size.
        System.setProperty("cloud.multiTenants", "true");
        try {
            page.invokeOperation("hrptexport");
            List<String> rows = read(runDialog(page).getDownloadedFiles().get(0)).get("工作表a_1");
            // 2005 lines: the header, 2003 data rows and the totals row.
            assertEquals(2005, rows.size());
            for (int i = 1; i <= 2003; i++) {
                assertTrue(rows.get(i).startsWith(i + "|"), rows.get(i));
            }
            // Column 1 holds the name; 2003 distinct names means no row was written twice or lost
            // across batches.
            assertEquals(2003, rows.stream().skip(1).limit(2003).map(r -> r.split("\\|")[1]).distinct().count());
            // 36998 is the fixture's 35000 plus 1998 times 1.
            assertEquals("|合计|36998", rows.get(2004));
        } finally {
            System.clearProperty("cloud.multiTenants");
        }
    }

    /** An indicator column that meets text after a number writes that cell as text. */
    @Test
    void indicatorColumnTakesTextAfterANumber() throws Exception {
        HRGridExcelExporter exporter = new HRGridExcelExporter();
        // Only e0.salary is an indicator here, given the "General" format.
        exporter.setAllIndexField(new HashMap<>(Collections.singletonMap("e0.salary", "General")));
        // initIndex is called with the same sheet name that export writes to.
        exporter.initIndex("s");
        List<ReportBodyRowInfo> body = new ArrayList<>();
        // A number followed by text in the same indicator column.
        for (String value : new String[]{"12.5", "n/a"}) {
            ReportBodyCellInfo cell = new ReportBodyCellInfo();
            cell.setK("e0.salary");
            cell.setV(value);
            body.add(new ReportBodyRowInfo());
            body.get(body.size() - 1).setR(Collections.singletonList(cell));
        }
        exporter.export(new ReportHeadInfo(Collections.singletonList(new ReportHeadRowInfo("e0.salary", "e0.salary", "薪资", "right")), null), body, "s");
        File file = File.createTempFile("ind", ".xlsx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            exporter.getWb().write(out);
        }
        // Both values read back as written, under the header name 薪资 from the head row.
        assertEquals(Arrays.asList("薪资", "12.5", "n/a"), read(file).get("s"));
    }

    /**
     * A report whose query throws: the dialog shows the failure and stays open without a download; the export log
     * is saved with the message (the stack trace when the system shows them) and the task data carries it.
     */
    @Test
    void failingExportShowsTheFailureAndSavesTheLog() throws Exception {
        // A field that does not exist makes the report query throw.
        ReportManageConfigInfo cfg = sheets(f.config(), sheet("w1", "0", false,
            Arrays.asList(row("e0.nosuchfield", "string"), row("e0.salary", "bigdecimal"))));
        for (boolean trace : new boolean[]{false, true}) {
            // Runs once without and once with stack traces; the property is cleared as soon as the
            // dialog run ends.
            System.setProperty("showStackTrace", String.valueOf(trace));
            FormView page = ReportPageFixture.open(cfg, false);
            page.invokeOperation("hrptexport");
            FormView dialog = runDialog(page);
            System.clearProperty("showStackTrace");
            // On failure the dialog stays open with the generic error and starts no download.
            assertFalse(dialog.isClosed());
            assertEquals(Arrays.asList("引出失败，请查日志分析"), dialog.getMessages("error"));
            assertTrue(dialog.getDownloads().isEmpty());
            // The task data, found through the task id in the page cache, holds logid, fail and
            // failmessage.
            Map<?, ?> data = SerializationUtils.fromJsonString(ScheduleServiceHelper.queryTask(dialog.getPageCache().get("hrexport_taskid")).getData(), Map.class);
            DynamicObject log = new HRBaseServiceHelper("bos_exportlog").loadSingle(data.get("logid"));
            String logs = log.getString("logs");
            // The log shows status 1 and 0 completed rows, and failmessage equals the log text.
            assertEquals("1|0|true|" + logs, log.getString("exportstatus") + "|" + log.getInt("complete") + "|" + data.get("fail") + "|" + data.get("failmessage"));
            // With traces the log contains the exception text naming the field; without them it is
            // just the generic message.
            assertTrue(trace ? logs.contains("field not found: e0.nosuchfield") : logs.equals("引出失败，请查日志分析"), logs);
        }
    }
}
