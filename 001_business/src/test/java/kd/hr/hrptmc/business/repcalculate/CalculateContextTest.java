/*
 * Tests that a report calculation reads the data-store entity when the report's extraction is
 * enabled and finished, and reads the analysis object's entities otherwise. hrptmc_paramconfig
 * holds the enable flag, the schedule status and the store entity. hrptmc_reportmapping maps each
 * report alias to a store field key. The same report is calculated under schedule status "2" and
 * then under "1". The test also converts an org summary whose org id has no store mapping.
 */
package kd.hr.hrptmc.business.repcalculate;

import static kd.hr.hrptmc.business.repcalculate.CalcFixture.index;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.latitude;
import static kd.hr.hrptmc.business.AnObjReportFixture.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.AnObjReportFixture;
import kd.hr.hrptmc.business.datastore.metadata.util.RptDataExtractQueryConverter;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

class CalculateContextTest {

    private static ReportCalculateInfo report(long reportId) {
        // The report keeps only salaries above 6000, groups by department name and sums salary.
        ReportCalculateInfo info = CalcFixture.info(Collections.singletonList(new QFilter("e0.salary", ">", 6000)),
            latitude("e1.name", "dept", false), index("e0.salary", "salary_total", "sum", false));
        info.setReportId(reportId);
        return info;
    }

    /**
     * A report whose data store is on and finished reads the store entity through the field mappings (aliases and
     * filters renamed); while extraction is still running it reads the analysis object's entities.
     */
    @Test
    void finishedDataStoreIsQueriedInsteadOfTheEntities() {
        // build() clears earlier config and mapping records, so only the records saved below
        // apply.
        CalcFixture.build();
        long reportId = 901L;
        // Extraction is enabled with schedulestatus "2", the state the test name treats as
        // finished. It points at CalcFixture.STORE.
        long config = AnObjReportFixture.save("hrptmc_paramconfig", "report", reportId, "enableextract", true,
            "schedulestatus", "2", "newentitynum", CalcFixture.STORE);
        AnObjReportFixture.save("hrptmc_reportmapping", "report", reportId, "numberalias", "dept", "fieldalias", "e1.name",
            "metadatafieldkey", "f_dept");
        AnObjReportFixture.save("hrptmc_reportmapping", "report", reportId, "numberalias", "salary_total",
            "fieldalias", "e0.salary", "metadatafieldkey", "f_salary");
        // In the store, the salary filter is applied to f_salary. Store-A keeps 9000 and 8000,
        // which is 17000, and drops 5000. Store-B keeps 7000.
        for (Object[] row : new Object[][]{{"Store-A", 9000}, {"Store-A", 8000}, {"Store-A", 5000}, {"Store-B", 7000}}) {
            AnObjReportFixture.save(CalcFixture.STORE, "f_dept", row[0], "f_salary", new BigDecimal((Integer) row[1]));
        }
        assertEquals(Arrays.asList("dept|salary_total", "Store-A|17000", "Store-B|7000"),
            lines(new RepCalculateService(report(reportId)).calculate(-1, -1)));
        // an org summary whose org id has no store column is left as it was
        AnObjReportFixture.save("hrptmc_reportmapping", "report", reportId, "numberalias", "org", "fieldalias", "e1.org.name",
            "metadatafieldkey", "f_org");
        ReportCalculateInfo byOrg = report(reportId);
        byOrg.setAdminOrgSummaryInfo(new AdminOrgSummaryInfo());
        byOrg.getAdminOrgSummaryInfo().setAdminOrgFieldAlias("e1.org.name");
        // The conversion changes byOrg in place.
        RptDataExtractQueryConverter.getInstance().convertReportQueryParam(byOrg);
        assertEquals("e1.org.name", byOrg.getAdminOrgSummaryInfo().getAdminOrgFieldAlias());

        // The same config id is saved again with schedulestatus "1", meaning extraction has not
        // finished.
        AnObjReportFixture.save("hrptmc_paramconfig", "id", config, "report", reportId, "enableextract", true,
            "schedulestatus", "1", "newentitynum", CalcFixture.STORE);
        // From the entities, with salary above 6000: HR 7500 and 10000 give 17500. R&D gives 32000
        // without 5500. Sales 8000 and 8500 give 16500, because 6000 is not above 6000. Support
        // gives 7000.
        assertEquals(Arrays.asList("dept|salary_total", "HR|17500", "R&D|32000", "Sales|16500", "Support|7000"),
            lines(new RepCalculateService(report(reportId)).calculate(-1, -1)));
    }
}
