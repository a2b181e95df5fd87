/*
 * Follows one report through extraction end to end: a store entity and table are created, rows are
 * synced into them, the run is ended, and the report query is then served from the store. After
 * that it stops syncing, re-extracts so the first store is replaced, and deletes the schedule and
 * report so everything is removed. A second test starts a run from a running mark with no sync
 * config table, then deletes a finished store's schedule so queries go back to the source data.
 */
package kd.hr.hrptmc.business.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hrptmc.business.AnObjReportFixture;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.datastore.ReportDataStoreFieldService;
import kd.hr.hrptmc.business.repdesign.datastore.ReportDataStoreService;
import kd.hr.hrptmc.business.repdesign.datastore.ReportDataStoreServiceHelper;

class ReportDataStoreServiceTest {

    @Test
    void reportExtractedIntoStoreEntityQueriedFromItAndTornDown() throws Exception {
        DataStoreFixture d = DataStoreFixture.build();
        AnObjReportFixture f = d.f;
        // Taken before extraction, so it reflects the source tables; the store result is compared
        // against it later.
        List<String> fromSource = DataStoreFixture.lines(d.salaryByDept());
        // the custom-sorted department brings an integer sort-index field (type "2": numeric)
        FieldInfo sortIndex = new ReportDataStoreFieldService(AnObjReportFixture.load("hrptmc_reportmanage", f.report),
                AnalyseObjectService.getInstance().queryAndAssembleJoinEntities(f.anObj)).getField().getSortFieldInfoList().get(0);
        assertEquals("e0.dept.nameιindex:integer:2", sortIndex.getNumber() + ":" + sortIndex.getValueType() + ":" + sortIndex.getType());

        ReportDataStoreService service = new ReportDataStoreService(f.report);
        // With no run in progress, the service may start.
        assertTrue(service.beforeExecute());
        service.execute();
        DynamicObject config = d.config();
        String entity = config.getString("newentitynum");
        String table = config.getString("newtable");
        // The store entity is "hrom_re_" plus eight lowercase letters or digits, and its table is
        // "t_" plus that entity number.
        assertTrue(entity.matches("hrom_re_[a-z0-9]{8}") && table.equals("t_" + entity), entity);
        assertTrue(HRDBUtil.exitsTable(new DBRoute("hros"), table));
        assertTrue(EntityMetadataCache.isRegistered(entity));
        List<String> mappings = DataStoreFixture.rows("hrptmc_reportmapping", "fieldalias", "metadatafieldkey", "metadatacontrolkey",
                "tablefieldtype");
        // The six mappings are checked only by count, then one by display name: the department
        // field keeps the sheet caption "Dept".
        assertEquals(6, mappings.size());
        assertEquals("Dept", EntityMetadataCache.getDataEntityType(entity).findProperty(d.field("e0.dept.name")).getDisplayName().getLocaleValue());
        // After execute, the sync config is "working" and one log row has status 0, naming the new
        // entity and table.
        assertEquals("[working]", dtsStatus(service.getMainEntityNumber(), f.report));
        assertEquals("[0|" + entity + "|" + table + "]", DataStoreFixture.rows("hrptmc_datastorelog", "status", "entitynumber", "tablename").toString());

        service.batchSynData(Arrays.asList(f.ann, f.bob, f.cid, f.dee));
        String name = d.field("e0.dept.name");
        String storeRows = DataStoreFixture.rows(entity, name, d.field("e0.salary"), d.field("e0.gender"),
                d.field("e0.dept.nameιindex"), d.field("id").replace(".id", ".name")).toString();
        // Rows are sorted as text. R&D rows carry sort index 1 and Sales rows index 2, from the
        // custom sort. Dee's missing gender shows as null.
        assertEquals("[R&D|12000|M|1|Cid, R&D|3000|null|1|Dee, Sales|5000|F|2|Ann, Sales|8000|M|2|Bob]", storeRows);
        // Counted straight from the table, so the four rows are physically present.
        assertEquals(Integer.valueOf(4), HRDBUtil.<Integer>query(new DBRoute("hros"), "SELECT COUNT(*) FROM " + table, new Object[0], rs -> rs.next() ? rs.getInt(1) : 0));
        service.endSyn();
        // endSyn sets status "2", removes the sync config and completes the log with status 1 and
        // count 4.
        assertEquals("2", d.config().getString("schedulestatus"));
        assertEquals("[]", dtsStatus(service.getMainEntityNumber(), f.report));
        assertEquals("[1|4]", DataStoreFixture.rows("hrptmc_datastorelog", "status", "count").toString());

        // the report query now reads the store: a later change of the source does not show
        DynamicObject ann = AnObjReportFixture.load("tst_employee", f.ann);
        ann.set("salary", new BigDecimal(9999));
        new HRBaseServiceHelper("tst_employee").saveOne(ann);
        ReportCalculateInfo info = d.salaryByDept();
        List<String> fromStore = DataStoreFixture.lines(info);
        assertEquals(entity, info.getStoreEntityNumber());
        // Ann's salary is now 9999 in the source, but the result still equals the pre-extraction
        // one, so the query read the store.
        assertEquals(fromSource, fromStore);

        ReportDataStoreServiceHelper.stopSyn(f.report);
        // stopSyn sets status "3". The sync that follows leaves the store rows as they were, so
        // Ann's new salary is not written.
        assertEquals("3", d.config().getString("schedulestatus"));
        new ReportDataStoreService(f.report).batchSynData(Arrays.asList(f.ann));
        assertEquals(storeRows, DataStoreFixture.rows(entity, name, d.field("e0.salary"), d.field("e0.gender"),
                d.field("e0.dept.nameιindex"), d.field("id").replace(".id", ".name")).toString());

        // a new extraction replaces the store; removing the schedule removes plan, job, transfer config, store and mappings
        ReportDataStoreService again = new ReportDataStoreService(f.report);
        again.execute();
        String entity2 = d.config().getString("newentitynum");
        String table2 = d.config().getString("newtable");
        // Re-extraction drops the earlier table and unregisters the earlier entity before the new
        // store is used.
        assertFalse(HRDBUtil.exitsTable(new DBRoute("hros"), table) || EntityMetadataCache.isRegistered(entity));
        assertEquals("[working]", dtsStatus(again.getMainEntityNumber(), f.report));
        synchronized (ORM.class) {
            // the teardown thread runs only once the report is gone
            ReportDataStoreServiceHelper.deleteReportSchedule(f.report);
            new HRBaseServiceHelper("hrptmc_reportmanage").deleteOne(f.report);
        }
        // Polls up to 600 times at 50 ms, about 30 seconds, for the background teardown to
        // unregister the new entity.
        for (int i = 0; i < 600 && EntityMetadataCache.isRegistered(entity2); i++) {
            Thread.sleep(50);
        }
        assertFalse(HRDBUtil.exitsTable(new DBRoute("hros"), table2) || EntityMetadataCache.isRegistered(entity2));
        assertEquals("[]", dtsStatus(again.getMainEntityNumber(), f.report));
        assertEquals(0, ReportManageService.getReportMappings(f.report).length);
        assertEquals(0, DataStoreFixture.rows("sch_job", "id").size() + DataStoreFixture.rows("sch_schedule", "id").size());
        // No stored entity metadata remains for either store.
        assertEquals(0, new HRBaseServiceHelper("bos_entitymeta").count(new QFilter[]{new QFilter("number", "in", Arrays.asList(entity, entity2))}));
    }

