/*
 * Reads an analysis object's configuration and turns its records into Bo objects: the header
 * record, its joined entities and relations, its queryable fields, stored data filters and pivot
 * definitions. Lists are sorted by the index column where the entity has one. getQueryQFilter and
 * getAnalysePivotIndexes take query fields already loaded by the caller, and use them to drop
 * conditions or pivots whose fields are gone. The static helpers localeString, refId and refObject
 * accept references stored either as objects or as raw ids, and the group-field service uses them
 * too.
 */
package kd.hr.hrptmc.business.anobj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 分析对象服务：读取分析对象的主实体、关联实体、可查询字段、数据过滤与透视配置
 */
public class AnalyseObjectService implements AnalyseObjectConstants {

    private static final AnalyseObjectService INSTANCE = new AnalyseObjectService();

    /**
     * 指标(数值)类型
     */
    private static final Set<String> INDEX_VALUE_TYPES = Stream.of(DataTypeEnum.INTEGER, DataTypeEnum.LONG,
            DataTypeEnum.BIGDECIMAL).map(DataTypeEnum::getDataTypeKey).collect(Collectors.toSet());

    public static AnalyseObjectService getInstance() {
        return INSTANCE;
    }

    public DynamicObject getAnObjDy(Long anObjId) {
        return new HRBaseServiceHelper(ENTITY_AN_OBJ).loadDynamicObject(new QFilter[]{new QFilter("id", "=", anObjId)});
    }

    /**
     * 分析对象字段所属的分析对象
     */
    public Long getAnObjId(long fieldId) {
        DynamicObject fieldDy = new HRBaseServiceHelper(ENTITY_QUERY_FIELD)
                .loadDynamicObject(new QFilter[]{new QFilter("id", "=", fieldId)});
        // A missing field record gives null; otherwise the result is the id of the object the
        // field belongs to.
        return fieldDy == null ? null : refId(fieldDy, AN_OBJ);
    }

    /**
     * 数值类字段为指标，其余为维度
     */
    public boolean isIndexField(String valueType) {
        return INDEX_VALUE_TYPES.contains(valueType);
    }

    public boolean isVirtualEntityAnObj(long anObjId) {
        DynamicObject anObjDy = getAnObjDy(anObjId);
        // A missing analysis object counts as not virtual.
        return anObjDy != null && isVirtualEntityAnObj(anObjDy.getString(OBJ_TYPE));
    }

    /**
     * 虚拟实体、文件数据源的分析对象
     */
    public boolean isVirtualEntityAnObj(String objectType) {
        return OBJ_TYPE_VIRTUAL_ENTITY.equals(objectType) || OBJ_TYPE_FILE_SOURCE.equals(objectType);
    }

    public List<JoinEntityBo> queryAndAssembleJoinEntities(long anObjId) {
        DynamicObject[] dys = new HRBaseServiceHelper(ENTITY_JOIN_ENTITY)
                .loadDynamicObjectArray(new QFilter[]{new QFilter(AN_OBJ, "=", anObjId)});
        // Joined entities come back in their configured index order.
        return Arrays.stream(dys).sorted(Comparator.comparingInt(dy -> dy.getInt(INDEX))).map(dy -> {
            JoinEntityBo bo = new JoinEntityBo();
            bo.setId(dy.getString("id"));
            bo.setIndex(dy.getInt(INDEX));
            bo.setLongNumber(dy.getString(LONG_NUMBER));
            bo.setEntityNumber(dy.getString(ENTITY_NUMBER));
            bo.setEntityName(localeString(dy.get(ENTITY_NAME)));
            bo.setEntityAlias(dy.getString(ENTITY_ALIAS));
            bo.setType(dy.getString(TYPE));
            return bo;
        }).collect(Collectors.toList());
    }

