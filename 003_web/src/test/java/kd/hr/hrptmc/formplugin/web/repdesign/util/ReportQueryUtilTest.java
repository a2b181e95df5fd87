package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.hr.hrptmc.common.constant.ReportConstants;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture;

/**
 * The report of {@link ReportPageFixture} (rows dept name | salary sum) over Ann F Sales(East) 5000, Bob M Sales(East)
 * 8000, Cid M R&D(West) 12000, Dee F R&D(West) 3000, Eve F HR(Group) 7000; org tree Group -> {East, West}.
 */
class ReportQueryUtilTest {

    private static ReportPageFixture f;

    @BeforeAll
    static void store() {
        f = ReportPageFixture.build();
    }

    private static ReportManageConfigInfo config(String rowDim, boolean byGender) {
        ReportManageConfigInfo cfg = f.config();
        cfg.getRows().set(0, ReportPageFixture.row(rowDim, "string"));
        if (byGender) {
            FieldInfo gender = new FieldInfo();
            gender.setNumber("e0.gender");
            gender.setNumberAlias("e0.gender");
            gender.setValueType("string");
            cfg.getColumns().add(gender);
        }
        return cfg;
    }

    /** Head as code alias[(children)], then one line per row: the cells as k=v. */
    private static List<String> lines(List<ReportHeadRowInfo> head, List<ReportBodyRowInfo> rows) {
        List<String> lines = new ArrayList<>();
        if (head != null) {
            lines.add(head.stream().map(ReportQueryUtilTest::head).collect(Collectors.joining(" ")));
        }
        rows.forEach(row -> lines.add(cells(row.getR())));
        return lines;
    }

    private static String head(ReportHeadRowInfo head) {
        return head.getName() + "[" + head.getCodeAlias() + "]" + (head.getHasChildren()
            ? head.getChildren().stream().map(ReportQueryUtilTest::head).collect(Collectors.joining(" ", "(", ")")) : "");
    }

    private static String cells(List<ReportBodyCellInfo> cells) {
        StringJoiner line = new StringJoiner(" ");
        for (ReportBodyCellInfo cell : cells) {
            Object v = cell.getV();
            line.add(cell.getK() + "=" + (v instanceof List ? "{" + lines(null, (List<ReportBodyRowInfo>) v) + "}"
                : v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v));
        }
        return line.toString();
    }

    @Test
    void pageCountAndTotalRow() {
        ReportQueryParamInfo param = ReportQueryUtil.getReportQueryParamInfo(config("e0.dept.name", false), 0, 2, null);
        ReportInfo info = ReportQueryUtil.getReportInfo(param);
        assertEquals(Arrays.asList("e0.dept.name[e0.dept.name] e0.salary[e0.salary]",
            "e0.dept.name=HR e0.salary=7000", "e0.dept.name=R&D e0.salary=15000"), lines(info.getHead().getHf(), info.getBody()));
        assertEquals(3L, ReportQueryUtil.getReportTotal(param));
        ReportInfo total = ReportQueryUtil.getReportTotalRows(ReportQueryUtil.getReportQueryParamInfo(config("e0.dept.name", false), -1, -1, null));
        assertEquals(Collections.singletonList("e0.dept.name=null e0.salary=35000"), lines(null, total.getTotalRow()));
        assertEquals(ReportConstants.KINGDEE_TOTAL_MARK, total.getTotalRow().get(0).getR().get(1).getS());
        // the index's algorithm from the designer: average, and distinct count
        ReportManageConfigInfo algorithm = config("e0.dept.name", false);
        algorithm.getRows().get(1).getGroupName().setAlgorithm("avg");
        assertEquals(Arrays.asList("e0.dept.name=HR e0.salary=7000", "e0.dept.name=R&D e0.salary=7500", "e0.dept.name=Sales e0.salary=6500"),
            lines(null, ReportQueryUtil.getReportInfo(ReportQueryUtil.getReportQueryParamInfo(algorithm, -1, -1, null)).getBody()));
        algorithm.getRows().get(1).getGroupName().setAlgorithm("decount");
        assertEquals(Arrays.asList("e0.dept.name=HR e0.salary=1", "e0.dept.name=R&D e0.salary=2", "e0.dept.name=Sales e0.salary=2"),
            lines(null, ReportQueryUtil.getReportInfo(ReportQueryUtil.getReportQueryParamInfo(algorithm, -1, -1, null)).getBody()));
    }

