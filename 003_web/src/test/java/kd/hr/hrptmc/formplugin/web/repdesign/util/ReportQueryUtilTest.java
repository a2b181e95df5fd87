/*
 * Checks ReportQueryUtil's path from a designer config to a query param (getReportQueryParamInfo
 * with -1, -1, null) and from there either to a body through getReportInfo or to a totals row
 * through getReportTotalRows. Results are rendered as strings for comparison. The tests cover
 * index algorithms, a column dimension that spreads the salary index per gender, and chained
 * summary calculated fields. One fixture store is shared by the whole class, while config() hands
 * out a new config each call so edits in one test don't reach another.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.hr.hrptmc.common.constant.ReportConstants;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture;

/**
 * The report of {@link ReportPageFixture} (rows dept name | salary sum) over Ann F Sales 5000, Bob M Sales 8000,
 * Cid M R&D 12000, Dee F R&D 3000, Eve F HR 7000.
 */
class ReportQueryUtilTest {

    /**
     * Built once in store() and shared by every test, so anything a test saves in it must be
     * removed afterwards.
     */
    private static ReportPageFixture f;

    @BeforeAll
    static void store() {
        f = ReportPageFixture.build();
    }

    /**
     * With byGender, the gender field's group name is added as a column dimension; the rows stay
     * dept | salary.
     */
    private static ReportManageConfigInfo config(boolean byGender) {
        ReportManageConfigInfo cfg = f.config();
        if (byGender) {
            cfg.getColumns().add(ReportPageFixture.row("e0.gender", "string").getGroupName());
        }
        return cfg;
    }

    /** Head as code alias[(children)], then one line per row: the cells as k=v. */
    private static List<String> lines(List<ReportHeadRowInfo> head, List<ReportBodyRowInfo> rows) {
        // A null head writes only the body lines.
        List<String> lines = new ArrayList<>();
        if (head != null) {
            lines.add(head.stream().map(ReportQueryUtilTest::head).collect(Collectors.joining(" ")));
        }
        rows.forEach(row -> lines.add(cells(row.getR())));
        return lines;
    }

    /**
     * Recurses into children, e.g. a gender head renders as 女[F](e0.salary[Fβe0.salary]).
     */
    private static String head(ReportHeadRowInfo head) {
        return head.getName() + "[" + head.getCodeAlias() + "]" + (head.getHasChildren()
            ? head.getChildren().stream().map(ReportQueryUtilTest::head).collect(Collectors.joining(" ", "(", ")")) : "");
    }

    private static String cells(List<ReportBodyCellInfo> cells) {
        StringJoiner line = new StringJoiner(" ");
        for (ReportBodyCellInfo cell : cells) {
            Object v = cell.getV();
            // BigDecimals are normalised so 7500.00 prints 7500; other values go through string
            // concatenation, so a missing value prints null.
            line.add(cell.getK() + "=" + (v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v));
        }
        return line.toString();
    }

    /** The index's algorithm from the designer (average, distinct count); the totals row carries the total mark. */
    @Test
    void indexAlgorithmsAndTotalRow() {
        ReportManageConfigInfo algorithm = config(false);
        // Average per dept: R&D (12000 + 3000) / 2 = 7500, Sales (5000 + 8000) / 2 = 6500, HR 7000
        // / 1.
        algorithm.getRows().get(1).getGroupName().setAlgorithm("avg");
        assertEquals(Arrays.asList("e0.dept.name=HR e0.salary=7000", "e0.dept.name=R&D e0.salary=7500", "e0.dept.name=Sales e0.salary=6500"),
            lines(null, ReportQueryUtil.getReportInfo(ReportQueryUtil.getReportQueryParamInfo(algorithm, -1, -1, null)).getBody()));
        // Distinct salary values per dept: R&D and Sales have two each, HR one.
        algorithm.getRows().get(1).getGroupName().setAlgorithm("decount");
        assertEquals(Arrays.asList("e0.dept.name=HR e0.salary=1", "e0.dept.name=R&D e0.salary=2", "e0.dept.name=Sales e0.salary=2"),
            lines(null, ReportQueryUtil.getReportInfo(ReportQueryUtil.getReportQueryParamInfo(algorithm, -1, -1, null)).getBody()));
        // Uses a fresh config, so the algorithm edits above do not apply; the totals row's second
        // cell carries the total mark in its s field.
        ReportInfo total = ReportQueryUtil.getReportTotalRows(ReportQueryUtil.getReportQueryParamInfo(config(false), -1, -1, null));
        assertEquals(ReportConstants.KINGDEE_TOTAL_MARK, total.getTotalRow().get(0).getR().get(1).getS());
    }

