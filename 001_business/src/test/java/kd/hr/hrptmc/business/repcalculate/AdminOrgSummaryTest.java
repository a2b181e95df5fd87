package kd.hr.hrptmc.business.repcalculate;

import static kd.hr.hrptmc.business.repcalculate.CalcFixture.index;
import static kd.hr.hrptmc.business.repcalculate.CalcFixture.latitude;
import static kd.hr.hrptmc.business.AnObjReportFixture.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

class AdminOrgSummaryTest {

    /**
     * Salary and headcount by admin org, summarized down to the given last level (the chosen org is level 1).
     */
    private static ReportCalculateInfo byOrg(long rootOrg, int summaryLevel, boolean includeSubOrg) {
        ReportCalculateInfo info = CalcFixture.info(Collections.emptyList(),
            latitude("e1.org.name", "org", false),
            latitude("e1.org.id", "e1.org.id", true),
            index("e0.salary", "salary_total", "sum", false),
            index("e0.id", "headcount", "count", false));
        AdminOrgSummaryInfo summaryInfo = new AdminOrgSummaryInfo();
        summaryInfo.addAndClearOldAdminOrgId(rootOrg);
        summaryInfo.setAdminOrgFieldAlias("e1.org.name");
        summaryInfo.setIncludeSubOrg(includeSubOrg);
        summaryInfo.setSummaryLevel(summaryLevel);
        info.setAdminOrgSummaryInfo(summaryInfo);
        return info;
    }

    @Test
    void rowsRollUpToTheRequestedOrgLevel() {
        CalcFixture f = CalcFixture.build();
        String header = "org|salary_total|headcount";
        // last level 2 (Group is level 1): Sales (East) and Support (East-1) add up under East; Group carries all
        assertEquals(Arrays.asList(header, "East|38500|6", "Group|93500|12", "West|37500|4"),
            lines(new RepCalculateService(byOrg(f.orgGroup, 2, true)).calculate(-1, -1)));
        assertEquals(Arrays.asList(header, "Group|93500|12", "West|37500|4"),
            lines(new RepCalculateService(byOrg(f.orgGroup, 2, true)).calculate(1, 2)));
        assertEquals(3L, new RepCalculateService(byOrg(f.orgGroup, 2, true)).count(-1, -1));
        // without sub orgs only the chosen org's own people count
        assertEquals(Arrays.asList(header, "East|27500|4"),
            lines(new RepCalculateService(byOrg(f.orgEast, 2, false)).calculate(-1, -1)));
    }
}
