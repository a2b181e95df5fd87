/*
 * Tests the static filter builders of ReportQuerySchemeRuleService for base data, enums, dates,
 * text, numbers and booleans. Each builder turns a QuerySchemeValueBo into a QFilter, and the
 * fixture's employees helper lists the names of the matching people among Ann, Bob, Cid and Dee.
 * The date test saves changes to employees partway through, so its later assertions depend on
 * those earlier saves; setUp builds the fixture again before every test.
 */
package kd.hr.hrptmc.business.repdesign;

import static kd.hr.hrptmc.business.AnObjReportFixture.employees;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.AnObjReportFixture;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;

class ReportQuerySchemeRuleServiceTest {

    /**
     * Holds the fixture built for the current test, which the tests use for stored ids such as
     * deptSales, ann and cid.
     */
    private AnObjReportFixture f;

    @BeforeEach
    void setUp() {
        f = AnObjReportFixture.build();
    }

    @Test
    void baseDataFiltersGoByTheReferencedId() {
        // A base-data condition matches on the referenced id passed as the value, not on the shown
        // name; the δ1 suffix on the alias still resolves to the same field.
        assertEquals(Arrays.asList("Ann", "Bob"), employees(ReportQuerySchemeRuleService.matchBaseData(
                value("dept.nameδ1", "==", null, String.valueOf(f.deptSales)))));
        // not_in takes a comma list and tolerates the non-numeric item "x"; leaving out Sales
        // keeps Cid and Dee.
        assertEquals(Arrays.asList("Cid", "Dee"), employees(ReportQuerySchemeRuleService.matchBaseData(
                value("dept.name", "not_in", null, f.deptSales + ",x"))));
    }

    @Test
    void enumFiltersIncludingMultiSelectContains() {
        assertEquals(Arrays.asList("Bob", "Cid"), employees(ReportQuerySchemeRuleService.matchEnum(value("gender", "==", "M", null))));
        // The empty item in "F,,M" adds no match; Dee, who has no gender, is not matched by "in".
        assertEquals(Arrays.asList("Ann", "Bob", "Cid"), employees(ReportQuerySchemeRuleService.matchEnum(value("gender", "in", "F,,M", null))));
        // is_null picks only Dee.
        assertEquals(Arrays.asList("Dee"), employees(ReportQuerySchemeRuleService.matchEnum(value("gender", "is_null", null, null))));
        // a person with no gender is neither unequal to nor outside the values
        assertEquals(Arrays.asList("Ann"), employees(ReportQuerySchemeRuleService.matchEnum(value("gender", "!=", "M", null))));
        // A trailing empty item in the not_in list changes nothing: only Ann remains.
        assertEquals(Arrays.asList("Ann"), employees(ReportQuerySchemeRuleService.matchEnum(value("gender", "not_in", "M,", null))));
        QuerySchemeValueBo skills = value("skills", "contains", "java,sql", null);
        // The mulcombo control type switches "contains" to a check against the multi-select value;
        // with "java,sql" only Ann matches.
        skills.getQuerySchemeFieldBo().setControlType("mulcombo");
        assertEquals(Arrays.asList("Ann"), employees(ReportQuerySchemeRuleService.matchEnum(skills)));
    }

