// Stand-in for the HR base library's field-definition service (kd.hr.hbp.business.service.labelandreport.FieldDefineService):
// the field tree of the join entities of an analysis object, read from entity metadata. Each join entity is a node
// whose children are its declared properties; a reference property is a node holding the id, number and name of the
// referenced row. A field's alias is "<entity alias>.<path>", e.g. "e1.org.name" with path "org.name".
package kd.hr.hbp.business.service.labelandreport;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;

public class FieldDefineService {
    private final MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();

    /** The field tree of the join entities, leaving out the fields whose alias is listed in excludedAliases. */
    public List<FieldTreeNode> getEntityAllFields(List<JoinEntityCommonBo> joinEntities, List<String> excludedAliases) {
        List<FieldTreeNode> tree = new ArrayList<>();
        for (JoinEntityCommonBo joinEntity : joinEntities) {
            String entityNumber = joinEntity.getEntityNumber();
            String prefix = joinEntity.getEntityAlias() == null ? entityNumber : joinEntity.getEntityAlias();
            LocaleString entityName = joinEntity.getEntityName() == null ? new LocaleString(entityNumber)
                    : joinEntity.getEntityName();
            FieldTreeNode entityNode = node(prefix, entityName, false, entityNumber, entityName);
            MainEntityType type = entityTypeUtil.getMainEntityType(entityNumber);
            for (IDataEntityProperty property : type == null ? List.<IDataEntityProperty>of() : type.getProperties()) {
                if (property.getName().equals(type.getPrimaryKey().getName())) {
                    continue;
                }
                String path = property.getName();
                LocaleString name = property.getDisplayName() == null ? new LocaleString(path) : property.getDisplayName();
                String refEntity = AnalyseObjectUtil.referencedEntity(property);
                if (refEntity == null) {
                    FieldTreeNode field = field(prefix, path, name, entityNumber, entityName);
                    field.setValueType(AnalyseObjectUtil.valueType(property).getDataTypeKey());
                    field.setControlType(AnalyseObjectUtil.controlType(property).getValue());
                    field.setComplexType(FieldComplexType.NORMAL.getValue());
                    addUnlessExcluded(entityNode.getChildren(), field, excludedAliases);
                    continue;
                }
                FieldTreeNode refNode = node(prefix + "." + path, name, false, entityNumber, entityName);
                refNode.setFieldPath(path);
                for (String refField : AnalyseObjectUtil.REF_FIELDS) {
                    FieldTreeNode field = field(prefix, path + "." + refField,
                            new LocaleString(name.getLocaleValue() + "." + refField), entityNumber, entityName);
                    field.setValueType(("id".equals(refField) ? DataTypeEnum.LONG
                            : "name".equals(refField) ? DataTypeEnum.LOCALESTRING : DataTypeEnum.STRING).getDataTypeKey());
                    field.setControlType(AnalyseObjectUtil.controlType(property).getValue());
                    field.setComplexType(("haos_adminorghr".equals(refEntity) ? FieldComplexType.ADMIN_ORG
                            : FieldComplexType.BASE_DATA).getValue());
                    field.setBaseDataNum(refEntity);
                    addUnlessExcluded(refNode.getChildren(), field, excludedAliases);
                }
                entityNode.getChildren().add(refNode);
            }
            tree.add(entityNode);
        }
        return tree;
    }

    private static void addUnlessExcluded(List<FieldTreeNode> children, FieldTreeNode field, List<String> excludedAliases) {
        if (excludedAliases == null || !excludedAliases.contains(field.getFieldAlias())) {
            children.add(field);
        }
    }

    private static FieldTreeNode field(String prefix, String path, LocaleString name, String entityNumber,
            LocaleString entityName) {
        FieldTreeNode field = node(prefix + "." + path, name, true, entityNumber, entityName);
        field.setFieldPath(path);
        return field;
    }

    private static FieldTreeNode node(String alias, LocaleString name, boolean isField, String entityNumber,
            LocaleString entityName) {
        FieldTreeNode node = new FieldTreeNode();
        node.setFieldAlias(alias);
        node.setName(name);
        node.setField(isField);
        node.setEntityNumber(entityNumber);
        node.setEntityName(entityName);
        return node;
    }
}