    /**
     * A run left marked running on a fresh database may start; deleting a finished store's schedule turns the report
     * back to its source.
     */
    @Test
    void runningMarkOnAFreshDatabaseAndFinishedStoreTeardown() {
        DataStoreFixture d = DataStoreFixture.build();
        // Dropping the sync config table gives the fresh-database state; status "1" is the running
        // mark.
        HRDBUtil.execute(new DBRoute("sys"), "DROP TABLE IF EXISTS T_DTS_DATASYNCCONFIG", new Object[0]);
        DynamicObject config = d.config();
        config.set("schedulestatus", "1");
        new HRBaseServiceHelper("hrptmc_paramconfig").saveOne(config);
        assertTrue(new ReportDataStoreService(d.f.report).beforeExecute());

        d.extract();
        DynamicObject ann = AnObjReportFixture.load("tst_employee", d.f.ann);
        ann.set("salary", new BigDecimal(9999));
        new HRBaseServiceHelper("tst_employee").saveOne(ann);
        // Deleting the schedule of a finished store sets status "3".
        ReportDataStoreServiceHelper.deleteReportSchedule(d.f.report);
        assertEquals("3", d.config().getString("schedulestatus"));
        // The query reads the source again. R&D is 12000 + 3000 = 15000, and Sales is Ann's new
        // 9999 + 8000 = 17999.
        assertEquals(Arrays.asList("dept|salary", "R&D|15000", "Sales|17999"), DataStoreFixture.lines(d.salaryByDept()));
    }

    /**
     * FSTATUS values of sync config rows for the entity and the report's mapping rule, as a list
     * string; "[]" means none.
     */
    private static String dtsStatus(String entity, long report) {
        return HRDBUtil.query(new DBRoute("sys"), "SELECT FSTATUS FROM T_DTS_DATASYNCCONFIG WHERE FENTITYNUMBER = ? AND FMAPPINGRULE = ?",
                new Object[]{entity, ReportDataStoreServiceHelper.getMappingRule(report)}, rs -> {
                    List<String> out = new java.util.ArrayList<>();
                    while (rs.next()) {
                        out.add(rs.getString(1));
                    }
                    return out;
                }).toString();
    }
}
