/*
 * Runs a detail query over an analysis object for data extraction. It loads the object's join
 * entities and query fields and adds each entity's primary key as a query field. It collects the
 * object's calculated fields, plus the report's when reportId is non-zero. The requested fields
 * become dimension row fields, and everything goes with the filters to RepCalculateService for the
 * start/limit page. Sort-order fields are not queried; for base data they add the source field's
 * id instead, and only calculated fields reachable from the row fields are passed on.
 */
package kd.hr.hrptmc.business.datastore.queryservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.datastore.metadata.util.RptDataStoreUtil;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.common.constant.dataextract.RptDataExtractConstants;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 数据抽取的明细查询：在分析对象（源实体，不走数据存储）上按报表计算查询要存储的字段，每个字段一个维度
 * （列名为字段的 numberAlias），连同各实体主键分组即为明细行；自定义排序序号列（ιindex）不查询。
 */
public class ReportDataExtractQueryService {

    /**
     * Delegates with reportId 0, so no report-level calculated fields are loaded.
     */
    public ReportResult queryDetailData(long anObjId, List<FieldInfo> fieldList, int start, int limit, List<QFilter> qFilters) {
        return queryDetailData(anObjId, 0L, fieldList, start, limit, qFilters);
    }

    /**
     * @param reportId 报表，为 0 时只用分析对象的计算字段
     */
    public ReportResult queryDetailData(long anObjId, long reportId, List<FieldInfo> fieldList, int start, int limit,
                                        List<QFilter> qFilters) {
        AnalyseObjectService anObjService = AnalyseObjectService.getInstance();
        List<JoinEntityBo> joinEntities = anObjService.queryAndAssembleJoinEntities(anObjId);
        List<QueryFieldBo> queryFields = anObjService.queryAndAssembleQueryFields(anObjId);
        // Entity key columns are appended before any sort-id fields; an alias already present in
        // queryFields is not added again.
        addEntityIdFields(joinEntities, queryFields);
        CalculateFieldService calService = CalculateFieldService.getInstance();
        // Wrapped in a new list so report calculated fields can be appended without touching the
        // list the service returned.
        List<CalculateFieldBo> calFields = new ArrayList<>(calService.loadCalFieldsByAnObjIdForBo(anObjId, false));
        if (reportId != 0L) {
            calFields.addAll(calService.loadCalFieldsByReportIdForBo(anObjId, reportId, queryFields));
        }
        // Keyed by numberAlias in insertion order, so dimension order follows fieldList and the
        // first field per key wins.
        Map<String, ReportField> rowFields = new LinkedHashMap<>(fieldList.size());
        // On a duplicate numberAlias the first FieldInfo is kept, matching the putIfAbsent below.
        Map<String, FieldInfo> fieldMap = fieldList.stream().collect(Collectors.toMap(FieldInfo::getNumberAlias, f -> f, (k1, k2) -> k1));
        for (FieldInfo fieldInfo : fieldList) {
            String alias = fieldInfo.getNumber();
            // Plain fields use their number as alias and property path and their numberAlias as
            // unique key.
            if (!alias.endsWith(RptDataExtractConstants.SORT_SUFFIX)) {
                rowFields.putIfAbsent(fieldInfo.getNumberAlias(), latitude(alias, fieldInfo.getNumberAlias(), fieldInfo.getValueType()));
                continue;
            }
            // 基础资料的自定义排序序号按其 id 取（见 IDataStoreService.batchQueryAndSaveData），一并查询 id
            FieldInfo origin = fieldMap.get(fieldInfo.getNumberAlias().substring(0, fieldInfo.getNumberAlias().length()
                    - RptDataExtractConstants.SORT_SUFFIX.length()));
            // Null when the source field is not in fieldList or no query field has its number as
            // alias; the sort field then adds nothing.
            QueryFieldBo originField = origin == null ? null : queryFields.stream()
                    .filter(queryField -> origin.getNumber().equals(queryField.getFieldAlias())).findFirst().orElse(null);
            if (originField != null && FieldComplexType.BASE_DATA.getValue().equals(origin.getComplexType())) {
                // E.g. numberAlias "dept.name" gives idAlias "dept.id", and the query path is
                // rewritten the same way; both the query field and the dimension are LONG.
                String idAlias = idOf(origin.getNumberAlias());
                addQueryField(queryFields, idAlias, originField.getEntityAlias(), originField.getEntityNumber(), idOf(originField.getFieldPath()));
                rowFields.putIfAbsent(idAlias, latitude(idAlias, idAlias, DataTypeEnum.LONG.getDataTypeKey()));
            }
        }
        // 报表 id 不传：计算直接查询源实体，不转换为读取数据存储
        ReportCalculateInfo calculateInfo = new ReportCalculateInfo();
        calculateInfo.setJoinEntities(joinEntities);
        calculateInfo.setQueryFields(queryFields);
        calculateInfo.setEntityRelations(anObjService.queryAndAssembleEntityRelations(anObjId, joinEntities));
        // Only calculated fields whose number matches a row field alias, plus the fields they
        // reference, are computed.
        calculateInfo.setCalculateFields(getUsedCalFields(calFields, rowFields.values().stream()
                .map(ReportField::getFieldAlias).collect(Collectors.toSet())));
        // Filters are copied into a new list, so the caller's list is not the one held by the
        // calculate info.
        calculateInfo.setqFilterList(new ArrayList<>(qFilters));
        calculateInfo.setRowFieldList(new ArrayList<>(rowFields.values()));
        return new ReportResult(new RepCalculateService(calculateInfo).calculate(start, limit));
    }

