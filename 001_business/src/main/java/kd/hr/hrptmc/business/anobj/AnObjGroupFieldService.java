/*
 * Loads an analysis object's group fields and turns their grouping items into three outputs:
 * option lists for display, QFilter conditions for queries, and a nested IF formula for a
 * generated calculated field. Each group field refers either to an analysis-object field or to a
 * calculated field. property, valueType, isBaseData and isRange derive from that reference which
 * column is compared and whether items are ranges or member lists. getItems reloads the record by
 * id on every call and sorts items by seq, so filters and formulas see the same item order. The
 * ungrouped item is expressed as null or the complement of all other items.
 */
package kd.hr.hrptmc.business.anobj;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.common.constant.anobj.AnObjGroupFieldConstants;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;
import kd.hr.hrptmc.common.constant.calfield.CalculateFieldConstants;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 分析对象分组字段(hrptmc_anobjgroupfield)：把一个分析对象字段或计算字段的取值分成若干组。
 * 分组项 group{itemnumber, itemname, itemcondition, isungroupitem}：
 * 数值、日期字段按区间分组，itemcondition 为 "下限,上限"(下限 <= 值 < 上限，任一端可空)；
 * 其余字段按成员分组，itemcondition 为逗号分隔的成员值(基础资料为 id)；
 * 未分组项收纳其余所有值(含空值)。
 */
public class AnObjGroupFieldService implements AnObjGroupFieldConstants {

    private static final AnObjGroupFieldService INSTANCE = new AnObjGroupFieldService();

    public static AnObjGroupFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * @param queryFields 分析对象字段，组字段的字段从中取，取不到时按引用读取
     */
    public List<AnObjGroupField> getGroupFields(Long anObjId, List<QueryFieldBo> queryFields) {
        // Duplicate ids keep the first field. The map lets each group field reuse an already
        // loaded field instead of reading it again.
        Map<String, QueryFieldBo> fieldMap = queryFields.stream()
                .collect(Collectors.toMap(QueryFieldBo::getId, bo -> bo, (k1, k2) -> k1));
        DynamicObject[] dys = new HRBaseServiceHelper(ENTITY_GROUP_FIELD)
                .loadDynamicObjectArray(new QFilter[]{new QFilter("anobj", "=", anObjId)});
        // Group fields are returned ordered by their index column, in a mutable ArrayList.
        return Arrays.stream(dys).sorted(Comparator.comparingInt(dy -> dy.getInt(INDEX)))
                .map(dy -> toGroupField(dy, fieldMap)).collect(Collectors.toCollection(ArrayList::new));
    }

    private AnObjGroupField toGroupField(DynamicObject dy, Map<String, QueryFieldBo> fieldMap) {
        AnObjGroupField groupField = new AnObjGroupField();
        groupField.setId(dy.getString("id"));
        groupField.setNumber(dy.getString("number"));
        groupField.setName(AnalyseObjectService.localeString(dy.get("name")));
        // An empty type is treated as a plain-field group, so records without a type still resolve
        // their analysis-object field.
        groupField.setType(HRStringUtils.isEmpty(dy.getString(FIELD_TYPE)) ? TYPE_FIELD : dy.getString(FIELD_TYPE));
        if (TYPE_CAL_FIELD.equals(groupField.getType())) {
            // If the referenced calculated field cannot be loaded, the result carries neither a
            // calculated field nor a plain field.
            DynamicObject calDy = AnalyseObjectService.refObject(dy.get(AN_OBJ_CAL_FIELD), CalculateFieldConstants.ENTITY_CAL_FIELD);
            if (calDy != null) {
                groupField.setAnObjCalField(CalculateFieldService.getInstance().toBo(calDy, new HashSet<>()));
            }
        } else {
            Long fieldId = AnalyseObjectService.refId(dy, AN_OBJ_FIELD);
            QueryFieldBo fieldBo = fieldId == null ? null : fieldMap.get(fieldId.toString());
            // A field absent from queryFields is read directly by id from the query-field entity.
            // A record that no longer exists leaves anObjField null.
            if (fieldBo == null && fieldId != null) {
                DynamicObject fieldDy = AnalyseObjectService.refObject(fieldId, AnalyseObjectConstants.ENTITY_QUERY_FIELD);
                fieldBo = fieldDy == null ? null : AnalyseObjectService.toQueryFieldBo(fieldDy);
            }
            groupField.setAnObjField(fieldBo);
        }
        return groupField;
    }

