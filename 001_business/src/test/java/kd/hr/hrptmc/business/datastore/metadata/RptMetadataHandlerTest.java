/*
 * Builds one field content of each kind with the factory methods and renders entity and form
 * metadata from them. The JSON is parsed back to check names, table, route, per-field type, column
 * and length, combo items and basedata references. A field with a null number must make entity
 * rendering throw.
 */
package kd.hr.hrptmc.business.datastore.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.AnObjReportFixture;
import kd.hr.hrptmc.business.datastore.metadata.handler.RptEntityMetadataHandler;
import kd.hr.hrptmc.business.datastore.metadata.handler.RptFormMetadataHandler;
import kd.hr.hrptmc.business.datastore.metadata.model.RptEntityMetaFieldContent;
import kd.hr.hrptmc.business.datastore.metadata.model.RptFormMetadataContent;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetadataContentBaseMsg;

class RptMetadataHandlerTest {

    @Test
    void entityAndFormMetadataRenderedForEveryFieldKind() {
        // Removes any earlier tst_meta_dept metadata so that exactly one exists, and its saved id
        // is the one the basedata field must point to.
        new HRBaseServiceHelper("bos_entitymeta").deleteByFilter(new QFilter[]{new QFilter("number", "=", "tst_meta_dept")});
        String deptMetaId = String.valueOf(AnObjReportFixture.save("bos_entitymeta", "number", "tst_meta_dept"));
        RptEntityMetaFieldContent.ComboItemContent item = new RptEntityMetaFieldContent.ComboItemContent();
        // The caption holds a double quote, so the combo check also covers quoting in the rendered
        // JSON.
        item.setCaption("Q\"1");
        item.setValue("1");
        item.setIndex(1);
        List<RptEntityMetaFieldContent> fields = Arrays.asList(
                RptEntityMetaFieldContent.getTextFieldContent("1", "field1", "姓名", "ffield1", 0, null),
                RptEntityMetaFieldContent.getMulLangTextFieldContent("2", "field2", "描述", "ffield2", 120),
                RptEntityMetaFieldContent.getIntegerFieldContent("3", "field3", "序号", "ffield3"),
                RptEntityMetaFieldContent.getDecimalFieldContent("4", "field4", "薪资", "ffield4"),
                RptEntityMetaFieldContent.getDateFieldContent("5", "field5", "入职", "ffield5"),
                RptEntityMetaFieldContent.getCheckBoxFieldContent("6", "field6", "在职", "ffield6"),
                RptEntityMetaFieldContent.getComboFieldContent("7", "field7", "季度", "ffield7", 20, Collections.singletonList(item)),
                RptEntityMetaFieldContent.getBaseDataFieldContent("8", "field8", "部门", "ffield8", "tst_meta_dept", "long", "a"));
        RptFormMetadataContent content = new RptFormMetadataContent(
                new RptMetadataContentBaseMsg("hrom_re_tstmeta", null, "3+JJD4IUAS56", "hros", "t_hrom_re_tstmeta"), fields);

        JSONObject entity = JSON.parseObject(new RptEntityMetadataHandler().getCreateMetadataContext(content));
        assertEquals("hrom_re_tstmeta|hrom_re_tstmeta|t_hrom_re_tstmeta|hros", String.join("|", entity.getString("number"),
                entity.getString("name"), entity.getString("tableName"), entity.getString("dbRoute")));
        // The text field was given length 0 and is rendered with 50. Multilingual text keeps 120,
        // the checkbox gets 1, the combo keeps 20, and the remaining kinds report 0.
        assertEquals("[field1:text:ffield1:50, field2:mullangtext:ffield2:120, field3:integer:ffield3:0, field4:decimal:ffield4:0, "
                        + "field5:date:ffield5:0, field6:checkbox:ffield6:1, field7:combo:ffield7:20, field8:basedata:ffield8:0]",
                entity.getJSONArray("fields").stream().map(f -> (JSONObject) f).map(f -> f.getString("key") + ":"
                        + f.getString("type") + ":" + f.getString("fieldName") + ":" + f.getIntValue("maxLength"))
                        .collect(Collectors.toList()).toString());
        JSONObject combo = entity.getJSONArray("fields").getJSONObject(6);
        assertEquals("Q\"1=1", combo.getJSONArray("items").getJSONObject(0).getString("caption") + "="
                + combo.getJSONArray("items").getJSONObject(0).getString("value"));
        JSONObject baseData = entity.getJSONArray("fields").getJSONObject(7);
        // The basedata field is given the entity number "tst_meta_dept" but refers to it by the
        // metadata row's id; id type "long" and suffix "a" pass through.
        assertEquals(deptMetaId + ":long:a", baseData.getString("refBaseDataId") + ":" + baseData.getString("baseDataIdType")
                + ":" + baseData.getString("suffix"));

        JSONObject form = JSON.parseObject(new RptFormMetadataHandler().getCreateMetadataContext(content));
        assertEquals("hrom_re_tstmeta", form.getString("entity"));
        // The form has one field per entity field, eight in all.
        assertEquals(8, form.getJSONArray("fields").size());

        // a field without a number cannot be rendered
        RptFormMetadataContent broken = new RptFormMetadataContent(content.getBaseMsg(),
                Collections.singletonList(RptEntityMetaFieldContent.getLongFieldContent("9", null, "x", "fx")));
        // The failure comes out as a KDBizException with this fixed message.
        assertEquals("create entity metadata context exception.", assertThrows(KDBizException.class,
                () -> new RptEntityMetadataHandler().getCreateMetadataContext(broken)).getMessage());
    }
}
