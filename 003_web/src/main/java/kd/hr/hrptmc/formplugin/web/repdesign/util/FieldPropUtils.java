/*
 * Registers page-model properties for filter items on an entity type, so that filter controls can
 * hold values, and picks the property class from the filter type. Every property goes through
 * register, which names it, blanks its alias and marks it as ignored by the database, so none of
 * these values is stored. The property names match the control keys built in FieldApUtils and
 * FieldUtils.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 过滤项的页面模型属性(不入库)
 */
public class FieldPropUtils {

    private FieldPropUtils() {
    }

    /**
     * 按过滤类型在实体类型上注册过滤项的属性；数值过滤另加比较符和起止值属性
     */
    public static void getProp(FilterBo filterBo, MainEntityType mainEntityType) {
        String alias = filterBo.getFieldAlias();
        DynamicProperty prop;
        switch (FilterType.getFilterTypeByValue(filterBo.getFilterType())) {
            case BASE_DATA:
            case HIS_BASE_DATA:
            case ADMIN_ORG:
                // Base data, historical base data and administrative organization filters share
                // this branch. The multi-select flag picks the multi base data property, otherwise
                // the single one; both point at the filter's base data entity.
                if (filterBo.getBaseDataMul()) {
                    MulBasedataProp mulProp = new MulBasedataProp();
                    mulProp.setBaseEntityId(filterBo.getBaseDataNum());
                    prop = mulProp;
                } else {
                    BasedataProp basedataProp = new BasedataProp();
                    basedataProp.setBaseEntityId(filterBo.getBaseDataNum());
                    prop = basedataProp;
                }
                break;
            case DATE:
                prop = new DateProp();
                break;
            case ENUM:
                prop = new ComboProp();
                break;
            case BOOLEAN:
                prop = new BooleanProp();
                break;
            case NUMBER:
                prop = new DecimalProp();
                // Number filters get three extra properties, for the operator and for the range
                // ends, under the same suffixes as their controls. They are registered before the
                // main value property.
                register(mainEntityType, new ComboProp(), alias + "_opt");
                register(mainEntityType, new DecimalProp(), alias + "_beginnumber");
                register(mainEntityType, new DecimalProp(), alias + "_endnumber");
                break;
            // Any other filter type falls back to a text property.
            default:
                prop = new TextProp();
                break;
        }
        register(mainEntityType, prop, alias);
    }

    private static void register(MainEntityType mainEntityType, DynamicProperty prop, String name) {
        // Every property is named by the field alias or the alias plus a suffix, so a control
        // finds its value under that same name.
        prop.setName(name);
        prop.setAlias("");
        prop.setDbIgnore(true);
        mainEntityType.registerSimpleProperty(prop);
    }
}
