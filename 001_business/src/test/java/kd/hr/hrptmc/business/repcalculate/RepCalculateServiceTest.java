/*
 * Tests the report calculation service against a fixed employee data set: grouped aggregates,
 * paging, group counts, a totals row, split-date conditions from query schemes, and a column
 * dimension. Each test builds a ReportCalculateInfo through CalcFixture, wraps it in a new
 * RepCalculateService and compares the pipe-joined lines from AnObjReportFixture.lines. setUp
 * calls CalcFixture.build before every test, so no test relies on data another test left behind.
 */
package kd.hr.hrptmc.business.repcalculate;

import static kd.hr.hrptmc.business.repcalculate.CalcFixture.formula;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.index;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.latitude;
import static kd.hr.hrptmc.business.AnObjReportFixture.lines;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.primitive;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.AnObjReportFixture;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.ReportQuerySchemeRuleService;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;

class RepCalculateServiceTest {

    @BeforeEach
    void setUp() {
        CalcFixture.build();
    }

    /**
     * People hired since 2016 (Kim is left out) by department: salary sum/avg, headcount, distinct grades, latest
     * hire, and salary per head = sum / count through the formula over two dependency-only indexes.
     */
    private static ReportCalculateInfo byDepartment() {
        // The two trailing indexes flagged true are left out of the grouped rows but still show up
        // as e0.salary and e0.id columns in the totals row.
        return CalcFixture.info(Collections.singletonList(new QFilter("e0.hiredate", ">=", AnObjReportFixture.date(2016, 1, 1))),
            latitude("e1.name", "dept", false),
            index("e0.salary", "salary_total", "sum", false),
            index("e0.salary", "salary_avg", "avg", false),
            index("e0.id", "headcount", "count", false),
            index("e0.grade", "grades", "deCount", false),
            primitive("e0.hiredate", "latest", "rownummax"),
            formula("per_head", "per_head", "e0.salary / e0.id", "e0.salary", "e0.id"),
            index("e0.salary", "e0.salary", "sum", true),
            index("e0.id", "e0.id", "count", true));
    }

    @Test
    void calculateGroupsAggregatesAndPages() {
        // The average index brings two helper columns, its sum and its count, so the average can
        // be rebuilt from them. For example R&D has 37500 / 4 = 9375. per_head divides the salary
        // sum by the id count, giving the same 9375.
        String header = "dept|salary_total|salary_avg|salary_avgαavgsum|salary_avgαavgcount|headcount|grades|latest|per_head";
        // Passing -1, -1 returns every department, listed by name; HR has one hire, so its sum and
        // average are both 7500.
        assertEquals(Arrays.asList(header,
            "HR|7500|7500|7500|1|1|1|2016-04-04|7500",
            "R&D|37500|9375|37500|4|4|3|2023-01-03|9375",
            "Sales|27500|6875|27500|4|4|2|2023-08-08|6875",
            "Support|11000|5500|11000|2|2|2|2022-02-01|5500"),
            lines(new RepCalculateService(byDepartment()).calculate(-1, -1)));
        // With (1, 2) the result holds the second and third departments of the full list, R&D and
        // Sales, under the same header.
        assertEquals(Arrays.asList(header,
            "R&D|37500|9375|37500|4|4|3|2023-01-03|9375",
            "Sales|27500|6875|27500|4|4|2|2023-08-08|6875"),
            lines(new RepCalculateService(byDepartment()).calculate(1, 2)));
    }

    @Test
    void countAndTotals() {
        RepCalculateService service = new RepCalculateService(byDepartment());
        // The count is the number of department groups, 4, not the 11 people behind them.
        assertEquals(4L, service.count(-1, -1));
        // 83500 over 11 people; the formula and the department are not part of the totals row
        assertEquals(Arrays.asList(
            "salary_total|salary_avg|salary_avgαavgsum|salary_avgαavgcount|headcount|grades|latest|e0.salary|e0.id",
            "83500|7590.909090909091|83500|11|11|3|2023-08-08|83500|11"),
            lines(service.totalCalculate(-1, -1)));
    }

    /**
     * Query-scheme conditions on the month and the year split of the hire date select by the periods' date bounds.
     */
    @Test
    void splitDateConditionsSelectByPeriod() throws Exception {
        // A month split compared with "==" selects the whole of August 2023, and only one Sales
        // hire falls in that month; departments without matches do not appear.
        assertEquals(Arrays.asList("dept|headcount", "Sales|1"), headcount(scheme("e0.hiredate!fn_year_month", "==", "2023-08")));
        // A year-split scope of "2021,2022" covers both years, matching one Support hire and one
        // Sales hire.
        assertEquals(Arrays.asList("dept|headcount", "Sales|1", "Support|1"), headcount(scheme("e0.hiredate!fn_year", "scope", "2021,2022")));
    }

    /**
     * Turns the condition into a QFilter with matchDate and counts people per department; it
     * declares Exception because matchDate does.
     */
    private static List<String> headcount(QuerySchemeValueBo condition) throws Exception {
        return lines(new RepCalculateService(CalcFixture.info(Collections.singletonList(ReportQuerySchemeRuleService.matchDate(condition)),
            latitude("e1.name", "dept", false), index("e0.id", "headcount", "count", false))).calculate(-1, -1));
    }

    /**
     * Sets only the alias, operator and value; the alias carries the split suffix that picks the
     * period kind.
     */
    private static QuerySchemeValueBo scheme(String alias, String compare, String value) {
        QuerySchemeValueBo bo = new QuerySchemeValueBo();
        bo.setQuerySchemeFieldBo(new QuerySchemeFieldBo());
        bo.getQuerySchemeFieldBo().setFieldAlias(alias);
        bo.setCompare(compare);
        bo.setValue(value);
        return bo;
    }

    /**
     * A column dimension (grade) stays in the rows; pages and the count go by department.
     */
    @Test
    void columnDimensionsPageByRowDimensions() {
        // An empty filter list, so everyone is counted, Kim included.
        ReportCalculateInfo info = CalcFixture.info(Collections.emptyList(),
            latitude("e1.name", "dept", false), index("e0.id", "headcount", "count", false));
        // Grade is a column dimension, yet the expected rows below show it as its own column
        // beside dept.
        info.setColumnFieldList(Collections.singletonList(latitude("e0.grade", "grade", false)));
        RepCalculateService service = new RepCalculateService(info);
        // Page (1, 1) picks one department, R&D, but returns all three of its grade rows, so
        // paging counts departments rather than output lines.
        assertEquals(Arrays.asList("dept|grade|headcount", "R&D|G1|1", "R&D|G2|1", "R&D|G3|2"),
            lines(service.calculate(1, 1)));
        // The count also stays at the four departments, whatever the number of grade combinations.
        assertEquals(4L, service.count(-1, -1));
    }
}
