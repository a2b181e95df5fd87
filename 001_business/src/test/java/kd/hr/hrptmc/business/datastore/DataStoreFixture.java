/*
 * Extends AnObjReportFixture into a report ready for data extraction. It clears the
 * extraction-related entities and adds the employee-to-department relation. It replaces the work
 * sheet with one that carries field ids, a custom-sorted row and a column. It creates a job and a
 * schedule and enables extraction in the param config. The extract method runs the same
 * before/execute/sync/end sequence the schedule uses. The other helpers read mappings, entity rows
 * and report query results as sorted or joined text for comparison.
 */
package kd.hr.hrptmc.business.datastore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.AnObjReportFixture;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repcalculate.CalcFixture;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.datastore.ReportDataStoreService;

/**
 * The report "rpt_emp" of AnObjReportFixture set up for data extraction: rows department name (custom sorted R&D
 * before Sales) and salary, column gender, the employee -> department relation, a daily schedule, extraction on.
 */
public final class DataStoreFixture {
    /**
     * The base fixture; its ids are the departments, employees, fields and report used here.
     */
    public AnObjReportFixture f;
    public long job;
    public long plan;

    public static DataStoreFixture build() {
        DataStoreFixture d = new DataStoreFixture();
        AnObjReportFixture f = AnObjReportFixture.build();
        d.f = f;
        // hrptmc_workreport is cleared as well, so the sheet saved by AnObjReportFixture is
        // dropped and only the one saved below remains.
        for (String entity : new String[]{"hrptmc_anobjentityrel", "hrptmc_customsort", "hrptmc_commonsort", "hrptmc_rptcomref",
                "hrptmc_datastorelog", "sch_job", "sch_schedule", "hrptmc_workreport"}) {
            new HRBaseServiceHelper(entity).deleteByFilter(new QFilter[0]);
        }
        // A left join from e0 to e1 where the employee's department id equals the department id.
        AnObjReportFixture.save("hrptmc_anobjentityrel", "anobj", f.anObj, "entityalias", "e0", "joinentityalias", "e1",
                "jointype", "left", "joinconditions", new Object[][]{{"leftprop", "e0.dept.id", "comparetype", "=", "rightprop", "e1.id"}});
        // The department-name row carries rowFieldId "101" and sort "custom", which the custom
        // sort saved below is tied to. The salary row and the gender column carry their query
        // field ids and value types.
        AnObjReportFixture.save("hrptmc_workreport", "rptmanage", f.report, "index", 1, "key", "w1", "row", "["
                + "{\"groupName\":{\"number\":\"e0.dept.name\",\"name\":{\"zh_CN\":\"Dept\"},\"numberAlias\":\"e0.dept.name\",\"fieldId\":\"" + f.fDeptName
                + "\",\"rowFieldId\":\"101\",\"fieldSrc\":\"0\",\"valueType\":\"string\",\"controlType\":\"basedata\","
                + "\"complexType\":\"basedata\",\"baseDataNum\":\"tst_dept\",\"fieldPath\":\"dept.name\",\"sort\":\"custom\"}},"
                + "{\"groupName\":{\"number\":\"e0.salary\",\"numberAlias\":\"e0.salary\",\"fieldId\":\"" + f.fSalary
                + "\",\"fieldSrc\":\"0\",\"valueType\":\"bigdecimal\",\"controlType\":\"decimal\",\"fieldPath\":\"salary\"}}]",
                "column", "[{\"number\":\"e0.gender\",\"numberAlias\":\"e0.gender\",\"fieldId\":\"" + f.fGender
                        + "\",\"fieldSrc\":\"0\",\"valueType\":\"string\",\"controlType\":\"combo\",\"fieldPath\":\"gender\"}]");
        d.job = AnObjReportFixture.save("sch_job", "name", "rpt_emp extract");
        d.plan = AnObjReportFixture.save("sch_schedule", "name", "daily");
        // Status "0" is the starting schedule status. The schedule is added as an entry row
        // holding the loaded sch_schedule object.
        AnObjReportFixture.save("hrptmc_paramconfig", "report", f.report, "enableextract", true, "schedulestatus", "0",
                "job", d.job, "mulschedule", new Object[][]{{"fbasedataid", AnObjReportFixture.load("sch_schedule", d.plan)}});
        // Puts R&D first and Sales second; the store's sort index for departments follows this.
        customSort(f.report, "101", f.deptRnd, f.deptSales);
        return d;
    }