    /**
     * A column dimension (gender, shown by its combo name): one row per dept, the salary under a head group per
     * gender, keyed genderβalias.
     */
    @Test
    void columnDimensionSpreadsIndexes() {
        // HR has only a female employee, so its M cell is null rather than 0.
        ReportInfo info = ReportQueryUtil.getReportInfo(ReportQueryUtil.getReportQueryParamInfo(config(true), -1, -1, null));
        assertEquals(Arrays.asList("e0.dept.name[e0.dept.name] 女[F](e0.salary[Fβe0.salary]) 男[M](e0.salary[Mβe0.salary])",
            "e0.dept.name=HR Fβe0.salary=7000 Mβe0.salary=null",
            "e0.dept.name=R&D Fβe0.salary=3000 Mβe0.salary=12000",
            "e0.dept.name=Sales Fβe0.salary=5000 Mβe0.salary=8000"), lines(info.getHead().getHf(), info.getBody()));
        ReportInfo total = ReportQueryUtil.getReportTotalRows(ReportQueryUtil.getReportQueryParamInfo(config(true), -1, -1, null));
        // Totals per gender: F 5000 + 3000 + 7000 = 15000, M 8000 + 12000 = 20000; the dept cell
        // is null.
        assertEquals(Collections.singletonList("e0.dept.name=null Fβe0.salary=15000 Mβe0.salary=20000"), lines(null, total.getTotalRow()));
    }

    /**
     * Two summary calculated fields, the second over the first: per_k = salary / 1000 on the summed salary, twice =
     * per_k * 2. per_k is shown under a key other than its number and still drawn there.
     */
    @Test
    void chainedSummaryFormulas() {
        // per_k must be saved first because twice refers to it by the id this call returns.
        long perK = calField("per_k", "e0.salary / 1000", new Object[]{"reftype", "entityfield", "reffieldalias", "e0.salary", "aggregation", "sum"});
        calField("twice", "per_k * 2", new Object[]{"reftype", "calfield", "refcalfield", perK});
        ReportManageConfigInfo cfg = config(false);
        cfg.getRows().add(ReportPageFixture.row("per_k", "bigdecimal"));
        cfg.getRows().add(ReportPageFixture.row("twice", "bigdecimal"));
        // Row 2 is per_k, so it appears under the key per_k_1; twice still reads its value, e.g.
        // HR 7000 / 1000 = 7 and 7 * 2 = 14.
        cfg.getRows().get(2).getGroupName().setNumberAlias("per_k_1");
        try {
            assertEquals(Arrays.asList("e0.dept.name=HR e0.salary=7000 per_k_1=7 twice=14", "e0.dept.name=R&D e0.salary=15000 per_k_1=15 twice=30",
                "e0.dept.name=Sales e0.salary=13000 per_k_1=13 twice=26"),
                lines(null, ReportQueryUtil.getReportInfo(ReportQueryUtil.getReportQueryParamInfo(cfg, -1, -1, null)).getBody()));
        } finally {
            // Runs even when the assertion fails, clearing the calculated fields saved above out
            // of the shared store.
            new HRBaseServiceHelper("hrptmc_calculatefield").deleteByFilter(new QFilter[0]);
        }
    }

    /**
     * Saves one calculated-field record on the fixture's analysis object, as a selected bigdecimal
     * summary field with a single reference entry row. It returns the value save gives back, which
     * twice uses as refcalfield.
     */
    private static long calField(String number, String expr, Object[] ref) {
        return ReportPageFixture.save("hrptmc_calculatefield", "anobj", f.anObj, "source", "anobj", "number", number, "name", number,
            "type", "complex", "valuetype", "bigdecimal", "expr", expr, "calmethod", "summary", "isselected", true,
            "reffieldentry", new Object[][]{ref});
    }
}
