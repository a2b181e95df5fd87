/*
 * Builds the storage entity for stored report data. generateMetaData gives each report field, and
 * then each entity primary-key field not already present, a sequential field number and column. In
 * parallel it fills three things: template field contents, field maps, and properties on a new
 * MainEntityType. It then renders entity and form metadata through the two handlers and saves one
 * row for each. bindTable must be called later on the returned content, so that the table, route
 * and app are set before the type is registered in EntityMetadataCache. deleteMetaData removes
 * both rows by number and evicts the cached type.
 */
package kd.hr.hrptmc.business.datastore.metadata.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.business.datastore.IDataStoreService;
import kd.hr.hrptmc.business.datastore.metadata.handler.RptEntityMetadataHandler;
import kd.hr.hrptmc.business.datastore.metadata.handler.RptFormMetadataHandler;
import kd.hr.hrptmc.business.datastore.metadata.model.RptEntityMetaFieldContent;
import kd.hr.hrptmc.business.datastore.metadata.model.RptFormMetadataContent;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetadataContentBaseMsg;
import kd.hr.hrptmc.business.datastore.metadata.util.RptDataStoreUtil;
import kd.hr.hrptmc.business.repdesign.datastore.ReportDataStoreServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.common.constant.dataextract.RptDataExtractConstants;

/**
 * 数据存储元数据服务：由报表存储字段生成存储实体的实体/表单元数据（字段 field1、field2...，列 ffield1...），
 * 绑定物理表并发布给实体元数据缓存，删除元数据
 */
public class RptMetadataService implements RptDataExtractConstants {
    private static final Log LOGGER = LogFactory.getLog(RptMetadataService.class);
    /**
     * Stateless singleton shared by all callers.
     */
    private static final RptMetadataService INSTANCE = new RptMetadataService();
    private static final String ENTITY_META = "bos_entitymeta";
    private static final String FORM_META = "bos_formmeta";

    public static RptMetadataService getInstance() {
        return INSTANCE;
    }

    /**
     * 生成并保存元数据：每个存储字段一个元数据字段，另加分析对象各实体的主键字段（基础资料）
     */
    public RptFormMetadataContent generateMetaData(RptMetadataContentBaseMsg baseMsg, long anObjId, List<FieldInfo> fieldInfoList) {
        // The extra 4 slots are only a sizing hint for the appended id fields; the lists grow if
        // more are added.
        List<RptEntityMetaFieldContent> fields = new ArrayList<>(fieldInfoList.size() + 4);
        List<RptMetaFieldMap> fieldMaps = new ArrayList<>(fieldInfoList.size() + 4);
        MainEntityType entityType = new MainEntityType(baseMsg.getNumber());
        for (FieldInfo fieldInfo : fieldInfoList) {
            // The display name falls back to the field number when the field has no name.
            String name = fieldInfo.getName() == null ? fieldInfo.getNumber() : fieldInfo.getName().getLocaleValue();
            addField(fields, fieldMaps, entityType, fieldInfo.getNumber(), fieldInfo.getNumberAlias(), name,
                    fieldInfo.getControlType(), fieldInfo.getValueType(), fieldInfo.getBaseDataNum());
        }
        // Adds the primary key of every joined entity not already among the report fields, matched
        // by fetch alias, so that stored rows carry those ids. Example: if "id" is already a
        // report field and the joins also give "org.id", only "org.id" is appended. It is added as
        // base data with no value type, and its base entity is the joined entity's number.
        for (Map.Entry<String, String> idField : RptDataStoreUtil.getJoinEntityIdFields(anObjId).entrySet()) {
            if (fieldMaps.stream().noneMatch(fieldMap -> idField.getKey().equals(fieldMap.getFieldAlias()))) {
                addField(fields, fieldMaps, entityType, idField.getKey(), idField.getKey(), idField.getKey(),
                        FieldControlType.BASE_DATA.getValue(), null, idField.getValue());
            }
        }
        RptFormMetadataContent content = new RptFormMetadataContent(baseMsg, fields);
        content.setMetaFieldMapList(fieldMaps);
        content.setEntityType(entityType);
        // Both handlers render the same complete content, with fields, maps and entity type
        // already set, under the same number.
        saveMetadata(ENTITY_META, baseMsg.getNumber(), new RptEntityMetadataHandler().getCreateMetadataContext(content));
        saveMetadata(FORM_META, baseMsg.getNumber(), new RptFormMetadataHandler().getCreateMetadataContext(content));
        LOGGER.info("RptMetadataService generateMetaData entity: {}, fields: {}", baseMsg.getNumber(), fieldMaps);
        return content;
    }

    /**
     * 实体绑定物理表（表名、路由），并把实体类型交给实体元数据缓存，存储实体的数据随后按此读写
     */
    public void bindTable(RptFormMetadataContent content) {
        MainEntityType entityType = content.getEntityType();
        // The alias is the physical table name, so reads and writes through this entity type go to
        // that table.
        entityType.setAlias(content.getBaseMsg().getTableName());
        entityType.setDBRouteKey(content.getBaseMsg().getDbRoute());
        entityType.setAppId(content.getBaseMsg().getAppId());
        // Registration comes last, after table, route and app are set on the type.
        EntityMetadataCache.register(entityType);
    }

