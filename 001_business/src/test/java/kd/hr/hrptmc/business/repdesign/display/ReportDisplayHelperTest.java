/*
 * Walks one user display scheme form, hrptmc_userdispscm, through its whole lifecycle: adding
 * schemes, renaming, writing row, column and index entries, switching the default, querying by
 * report and deleting. A second report holds its own scheme, so the test can check that default
 * handling stays within one report. The single test is ordered, and each step relies on the ones
 * before it.
 */
package kd.hr.hrptmc.business.repdesign.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hrptmc.business.AnObjReportFixture;

class ReportDisplayHelperTest {

    private static final String FORM = "hrptmc_userdispscm";

    @Test
    void userDisplaySchemeLifecycle() {
        AnObjReportFixture f = AnObjReportFixture.build();
        // addDisplayScheme takes the form, the report id and a map of field values, and returns
        // the saved object, whose primary key the test keeps.
        DynamicObject a = ReportDisplayHelper.addDisplayScheme(FORM, f.report, AnObjReportFixture.map("name", "A", "schemedesc", "first"));
        DynamicObject b = ReportDisplayHelper.addDisplayScheme(FORM, f.report, AnObjReportFixture.map("name", "B", "schemedesc", "second"));
        String idA = String.valueOf(a.getPkValue());
        String idB = String.valueOf(b.getPkValue());
        // A second report with its own scheme C.
        long report2 = AnObjReportFixture.save("hrptmc_reportmanage", "number", "rpt_emp2");
        String idC = String.valueOf(ReportDisplayHelper.addDisplayScheme(FORM, report2, AnObjReportFixture.map("name", "C")).getPkValue());
        // C's entries are written before B becomes default on the first report, so the later
        // switch can be shown not to touch it.
        ReportDisplayHelper.updateDisplaySchemeEntry(FORM, idC, scheme("e0.name", "e0.gender", "e0.salary"), true);

        ReportDisplayHelper.updateDisplayScheme(FORM, idA, AnObjReportFixture.map("name", "A2", "schemedesc", "renamed"));
        ReportDisplayHelper.updateDisplaySchemeEntry(FORM, idA, scheme("e0.name", "e0.gender", "e0.salary"), true);
        ReportDisplayHelper.updateDisplaySchemeEntry(FORM, idB, scheme("e0.dept.name", "e0.gender", "bonus"), true);
        // Makes B the default for its report; the query that follows expects B's id.
        ReportDisplayHelper.cancelOtherDefaultScheme(FORM, Long.valueOf(idB));

        assertEquals(idB, String.valueOf(ReportDisplayHelper.queryDefaultScheme(f.report).getPkValue()));
        // the other report keeps its default
        assertEquals(idC, String.valueOf(ReportDisplayHelper.queryDefaultScheme(report2).getPkValue()));
        // The expected order puts B, now the default, ahead of A2.
        assertEquals(Arrays.asList("B", "A2"), Arrays.stream(ReportDisplayHelper.queryPersonalScheme(f.report))
                .map(dy -> dy.getString("name")).collect(Collectors.toList()));
        DynamicObject loaded = ReportDisplayHelper.queryRptDisplaySchemeObj(FORM, Long.valueOf(idA));
        assertEquals("A2|renamed", loaded.getString("name") + "|" + loaded.getString("schemedesc"));
        // Loads B's raw record to check that each entry collection stored the values given:
        // rowentryentity, colentryentity and indexentryentity.
        DynamicObject entries = AnObjReportFixture.load(FORM, Long.parseLong(idB));
        assertEquals("e0.dept.name|true|e0.gender|bonus", entries.getDynamicObjectCollection("rowentryentity").get(0).getString("rowfield")
                + "|" + entries.getDynamicObjectCollection("rowentryentity").get(0).getBoolean("rowfreeze")
                + "|" + entries.getDynamicObjectCollection("colentryentity").get(0).getString("colfield")
                + "|" + entries.getDynamicObjectCollection("indexentryentity").get(0).getString("indexfield"));

        // Deletion takes only the scheme id, with no form argument; afterwards only B is listed
        // for the report.
        ReportDisplayHelper.deleteRptDisplaySchemeById(Long.valueOf(idA));
        assertEquals(Collections.singletonList("B"), Arrays.stream(ReportDisplayHelper.queryPersonalScheme(f.report))
                .map(dy -> dy.getString("name")).collect(Collectors.toList()));
    }

    /**
     * Builds entries with one frozen row field, one column field and one index field at seq 1.
     */
    private static UserDisplaySchemeInfo scheme(String row, String col, String index) {
        UserDisplayRow displayRow = new UserDisplayRow();
        displayRow.setRowField(row);
        displayRow.setRowFreeze(true);
        UserDisplayCol displayCol = new UserDisplayCol();
        displayCol.setColField(col);
        UserDisplayIndex displayIndex = new UserDisplayIndex();
        displayIndex.setIndexField(index);
        displayIndex.setSeq(1);
        UserDisplaySchemeInfo info = new UserDisplaySchemeInfo();
        info.setRow(Collections.singletonList(displayRow));
        info.setCol(Collections.singletonList(displayCol));
        info.setIndex(Collections.singletonList(displayIndex));
        return info;
    }
}