    /**
     * 分析对象的实体关系(hrptmc_anobjentityrel)：实体别名、关联实体别名、连接类型及连接条件分录；
     * 实体编码取自调用方已读出的关联实体（queryAndAssembleJoinEntities）
     */
    public List<EntityRelationBo> queryAndAssembleEntityRelations(long anObjId, List<JoinEntityBo> joinEntities) {
        // Entity numbers are keyed by alias, and a duplicate alias keeps its first number. An
        // alias not among joinEntities gives a null entity number.
        Map<String, String> entityNumbers = joinEntities.stream()
                .collect(Collectors.toMap(JoinEntityBo::getEntityAlias, JoinEntityBo::getEntityNumber, (k1, k2) -> k1));
        List<EntityRelationBo> relations = new ArrayList<>(joinEntities.size());
        for (DynamicObject relationDy : new HRBaseServiceHelper(ENTITY_ENTITY_RELATION)
                .loadDynamicObjectArray(new QFilter[]{new QFilter(AN_OBJ, "=", anObjId)})) {
            EntityRelationBo relation = new EntityRelationBo();
            relation.setEntityAlias(relationDy.getString(ENTITY_ALIAS));
            relation.setEntityNumber(entityNumbers.get(relation.getEntityAlias()));
            relation.setJoinEntityAlias(relationDy.getString(JOIN_ENTITY_ALIAS));
            relation.setJoinEntityNumber(entityNumbers.get(relation.getJoinEntityAlias()));
            relation.setJoinType(relationDy.getString(JOIN_TYPE));
            // Condition rows are copied in the collection's order.
            for (DynamicObject conditionDy : relationDy.getDynamicObjectCollection(ENTRY_JOIN_CONDITION)) {
                JoinConditionCommonBo condition = new JoinConditionCommonBo();
                condition.setLeftProp(conditionDy.getString(LEFT_PROP));
                condition.setCompareType(conditionDy.getString(COMPARE_TYPE));
                condition.setRightProp(conditionDy.getString(RIGHT_PROP));
                condition.setRightPropType(conditionDy.getString(RIGHT_PROP_TYPE));
                condition.setRightPropVal(conditionDy.getString(RIGHT_PROP_VAL));
                condition.setLogicType(conditionDy.getString(LOGIC_TYPE));
                relation.getJoinConditions().add(condition);
            }
            relations.add(relation);
        }
        return relations;
    }

