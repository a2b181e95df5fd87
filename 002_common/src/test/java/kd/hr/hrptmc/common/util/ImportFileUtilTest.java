/*
 * Tests import parsing and file moves in ImportFileUtil. Workbooks are built in memory, stored in
 * the temp file cache and parsed, and only the sheet named after the form's export name is read.
 * Its first row holds field keys, the second row holds descriptions and is skipped, blank rows are
 * dropped, and a row without an id stops the import. The remaining test checks that download and
 * upload round trips keep the bytes. setUp points kd.files.dir at a temporary folder and sets the
 * tenant and account that appear in upload paths.
 */
package kd.hr.hrptmc.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.url.UrlService;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

class ImportFileUtilTest {
    private static final String FORM = "hrptmc_reportmanage";

    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() {
        System.setProperty("kd.files.dir", dir.resolve("files").toString());
        RequestContext rc = new RequestContext();
        rc.setTenantCode("tenant1");
        rc.setAccountId("acct1");
        RequestContext.set(rc);
    }

    @AfterAll
    static void tearDown() {
        System.clearProperty("kd.files.dir");
    }

    /** Sheets: the form's sheet (header, description row, data rows) and another sheet that must be ignored. */
    private static byte[] xlsx(String[]... dataRows) throws IOException {
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet other = wb.createSheet("other");
            // A decoy sheet holding id 9; it must not appear in any parsed result.
            fill(other, new String[]{"id", "number", "name.zh_CN"}, new String[]{"内码", "编码", "名称"}, new String[]{"9", "x", "y"});
            // The sheet's name is the localized name of the form's HREXPImpEnum entry, the name
            // the parser looks for.
            Sheet sheet = wb.createSheet(HREXPImpEnum.getByNumber(FORM).getName().loadKDString());
            String[][] rows = new String[dataRows.length + 2][];
            // The columns come in a different order from the decoy sheet, so the id 1001 read from
            // the third column shows values are mapped by header key, not by position.
            rows[0] = new String[]{"number", "description", "id", "name.zh_CN"};
            rows[1] = new String[]{"编码", "描述", "内码", "名称"};
            System.arraycopy(dataRows, 0, rows, 2, dataRows.length);
            fill(sheet, rows);
            wb.write(out);
            return out.toByteArray();
        }
    }

    private static void fill(Sheet sheet, String[]... rows) {
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                // Null entries create no cell, so the parser meets truly missing cells rather than
                // empty strings.
                if (rows[r][c] != null) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
        }
    }

    private static String tempUrl(byte[] bytes) {
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("imp.xlsx", new ByteArrayInputStream(bytes), 600);
        // The domain context URL is prepended so the cached file is addressed by a full URL.
        return UrlService.getDomainContextUrl() + "/" + url;
    }

    @Test
    void parsesRowsOfTheFormSheet() throws Exception {
        // Three data rows: a full one, an all-empty one and one that has only description and id.
        byte[] file = xlsx(new String[]{"RPT001", "d1", "1001", "报表一"}, new String[]{"", "", "", ""},
                new String[]{null, "d3", "1003", null});
        List<HRImpDuplicateData> rows = new ArrayList<>();
        ImportFileUtil.parseTempFile(tempUrl(file), FORM, rows);
        // The all-empty row is dropped, leaving two.
        assertEquals(2, rows.size());
        assertEquals("1001", rows.get(0).getId());
        assertEquals("RPT001", rows.get(0).getNumber());
        assertEquals("报表一", rows.get(0).getName());
        assertEquals("1003", rows.get(1).getId());
        // A missing cell gives a null number, not an empty string.
        assertEquals(null, rows.get(1).getNumber());

        Path local = dir.resolve("imp.xlsx");
        Files.write(local, file);
        List<HRImpDuplicateData> fromAttachment = new ArrayList<>();
        // The same workbook is uploaded as an attachment and parsed from its server URL, with the
        // same result.
        ImportFileUtil.parseExcel(ImportFileUtil.uploadFile("imp.xlsx", local.toString()).get("serverUrl"), FORM, fromAttachment);
        assertEquals(2, fromAttachment.size());
    }

    @Test
    void rowWithoutIdIsRefused() throws Exception {
        // The second row has no id.
        byte[] file = xlsx(new String[]{"RPT001", "", "1001", "报表一"}, new String[]{"RPT002", "", "", "报表二"});
        List<HRImpDuplicateData> rows = new ArrayList<>();
        KDBizException ex = assertThrows(KDBizException.class, () -> ImportFileUtil.parseTempFile(tempUrl(file), FORM, rows));
        assertEquals("导入数据内码为空，不得导入", ex.getMessage());
        // Rows parsed before the failing row stay in the caller's list.
        assertEquals(1, rows.size());
    }

    @Test
    void filesMoveUnchanged() throws Exception {
        // The payload is not a workbook; its non-ASCII text and size check that the bytes travel
        // unchanged.
        byte[] bytes = "payload \u00e4\u4e2d\n".repeat(1000).getBytes("UTF-8");
        String tempUrl = tempUrl(bytes);

        String local = ImportFileUtil.downloadTempFileForSource(tempUrl);
        assertArrayEquals(bytes, Files.readAllBytes(Path.of(local)));

        Map<String, String> uploaded = ImportFileUtil.uploadFile("a+b.xlsx", local);
        String serverUrl = uploaded.get("serverUrl");
        // The "+" in the name is stored as "_", and the path begins with the tenant code and
        // account id from setUp.
        assertTrue(serverUrl.startsWith("/tenant1/acct1/") && serverUrl.endsWith("/a_b.xlsx"), serverUrl);
        // The upload id is the same string as the server URL.
        assertEquals(serverUrl, uploaded.get("uploadId"));
        assertArrayEquals(bytes, Files.readAllBytes(Path.of(ImportFileUtil.downloadFile(serverUrl))));

        // downloadTempFile returns a stored server path, which downloadFile can read back.
        String stored = ImportFileUtil.downloadTempFile(tempUrl);
        assertArrayEquals(bytes, Files.readAllBytes(Path.of(ImportFileUtil.downloadFile(stored))));
    }
}
