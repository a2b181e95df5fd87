/*
 * Runs AnalyseObjectDimCountTask over the fixture and reads back what it stores. Each counted
 * query field links to a hrptmc_dimcount row holding its distinct count, and each joined table
 * gets one "FID" row holding its number of ids. The first test runs with empty params and then
 * again after adding an employee. The second passes an anObjId after linking one field to a preset
 * count.
 */
package kd.hr.hrptmc.business.anobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.AnObjReportFixture;

class AnalyseObjectDimCountTaskTest {

    @Test
    void countsEveryNonNumericFieldAndTheIdsOfEachJoinedTable() {
        AnObjReportFixture f = AnObjReportFixture.build();
        new AnalyseObjectDimCountTask().execute(RequestContext.get(), new HashMap<>());

        // Four distinct names. Genders count 2: F and M, with Dee's empty gender not adding a
        // third. Two departments. Four hire dates: today, yesterday, and the fixed 2020 and 2021
        // dates.
        assertEquals(4, dimCount(f.fName));
        assertEquals(2, dimCount(f.fGender));
        assertEquals(2, dimCount(f.fDeptName));
        assertEquals(4, dimCount(f.fHire));
        assertEquals(2, dimCount(f.fDeptTitle));
        // numeric fields are not counted; a field without a column fails, is logged, and the rest are saved
        assertNull(dimCount(f.fSalary));
        assertNull(dimCount(f.fBad));
        // The FID counts equal the row counts: four employees and two departments.
        assertEquals(4, idCount("t_tst_employee"));
        assertEquals(2, idCount("t_tst_dept"));
        // a later run updates the id counts it read instead of adding rows
        AnObjReportFixture.save("tst_employee", "name", "Eve");
        new AnalyseObjectDimCountTask().execute(RequestContext.get(), new HashMap<>());
        assertEquals(5, idCount("t_tst_employee"));
    }

    @Test
    void withAnObjIdOnlyFieldsWithoutACountAreCounted() {
        AnObjReportFixture f = AnObjReportFixture.build();
        // A count of 99 that the task would never compute, saved under the name column of the
        // employee table.
        long stale = AnObjReportFixture.save("hrptmc_dimcount", "tablename", "t_tst_employee", "fieldname", "fname",
                "dimcount", 99);
        DynamicObject name = AnObjReportFixture.load("hrptmc_anobjqueryfield", f.fName);
        // Links the name field to the preset count, so the field already has a count before the
        // run.
        name.set("dimcount", stale);
        new HRBaseServiceHelper("hrptmc_anobjqueryfield").saveOne(name);
        Map<String, Object> params = new HashMap<>();
        params.put("anObjId", String.valueOf(f.anObj));

        new AnalyseObjectDimCountTask().execute(RequestContext.get(), params);

        // The name field keeps 99, so it was skipped. The gender field had no count and got one.
        assertEquals(99, dimCount(f.fName));
        assertEquals(2, dimCount(f.fGender));
        assertEquals(4, idCount("t_tst_employee"));
    }

    /**
     * The dimcount property may come back as a loaded reference or as a raw id, so both are turned
     * into the id. Null means the field has no count.
     */
    private static Integer dimCount(long fieldId) {
        Object ref = AnObjReportFixture.load("hrptmc_anobjqueryfield", fieldId).get("dimcount");
        Object id = ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        return id == null ? null : AnObjReportFixture.load("hrptmc_dimcount", Long.parseLong(id.toString())).getInt("dimcount");
    }

    private static int idCount(String table) {
        // Selects the FID row of the table and asserts exactly one exists before reading its
        // count.
        DynamicObject[] rows = new HRBaseServiceHelper("hrptmc_dimcount").loadDynamicObjectArray(
                new QFilter[]{new QFilter("tablename", "=", table), new QFilter("fieldname", "=", "FID")});
        assertEquals(1, rows.length);
        return rows[0].getInt("dimcount");
    }
}
