/*
 * Tests that publishing a report writes one dynamic form control record for the report's entity,
 * listing its analysis-object fields, and that removing the report deletes that record. The test
 * sets up entity-object records, an org property limited to an org function, a filter that uses
 * that property, and form metadata that names the publishing app. Then it adds the report twice
 * and also adds a draft report on the same analysis object. Finally it reads the record back
 * through the HRMP service.
 */
package kd.hr.hrptmc.business.datastore.publish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.OrgProp;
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
        // Each entity object's id is its number. This is why the bdtype ids in the expected
        // entries are the same as these numbers.
        entityObject("rpt_emp");
        entityObject("tst_dept");
        entityObject("bos_org");
        // a filter on the name of an org property limited to org function 01
        OrgProp org = AnObjReportFixture.prop(new OrgProp(), "org");
        org.setBaseEntityId("bos_org");
        // This org function "01" is what appears as the bucafunc of the e0.org.name entry.
        org.setOrgFunc("01");
        // The property is registered on tst_employee so that the query field path "org.name" can
        // be resolved.
        EntityMetadataCache.getDataEntityType("tst_employee").registerSimpleProperty(org);
        // The filter points at a query field with the alias e0.org.name, its display name "Org"
        // and the base data bos_org. These three values appear in its control entry.
        AnObjReportFixture.save("hrptmc_filter", "rptmanage", f.report, "anobjfield", AnObjReportFixture.save("hrptmc_anobjqueryfield",
                "anobj", f.anObj, "entitynumber", "tst_employee", "fieldname", "Org", "fieldalias", "e0.org.name", "fieldpath", "org.name",
                "basedatanum", "bos_org"));
        AnObjReportFixture.save("bos_formmeta", "number", "rpt_emp",
                "data", "{\"entitymeta\":{\"Items\":[{\"PermissionDimension\":{\"PublishApps\":\"[\\\"hrptmc_app\\\"]\"}}]}}");
        // A report with publishstatus "C" on the same analysis object, used to check that it adds
        // nothing.
        long draft = AnObjReportFixture.save("hrptmc_reportmanage", "number", "rpt_draft", "anobjid", f.anObj, "publishstatus", "C");
        HRReportPublishDyFormControlService service = new HRReportPublishDyFormControlService();

        service.addDynamicFormControl(f.report);
        service.addDynamicFormControl(f.report);
        service.addDynamicFormControl(draft);
        // Adding the same report twice and also adding the draft still leaves exactly one control
        // record.
        assertEquals(1, new HRBaseServiceHelper("hrcs_dynaformctrl").count(new QFilter[0]));
        DynamicObject control = (DynamicObject) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDynamicFormControlService", "get", "rpt_emp");
        // Each entry is flattened to propkey|propname|bdtype.id|issyspreset|bucafunc and sorted,
        // so the comparison does not depend on entry order.
        String entries = control.getDynamicObjectCollection("entryentity").stream()
                .map(e -> e.getString("propkey") + "|" + e.getString("propname") + "|" + e.getString("bdtype.id") + "|" + e.getString("issyspreset") + "|" + e.getString("bucafunc"))
                .sorted().collect(Collectors.toList()).toString();
        assertEquals("rpt_emp|hrptmc_app", control.getString("entitytype.id") + "|" + control.getString("app"));
        // Every entry has issyspreset 0. Only the org filter field carries a base data type and an
        // org function.
        assertEquals("[bonus|null|null|0|null, e0.dept.name|部门|tst_dept|0|null, e0.gender|null|null|0|null, "
                + "e0.org.name|Org|bos_org|0|01, e0.salary|null|null|0|null]", entries);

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
