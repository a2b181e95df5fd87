/*
 * Checks the report number validators in ReportCommonUtils, with and without upper-case letters,
 * and the check that compares the isv.id system property with HRPublishConstants.ISV_KINGDEE.
 */
package kd.hr.hrptmc.common.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.common.constant.publish.HRPublishConstants;

class ReportCommonUtilsTest {

    @Test
    void numbers() {
        assertTrue(ReportCommonUtils.validateNumber("Rpt_01"));
        assertTrue(ReportCommonUtils.validateNumber(""));
        // The hyphen makes this fail, so the accepted characters include the underscore but not
        // the hyphen.
        assertFalse(ReportCommonUtils.validateNumber("rpt-01"));
        assertTrue(ReportCommonUtils.validateNumberNoUpper("rpt_01"));
        // The same text passes validateNumber, so only the upper-case letter makes
        // validateNumberNoUpper reject it.
        assertFalse(ReportCommonUtils.validateNumberNoUpper("Rpt_01"));
    }

    @Test
    void isvOfTheEnvironment() {
        try {
            // The property is cleared before the false case, so that case does not depend on how
            // the JVM was started; the finally block clears it again so other tests do not see the
            // value set here.
            System.clearProperty("isv.id");
            assertFalse(ReportCommonUtils.validateNumberByISVIsKD());
            System.setProperty("isv.id", HRPublishConstants.ISV_KINGDEE);
            assertTrue(ReportCommonUtils.validateNumberByISVIsKD());
        } finally {
            System.clearProperty("isv.id");
        }
    }
}
