/*
 * Turns analysis-object query fields, calculated fields and pivoted index fields into the
 * IndexFieldInfo and DimensionFieldInfo objects that report design works with. Two private fillers
 * copy the shared attributes into a fresh info object and stamp its fieldSrc: "0" for query-field
 * input and "1" for calculated fields. Each public converter starts from one of them and adds only
 * what its kind needs. queryFieldBo2SplitDate builds a draggable dimension and then rewrites its
 * identity and types for a date split.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 分析对象字段、计算字段、透视指标转为报表设计可用的指标/维度(来源 fieldSrc：0 分析对象字段，1 计算字段)
 */
public class TransformUtil {

    private TransformUtil() {
    }

    public static boolean isIndex(String valueType) {
        // Whether a value type counts as an indicator is decided by the AnalyseObjectService
        // singleton, not here.
        return AnalyseObjectService.getInstance().isIndexField(valueType);
    }

    public static IndexFieldInfo queryFieldBo2IndexFieldInfo(QueryFieldBo queryFieldBo) {
        return fromQueryField(new IndexFieldInfo(), queryFieldBo);
    }

    public static DimensionFieldInfo queryFieldBo2DimensionFieldInfo(QueryFieldBo queryFieldBo, boolean canDrag) {
        DimensionFieldInfo dimension = fromQueryField(new DimensionFieldInfo(), queryFieldBo);
        // canDrag comes from the caller; the split-date path always passes true.
        dimension.setCanDrag(canDrag);
        dimension.setComplexType(queryFieldBo.getComplexType());
        dimension.setData(queryFieldBo.getData());
        return dimension;
    }

    public static IndexFieldInfo calculateFieldBo2IndexFieldInfo(CalculateFieldBo calculateFieldBo) {
        return fromCalField(new IndexFieldInfo(), calculateFieldBo);
    }

    public static DimensionFieldInfo calculateFieldBo2DimensionFieldInfo(CalculateFieldBo calculateFieldBo) {
        DimensionFieldInfo dimension = fromCalField(new DimensionFieldInfo(), calculateFieldBo);
        dimension.setCanDrag(true);
        // Boolean.TRUE.equals turns a null group flag into false instead of failing on unboxing.
        dimension.setGroupField(Boolean.TRUE.equals(calculateFieldBo.getGroupField()));
        dimension.setGroupFieldId(calculateFieldBo.getGroupFieldId());
        return dimension;
    }

    public static IndexFieldInfo pivotIndexFieldBo2IndexFieldInfo(PivotIndexFieldBo pivotIndexFieldBo) {
        // A pivoted index goes through the query-field filler, so it is marked fieldSrc "0", and
        // then carries its pivot dimension, value and source index alias.
        IndexFieldInfo index = fromQueryField(new IndexFieldInfo(), pivotIndexFieldBo);
        index.setPivotDim(pivotIndexFieldBo.getPivotDim());
        index.setPivotDimVal(pivotIndexFieldBo.getPivotDimVal());
        index.setPivotIndex(pivotIndexFieldBo.getPivotIndex());
        return index;
    }

    /**
     * 日期字段按拆分类型(如 fn_year)拆出的维度：别名、路径为 &lt;原字段&gt;!&lt;拆分类型&gt;，取值为文本
     */
    public static DimensionFieldInfo queryFieldBo2SplitDate(QueryFieldBo queryFieldBo, String splitType) {
        DimensionFieldInfo dimension = queryFieldBo2DimensionFieldInfo(queryFieldBo, true);
        SplitDateTypeEnum type = SplitDateTypeEnum.getEnum(splitType);
        // Alias and path both get the split suffix, so "e0.hiredate" split by "fn_year" becomes
        // "e0.hiredate!fn_year", the form SplitDateUtil parses back; the plain path is kept in
        // splitDateOriFieldPath.
        dimension.setFieldAlias(queryFieldBo.getFieldAlias() + "!" + splitType);
        dimension.setFieldPath(queryFieldBo.getFieldPath() + "!" + splitType);
        // A split type that getEnum does not recognise leaves type null, so the name gets no
        // bracketed suffix and splitDateType is set to null.
        dimension.setFieldName(new LocaleString(name(queryFieldBo.getFieldName()) + (type == null ? "" : "(" + type.getName() + ")")));
        // Split values are shown as text, whatever the date field's own types were.
        dimension.setValueType("string");
        dimension.setControlType("text");
        dimension.setSplitDate(true);
        dimension.setSplitDateType(type);
        dimension.setSplitDateOriFieldPath(queryFieldBo.getFieldPath());
        return dimension;
    }

    private static String name(LocaleString name) {
        return name == null ? "" : name.getLocaleValue();
    }

    private static <T extends AnObjFieldInfo> T fromQueryField(T info, QueryFieldCommonBo bo) {
        info.setFieldId(bo.getId());
        info.setFieldAlias(bo.getFieldAlias());
        info.setFieldName(bo.getFieldName());
        info.setFieldPath(bo.getFieldPath());
        info.setEntityNumber(bo.getEntityNumber());
        info.setValueType(bo.getValueType());
        info.setControlType(bo.getControlType());
        info.setFieldSrc("0");
        return info;
    }

    private static <T extends AnObjFieldInfo> T fromCalField(T info, CalculateFieldBo bo) {
        info.setFieldId(bo.getId());
        // Calculated fields have no separate alias or path, so the field number serves as both,
        // and no entity number is set.
        info.setFieldAlias(bo.getFieldNumber());
        info.setFieldName(bo.getFieldName());
        info.setFieldPath(bo.getFieldNumber());
        info.setValueType(bo.getValueType());
        info.setControlType(bo.getControlType());
        info.setFieldSrc("1");
        return info;
    }
}