    public List<QueryFieldBo> queryAndAssembleQueryFields(Long anObjId) {
        DynamicObject[] dys = new HRBaseServiceHelper(ENTITY_QUERY_FIELD)
                .loadDynamicObjectArray(new QFilter[]{new QFilter(AN_OBJ, "=", anObjId)});
        return Arrays.stream(dys).sorted(Comparator.comparingInt(dy -> dy.getInt(INDEX)))
                .map(AnalyseObjectService::toQueryFieldBo).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Package-private so the sibling services can build a QueryFieldBo from a raw query-field
     * record. "basedatanum" and "isbasedataid" are read by literal name.
     */
    static QueryFieldBo toQueryFieldBo(DynamicObject dy) {
        QueryFieldBo bo = new QueryFieldBo();
        bo.setId(dy.getString("id"));
        bo.setIndex(dy.getInt(INDEX));
        bo.setEntityNumber(dy.getString(ENTITY_NUMBER));
        bo.setEntityName(localeString(dy.get(ENTITY_NAME)));
        bo.setEntityAlias(dy.getString(ENTITY_ALIAS));
        bo.setFieldName(localeString(dy.get(FIELD_NAME)));
        bo.setFieldNumber(dy.getString(FIELD_NUMBER));
        bo.setFieldAlias(dy.getString(FIELD_ALIAS));
        bo.setFieldPath(dy.getString(FIELD_PATH));
        bo.setValueType(dy.getString(VALUE_TYPE));
        bo.setComplexType(dy.getString(COMPLEX_TYPE));
        bo.setControlType(dy.getString(CONTROL_TYPE));
        bo.setBaseDataNum(dy.getString("basedatanum"));
        bo.setVirtualField(dy.getBoolean(IS_VIRTUAL_FIELD));
        bo.setSelected(dy.getBoolean(IS_SELECTED));
        bo.setBaseDataId(dy.getBoolean("isbasedataid"));
        return bo;
    }

    /**
     * 分析对象的数据过滤：datafilter 保存条件数组 [{"fieldAlias":"", "compare":"", "value":...}]，
     * 只取分析对象仍存在的字段
     */
    public List<QFilter> getQueryQFilter(long anObjId, List<QueryFieldBo> queryFields) {
        List<QFilter> qFilters = new ArrayList<>(10);
        DynamicObject anObjDy = getAnObjDy(anObjId);
        String dataFilter = anObjDy == null ? null : anObjDy.getString(DATA_FILTER);
        if (HRStringUtils.isEmpty(dataFilter)) {
            return qFilters;
        }
        // Fields are keyed by alias, and duplicate aliases keep the first.
        Map<String, QueryFieldBo> fieldMap = queryFields.stream()
                .collect(Collectors.toMap(QueryFieldBo::getFieldAlias, Function.identity(), (k1, k2) -> k1));
        // The stored text must be a JSON array, or parseArray throws. Conditions whose alias is
        // not in queryFields are skipped. Each value is passed on as parsed, whether string,
        // number or array.
        for (JSONObject condition : JSON.parseArray(dataFilter, JSONObject.class)) {
            String fieldAlias = condition.getString("fieldAlias");
            if (fieldMap.containsKey(fieldAlias)) {
                qFilters.add(new QFilter(fieldAlias, condition.getString("compare"), condition.get("value")));
            }
        }
        return qFilters;
    }

    /**
     * 透视关系(hrptmc_anobjpivot)：透视维度 pivotdim 的每个取值(pivotdimval，逗号分隔)与透视指标 pivotindex
     * 组成一个透视指标列 "指标别名δ维度值"
     */
    public List<PivotIndexFieldBo> getAnalysePivotIndexes(Long anObjId, List<QueryFieldBo> queryFields,
                                                          List<CalculateFieldBo> calFields, boolean onlySelected) {
        // Names and types come first from query fields. Calculated fields fill only aliases not
        // already taken, so a query field wins on a clash.
        Map<String, LocaleString> nameMap = queryFields.stream().collect(
                Collectors.toMap(QueryFieldBo::getFieldAlias, QueryFieldBo::getFieldName, (k1, k2) -> k1));
        calFields.forEach(cal -> nameMap.putIfAbsent(cal.getFieldNumber(), cal.getFieldName()));
        Map<String, String> typeMap = queryFields.stream().collect(
                Collectors.toMap(QueryFieldBo::getFieldAlias, QueryFieldBo::getValueType, (k1, k2) -> k1));
        calFields.forEach(cal -> typeMap.putIfAbsent(cal.getFieldNumber(), cal.getValueType()));
        List<PivotIndexFieldBo> pivotIndexes = new ArrayList<>(10);
        DynamicObject[] pivotDys = new HRBaseServiceHelper(ENTITY_AN_OBJ_PIVOT)
                .loadDynamicObjectArray(new QFilter[]{new QFilter(AN_OBJ, "=", anObjId)});
        for (DynamicObject pivotDy : pivotDys) {
            String index = pivotDy.getString(PIVOT_INDEX);
            // With onlySelected, a pivot is skipped when its index is neither a query-field alias
            // nor a calculated field number. Without the flag such pivots still appear, with a
            // null valueType.
            if (onlySelected && !typeMap.containsKey(index)) {
                continue;
            }
            // For index "salary" with values "A,B", this yields columns "salaryδA" and "salaryδB",
            // named "A-" and "B-" plus the salary field's name. An empty value list yields no
            // columns. Every column from one record shares that record's id.
            for (String dimVal : HRStringUtils.isEmpty(pivotDy.getString(PIVOT_DIM_VAL)) ? new String[0]
                    : pivotDy.getString(PIVOT_DIM_VAL).split(",")) {
                PivotIndexFieldBo bo = new PivotIndexFieldBo();
                bo.setId(pivotDy.getString("id"));
                bo.setPivotDim(pivotDy.getString(PIVOT_DIM));
                bo.setPivotDimVal(dimVal);
                bo.setPivotIndex(index);
                bo.setFieldAlias(index + "δ" + dimVal);
                LocaleString indexName = nameMap.get(index);
                // When no name is known, the index alias itself is used in the display name.
                bo.setFieldName(new LocaleString(dimVal + "-" + (indexName == null ? index : indexName.getLocaleValue())));
                bo.setValueType(typeMap.get(index));
                pivotIndexes.add(bo);
            }
        }
        return pivotIndexes;
    }

    public static LocaleString localeString(Object value) {
        if (value == null || value instanceof LocaleString) {
            // Null stays null, and an existing LocaleString is returned as it is. Any other value
            // is wrapped using its string form.
            return (LocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    /**
     * 引用字段的 id，引用可存为对象或 id
     */
    public static Long refId(DynamicObject dy, String prop) {
        Object value = dy.get(prop);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        // A DynamicObject reference gives its primary key, and a stored 123 or "123" gives 123L. A
        // non-numeric value throws NumberFormatException.
        return value == null ? null : Long.valueOf(value.toString());
    }

    /**
     * 引用可存为对象或 id；为 id 时按 id 读该实体
     */
    public static DynamicObject refObject(Object value, String entity) {
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        // A raw id triggers a load by id, and a missing record gives null.
        return new HRBaseServiceHelper(entity).loadDynamicObject(new QFilter[]{new QFilter("id", "=", value)});
    }
}
