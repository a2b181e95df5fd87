/*
 * Carries one metadata generation through its steps. The base info and field contents are fixed at
 * construction. The field map list and entity type are set afterwards by
 * RptMetadataService.generateMetaData and read later by bindTable.
 */
package kd.hr.hrptmc.business.datastore.metadata.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

/**
 * 报表元数据模型参数（FreeMarker 模板的数据模型）：基本信息、字段，报表字段与元数据字段的映射，以及生成的实体类型
 */
public class RptFormMetadataContent {
    private final RptMetadataContentBaseMsg baseMsg;
    private final List<RptEntityMetaFieldContent> fields;
    /**
     * Starts as an empty list, so the getter returns null only if null is passed to the setter.
     */
    private List<RptMetaFieldMap> metaFieldMapList = new ArrayList<>();
    /**
     * Null until setEntityType is called. bindTable dereferences it, so it must be set before
     * binding.
     */
    private MainEntityType entityType;

    public RptFormMetadataContent(RptMetadataContentBaseMsg baseMsg, List<RptEntityMetaFieldContent> fields) {
        this.baseMsg = baseMsg;
        this.fields = fields;
    }

    public RptMetadataContentBaseMsg getBaseMsg() {
        return baseMsg;
    }

    public List<RptEntityMetaFieldContent> getFields() {
        return fields;
    }

    public List<RptMetaFieldMap> getMetaFieldMapList() {
        return metaFieldMapList;
    }

    public void setMetaFieldMapList(List<RptMetaFieldMap> metaFieldMapList) {
        this.metaFieldMapList = metaFieldMapList;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }
}
