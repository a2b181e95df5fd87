/*
 * Tests that table models are turned into real tables on the "hros" route and dropped again,
 * reading the result back from INFORMATION_SCHEMA instead of trusting the code under test. Each
 * DataStoreTableBo is built by table() from field() models, handed to PhysicalTableHandler, and
 * its fields are spread over a main table, a multilingual table with the suffix _L and one table
 * per split suffix. The last test does the same for ReportCreateTableService, which works from a
 * report number. The tests share one database, so each one drops every table it made before it
 * ends.
 */
package kd.hr.hrptmc.business.datastore.physicaltable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hrptmc.business.datastore.ReportCreateTableService;
import kd.hr.hrptmc.business.datastore.physicaltable.model.DataStoreTableBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreType;

class PhysicalTableHandlerTest {
    /**
     * Every table is built on this route and every schema query reads from it; the handler gets it
     * through DataStoreTableBo.setDbRoute.
     */
    private static final DBRoute ROUTE = new DBRoute("hros");

    @Test
    void createsMainMulLangAndSplitTablesReplacesIndexesAndDrops() {
        // fname and fcount are plain fields. fdesc is multilingual and ends up in both the main
        // table and t_tst_pth_L. fnote has the split suffix "a", so it goes only to t_tst_pth_a.
        DataStoreTableBo tableBo = table("t_tst_pth", field("fname", ReportDataStoreType.NVARCHAR, 30, null, false),
                field("fcount", ReportDataStoreType.INT, 0, null, false), field("fdesc", ReportDataStoreType.NVARCHAR, 80, null, true),
                field("fnote", ReportDataStoreType.TEXT, 0, "a", false));
        PhysicalTableHandler handler = new PhysicalTableHandler(tableBo);
        // The key name is set before any table exists: the leading "t_" of "t_tst_pth" is dropped
        // and "PK_" is put in front.
        assertEquals("PK_tst_pth", tableBo.getPkIndexName());
        handler.createTable();
        // FID is added as the first column, and the split field fnote is kept out of the main
        // table.
        assertEquals("[FID, fname, fcount, fdesc]", columns("t_tst_pth").toString());
        // The multilingual table starts with its own key FPKID, then FID and FLOCALEID, and then
        // the multilingual fields in declared order.
        assertEquals("[FPKID, FID, FLOCALEID, fdesc]", columns("t_tst_pth_L").toString());
        assertEquals("[FID, fnote]", columns("t_tst_pth_a").toString());
        assertEquals("[PK_tst_pth:FID]", keys("t_tst_pth").toString());
        // The _L table is keyed on FPKID and not on FID, because it holds one row per FID and
        // locale.
        assertEquals("[PK_tst_pth_L:FPKID]", keys("t_tst_pth_L").toString());
        assertEquals("[PK_tst_pth_a:FID]", keys("t_tst_pth_a").toString());
        assertTrue(indexes("t_tst_pth_L").contains("IDX_tst_pth_L"));

        // an existing main table is dropped and made again: its rows are gone; the _L table takes a new multilingual field
        HRDBUtil.execute(ROUTE, "INSERT INTO t_tst_pth (FID, fname, fcount, fdesc) VALUES (?, ?, ?, ?)", new Object[]{1L, "a", 1, "d"});
        // This adds to the live field list. It only works because table() copies the fields into
        // an ArrayList, since the list from Arrays.asList has a fixed size.
        tableBo.getStoreFields().add(field("fremark", ReportDataStoreType.NVARCHAR, 40, null, true));
        handler.createTable();
        // A count of 0 shows that the second createTable dropped the main table and made it again.
        assertEquals(0, count("t_tst_pth"));
        assertEquals("[FPKID, FID, FLOCALEID, fdesc, fremark]", columns("t_tst_pth_L").toString());

        // The index covers two columns, given in this order: fname, then fcount.
        handler.createIndex("IDX_TST_PTH_NAME", "t_tst_pth", "fname", "fcount");
        assertTrue(indexes("t_tst_pth").contains("IDX_TST_PTH_NAME"));
        // The declared length of fname is 30. A name with no field, such as "fnone", gives 0 and
        // does not throw.
        assertEquals(30, handler.getVarcharFieldMaxLength("fname"));
        assertEquals(0, handler.getVarcharFieldMaxLength("fnone"));

        // Given the split suffix 'a', deleteTable drops the main table, the _L table and
        // t_tst_pth_a, as the loop below checks.
        handler.deleteTable('a');
        for (String table : new String[]{"t_tst_pth", "t_tst_pth_L", "t_tst_pth_a"}) {
            // The table name is passed as the failure message, so a failure shows which table is
            // still there.
            assertFalse(HRDBUtil.exitsTable(ROUTE, table), table);
        }
    }