    /**
     * 组字段的分组项：[{number, name}]
     */
    public List<Map<String, Object>> getGroupFieldEnums(long groupFieldId) {
        // Items come in seq order. An unknown id gives an empty list, because getItems returns one
        // when the record is missing.
        List<Map<String, Object>> enums = new ArrayList<>(16);
        for (DynamicObject item : getItems(groupFieldId)) {
            Map<String, Object> map = new LinkedHashMap<>(4);
            map.put("number", item.getString(ITEM_NUMBER));
            map.put("name", AnalyseObjectService.localeString(item.get(ITEM_NAME)));
            enums.add(map);
        }
        return enums;
    }

    /**
     * 报表用：组字段编码 -> 分组项下拉数据；组字段所引用的分析对象字段已不在 queryFields 中时略过
     */
    public Map<String, List<ValueMapItem>> getGroupFieldEnumsForReport(List<Long> groupFieldIds, List<QueryFieldBo> queryFields) {
        Set<String> fieldIds = queryFields.stream().map(QueryFieldBo::getId).collect(Collectors.toSet());
        Map<String, List<ValueMapItem>> result = new LinkedHashMap<>(16);
        DynamicObject[] dys = new HRBaseServiceHelper(ENTITY_GROUP_FIELD)
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", groupFieldIds)});
        for (DynamicObject dy : dys) {
            Long fieldId = AnalyseObjectService.refId(dy, AN_OBJ_FIELD);
            // Calculated-field groups are always kept. Plain-field groups are dropped when their
            // field reference is unset or not among queryFields. The map follows the order of the
            // loaded array, not of groupFieldIds.
            if (!TYPE_CAL_FIELD.equals(dy.getString(FIELD_TYPE)) && (fieldId == null || !fieldIds.contains(fieldId.toString()))) {
                continue;
            }
            // Each option is built from the item's number and localized name, in seq order.
            result.put(dy.getString("number"), items(dy).stream().map(item -> new ValueMapItem("",
                    item.getString(ITEM_NUMBER), AnalyseObjectService.localeString(item.get(ITEM_NAME))))
                    .collect(Collectors.toList()));
        }
        return result;
    }

