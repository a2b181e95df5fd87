/*
 * Drives HRReportParamUtils through system properties named with the prefix P and through one
 * tenant-scoped property, under a request context for tenant t1 and org 100. Each test clears
 * every key in KEYS afterwards, so a value set in one test cannot reach another.
 */
package kd.hr.hrptmc.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;

class HRReportParamUtilsTest {
    private static final String P = "appparam.2VKJ94YEM7AU.";
    private static final String[] KEYS = {P + "orgsummarytype", P + "orgpermcontrol", P + "openextract",
            P + "chartquerythreshold", "tenant.t1.HR_REPORT_EXTRACT_ENABLE"};

    @BeforeEach
    void context() {
        // The tenant id t1 matches the tenant-scoped key listed in KEYS.
        RequestContext rc = new RequestContext();
        rc.setTenantId("t1");
        rc.setOrgId(100L);
        RequestContext.set(rc);
    }

    @AfterEach
    void clear() {
        // Clearing happens after every test, because the tests read properties shared by the whole
        // JVM.
        for (String k : KEYS) {
            System.clearProperty(k);
        }
    }

    @Test
    void defaultsWhenUnset() {
        // With nothing set, the getters fall back to "10", false, 2000 and false.
        assertEquals("10", HRReportParamUtils.getAdminOrgSummaryType());
        assertFalse(HRReportParamUtils.isOrgPermControl());
        assertEquals(2000, HRReportParamUtils.getChartQueryThreshold());
        assertFalse(HRReportParamUtils.enableHRReportExtract());
    }

    @Test
    void valuesWhenSet() {
        System.setProperty(P + "orgsummarytype", "20");
        System.setProperty(P + "orgpermcontrol", "true");
        // The "int:" prefix marks the value as an integer, read as 500.
        System.setProperty(P + "chartquerythreshold", "int:500");
        assertEquals("20", HRReportParamUtils.getAdminOrgSummaryType());
        assertTrue(HRReportParamUtils.isOrgPermControl());
        assertEquals(500, HRReportParamUtils.getChartQueryThreshold());
    }

    @Test
    void openExtractNeedsTenantPropertyAndAppParam() {
        System.setProperty(P + "openextract", "true");
        // The app parameter alone is not enough; the tenant property must also be true, and
        // switching the app parameter back to false turns the feature off again.
        assertFalse(HRReportParamUtils.isOpenExtract());
        System.setProperty("tenant.t1.HR_REPORT_EXTRACT_ENABLE", "true");
        assertTrue(HRReportParamUtils.enableHRReportExtract());
        assertTrue(HRReportParamUtils.isOpenExtract());
        System.setProperty(P + "openextract", "false");
        assertFalse(HRReportParamUtils.isOpenExtract());
    }
}