    /**
     * 各实体主键作为查询字段（别名见 RptDataStoreUtil.getJoinEntityIdAlias）
     */
    private static void addEntityIdFields(List<JoinEntityBo> joinEntities, List<QueryFieldBo> queryFields) {
        for (JoinEntityBo joinEntity : joinEntities) {
            addQueryField(queryFields, RptDataStoreUtil.getJoinEntityIdAlias(joinEntity), joinEntity.getEntityAlias(),
                    joinEntity.getEntityNumber(), "id");
        }
    }

    /**
     * Adds a LONG query field only when no field has the same alias, so the first definition of an
     * alias is kept.
     */
    private static void addQueryField(List<QueryFieldBo> queryFields, String alias, String entityAlias, String entityNumber, String path) {
        if (queryFields.stream().noneMatch(queryField -> alias.equals(queryField.getFieldAlias()))) {
            QueryFieldBo field = new QueryFieldBo();
            field.setFieldAlias(alias);
            field.setEntityAlias(entityAlias);
            field.setEntityNumber(entityNumber);
            field.setFieldPath(path);
            field.setValueType(DataTypeEnum.LONG.getDataTypeKey());
            queryFields.add(field);
        }
    }

    /**
     * "dept.name" -> "dept.id"
     */
    private static String idOf(String path) {
        // Keeps everything up to and including the last dot and appends "id"; a path without a dot
        // yields just "id".
        return path.substring(0, path.lastIndexOf('.') + 1) + "id";
    }

    /**
     * The alias doubles as the full property path, so the calculation reads the column by that
     * alias.
     */
    private static LatitudeField latitude(String alias, String uniqueKey, String valueType) {
        LatitudeField field = new LatitudeField();
        field.setFieldAlias(alias);
        field.setUniqueKey(uniqueKey);
        field.setPropFullPath(alias);
        field.setFieldType(valueType);
        return field;
    }

    /**
     * 要查询的计算字段及其引用的计算字段
     */
    private static List<CalculateFieldBo> getUsedCalFields(List<CalculateFieldBo> calFields, Set<String> aliases) {
        // Ordered by first insertion; a field reached again, directly or via references, is kept
        // once.
        Map<String, CalculateFieldBo> used = new LinkedHashMap<>(16);
        calFields.stream().filter(calField -> aliases.contains(calField.getFieldNumber())).forEach(calField -> addCalField(calField, used));
        return new ArrayList<>(used.values());
    }

    private static void addCalField(CalculateFieldBo calField, Map<String, CalculateFieldBo> used) {
        // Only a newly added field is expanded, which also stops the recursion when calculated
        // fields reference each other in a cycle.
        if (used.putIfAbsent(calField.getFieldNumber(), calField) == null) {
            calField.getRefCalculateFields().forEach(refField -> addCalField(refField, used));
        }
    }
}
