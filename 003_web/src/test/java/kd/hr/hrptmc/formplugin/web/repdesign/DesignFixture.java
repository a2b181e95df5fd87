package kd.hr.hrptmc.formplugin.web.repdesign;

import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.save;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormRuntime;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;

/**
 * Test input for the report designer: ReportPageFixture's analysis object and report, plus a checkbox field, a base-data
 * id field, a selected and an unselected calculated field, a salary-band group field, a gender pivot of the salary, a
 * year split of the hire date, a shown and a hidden report calculated field and a preset index of the report. The
 * designer page is the form hrptmc_reportmanage (report control customcontrolap).
 */
public final class DesignFixture {
    public ReportPageFixture page;

    public static DesignFixture build() {
        DesignFixture f = new DesignFixture();
        f.page = ReportPageFixture.build();
        for (String entity : new String[]{"hrptmc_calculatefield", "hrptmc_anobjgroupfield", "hrptmc_anobjpivot",
            "hrptmc_splitdate", "hrptmc_preindex", "hrptmc_reportpreindex"}) {
            new HRBaseServiceHelper(entity).deleteByFilter(new QFilter[0]);
        }
        long anObj = f.page.anObj;
        long report = f.page.report;
        save("hrptmc_anobjqueryfield", "anobj", anObj, "index", 7, "entitynumber", ReportPageFixture.EMP, "entityalias", "e0",
            "fieldname", "active", "fieldalias", "e0.active", "fieldpath", "active", "valuetype", "boolean", "controltype", "checkbox");
        save("hrptmc_anobjqueryfield", "anobj", anObj, "index", 8, "entitynumber", ReportPageFixture.EMP, "entityalias", "e0",
            "fieldname", "dept.id", "fieldalias", "e0.dept.id", "fieldpath", "dept.id", "valuetype", "long", "isbasedataid", true);
        save("hrptmc_calculatefield", "anobj", anObj, "source", "anobj", "number", "bonus", "name", "奖金", "index", 0,
            "type", "simple", "valuetype", "bigdecimal", "expr", "e0.salary * 0.1", "isselected", true);
        save("hrptmc_calculatefield", "anobj", anObj, "source", "anobj", "number", "unused", "name", "未选", "index", 1,
            "type", "simple", "valuetype", "bigdecimal", "expr", "e0.salary", "isselected", false);
        save("hrptmc_anobjgroupfield", "anobj", anObj, "index", 0, "number", "band", "name", "薪资档", "type", "field",
            "anobjfield", f.page.fields.get(2), "group", new Object[][]{{"itemnumber", "low", "itemname", "低", "itemcondition", ",6000"},
                {"itemnumber", "high", "itemname", "高", "itemcondition", "6000,"}});
        save("hrptmc_anobjpivot", "anobj", anObj, "pivotdim", "e0.gender", "pivotdimval", "M,F", "pivotindex", "e0.salary");
        save("hrptmc_splitdate", "rptmanage", report, "anobjfield", f.page.fields.get(3), "number", "fn_year");
        save("hrptmc_calculatefield", "anobj", anObj, "report", report, "source", "report", "number", "rate", "name", "比例",
            "valuetype", "bigdecimal", "expr", "e0.salary / 100");
        save("hrptmc_calculatefield", "anobj", anObj, "report", report, "source", "report", "number", "hidden",
            "name", "隐藏", "valuetype", "bigdecimal", "expr", "e0.salary", "hidefield", true);
        save("hrptmc_reportpreindex", "report", report, "preindex",
            save("hrptmc_preindex", "number", "headcount", "name", "在职人数", "valuetype", "integer"));
        return f;
    }

    /** Opens the report designer on a report config whose rows and settings are held by its one shown sheet w1. */
    public static FormView designer(ReportManageConfigInfo cfg) {
        WorkRptInfo sheet = new WorkRptInfo();
        sheet.setWorkRptId("w1");
        sheet.setShow(true);
        sheet.setRows(cfg.getRows());
        sheet.setReportConfig(cfg.getReportConfig());
        cfg.getWorkRpt().add(sheet);
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("hrptmc_reportmanage");
        fsp.setCustomParam("reportManageConfigInfo", SerializationUtils.toJsonString(cfg));
        return FormRuntime.open(fsp);
    }

    public static ReportCacheService cache(FormView view) {
        return new ReportCacheService(view.getPageCache());
    }

    /** What the services sent to the report control, in order. */
    public static List<Object> sent(FormView view) {
        return ((CustomControl) view.getControl("customcontrolap")).getSentData();
    }
}