    /**
     * A column dimension (gender, shown by its combo name): one row per dept, the salary under a head group per
     * gender, keyed genderβalias.
     */
    @Test
    void columnDimensionSpreadsIndexes() {
        ReportInfo info = ReportQueryUtil.getReportInfo(ReportQueryUtil.getReportQueryParamInfo(config("e0.dept.name", true), -1, -1, null));
        assertEquals(Arrays.asList("e0.dept.name[e0.dept.name] 女[F](e0.salary[Fβe0.salary]) 男[M](e0.salary[Mβe0.salary])",
            "e0.dept.name=HR Fβe0.salary=7000 Mβe0.salary=null",
            "e0.dept.name=R&D Fβe0.salary=3000 Mβe0.salary=12000",
            "e0.dept.name=Sales Fβe0.salary=5000 Mβe0.salary=8000"), lines(info.getHead().getHf(), info.getBody()));
        ReportInfo total = ReportQueryUtil.getReportTotalRows(ReportQueryUtil.getReportQueryParamInfo(config("e0.dept.name", true), -1, -1, null));
        assertEquals(Collections.singletonList("e0.dept.name=null Fβe0.salary=15000 Mβe0.salary=20000"), lines(null, total.getTotalRow()));
    }

    private static ReportQueryParamInfo treeParam(boolean allLevels) {
        ReportQueryParamInfo param = ReportQueryUtil.getReportQueryParamInfo(config("e0.dept.org.name", false), -1, -1, "w2page" + allLevels);
        AdminOrgSummaryInfo summary = new AdminOrgSummaryInfo();
        summary.addAndClearOldAdminOrgId(f.orgGroup);
        summary.setAdminOrgFieldAlias("e0.dept.org.name");
        summary.setTreeShow(true);
        summary.setShowAllSummaryLevel(allLevels);
        param.setAdminOrgSummaryInfo(summary);
        return param;
    }

    /**
     * Org tree under Group: the page shows Group's own people and each child org; the children of a node come from
     * getReportTreeChildrenInfo; with all levels (export) the children nest under their parent.
     */
    @Test
    void adminOrgTree() {
        ReportInfo info = ReportQueryUtil.getReportInfo(treeParam(false));
        assertEquals(Arrays.asList("e0.dept.org.name=East e0.salary=13000 rowId=0 orgId=" + f.orgEast + " level=1 hasChildren=false",
            "e0.dept.org.name=Group e0.salary=7000 rowId=1 orgId=" + f.orgGroup + " level=0 hasChildren=true",
            "e0.dept.org.name=West e0.salary=15000 rowId=2 orgId=" + f.orgWest + " level=1 hasChildren=false"),
            lines(null, info.getBody()));
        assertEquals(String.valueOf(f.orgEast), info.getBody().get(0).getR().get(0).getId());
        List<Map<String, Object>> children = ReportQueryUtil.getReportTreeChildrenInfo(treeParam(false), "1");
        assertEquals(Arrays.asList("East 13000 1_0 1 1", "West 15000 1_1 1 1"), children.stream().map(child -> child.get("e0.dept.org.name")
            + " " + ((BigDecimal) child.get("e0.salary")).stripTrailingZeros().toPlainString() + " " + child.get("rowId") + " "
            + child.get("level") + " " + child.get("parentId")).collect(Collectors.toList()));
        List<ReportBodyRowInfo> nested = ReportQueryUtil.getReportInfo(treeParam(true)).getBody();
        assertEquals(1, nested.size());
        assertEquals("e0.dept.org.name=Group e0.salary=35000", cells(nested.get(0).getR().subList(0, 2)));
        assertEquals("[e0.dept.org.name=East e0.salary=13000, e0.dept.org.name=West e0.salary=15000]", ((List<ReportBodyRowInfo>)
            nested.get(0).getR().get(6).getV()).stream().map(row -> cells(row.getR().subList(0, 2))).collect(Collectors.toList()).toString());
    }
}
