package kd.hr.hrptmc.business.anobj;

import static kd.hr.hrptmc.business.AnObjReportFixture.employees;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hr.hbp.business.function.service.ReportFunctionExecuteService;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hrptmc.business.AnObjReportFixture;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.preindex.PresetIndexServiceHelper;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

class AnObjServicesTest {

    private final AnalyseObjectService service = AnalyseObjectService.getInstance();

    @Test
    void analysisObjectEntitiesFieldsFiltersAndPivots() {
        AnObjReportFixture f = AnObjReportFixture.build();
        assertEquals(Arrays.asList("e0:tst_employee:main:0", "e1:tst_dept:sub:0.1"), service.queryAndAssembleJoinEntities(f.anObj)
                .stream().map(e -> e.getEntityAlias() + ":" + e.getEntityNumber() + ":" + e.getType() + ":" + e.getLongNumber())
                .collect(Collectors.toList()));
        List<QueryFieldBo> fields = service.queryAndAssembleQueryFields(f.anObj);
        assertEquals(Arrays.asList("e0.name", "e0.gender", "e0.salary", "e0.dept.name", "e0.hiredate", "e1.name", "e0.nickname"),
                fields.stream().map(QueryFieldBo::getFieldAlias).collect(Collectors.toList()));
        assertEquals("dept.name|basedata|tst_dept|部门", fields.get(3).getFieldPath() + "|" + fields.get(3).getComplexType()
                + "|" + fields.get(3).getBaseDataNum() + "|" + fields.get(3).getFieldName().getLocaleValue());
        // the condition on a field the object no longer has is dropped
        assertEquals(Collections.singletonList("e0.salary"),
                service.getQueryQFilter(f.anObj, fields).stream().map(q -> q.getProperty()).collect(Collectors.toList()));
        assertEquals(Arrays.asList("e0.salaryδM", "e0.salaryδF"), service.getAnalysePivotIndexes(f.anObj, fields,
                Collections.emptyList(), false).stream().map(p -> p.getFieldAlias()).collect(Collectors.toList()));
        assertEquals(f.anObj, service.getAnObjId(f.fGender));
        assertFalse(service.isVirtualEntityAnObj(f.anObj));
        assertTrue(service.isVirtualEntityAnObj("filesource"));
    }

    @Test
    void enumItemsComeFromTheFieldsComboProperty() {
        AnObjReportFixture f = AnObjReportFixture.build();
        QueryFieldBo gender = service.queryAndAssembleQueryFields(f.anObj).get(1);
        assertEquals("M:男,F:女", items(new AnObjEnumFieldHandler(service.getAnObjDy(f.anObj), new MainEntityTypeUtil())
                .getEnumItems(gender)));
        assertEquals("M:男,F:女", items(new AnObjEnumFieldHandler(f.anObj, new MainEntityTypeUtil())
                .getEnumItems("e0.gender", "tst_employee")));
        assertEquals("", items(new AnObjEnumFieldHandler(f.anObj, new MainEntityTypeUtil()).getEnumItems("e0.name", "tst_employee")));
    }

    @Test
    void groupFieldsGiveTheirItemsFiltersAndFormula() {
        AnObjReportFixture f = AnObjReportFixture.build();
        AnObjGroupFieldService groupService = AnObjGroupFieldService.getInstance();
        List<QueryFieldBo> fields = service.queryAndAssembleQueryFields(f.anObj);
        List<AnObjGroupField> groups = groupService.getGroupFields(f.anObj, Collections.emptyList());
        assertEquals("salary_band:e0.salary,gender_grp:e0.gender", groups.stream()
                .map(g -> g.getNumber() + ":" + g.getAnObjField().getFieldAlias()).collect(Collectors.joining(",")));
        assertEquals("low:低,high:高", groupService.getGroupFieldEnums(f.groupBand).stream()
                .map(m -> m.get("number") + ":" + ((kd.bos.dataentity.entity.LocaleString) m.get("name")).getLocaleValue())
                .collect(Collectors.joining(",")));
        assertEquals(Arrays.asList("female", "other"), groupService.getGroupFieldEnumsForReport(
                Collections.singletonList(f.groupGender), fields).get("gender_grp").stream().map(i -> i.getValue())
                .collect(Collectors.toList()));

        // by field path, so the filters run straight on the employee rows
        assertEquals(Arrays.asList("Bob", "Cid"), employees(groupService.getGroupFieldQFilter(Collections.singletonList(
                Collections.singletonMap(f.groupBand, "high")), groups, false).get(0)));
        assertEquals(Arrays.asList("Bob", "Cid", "Dee"), employees(groupService.getGroupFieldQFilter(Collections.singletonList(
                Collections.singletonMap(f.groupGender, "other")), groups, false).get(0)));

        CalculateFieldBo band = groupService.transferGroupField(CalculateFieldService.getInstance()
                .loadCalFieldsByAnObjIdForBo(f.anObj, true), fields, groups.get(0));
        assertEquals(Collections.singletonList("e0.salary"), band.getRefEntityFields());
        assertEquals("high", ReportFunctionExecuteService.getInstance().parseExpr(band.getExpr())
                .evaluate(Collections.singletonMap("e0.salary", 8000)));
    }

    @Test
    void calculatedFieldsPresetIndexesAndExtractConfig() {
        AnObjReportFixture f = AnObjReportFixture.build();
        List<CalculateFieldBo> calFields = CalculateFieldService.getInstance().loadCalFieldsByAnObjIdForBo(f.anObj, false);
        assertEquals("bonus|e0.salary * 0.1|[e0.salary]|{e0.salary=sum}", calFields.get(0).getFieldNumber() + "|"
                + calFields.get(0).getExpr() + "|" + calFields.get(0).getRefEntityFields() + "|" + calFields.get(0).getAggregationMap());
        assertEquals("bonus2|summary|bonus", calFields.get(1).getFieldNumber() + "|" + calFields.get(1).getCalMethod() + "|"
                + calFields.get(1).getRefCalculateFields().get(0).getFieldNumber());
        List<CalculateFieldBo> reportFields = CalculateFieldService.getInstance().loadCalFieldsByReportIdForBo(f.anObj, f.report,
                service.queryAndAssembleQueryFields(f.anObj));
        assertEquals("rpt_gone:true", reportFields.get(0).getFieldNumber() + ":" + reportFields.get(0).getDisabled());

        assertEquals("headcount|在职人数|integer|2", new PresetIndexServiceHelper().getPreIndexByReportId(f.report).stream()
                .map(i -> i.getFieldAlias() + "|" + i.getFieldName().getLocaleValue() + "|" + i.getValueType() + "|" + i.getFieldSrc())
                .collect(Collectors.joining(",")));

        AnObjDataExtractService extract = AnObjDataExtractService.getInstance();
        assertEquals("true|2|day", extract.getAnObjExtractConfig(f.anObj).isOpenExtract() + "|"
                + extract.getAnObjExtractConfig(f.anObj).getRunStatus() + "|" + extract.getAnObjExtractConfig(f.anObj).getCycle());
        assertEquals("hrom_an_emp", extract.getStoreMetadataNumber(f.anObj));
        assertEquals("e0.name->field1:50", extract.queryFieldMapList(f.anObj).stream().map(m -> m.getFieldAlias() + "->"
                + m.getMetaFieldNumber() + ":" + m.getFieldLength()).collect(Collectors.joining(",")));
    }

    private static String items(List<AnObjEnumFieldHandler.AnObjEnumItem> items) {
        return items.stream().map(i -> i.getValue() + ":" + i.getName().getLocaleValue()).collect(Collectors.joining(","));
    }
}