    /**
     * 按所选分组项过滤：groupFieldInfo 每项为 组字段id -> 逗号分隔的分组项编码
     *
     * @param byAlias true 按字段别名(报表查询)过滤，false 按字段路径
     */
    public List<QFilter> getGroupFieldQFilter(List<Map<Long, String>> groupFieldInfo, List<AnObjGroupField> groupFields,
                                              boolean byAlias) {
        // Group fields are keyed by their string id, and the Long keys of groupFieldInfo are
        // looked up through String.valueOf. Duplicate ids keep the first.
        Map<String, AnObjGroupField> groupFieldMap = groupFields.stream()
                .collect(Collectors.toMap(AnObjGroupField::getId, gf -> gf, (k1, k2) -> k1));
        List<QFilter> qFilters = new ArrayList<>(groupFieldInfo.size());
        // Each usable entry adds exactly one filter. Entries with an unknown group field or an
        // empty selection add nothing.
        for (Map<Long, String> info : groupFieldInfo) {
            for (Map.Entry<Long, String> entry : info.entrySet()) {
                AnObjGroupField groupField = groupFieldMap.get(String.valueOf(entry.getKey()));
                if (groupField == null || HRStringUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                // For example, "A,C" selects items A and C. Selected numbers that match no item
                // are ignored.
                Set<String> selected = new HashSet<>(Arrays.asList(entry.getValue().split(",")));
                List<DynamicObject> items = getItems(entry.getKey());
                QFilter qFilter = null;
                for (DynamicObject item : items) {
                    if (selected.contains(item.getString(ITEM_NUMBER))) {
                        QFilter itemFilter = itemFilter(groupField, item, items, byAlias);
                        // Chosen items are ORed, so a row passes if it falls into any one of them.
                        qFilter = qFilter == null ? itemFilter : qFilter.or(itemFilter);
                    }
                }
                // 所选分组项都不存在时无数据
                qFilters.add(qFilter == null ? new QFilter(property(groupField, byAlias), "in", new ArrayList<>()) : qFilter);
            }
        }
        return qFilters;
    }

    /**
     * 组字段转为计算字段：按分组项把字段值映射为分组项编码
     */
    public CalculateFieldBo transferGroupField(List<CalculateFieldBo> calFields, List<QueryFieldBo> queryFields,
                                               AnObjGroupField groupField) {
        // The group field's name and number become the calculated field's name and number. Its
        // values are strings shown as a combo.
        CalculateFieldBo bo = new CalculateFieldBo(groupField.getName(), groupField.getNumber());
        bo.setId(groupField.getId());
        bo.setGroupField(true);
        bo.setGroupFieldId(groupField.getId());
        bo.setSelected(true);
        bo.setType(CalculateFieldConstants.TYPE_COMPLEX);
        bo.setSource(CalculateFieldConstants.SOURCE_BY_AN_OBJ);
        bo.setValueType(DataTypeEnum.STRING.getDataTypeKey());
        bo.setControlType(FieldControlType.COMBO.getValue());
        // Aliases are used because the formula refers to fields by alias, and the presence check
        // below compares against query-field aliases.
        String property = property(groupField, true);
        if (groupField.getAnObjCalField() != null) {
            // For a calculated-field group, the calculated field with the same field number is
            // added as a reference. For a plain field, the alias is recorded only when some query
            // field has it; otherwise no reference is added.
            calFields.stream().filter(cal -> cal.getFieldNumber().equals(property)).findAny()
                    .ifPresent(cal -> bo.getRefCalculateFields().add(cal));
        } else if (queryFields.stream().anyMatch(field -> field.getFieldAlias().equals(property))) {
            bo.getRefEntityFields().add(property);
        }
        // Order is one past the highest existing order. For example, orders 1, 4 and 2 give 5;
        // with no calculated fields the order is 1.
        bo.setOrder(calFields.stream().mapToInt(CalculateFieldBo::getOrder).max().orElse(0) + 1);
        List<DynamicObject> items = getItems(Long.parseLong(groupField.getId()));
        // The first ungrouped item's number becomes the final else value. Without one, the
        // fallback is the literal null.
        String ungroup = items.stream().filter(item -> item.getBoolean(IS_UN_GROUP_ITEM))
                .map(item -> quote(item.getString(ITEM_NUMBER))).findFirst().orElse("null");
        StringBuilder expr = new StringBuilder();
        int open = 0;
        // Builds nested IFs. For numeric f with G1 "0,10", G2 "10," and ungrouped U, the formula
        // is IF(AND(f >= 0, f < 10), "G1", IF(AND(f >= 10), "G2", "U")). open counts the IFs so
        // that many closing parentheses are appended. Because items are in seq order, the first
        // matching item wins.
        for (DynamicObject item : items) {
            if (!item.getBoolean(IS_UN_GROUP_ITEM)) {
                expr.append("IF(").append(itemFormula(groupField, property, item)).append(", ")
                        .append(quote(item.getString(ITEM_NUMBER))).append(", ");
                open++;
            }
        }
        expr.append(ungroup);
        for (int i = 0; i < open; i++) {
            expr.append(')');
        }
        bo.setExpr(expr.toString());
        bo.setViewExpr(expr.toString());
        return bo;
    }

    private String itemFormula(AnObjGroupField groupField, String property, DynamicObject item) {
        String[] values = conditionValues(item);
        // An empty bound is skipped. With both bounds empty the condition is the literal true, so
        // that item takes every value still unmatched at that point.
        if (isRange(groupField)) {
            List<String> parts = new ArrayList<>(2);
            if (values.length > 0 && HRStringUtils.isNotEmpty(values[0])) {
                parts.add(property + " >= " + literal(groupField, values[0]));
            }
            if (values.length > 1 && HRStringUtils.isNotEmpty(values[1])) {
                parts.add(property + " < " + literal(groupField, values[1]));
            }
            return parts.isEmpty() ? "true" : "AND(" + String.join(", ", parts) + ")";
        }
        // Basedata members are emitted bare as ids; others are quoted. For example, "M,F" on alias
        // g gives OR(g = "M", g = "F"). An item with no members gives false and never matches.
        String members = Arrays.stream(values).filter(HRStringUtils::isNotEmpty)
                .map(v -> property + " = " + (isBaseData(groupField) ? v : quote(v))).collect(Collectors.joining(", "));
        return members.isEmpty() ? "false" : "OR(" + members + ")";
    }

    private QFilter itemFilter(AnObjGroupField groupField, DynamicObject item, List<DynamicObject> items, boolean byAlias) {
        String property = property(groupField, byAlias);
        if (!item.getBoolean(IS_UN_GROUP_ITEM)) {
            return conditionFilter(groupField, property, item);
        }
        // 未分组：空值，或不落在其他任一分组项中
        return new QFilter(property, "is null", null).or(negate(groupField, property, items));
    }

    private QFilter negate(AnObjGroupField groupField, String property, List<DynamicObject> items) {
        // Starts from an always-true filter and ANDs "outside this item" for every grouped item.
        // For items "0,10" and "10,", this gives (f < 0 or f >= 10) and f < 10.
        QFilter result = QFilter.of("1=1");
        for (DynamicObject item : items) {
            if (item.getBoolean(IS_UN_GROUP_ITEM)) {
                continue;
            }
            String[] values = conditionValues(item);
            if (isRange(groupField)) {
                QFilter outside = null;
                if (values.length > 0 && HRStringUtils.isNotEmpty(values[0])) {
                    outside = new QFilter(property, "<", value(groupField, values[0]));
                }
                if (values.length > 1 && HRStringUtils.isNotEmpty(values[1])) {
                    QFilter above = new QFilter(property, ">=", value(groupField, values[1]));
                    outside = outside == null ? above : outside.or(above);
                }
                // A range item with no bounds covers every value, so its complement is an empty
                // in-list that matches nothing.
                result.and(outside == null ? new QFilter(property, "in", new ArrayList<>()) : outside);
            } else {
                // Rows with a null value are covered by the separate is-null branch in itemFilter.
                result.and(new QFilter(property, "not in", memberValues(groupField, values)));
            }
        }
        return result;
    }

    private QFilter conditionFilter(AnObjGroupField groupField, String property, DynamicObject item) {
        String[] values = conditionValues(item);
        // Member items use an in-list. For basedata fields the values are converted to Long ids.
        if (!isRange(groupField)) {
            return new QFilter(property, "in", memberValues(groupField, values));
        }
        // Bounds are half-open, matching the formula: "10,20" keeps 10 and values below 20. With
        // both bounds empty the filter stays 1=1 and matches all rows.
        QFilter filter = QFilter.of("1=1");
        if (values.length > 0 && HRStringUtils.isNotEmpty(values[0])) {
            filter.and(new QFilter(property, ">=", value(groupField, values[0])));
        }
        if (values.length > 1 && HRStringUtils.isNotEmpty(values[1])) {
            filter.and(new QFilter(property, "<", value(groupField, values[1])));
        }
        return filter;
    }

    private List<Object> memberValues(AnObjGroupField groupField, String[] values) {
        // A non-numeric member of a basedata field makes Long.valueOf throw NumberFormatException.
        return Arrays.stream(values).filter(HRStringUtils::isNotEmpty).map(v -> isBaseData(groupField) ? (Object) Long.valueOf(v) : v)
                .collect(Collectors.toList());
    }

    private Object value(AnObjGroupField groupField, String text) {
        // Date bounds must be in yyyy-MM-dd form, and a parse failure is rethrown naming the text.
        // Every other bound is parsed as a BigDecimal, so non-numeric text throws
        // NumberFormatException.
        if (DataTypeEnum.DATETIME.getDataTypeKey().equals(valueType(groupField))) {
            try {
                return HRDateTimeUtils.parseDate(text, "yyyy-MM-dd");
            } catch (Exception e) {
                throw new IllegalArgumentException("group item date: " + text, e);
            }
        }
        return new BigDecimal(text);
    }

    private String literal(AnObjGroupField groupField, String text) {
        // In formulas, dates are quoted and numbers are inserted as written.
        return DataTypeEnum.DATETIME.getDataTypeKey().equals(valueType(groupField)) ? quote(text) : text;
    }

    private static String quote(String text) {
        // Embedded double quotes are backslash-escaped, so a"b becomes "a\"b".
        return "\"" + text.replace("\"", "\\\"") + "\"";
    }

    private static String[] conditionValues(DynamicObject item) {
        String condition = item.getString(ITEM_CONDITION);
        // Limit -1 keeps trailing empty strings, so "5," gives ["5", ""], a range with no upper
        // bound, and ",5" has no lower bound. An empty or null condition gives an empty array.
        return HRStringUtils.isEmpty(condition) ? new String[0] : condition.split(",", -1);
    }

    /**
     * 分组依据的属性：基础资料按 id 分组，取别名去掉末段后的 id
     */
    private String property(AnObjGroupField groupField, boolean byAlias) {
        // A calculated field is always referenced by its field number, whatever byAlias says.
        if (groupField.getAnObjCalField() != null) {
            return groupField.getAnObjCalField().getFieldNumber();
        }
        QueryFieldBo field = groupField.getAnObjField();
        String property = byAlias ? field.getFieldAlias() : field.getFieldPath();
        // For example, alias "dept.name" on a basedata field becomes "dept.id". A property without
        // a dot is kept as it is.
        if (isBaseData(groupField) && property.contains(".")) {
            property = property.substring(0, property.lastIndexOf('.')) + ".id";
        }
        return property;
    }

    private boolean isBaseData(AnObjGroupField groupField) {
        QueryFieldBo field = groupField.getAnObjField();
        // Only plain analysis-object fields can count as basedata. Calculated-field groups never
        // do.
        return field != null && (FieldComplexType.BASE_DATA.getValue().equals(field.getComplexType())
                || FieldComplexType.HIS_BASE_DATA.getValue().equals(field.getComplexType())
                || FieldComplexType.ADMIN_ORG.getValue().equals(field.getComplexType()));
    }

    private boolean isRange(AnObjGroupField groupField) {
        String valueType = valueType(groupField);
        // Basedata fields are always member groups, even when their value type is numeric.
        return !isBaseData(groupField) && (AnalyseObjectService.getInstance().isIndexField(valueType)
                || DataTypeEnum.DATETIME.getDataTypeKey().equals(valueType));
    }

    private static String valueType(AnObjGroupField groupField) {
        return groupField.getAnObjCalField() != null ? groupField.getAnObjCalField().getValueType()
                : groupField.getAnObjField().getValueType();
    }

    private List<DynamicObject> getItems(long groupFieldId) {
        // The record is loaded again on every call. A missing record yields a new, mutable, empty
        // list.
        DynamicObject dy = new HRBaseServiceHelper(ENTITY_GROUP_FIELD)
                .loadDynamicObject(new QFilter[]{new QFilter("id", "=", groupFieldId)});
        return dy == null ? new ArrayList<>() : items(dy);
    }

    private static List<DynamicObject> items(DynamicObject dy) {
        // The entries are copied into a new list, so sorting by seq does not reorder the loaded
        // collection.
        List<DynamicObject> items = dy.getDynamicObjectCollection(GROUP_ENTRY) == null ? new ArrayList<>()
                : new ArrayList<>(dy.getDynamicObjectCollection(GROUP_ENTRY));
        items.sort(Comparator.comparingInt(item -> item.getInt("seq")));
        return items;
    }
}