    public void deleteMetaData(String entityNumber) {
        for (String metaEntity : new String[]{ENTITY_META, FORM_META}) {
            new HRBaseServiceHelper(metaEntity).deleteByFilter(new QFilter[]{new QFilter("number", "=", entityNumber)});
        }
        // The cached type is evicted only after both metadata rows are deleted.
        EntityMetadataCache.remove(entityNumber);
    }

    private void addField(List<RptEntityMetaFieldContent> fields, List<RptMetaFieldMap> fieldMaps, MainEntityType entityType,
                          String fieldAlias, String numberAlias, String name, String controlType, String valueType, String baseDataNum) {
        // The number comes from how many fields are already in the list, so it is 1-based in call
        // order. The fifth field gets FIELD_NUM_PREFIX followed by 5, and its column wraps that
        // number with FIELD_NAME_PREFIX. The fields and fieldMaps lists grow together, so their
        // positions stay aligned.
        String number = FIELD_NUM_PREFIX + (fields.size() + 1);
        String tableField = FIELD_NAME_PREFIX + number;
        // 基础资料主键字段存为基础资料（元数据字段为 fieldN.id），其余按简单类型存储
        boolean baseDataId = IDataStoreService.isBaseData(fieldAlias, controlType);
        String storeType = baseDataId ? FieldControlType.BASE_DATA.getValue() : getSimpleControlType(controlType, valueType);
        fields.add(createField(number, name, tableField, storeType, baseDataNum));
        DynamicProperty property;
        // A base-data key is stored as a BasedataProp that points to the entity baseDataNum,
        // backed by the same column.
        if (baseDataId) {
            BasedataProp basedataProp = new BasedataProp();
            basedataProp.setName(number);
            basedataProp.setAlias(tableField);
            basedataProp.setBaseEntityId(baseDataNum);
            property = basedataProp;
        } else {
            property = new DynamicProperty(number, tableField);
        }
        property.setDisplayName(new LocaleString(name));
        // Registering every property lets the type later bound by bindTable map each column.
        entityType.registerSimpleProperty(property);
        // Base-data keys map to the number with ".id" appended, so reads get the stored key value.
        // The length is read from the field content appended just above.
        fieldMaps.add(new RptMetaFieldMap(fieldAlias, numberAlias, baseDataId ? number + ".id" : number, tableField,
                fields.get(fields.size() - 1).getMaxLength(), controlType == null ? storeType : controlType,
                RptDataStoreUtil.getStoreType(storeType).getType()));
    }

    /**
     * 简单类型的控件保持不变，其余（如基础资料的名称、编码：其 id 才存为基础资料）按值类型取默认控件，无法判断时存为文本
     */
    private static String getSimpleControlType(String controlType, String valueType) {
        // Example: a base-data control that is not the key, such as a base-data name, is switched
        // to the default control for its value type. If that is still OTHER, the result is TEXT.
        FieldControlType type = FieldControlType.getFieldControlTypeByValue(controlType);
        if (type == FieldControlType.OTHER || IDataStoreService.isBaseData("id", controlType)) {
            type = FieldControlType.getFieldControlTypeByValue(ReportDataStoreServiceHelper.getDefaultControlType(valueType));
        }
        return (type == FieldControlType.OTHER ? FieldControlType.TEXT : type).getValue();
    }

    private static RptEntityMetaFieldContent createField(String number, String name, String tableField, String controlType,
                                                         String baseDataNum) {
        // Picks the template content for each storage type. Multi-language text, multi-select
        // combo and plain text get length 255, and combo gets 50. Combos get empty option lists,
        // base data is typed long, and any unmatched type becomes 255-length text.
        switch (FieldControlType.getFieldControlTypeByValue(controlType)) {
            case BASE_DATA:
                return RptEntityMetaFieldContent.getBaseDataFieldContent(number, number, name, tableField, baseDataNum, "long", "");
            case LARGE_TEXT:
                return RptEntityMetaFieldContent.getLargeTextFieldContent(number, number, name, tableField, "");
            case MUL_LANG_TEXT:
                return RptEntityMetaFieldContent.getMulLangTextFieldContent(number, number, name, tableField, 255);
            case COMBO:
                return RptEntityMetaFieldContent.getComboFieldContent(number, number, name, tableField, 50, Collections.emptyList());
            case MUL_COMBO:
                return RptEntityMetaFieldContent.getMulComboFieldContent(number, number, name, tableField, 255, Collections.emptyList());
            case CHECKBOX:
                return RptEntityMetaFieldContent.getCheckBoxFieldContent(number, number, name, tableField);
            case INTEGER:
                return RptEntityMetaFieldContent.getIntegerFieldContent(number, number, name, tableField);
            case BIGINT:
                return RptEntityMetaFieldContent.getLongFieldContent(number, number, name, tableField);
            case DECIMAL:
                return RptEntityMetaFieldContent.getDecimalFieldContent(number, number, name, tableField);
            case DATE:
            case DATE_TIME:
                return RptEntityMetaFieldContent.getDateFieldContent(number, number, name, tableField);
            case TIME:
                return RptEntityMetaFieldContent.getTimeFieldContent(number, number, name, tableField);
            default:
                return RptEntityMetaFieldContent.getTextFieldContent(number, number, name, tableField, 255, "");
        }
    }

    private static void saveMetadata(String metaEntity, String number, String data) {
        // Each call inserts a new row holding the number and the rendered data.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(metaEntity);
        DynamicObject metadata = helper.generateEmptyDynamicObject();
        metadata.set("number", number);
        metadata.set("data", data);
        helper.saveOne(metadata);
    }
}