    @Test
    void tableWithoutMainFieldOrRouteIsRefused() {
        DataStoreTableBo tableBo = table("t_tst_pth2", field("fname", ReportDataStoreType.VARCHAR, 20, null, false));
        PhysicalTableHandler handler = new PhysicalTableHandler(tableBo);
        // This first build makes t_tst_pth2 with FID and fname, so that later lines can check it
        // stays unchanged.
        handler.createTable();
        // only split-table fields: fails before the existing main table is touched
        tableBo.setStoreFields(Collections.singletonList(field("fnote", ReportDataStoreType.TEXT, 0, "a", false)));
        // With only split-table fields there is no main-table field, so createTable throws. The
        // column check on the next line shows the existing table was not dropped first.
        assertThrows(RuntimeException.class, handler::createTable);
        assertEquals("[FID, fname]", columns("t_tst_pth2").toString());
        handler.deleteTable();
        tableBo.setDbRoute(null);
        // The route is checked in the constructor, so a model with no route fails before any table
        // work starts.
        assertThrows(KDBizException.class, () -> new PhysicalTableHandler(tableBo));
    }

    @Test
    void legacyReportTableCreatedIndexedAndDropped() {
        // This is the older field model from the datastore package. It is written out in full
        // because the physicaltable model of the same name is imported.
        kd.hr.hrptmc.business.datastore.ReportDataStoreFieldBo name = new kd.hr.hrptmc.business.datastore.ReportDataStoreFieldBo();
        name.setFieldName("fname");
        name.setLength(40);
        // The default value is kept as SQL literal text, quotes included.
        name.setDefaultVal("' '");
        kd.hr.hrptmc.business.datastore.ReportDataStoreFieldBo amount = new kd.hr.hrptmc.business.datastore.ReportDataStoreFieldBo();
        amount.setFieldName("famount");
        amount.setType(ReportDataStoreType.DECIMAL);
        // Without a length, a DECIMAL field prints as DECIMAL(23,10) NOT NULL.
        assertEquals("famount DECIMAL(23,10) NOT NULL", amount.toString());
        ReportCreateTableService service = new ReportCreateTableService("TST01", Arrays.asList(name, amount));
        assertEquals("T_HRREPORT_TST01", service.createTable());
        assertEquals("[FID, fname, famount]", columns("T_HRREPORT_TST01").toString());
        assertEquals("[PK_HRREPORT_TST01:FID]", keys("T_HRREPORT_TST01").toString());
        service.createIndex("IDX_HRREPORT_TST01_NAME", "fname");
        assertTrue(indexes("T_HRREPORT_TST01").contains("IDX_HRREPORT_TST01_NAME"));
        // This constructor takes the full table name and is only used here to drop the table.
        new ReportCreateTableService("T_HRREPORT_TST01").deleteTable();
        assertFalse(HRDBUtil.exitsTable(ROUTE, "T_HRREPORT_TST01"));
    }

    private static DataStoreTableBo table(String name, ReportDataStoreFieldBo... fields) {
        DataStoreTableBo tableBo = new DataStoreTableBo();
        tableBo.setTableName(name);
        tableBo.setDbRoute(ROUTE);
        // The fields are copied into an ArrayList so that tests can add to the list later.
        tableBo.setStoreFields(new ArrayList<>(Arrays.asList(fields)));
        return tableBo;
    }

    private static ReportDataStoreFieldBo field(String name, ReportDataStoreType type, int length, String suffix, boolean mulLan) {
        // Every test field allows null. A null suffix keeps the field out of any split table.
        ReportDataStoreFieldBo field = new ReportDataStoreFieldBo();
        field.setFieldName(name);
        field.setType(type);
        field.setLength(length);
        field.setAllowNull(true);
        field.setSplitTableSuffix(suffix);
        field.setMulLanField(mulLan);
        return field;
    }

    private static List<String> columns(String table) {
        // Names are compared in upper case so the lookup matches however the database stores
        // identifier case. Ordering by position makes the column strings follow the declared
        // order.
        return strings("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE UPPER(TABLE_NAME) = UPPER(?) ORDER BY ORDINAL_POSITION", table);
    }

    private static List<String> keys(String table) {
        // Each primary key column comes back as "CONSTRAINT_NAME:COLUMN_NAME", the same form the
        // tests compare against.
        return strings("SELECT tc.CONSTRAINT_NAME || ':' || kcu.COLUMN_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc "
                + "JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE kcu ON tc.CONSTRAINT_NAME = kcu.CONSTRAINT_NAME "
                + "WHERE tc.CONSTRAINT_TYPE = 'PRIMARY KEY' AND UPPER(tc.TABLE_NAME) = UPPER(?)", table);
    }

    private static List<String> indexes(String table) {
        return strings("SELECT INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE UPPER(TABLE_NAME) = UPPER(?)", table);
    }

    private static int count(String table) {
        // The query gives -1 if it returns no row at all.
        return HRDBUtil.query(ROUTE, "SELECT COUNT(*) FROM " + table, new Object[0], rs -> rs.next() ? rs.getInt(1) : -1);
    }

    private static List<String> strings(String sql, String param) {
        return HRDBUtil.query(ROUTE, "/*dialect*/" + sql, new Object[]{param}, rs -> {
            List<String> out = new ArrayList<>();
            while (rs.next()) {
                out.add(rs.getString(1));
            }
            return out;
        });
    }
}
