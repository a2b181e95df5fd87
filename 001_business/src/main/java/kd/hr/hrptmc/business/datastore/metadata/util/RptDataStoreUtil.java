/*
 * Helpers for storage metadata. They find which fetch aliases are primary keys of an analysis
 * object's joined entities, and which physical column type backs each storage control type. The
 * key lookup queries the analysis object's join entities again on every call, including through
 * getJoinEntityIdFieldMap.
 */
package kd.hr.hrptmc.business.datastore.metadata.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreType;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;

/**
 * 数据存储工具：分析对象各实体的主键字段，存储字段控件类型对应的物理列类型
 */
public class RptDataStoreUtil {

    private RptDataStoreUtil() {
    }

    /**
     * 分析对象各实体主键字段的取数别名 -> 实体编码
     */
    public static Map<String, String> getJoinEntityIdFields(long anObjId) {
        // Insertion order follows the join entities, so the id fields that generateMetaData
        // appends keep that order. A repeated alias keeps its first position but the last entity
        // number.
        Map<String, String> idFields = new LinkedHashMap<>(8);
        for (JoinEntityBo joinEntity : AnalyseObjectService.getInstance().queryAndAssembleJoinEntities(anObjId)) {
            idFields.put(getJoinEntityIdAlias(joinEntity), joinEntity.getEntityNumber());
        }
        return idFields;
    }

    /**
     * 实体主键字段的取数别名：主实体为 "id"，关联实体为 "实体别名.id"
     */
    public static String getJoinEntityIdAlias(JoinEntityBo joinEntity) {
        // Example: the main entity gives "id", and a joined entity with alias "org" gives
        // "org.id".
        return AnalyseObjectConstants.TYPE_MAIN.equals(joinEntity.getType()) ? "id" : joinEntity.getEntityAlias() + ".id";
    }

    /**
     * 映射中属于分析对象各实体主键的字段
     */
    public static List<RptMetaFieldMap> getJoinEntityIdFieldMap(long anObjId, List<RptMetaFieldMap> fieldMapList) {
        Map<String, String> idFields = getJoinEntityIdFields(anObjId);
        // The order of fieldMapList is kept, and only the fetch alias is compared.
        return fieldMapList.stream().filter(fieldMap -> idFields.containsKey(fieldMap.getFieldAlias())).collect(Collectors.toList());
    }

    /**
     * 存储字段控件类型对应的物理列类型，基础资料存其 id
     */
    public static ReportDataStoreType getStoreType(String controlType) {
        // BASE_DATA shares BIGINT with plain long values because only the key id is stored. DATE,
        // DATE_TIME and TIME all use DATETIME, and CHECKBOX uses CHAR. Text, multi-language text,
        // combos and any unknown type fall to NVARCHAR.
        switch (FieldControlType.getFieldControlTypeByValue(controlType)) {
            case INTEGER:
                return ReportDataStoreType.INT;
            case BIGINT:
            case BASE_DATA:
                return ReportDataStoreType.BIGINT;
            case DECIMAL:
                return ReportDataStoreType.DECIMAL;
            case CHECKBOX:
                return ReportDataStoreType.CHAR;
            case DATE:
            case DATE_TIME:
            case TIME:
                return ReportDataStoreType.DATETIME;
            case LARGE_TEXT:
                return ReportDataStoreType.TEXT;
            default:
                return ReportDataStoreType.NVARCHAR;
        }
    }
}