    /** The report's custom order of departments for the row field. */
    public static void customSort(long report, String rowFieldId, long... deptIds) {
        // Any earlier custom sort of the report is deleted first, so at most one exists per report
        // after this call.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_customsort");
        helper.deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", report)});
        Object[][] entries = new Object[deptIds.length][];
        // Positions start at 1 in argument order. For example, customSort(r, "101", rnd, sales)
        // gives rnd seq 1 and sales seq 2.
        for (int i = 0; i < deptIds.length; i++) {
            entries[i] = new Object[]{"seq", i + 1, "long", deptIds[i]};
        }
        AnObjReportFixture.save("hrptmc_customsort", "rptmanage", report, "rptfieldid", rowFieldId, "valuetype", "long",
                "entryentity", entries);
    }

    /** What the schedule and the data transfer do for one extraction of the report. */
    public void extract() {
        // The order matters: beforeExecute checks whether a run may start, execute builds the
        // store, batchSynData copies the four employees, and endSyn closes the run.
        ReportDataStoreService service = new ReportDataStoreService(f.report);
        service.beforeExecute();
        service.execute();
        service.batchSynData(Arrays.asList(f.ann, f.bob, f.cid, f.dee));
        service.endSyn();
    }

    public DynamicObject config() {
        return ReportManageService.getParamConfigWithSchedule(f.report);
    }

    /** The store property a report field is mapped to. */
    public String field(String alias) {
        // Returns null when no mapping has that alias.
        return Arrays.stream(ReportManageService.getReportMappings(f.report)).filter(m -> alias.equals(m.getString("fieldalias")))
                .map(m -> m.getString("metadatafieldkey")).findFirst().orElse(null);
    }

    /** Rows of an entity, the given properties joined by "|", sorted. */
    public static List<String> rows(String entity, String... props) {
        // Every row of the entity, with each property turned to text as AnObjReportFixture.text
        // does and joined by "|". Lines are sorted so the result does not depend on load order.
        return Arrays.stream(new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[0])).map(dy -> {
            StringJoiner line = new StringJoiner("|");
            Arrays.stream(props).forEach(p -> line.add(AnObjReportFixture.text(dy.get(p))));
            return line.toString();
        }).sorted().collect(Collectors.toList());
    }

    /** Salary by department of the report, as the report query computes it (from the store once extracted). */
    public ReportCalculateInfo salaryByDept() {
        // Joins, query fields and relations are read from the analysis object. The rows are the
        // department as a dimension and salary as a summed measure.
        ReportCalculateInfo info = new ReportCalculateInfo();
        info.setReportId(f.report);
        info.setJoinEntities(AnalyseObjectService.getInstance().queryAndAssembleJoinEntities(f.anObj));
        info.setQueryFields(AnalyseObjectService.getInstance().queryAndAssembleQueryFields(f.anObj));
        info.setEntityRelations(AnalyseObjectService.getInstance().queryAndAssembleEntityRelations(f.anObj, info.getJoinEntities()));
        info.setRowFieldList(new ArrayList<>(Arrays.asList(CalcFixture.latitude("e0.dept.name", "dept", false),
                CalcFixture.index("e0.salary", "salary", "sum", false))));
        return info;
    }

    public static List<String> lines(ReportCalculateInfo info) {
        // Turns the calculated DataSet into header-then-rows text.
        return AnObjReportFixture.lines(new RepCalculateService(info).calculate(0, 100));
    }
}
