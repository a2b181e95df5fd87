/*
 * Checks the report parameter form that the designer's config operation opens. Each test sets the
 * tenant switch and the open-extract app parameter as system properties, then the open helper
 * saves an analysis object of a given type with its own extract setting and a report with a number
 * of work sheets, and opens the form through the designer. The helper also asserts what holds in
 * every case: form id, loaded report, unchanged model and the label text. The tests then show how
 * sheet count, object type and the analysis object's extraction decide the scheme checkbox, the
 * extract panel and the tip on switching extraction on.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.hr.hrptmc.business.repdesign.info.AnObjInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/** Job 4: op config of the report designer opens the report parameter form (hrptmc_paramconfig) for its report. */
class ReportParamConfigPluginTest {
    /**
     * Both settings are read as system properties; among these tests the panel flexpanelap5 is
     * visible only in the one that sets both.
     */
    private static final String TENANT_SWITCH = "HR_REPORT_EXTRACT_ENABLE";
    private static final String OPEN_EXTRACT = "appparam.2VKJ94YEM7AU.openextract";

    @AfterEach
    void clearSettings() {
        // Cleared after each test so a value set by one test cannot reach the next.
        System.clearProperty(TENANT_SWITCH);
        System.clearProperty(OPEN_EXTRACT);
    }

    private static FormView open(String objectType, int sheets, boolean anObjExtracts) {
        RequestContext.set(new RequestContext());
        long anObj = save("hrptmc_analyseobject", "number", "pc_" + objectType, "objecttype", objectType);
        // The analysis object's own extract flag; when true, switching extraction on for the
        // report gives a warning but is kept.
        save("hrptmc_anobjextract", "anobj", anObj, "openextract", anObjExtracts);
        long report = save("hrptmc_reportmanage", "number", "pc_rpt", "anobjid", anObj);
        // One work sheet row per index, so sheets is the number of sheets the report has.
        for (int i = 0; i < sheets; i++) {
            save("hrptmc_workreport", "rptmanage", report, "index", i);
        }
        ReportManageConfigInfo cfg = new ReportManageConfigInfo();
        cfg.setId(report);
        cfg.getAssignObj().setAnObj(new AnObjInfo(String.valueOf(anObj), null, null));
        FormView designer = DesignFixture.designer(cfg);
        designer.invokeOperation("config");
        // The parameter form is the designer's first child view.
        FormView view = designer.getChildren().get(0);
        assertEquals("hrptmc_paramconfig", view.getFormShowParameter().getFormId());
        assertEquals(report, ((DynamicObject) view.getModel().getValue("report")).getLong("id"));
        // Opening must load the report without marking the model changed.
        assertFalse(view.getModel().getDataChanged());
        assertEquals("勾选并保存配置后，系统将立即执行一次数据抽取", ((Label) view.getControl("textfield121")).getText());
        return view;
    }

    @Test
    void severalSheetsAndVirtualEntityRefuseExtraction() {
        System.setProperty(TENANT_SWITCH, "true");
        System.setProperty(OPEN_EXTRACT, "true");
        // With two sheets and a virtual entity the scheme checkbox is off and locked, and
        // switching extraction on is refused: the tip is shown and the value goes back to false.
        FormView view = open("virtualentity", 2, false);
        assertEquals(Boolean.FALSE, view.getModel().getValue("enablescheme"));
        assertFalse(view.isEnabled("enablescheme"));
        assertTrue(view.isVisible("flexpanelap5"));

        view.getModel().setValue("enableextract", true);
        assertEquals(List.of("文件数据源和虚拟实体不支持数据抽取"), view.getMessages("tip"));
        assertEquals(Boolean.FALSE, view.getModel().getValue("enableextract"));
    }

    @Test
    void oneSheetAndExtractingAnalysisObjectWarns() {
        System.setProperty(TENANT_SWITCH, "true");
        // With one sheet and a multi-entity object that already extracts, the scheme checkbox is
        // on and editable, and switching extraction on only warns.
        FormView view = open("multientity", 1, true);
        assertEquals(Boolean.TRUE, view.getModel().getValue("enablescheme"));
        assertTrue(view.isEnabled("enablescheme"));
        assertFalse(view.isVisible("flexpanelap5"));

        view.getModel().setValue("enableextract", true);
        assertEquals(List.of("当前报表引用的分析对象已配置数据抽取任务，重复配置可能造成资源浪费"), view.getMessages("tip"));
        assertEquals(Boolean.TRUE, view.getModel().getValue("enableextract"));
    }

    @Test
    void panelHiddenWithoutTenantSwitch() {
        System.setProperty(OPEN_EXTRACT, "true");
        assertFalse(open("multientity", 1, false).isVisible("flexpanelap5"));
    }
}
