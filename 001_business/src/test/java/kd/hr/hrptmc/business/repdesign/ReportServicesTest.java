package kd.hr.hrptmc.business.repdesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.AnObjReportFixture;
import kd.hr.hrptmc.business.datastore.metadata.util.RptDataExtractQueryConverter;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;

class ReportServicesTest {

    @Test
    void reportRecordsAnsweredByReport() {
        AnObjReportFixture f = AnObjReportFixture.build();
        assertEquals(Arrays.asList("w1", "w2"), Arrays.stream(ReportManageService.getWorkRpt(f.report))
                .map(dy -> dy.getString("key")).collect(Collectors.toList()));
        assertEquals(1, ReportManageService.getRptConfigs(f.report).length);
        assertEquals("默认显示", ReportManageService.getRptDispScm(f.report).getString("name"));
        assertNull(ReportManageService.getRptDispScm(-1L));
        assertEquals("fnyear", ReportManageService.getSplitDate(f.report)[0].getString("number"));
        assertTrue(ReportManageService.isShowReportMark(f.report));
        assertFalse(ReportManageService.isEnableScheme(f.report));
        assertTrue(ReportManageService.isEnableScheme(-1L));
        // trusted fields: the leaf fields of rows (also under nested headers) and columns, and the filter fields
        assertEquals("{bonus={name=null}, e0.dept.name={baseDataNum=tst_dept, name=部门}, e0.gender={name=null}, e0.salary={name=null}}",
                sorted(ReportManageService.getReportRefField(f.report)));
        assertEquals("{e0.dept.name={baseDataNum=tst_dept, name=部门}}", sorted(ReportManageService.getFilter(f.report)));

        assertEquals(1, ReportManageService.getReportMappings(f.report).length);
        ReportManageService.deleteReportMappings(f.report);
        assertEquals(0, ReportManageService.getReportMappings(f.report).length);
        // a query on the analysis object alone is pointed at the object's extract store
        ReportCalculateInfo anObjInfo = new ReportCalculateInfo();
        anObjInfo.setAnObjRelId(f.anObj);
        RptDataExtractQueryConverter.getInstance().convertReportQueryParam(anObjInfo);
        assertEquals("hrom_an_emp", anObjInfo.getStoreEntityNumber());
    }

    @Test
    void displaySchemeChangeFlagsOfTheUser() {
        AnObjReportFixture f = AnObjReportFixture.build();
        assertNull(ReportManageService.getUserDispScmChgState(f.report));
        AnObjReportFixture.save("hrptmc_dispscmchg", "rptmanage", f.report, "user", AnObjReportFixture.USER, "state", "1");
        AnObjReportFixture.save("hrptmc_dispscmchg", "rptmanage", f.report, "user", "12", "state", "0");
        assertEquals("1", ReportManageService.getUserDispScmChgState(f.report));
        assertFalse(ReportManageService.isExistUserDispScmByRptId(f.report));
        AnObjReportFixture.save("hrptmc_userdispscm", "rptmanage", f.report, "user", AnObjReportFixture.USER, "name", "mine");
        assertTrue(ReportManageService.isExistUserDispScmByRptId(f.report));
        ReportManageService.updateUserDispScmChg(f.report);
        assertNull(ReportManageService.getUserDispScmChgState(f.report));
    }

    @Test
    void querySchemesSavedSharedDefaultedAndDeleted() {
        AnObjReportFixture f = AnObjReportFixture.build();
        String first = ReportPreViewService.saveScheme(scheme(null, "在职", true, false, f.report));
        String second = ReportPreViewService.saveScheme(scheme(null, "共享", true, true, f.report));
        assertEquals("在职:false,共享:true", schemes(f.report));
        assertTrue(AnObjReportFixture.load("hrptmc_queryscheme", Long.parseLong(second)).getBoolean("sharescheme"));
        assertEquals(second, ReportPreViewService.saveScheme(scheme(second, "共享2", false, true, f.report)));

        ReportPreViewService.setDefaultScheme(AnObjReportFixture.map("id", first));
        assertEquals("在职:true,共享2:false", schemes(f.report));

        AnObjReportFixture.save("hrptmc_queryscmchg", "rptmanage", f.report, "scheme", Long.parseLong(first), "user", AnObjReportFixture.USER);
        AnObjReportFixture.save("hrptmc_share_filterscheme", "scheme", Long.parseLong(first), "userfield", 12L);
        assertTrue(ReportPreViewService.querySchemeChangeChgByManageId(f.report));
        ReportPreViewService.clearSchemeChangeChgByManageId(f.report);
        assertFalse(ReportPreViewService.querySchemeChangeChgByManageId(f.report));
        AnObjReportFixture.save("hrptmc_queryscmchg", "rptmanage", f.report, "scheme", Long.parseLong(first), "user", AnObjReportFixture.USER);
        ReportPreViewService.clearSchemeChangeChg(Long.parseLong(first));
        assertFalse(ReportPreViewService.querySchemeChangeChgByManageId(f.report));

        ReportPreViewService.deleteScheme(Long.parseLong(first));
        assertEquals("共享2:false", schemes(f.report));
        assertEquals(0, new HRBaseServiceHelper("hrptmc_share_filterscheme").loadDynamicObjectArray(new QFilter[0]).length);
    }

    @Test
    void workReportResultCacheIsKeptPerPage() {
        ReportInfo info = new ReportInfo();
        info.setTotal(42L);
        WorkRptCacheService.saveMulWorkDbCache("w1", info, "page1");
        assertEquals(42L, WorkRptCacheService.getMulWork4DbCache("w1", "0", "page1").getTotal());
        assertNull(WorkRptCacheService.getMulWork4DbCache("w1", "0", "page2"));
        WorkRptCacheService.clearMulWorkDbCache(Collections.singletonList("w1"), "page1");
        assertNull(WorkRptCacheService.getMulWork4DbCache("w1", "0", "page1"));
    }

    private static String sorted(Map<String, Map<String, String>> fields) {
        Map<String, Map<String, String>> sorted = new TreeMap<>();
        fields.forEach((key, value) -> sorted.put(key, new TreeMap<>(value)));
        return sorted.toString();
    }

    private static QuerySchemeBo scheme(String id, String name, boolean isDefault, boolean share, long report) {
        QuerySchemeBo bo = new QuerySchemeBo();
        bo.setId(id);
        bo.setSchemeName(new LocaleString(name));
        bo.setDefaultScm(isDefault);
        bo.setShareScm(share);
        bo.setReportManageId(String.valueOf(report));
        bo.setQuerySchemeList(new ArrayList<>());
        return bo;
    }

    private static String schemes(long report) {
        List<DynamicObject> rows = Arrays.asList(new HRBaseServiceHelper("hrptmc_queryscheme").loadDynamicObjectArray(
                new QFilter[]{new QFilter("rptmanage", "=", report)}));
        return rows.stream().map(dy -> ((LocaleString) dy.get("name")).getLocaleValue() + ":" + dy.getBoolean("defaultscheme"))
                .collect(Collectors.joining(","));
    }
}
