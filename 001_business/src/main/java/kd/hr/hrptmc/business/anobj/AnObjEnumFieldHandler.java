/*
 * Resolves the option list of a combo-type analysis-object field by walking its path through
 * entity metadata. A field given by alias is first looked up among the query-field records of the
 * analysis object passed to the constructor and turned into a QueryFieldBo. A virtual field
 * carries its entity number as a path prefix, which is split off. getItemsByPath then follows
 * basedata properties segment by segment and returns the combo items of the last segment. An
 * unresolvable path ends in an empty list, not an exception.
 */
package kd.hr.hrptmc.business.anobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * 分析对象枚举(下拉、多选下拉)字段的枚举项：取自字段所在实体的下拉属性
 */
public class AnObjEnumFieldHandler implements AnalyseObjectConstants {

    private final Long anObjId;

    private final MainEntityTypeUtil mainEntityTypeUtil;

    /**
     * @param anObj 分析对象(DynamicObject)或分析对象id
     */
    public AnObjEnumFieldHandler(Object anObj, MainEntityTypeUtil mainEntityTypeUtil) {
        // A DynamicObject contributes its primary key; anything else is parsed from its string
        // form, so "1024" and 1024L both give 1024L. Null leaves anObjId null, and
        // getEnumItems(String, String) then skips the record lookup.
        this.anObjId = anObj instanceof DynamicObject ? Long.valueOf(((DynamicObject) anObj).getPkValue().toString())
                : (anObj == null ? null : Long.valueOf(anObj.toString()));
        this.mainEntityTypeUtil = mainEntityTypeUtil;
    }

    public List<AnObjEnumItem> getEnumItems(QueryFieldBo fieldBo) {
        String fieldPath = fieldBo.getFieldPath();
        String entityNumber = fieldBo.getEntityNumber();
        // 虚拟字段的路径以实体编码开头
        if (fieldBo.isVirtualField() && fieldPath != null && fieldPath.contains(".")) {
            entityNumber = fieldPath.substring(0, fieldPath.indexOf('.'));
            fieldPath = fieldPath.substring(fieldPath.indexOf('.') + 1);
        }
        return getItemsByPath(entityNumber, fieldPath);
    }

    /**
     * @param fieldNumber  分析对象字段别名(或字段路径)
     * @param entityNumber 字段所在实体
     */
    public List<AnObjEnumItem> getEnumItems(String fieldNumber, String entityNumber) {
        if (anObjId != null) {
            // Records are matched by alias within this analysis object. With an empty entityNumber
            // the first returned record wins; otherwise it is the first whose entity number equals
            // it.
            DynamicObject[] fieldDys = new HRBaseServiceHelper(ENTITY_QUERY_FIELD).loadDynamicObjectArray(new QFilter[]{
                    new QFilter(AN_OBJ, "=", anObjId), new QFilter(FIELD_ALIAS, "=", fieldNumber)});
            for (DynamicObject fieldDy : fieldDys) {
                if (HRStringUtils.isEmpty(entityNumber) || entityNumber.equals(fieldDy.getString(ENTITY_NUMBER))) {
                    return getEnumItems(AnalyseObjectService.toQueryFieldBo(fieldDy));
                }
            }
        }
        // Reached when no object id was given or no record matched. The given number is then used
        // directly as a path inside entityNumber.
        return getItemsByPath(entityNumber, fieldNumber);
    }

    /**
     * 沿基础资料属性走到路径最后一段的下拉属性
     */
    private List<AnObjEnumItem> getItemsByPath(String entityNumber, String fieldPath) {
        // Collections.emptyList is immutable, so callers must not add to the returned list.
        if (HRStringUtils.isEmpty(entityNumber) || HRStringUtils.isEmpty(fieldPath)) {
            return Collections.emptyList();
        }
        String[] segments = fieldPath.split("\\.");
        MainEntityType entityType = mainEntityTypeUtil.getMainEntityType(entityNumber);
        // Every non-final segment must be a BasedataProp, and its base entity becomes the type for
        // the next segment. Any other property sets entityType to null and ends the loop. For
        // example, "dept.org.status" goes dept to org to a ComboProp status, and returns status's
        // items.
        for (int i = 0; i < segments.length && entityType != null; i++) {
            IDataEntityProperty property = entityType.findProperty(segments[i]);
            // Only the last segment may yield items. A last segment that is not a combo falls
            // through and returns the empty list.
            if (i == segments.length - 1 && property instanceof ComboProp) {
                List<AnObjEnumItem> items = new ArrayList<>(16);
                // Items keep the combo's own order; each copies the option value and its localized
                // name.
                for (ValueMapItem item : ((ComboProp) property).getComboItems()) {
                    items.add(new AnObjEnumItem(item.getValue(), item.getName()));
                }
                return items;
            }
            entityType = property instanceof BasedataProp
                    ? mainEntityTypeUtil.getMainEntityType(((BasedataProp) property).getBaseEntityId()) : null;
        }
        return Collections.emptyList();
    }

    /**
     * Serializable holder of one option value and its multilingual display name.
     */
    public static class AnObjEnumItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String value;

        private final LocaleString name;

        public AnObjEnumItem(String value, LocaleString name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public LocaleString getName() {
            return name;
        }
    }
}