    @Test
    void dateFiltersOverPeriodsRelativeDatesAndSplitDates() throws Exception {
        // A full date compared with "==" covers that day, so only Bob is matched.
        assertEquals(Arrays.asList("Bob"), employees(ReportQuerySchemeRuleService.matchDate(value("hiredate", "==", "2020-03-15", null))));
        assertEquals(Arrays.asList("Ann", "Cid", "Dee"), employees(ReportQuerySchemeRuleService.matchDate(value("hiredate", "!=", "2020-03-15", null))));
        QuerySchemeValueBo month = value("hiredate", "==", "2021-07", null);
        // secondDateType "month" reads the value as a whole month, and 2021-07 matches only Cid.
        month.setSecondDateType("month");
        assertEquals(Arrays.asList("Cid"), employees(ReportQuerySchemeRuleService.matchDate(month)));
        QuerySchemeValueBo year = value("hiredate", "<", "2022", null);
        // With a year value, "<" 2022 means before the first day of 2022, so Bob (2020) and Cid
        // (2021) match.
        year.setSecondDateType("year");
        assertEquals(Arrays.asList("Bob", "Cid"), employees(ReportQuerySchemeRuleService.matchDate(year)));
        // Relative operators count in days from today: "0d" matches Ann and "-1d" matches Dee with
        // the fixture's dates.
        assertEquals(Arrays.asList("Ann"), employees(ReportQuerySchemeRuleService.matchDate(value("hiredate", "0d", null, null))));
        assertEquals(Arrays.asList("Dee"), employees(ReportQuerySchemeRuleService.matchDate(value("hiredate", "-1d", null, null))));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tst_employee");
        DynamicObject ann = AnObjReportFixture.load("tst_employee", f.ann);
        // Converting through java.sql.Date puts Ann's hire date at today's first moment, the
        // boundary for the next check.
        ann.set("hiredate", new Date(java.sql.Date.valueOf(LocalDate.now()).getTime()));
        helper.saveOne(ann);
        // before today leaves out who joined at today's first moment
        assertEquals(Arrays.asList("Bob", "Cid", "Dee"), employees(ReportQuerySchemeRuleService.matchDate(value("hiredate", "<0d", null, null))));
        // Copies each hire date into the split columns so the fn_year_quarter and fn_year aliases
        // have values to filter on.
        for (DynamicObject employee : helper.loadDynamicObjectArray(new QFilter[0])) {
            employee.set("hiredate!fn_year_quarter", employee.get("hiredate"));
            employee.set("hiredate!fn_year", employee.get("hiredate"));
            helper.saveOne(employee);
        }
        // A scope whose two ends are the same quarter covers that quarter; 2021-Q3 matches Cid.
        assertEquals(Arrays.asList("Cid"), employees(ReportQuerySchemeRuleService.matchDate(
                value("hiredate!fn_year_quarter", "scope", "2021-Q3,2021-Q3", null))));
        // "==" on 2020-Q1 matches Bob.
        assertEquals(Arrays.asList("Bob"), employees(ReportQuerySchemeRuleService.matchDate(
                value("hiredate!fn_year_quarter", "==", "2020-Q1", null))));
        // a year range ends before the next year's first day
        DynamicObject cid = AnObjReportFixture.load("tst_employee", f.cid);
        // Cid's year value is moved to exactly 2021-01-01, so it sits on the edge of the range
        // checked next.
        cid.set("hiredate!fn_year", new Date(java.sql.Date.valueOf(LocalDate.of(2021, 1, 1)).getTime()));
        helper.saveOne(cid);
        assertEquals(Arrays.asList("Bob"), employees(ReportQuerySchemeRuleService.matchDate(
                value("hiredate!fn_year", "scope", "2020,2020", null))));
    }

    @Test
    void textNumberAndBooleanFilters() {
        assertEquals(Arrays.asList("Cid"), employees(ReportQuerySchemeRuleService.matchText(value("name", "contains", "i", null))));
        assertEquals(Arrays.asList("Bob"), employees(ReportQuerySchemeRuleService.matchText(value("name", "startsWith", "B", null))));
        // not_contains "o" drops only Bob.
        assertEquals(Arrays.asList("Ann", "Cid", "Dee"), employees(ReportQuerySchemeRuleService.matchText(value("name", "not_contains", "o", null))));
        assertEquals(Arrays.asList("Bob", "Cid"), employees(ReportQuerySchemeRuleService.matchNumber(value("salary", ">", "6000", null))));
        // between takes both bounds in one comma-separated value.
        assertEquals(Arrays.asList("Ann", "Bob"), employees(ReportQuerySchemeRuleService.matchNumber(value("salary", "between", "4000,9000", null))));
        // A boolean value of "1" selects those marked true, Ann and Cid.
        assertEquals(Arrays.asList("Ann", "Cid"), employees(ReportQuerySchemeRuleService.matchBoolean(value("active", "==", "1", null))));
    }

    @Test
    void anUnknownOperatorGivesNoFilter() throws Exception {
        // An operator the builders don't know gives null instead of a filter, for enum, text and
        // date alike.
        assertNull(ReportQuerySchemeRuleService.matchEnum(value("gender", "~!=", "M", null)));
        assertNull(ReportQuerySchemeRuleService.matchText(value("name", "zzz", "Ann", null)));
        assertNull(ReportQuerySchemeRuleService.matchDate(value("hiredate", "zzz", "2020-03-15", null)));
    }

    /**
     * baseDataId is read only by matchBaseData; the other tests pass null for it.
     */
    private static QuerySchemeValueBo value(String alias, String compare, String value, String baseDataId) {
        QuerySchemeFieldBo field = new QuerySchemeFieldBo();
        field.setFieldAlias(alias);
        QuerySchemeValueBo bo = new QuerySchemeValueBo();
        bo.setQuerySchemeFieldBo(field);
        bo.setCompare(compare);
        bo.setValue(value);
        bo.setBaseDataId(baseDataId);
        return bo;
    }
}
