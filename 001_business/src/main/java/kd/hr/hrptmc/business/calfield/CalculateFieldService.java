/*
 * Loads calculated-field records of an analysis object, or of one report under it, and turns each
 * into a CalculateFieldBo ordered by its stored index. toBo copies the scalar columns and then
 * walks the reference entry rows. It sorts each reference into entity fields, group fields, nested
 * calculated fields (converted recursively) or preset indexes, and keeps any per-alias
 * aggregation. A visited set of primary keys, new for each top-level record, stops reference
 * cycles. The report loader can also mark fields disabled against a list of query field aliases.
 */
package kd.hr.hrptmc.business.calfield;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.common.constant.calfield.CalculateFieldConstants;
import kd.hr.hrptmc.common.constant.preindex.PresetIndexConstants;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;

/**
 * 计算字段服务：分析对象的计算字段(source=anobj)与报表的计算字段(source=report)
 */
public class CalculateFieldService implements CalculateFieldConstants {

    /**
     * The service keeps no instance state, so one shared instance serves every caller.
     */
    private static final CalculateFieldService INSTANCE = new CalculateFieldService();

    public static CalculateFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * @param withDimCount 是否带出维度个数(报表设计器展示维度用)
     */
    public List<CalculateFieldBo> loadCalFieldsByAnObjIdForBo(Long anObjId, boolean withDimCount) {
        // The source filter keeps out report-level calculated fields that belong to the same
        // analysis object. When withDimCount is false, the count is still read by toBo and is then
        // reset to 0 on each loaded BO.
        List<CalculateFieldBo> calFields = load(new QFilter[]{new QFilter(AN_OBJ, "=", anObjId),
                new QFilter(SOURCE, "=", SOURCE_BY_AN_OBJ)});
        if (!withDimCount) {
            calFields.forEach(calField -> calField.setDimCount(0));
        }
        return calFields;
    }

    /**
     * 报表计算字段；给出分析对象字段时，引用了已不在分析对象中的实体字段的计算字段置为失效
     */
    public List<CalculateFieldBo> loadCalFieldsByReportIdForBo(Long anObjId, Long reportId, List<QueryFieldBo> queryFields) {
        List<CalculateFieldBo> calFields = load(new QFilter[]{new QFilter(AN_OBJ, "=", anObjId),
                new QFilter(REPORT, "=", reportId), new QFilter(SOURCE, "=", SOURCE_BY_REPORT)});
        // With an empty list the disabled flags are left as toBo produced them. Example: aliases
        // {a, b}; a field that references [a, c] becomes disabled, and a field that references no
        // entity fields stays enabled, because containsAll on an empty list is true.
        if (!queryFields.isEmpty()) {
            Set<String> aliases = queryFields.stream().map(QueryFieldBo::getFieldAlias).collect(Collectors.toSet());
            calFields.forEach(calField -> calField.setDisabled(!aliases.containsAll(calField.getRefEntityFields())));
        }
        return calFields;
    }

