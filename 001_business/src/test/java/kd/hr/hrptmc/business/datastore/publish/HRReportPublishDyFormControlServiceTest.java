package kd.hr.hrptmc.business.datastore.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hrptmc.business.AnObjReportFixture;
import kd.hr.hrptmc.business.publish.HRReportPublishDyFormControlService;

class HRReportPublishDyFormControlServiceTest {

    @Test
    void publishedReportTrustedFieldsAddedAndRemoved() {
        AnObjReportFixture f = AnObjReportFixture.build();
        for (String entity : new String[]{"hrcs_dynaformctrl", "bos_entityobject", "bos_formmeta"}) {
            new HRBaseServiceHelper(entity).deleteByFilter(new QFilter[0]);
        }
        entityObject("rpt_emp");
        entityObject("tst_dept");
        AnObjReportFixture.save("bos_formmeta", "number", "rpt_emp",
                "data", "{\"entitymeta\":{\"Items\":[{\"PermissionDimension\":{\"PublishApps\":\"[\\\"hrptmc_app\\\"]\"}}]}}");
        long draft = AnObjReportFixture.save("hrptmc_reportmanage", "number", "rpt_draft", "anobjid", f.anObj, "publishstatus", "C");
        HRReportPublishDyFormControlService service = new HRReportPublishDyFormControlService();

        service.addDynamicFormControl(f.report);
        service.addDynamicFormControl(f.report);
        service.addDynamicFormControl(draft);
        assertEquals(1, new HRBaseServiceHelper("hrcs_dynaformctrl").count(new QFilter[0]));
        DynamicObject control = (DynamicObject) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDynamicFormControlService", "get", "rpt_emp");
        String entries = control.getDynamicObjectCollection("entryentity").stream()
                .map(e -> e.getString("propkey") + "|" + e.getString("propname") + "|" + e.getString("bdtype.id") + "|" + e.getString("issyspreset"))
                .sorted().collect(Collectors.toList()).toString();
        assertEquals("rpt_emp|hrptmc_app", control.getString("entitytype.id") + "|" + control.getString("app"));
        assertEquals("[bonus|null|null|0, e0.dept.name|部门|tst_dept|0, e0.gender|null|null|0, e0.salary|null|null|0]", entries);

        service.removeDynamicFormControl(f.report);
        assertNull(HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDynamicFormControlService", "get", "rpt_emp"));
    }

    private static void entityObject(String number) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_entityobject");
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("id", number);
        dy.set("number", number);
        helper.saveOne(dy);
    }
}
