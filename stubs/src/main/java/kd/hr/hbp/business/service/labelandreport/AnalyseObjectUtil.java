// Stand-in for the HR base library's analysis-object utilities (kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil):
// control types of analysis-object fields, read from the entity metadata of their properties.
package kd.hr.hbp.business.service.labelandreport;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

public class AnalyseObjectUtil {
    /** The fields of a referenced row that a report shows for a reference property. */
    static final List<String> REF_FIELDS = List.of("id", "number", "name");

    /** True for the control types whose values come from an option list (combo, multi-select combo). */
    public static boolean isEnumType(String controlType) {
        FieldControlType type = FieldControlType.getFieldControlTypeByValue(controlType);
        return type == FieldControlType.COMBO || type == FieldControlType.MUL_COMBO;
    }

    /**
     * The property at the end of a dotted path ("dept.org") of an entity, following reference properties into the
     * entities they point to; null when a segment is not declared.
     */
    public static IDataEntityProperty parseFieldAliasGetProperty(String entityNumber, String path,
            MainEntityTypeUtil entityTypeUtil) {
        MainEntityType type = entityTypeUtil.getMainEntityType(entityNumber);
        IDataEntityProperty property = null;
        for (String segment : path.split("\\.")) {
            if (type == null) {
                return null;
            }
            property = type.findProperty(segment);
            if (property == null) {
                return null;
            }
            String refEntity = referencedEntity(property);
            type = refEntity == null ? null : entityTypeUtil.getMainEntityType(refEntity);
        }
        return property;
    }

    /**
     * Fills in each field's control type from its property in the entity metadata; the id, number or name of a
     * referenced row ("org.name") takes the control of the reference. A field without metadata goes by its value type.
     */
    public static void setFieldControlType(List<? extends QueryFieldCommonBo> queryFields) {
        MainEntityTypeUtil util = new MainEntityTypeUtil();
        for (QueryFieldCommonBo field : queryFields) {
            String path = field.getFieldPath();
            IDataEntityProperty property = null;
            if (field.getEntityNumber() != null && path != null) {
                int dot = path.lastIndexOf('.');
                IDataEntityProperty parent = dot < 0 ? null
                        : parseFieldAliasGetProperty(field.getEntityNumber(), path.substring(0, dot), util);
                property = parent != null && referencedEntity(parent) != null
                        && REF_FIELDS.contains(path.substring(dot + 1)) ? parent
                        : parseFieldAliasGetProperty(field.getEntityNumber(), path, util);
            }
            field.setControlType(property != null ? controlType(property).getValue()
                    : controlType(DataTypeEnum.of(field.getValueType())).getValue());
        }
    }

    static String referencedEntity(IDataEntityProperty property) {
        if (property instanceof BasedataProp) {
            return ((BasedataProp) property).getBaseEntityId();
        }
        return property instanceof MulBasedataProp ? ((MulBasedataProp) property).getBaseEntityId() : null;
    }

    static FieldControlType controlType(IDataEntityProperty property) {
        if (property instanceof OrgProp) {
            return FieldControlType.ORG;
        }
        if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
            return "bos_user".equals(referencedEntity(property)) ? FieldControlType.USER : FieldControlType.BASE_DATA;
        }
        if (property instanceof ComboProp) {
            return FieldControlType.COMBO;
        }
        return controlType(valueType(property));
    }

    static DataTypeEnum valueType(IDataEntityProperty property) {
        if (property instanceof BooleanProp) {
            return DataTypeEnum.BOOLEAN;
        }
        if (property instanceof DateProp) {
            return DataTypeEnum.DATETIME;
        }
        if (property instanceof DecimalProp) {
            return DataTypeEnum.BIGDECIMAL;
        }
        if (property instanceof LongProp || property instanceof BasedataProp || property instanceof MulBasedataProp) {
            return DataTypeEnum.LONG;
        }
        return DataTypeEnum.STRING;
    }

    private static FieldControlType controlType(DataTypeEnum valueType) {
        switch (valueType) {
            case BOOLEAN:
                return FieldControlType.CHECKBOX;
            case DATETIME:
                return FieldControlType.DATE;
            case BIGDECIMAL:
                return FieldControlType.DECIMAL;
            case LONG:
                return FieldControlType.BIGINT;
            case INTEGER:
                return FieldControlType.INTEGER;
            case LOCALESTRING:
                return FieldControlType.MUL_LANG_TEXT;
            default:
                return FieldControlType.TEXT;
        }
    }
}