    private List<CalculateFieldBo> load(QFilter[] filters) {
        // Records are sorted ascending by INDEX in memory. Each record gets its own new visited
        // set, so a calculated field referenced by two top-level fields is expanded under both.
        DynamicObject[] dys = new HRBaseServiceHelper(ENTITY_CAL_FIELD).loadDynamicObjectArray(filters);
        return Arrays.stream(dys).sorted(Comparator.comparingInt(dy -> dy.getInt(INDEX)))
                .map(dy -> toBo(dy, new HashSet<>())).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * 计算字段记录转为BO，引用的计算字段递归转换(visited 防止循环引用)
     */
    public CalculateFieldBo toBo(DynamicObject dy, Set<Object> visited) {
        // The key is added before any references are walked. A self-reference, or a cycle A -> B
        // -> A, therefore stops at A, and that reference is simply left out of refCalculateFields.
        // The set is shared across siblings: if B and C both reference D, D is expanded only under
        // whichever of B or C comes first.
        visited.add(dy.getPkValue());
        LocaleString name = AnalyseObjectService.localeString(dy.get("name"));
        // If the name cannot be made into a LocaleString, the no-arg constructor is used; the
        // number is set on the next line in either case.
        CalculateFieldBo bo = name == null ? new CalculateFieldBo() : new CalculateFieldBo(name, dy.getString("number"));
        bo.setFieldNumber(dy.getString("number"));
        bo.setId(dy.getString("id"));
        bo.setIndex(dy.getInt(INDEX));
        bo.setType(dy.getString(TYPE));
        bo.setValueType(dy.getString(VALUE_TYPE));
        bo.setControlType(dy.getString(CONTROL_TYPE));
        bo.setExpr(dy.getString(EXPR));
        bo.setViewExpr(dy.getString(VIEW_EXPR));
        bo.setSource(dy.getString(SOURCE));
        bo.setOrder(dy.getInt(ORDER));
        bo.setSelected(dy.getBoolean(IS_SELECTED));
        bo.setAnObjId(Objects.toString(AnalyseObjectService.refId(dy, AN_OBJ), null));
        bo.setReportId(Objects.toString(AnalyseObjectService.refId(dy, REPORT), null));
        bo.setBaseDataNum(dy.getString("basedatanum"));
        // The dimension count may be stored as a plain number or as a referenced object that
        // carries its own dimcount. Anything that is not a Number, including null, gives 0.
        Object dimCount = dy.get("dimcount");
        if (dimCount instanceof DynamicObject) {
            dimCount = ((DynamicObject) dimCount).get("dimcount");
        }
        bo.setDimCount(dimCount instanceof Number ? ((Number) dimCount).intValue() : 0);
        // An empty stored method is not copied, so the BO keeps its own default.
        if (HRStringUtils.isNotEmpty(dy.getString(CAL_METHOD))) {
            bo.setCalMethod(dy.getString(CAL_METHOD));
        }
        bo.setHideField(dy.getBoolean(HIDE_FIELD));
        DynamicObjectCollection refEntries = dy.getDynamicObjectCollection(REF_FIELD_ENTRY);
        if (refEntries == null) {
            return bo;
        }
        for (DynamicObject ref : refEntries) {
            String refAlias = ref.getString(REF_FIELD_ALIAS);
            // String.valueOf turns a null type into "null", so the switch does not throw on a null
            // string. Unknown types reach default, and only their aggregation is recorded.
            switch (String.valueOf(ref.getString(REF_TYPE))) {
                case REF_TYPE_ENTITY_FIELD:
                    bo.getRefEntityFields().add(refAlias);
                    break;
                case REF_TYPE_GROUP_FIELD:
                    bo.getRefGroupFields().add(refAlias);
                    break;
                case REF_TYPE_CAL_FIELD:
                    DynamicObject refCal = AnalyseObjectService.refObject(ref.get(REF_CAL_FIELD), ENTITY_CAL_FIELD);
                    // A missing referenced record, or one already on the visited path, is skipped
                    // without an error.
                    if (refCal != null && !visited.contains(refCal.getPkValue())) {
                        bo.getRefCalculateFields().add(toBo(refCal, visited));
                    }
                    break;
                case REF_TYPE_PRE_INDEX:
                    DynamicObject preIndex = AnalyseObjectService.refObject(ref.get(REF_PRE_INDEX), PresetIndexConstants.HRPTMC_PREINDEX);
                    if (preIndex != null) {
                        PreIndexBo preIndexBo = new PreIndexBo();
                        // The id is parsed from the primary key's string form, so a non-numeric
                        // key would throw NumberFormatException.
                        preIndexBo.setId(Long.valueOf(preIndex.getPkValue().toString()));
                        preIndexBo.setNumber(preIndex.getString("number"));
                        preIndexBo.setName(preIndex.getString("name"));
                        bo.getRefPreIndexes().add(preIndexBo);
                    }
                    break;
                default:
                    break;
            }
            // Aggregations are keyed by alias. A later entry with the same alias overwrites an
            // earlier one, and entries without an alias are skipped.
            if (HRStringUtils.isNotEmpty(ref.getString(REF_AGGREGATION)) && refAlias != null) {
                bo.getAggregationMap().put(refAlias, ref.getString(REF_AGGREGATION));
            }
        }
        return bo;
    }
}
