/*
 * Assembles the analysis-object detail used in report design. It loads the object, its query
 * fields, calculated fields, pivot indexes and group fields through service singletons, then sorts
 * them into index and dimension entries on an AnObjDetailInfo. The two-argument overload adds
 * report split-date dimensions and report calculated fields on top of the one-argument result.
 * getAnObjDetailContainsPreIdx then drops index entries whose field source is "2" and appends the
 * report's preset indexes. Enum and boolean dimensions carry their options as a JSON list of
 * ValueMapItem in their data.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.preindex.PresetIndexServiceHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

public class RptAnObjUtil {

    /**
     * True only when the control type equals the combo or multi-combo value; equals is called on
     * the enum value, so a null argument gives false.
     */
    private static boolean isComboControl(String controlType) {
        return FieldControlType.COMBO.getValue().equals(controlType)
                || FieldControlType.MUL_COMBO.getValue().equals(controlType);
    }

    /**
     * k:fieldAlias，value：[{"value":"", "caption":""}]
     */
    private static Map<String, String> entityFieldMap(DynamicObject anObjDy, List<QueryFieldBo> queryFields) {
        // The returned map has entries only for fields whose control type is an enum type, so
        // callers can use containsKey to tell enum fields from the rest.
        Map<String, String> entityFieldMap = new HashMap<>(16);
        // Collectors.toMap throws IllegalStateException if two query fields share an alias.
        Map<String, QueryFieldBo> queryFieldBoMap = queryFields.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, Function.identity()));

        // One handler is built per call and reused for every enum field.
        AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(anObjDy, new MainEntityTypeUtil());
        queryFieldBoMap.forEach((fieldAlias, fieldBo) ->{
            if (AnalyseObjectUtil.isEnumType(fieldBo.getControlType())){
                List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItems(fieldBo);
                List<ValueMapItem> comboItems = Lists.newArrayListWithCapacity(enumItems.size());
                for (AnObjEnumFieldHandler.AnObjEnumItem enumItem: enumItems){
                    // Each option becomes a ValueMapItem with an empty first argument, the enum
                    // value and its name, the same shape getBooleanData produces.
                    ValueMapItem comboItem = new ValueMapItem("", enumItem.getValue(), enumItem.getName());
                    comboItems.add(comboItem);
                }
                entityFieldMap.put(fieldBo.getFieldAlias(), SerializationUtils.toJsonString(comboItems));
            }
        });
        return entityFieldMap;
    }

    /**
     * 分析对象明细信息
     * @param anObjId   分析对象id
     */
    public static AnObjDetailInfo getAnObjDetail(Long anObjId){
        // The steps must run in order: step 6 appends converted group fields to anObjCalFields
        // before step 8 walks that list, so group fields only reach the result through step 8 and
        // only when selected.
        AnObjDetailInfo anObjDetail = new AnObjDetailInfo();

        // 1.获取分析对象
        DynamicObject anObjDy = AnalyseObjectService.getInstance().getAnObjDy(anObjId);
        anObjDetail.setAnObjType(anObjDy.getString("objecttype"));
        anObjDetail.setAnObj(new AnObjInfo(String.valueOf(anObjId), anObjDy.getString("name"), anObjDy.getString("number")));
        // The virtual-entity flag is derived from the object type string, not from the id.
        anObjDetail.setVirtualEntity(AnalyseObjectService.getInstance().isVirtualEntityAnObj(anObjDy.getString("objecttype")));

        // 2.分析对象字段信息
        List<QueryFieldBo> queryFields = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId);
        anObjDetail.setQueryFields(queryFields);

        // 3.获取计算字段信息
        List<CalculateFieldBo> anObjCalFields = CalculateFieldService.getInstance()
                .loadCalFieldsByAnObjIdForBo(anObjId, true);


        // 4.获取透视关系
        List<PivotIndexFieldBo> analysePivotIndexes =
                AnalyseObjectService.getInstance().getAnalysePivotIndexes(anObjId, queryFields, anObjCalFields, false);

        // 5.分组字段信息,分析对象分组字段避免与分析对象字段重复
        List<AnObjGroupField> groupFields = AnObjGroupFieldService.getInstance().getGroupFields(anObjId, queryFields);
        anObjDetail.setAnObjGroupFields(groupFields);
        /*
        获取分组字段的表情分组值(example:性别-->[{value: xxx, caption: 男}, {value: yyy, caption: 女}]等)
        分组字段根据分类分 成员分组和数值分组
        成员分组：字段必须是枚举分类且基础字段，
        数值分组：
                1) 数值需自定义分组区间，传入的是队员的分组列表;
                2) 或指定固定条数分组，则根据字段最大值与最小值界定区间(报表展示在表情中才需计算)
        */
        Map<String, List<ValueMapItem>> groupFieldEnumsMap = Maps.newHashMapWithExpectedSize(16);
        // With no group fields the empty map stays, so step 8 never finds enum items to attach.
        if (!groupFields.isEmpty()){
            // Group field ids are strings parsed to long; a non-numeric id throws
            // NumberFormatException.
            List<Long> anObjGroupIds = groupFields.stream().map(field -> Long.parseLong(field.getId())).collect(Collectors.toList());
            groupFieldEnumsMap = AnObjGroupFieldService.getInstance().getGroupFieldEnumsForReport(anObjGroupIds, queryFields);
        }

        // 6.将分组字段转成计算字段中，方便使用
        groupFields.forEach(groupField -> anObjCalFields.add(AnObjGroupFieldService.getInstance()
                .transferGroupField(anObjCalFields, queryFields, groupField)));

        // 7.分析对象字段和计算字段信息封装
        Map<String, String> entityFieldMap = entityFieldMap(anObjDy, queryFields);
        // Base-data id fields are skipped, index value types go to the index list, and all other
        // fields become dimensions, with enum options from entityFieldMap taking precedence over
        // the boolean checkbox options.
        for (QueryFieldBo queryFieldBo: queryFields){
            // 辅助信息不返回前端
            if (queryFieldBo.isBaseDataId()){
                continue;
            }
            if (TransformUtil.isIndex(queryFieldBo.getValueType())){
                anObjDetail.addIndex(TransformUtil.queryFieldBo2IndexFieldInfo(queryFieldBo));
            } else {
                // 需要将枚举字段的select控件赋值
                if (entityFieldMap.containsKey(queryFieldBo.getFieldAlias())){
                    queryFieldBo.setData(entityFieldMap.get(queryFieldBo.getFieldAlias()));
                } else if (FieldControlType.CHECKBOX.getValue().equals(queryFieldBo.getControlType())
                        && DataTypeEnum.BOOLEAN.getDataTypeKey().equals(queryFieldBo.getValueType())){
                    // 将checkbox这里设置成枚举值
                    queryFieldBo.setData(getBooleanData());
                }
                anObjDetail.addDimension(TransformUtil.queryFieldBo2DimensionFieldInfo(queryFieldBo, true));
            }
        }


        // 8.将计算字段信息补充完整，并分类为指标和维度返回用户使用
        anObjDetail.setAnObjCalFields(anObjCalFields);
        for (CalculateFieldBo calculateFieldBo: anObjCalFields) {
            // 8.1 计算字段是否被选择
            if (calculateFieldBo.getSelected() == null || !calculateFieldBo.getSelected()){
                continue;
            }

            if (TransformUtil.isIndex(calculateFieldBo.getValueType())){
                anObjDetail.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
            } else {
                // 8.2 控制维度字段的select的隐藏值
                List<ValueMapItem> groupFieldEnumItems = groupFieldEnumsMap.get(calculateFieldBo.getFieldNumber());
                DimensionFieldInfo dimensionFieldInfo = TransformUtil.calculateFieldBo2DimensionFieldInfo(calculateFieldBo);
                // Enum items are attached only when the group field map holds a non-empty list
                // under this field's number; otherwise the dimension keeps whatever data the
                // transform set.
                if (groupFieldEnumItems != null && !groupFieldEnumItems.isEmpty()){
                    dimensionFieldInfo.setData(SerializationUtils.toJsonString(groupFieldEnumItems));
                }
                anObjDetail.addDimension(dimensionFieldInfo);
            }
        }

        // 9.透视关系
        for (PivotIndexFieldBo analysePivotIndex : analysePivotIndexes) {
            // Pivot indexes are appended last, after the query-field and calculated-field indexes,
            // so they come at the end of the index list.
            anObjDetail.addIndex(TransformUtil.pivotIndexFieldBo2IndexFieldInfo(analysePivotIndex));
        }

        return anObjDetail;
    }

    /**
     * Returns a two-item JSON array, value "1" with the localized yes label and value "0" with the
     * localized no label, so boolean checkbox dimensions can be shown like an enum select.
     */
    public static String getBooleanData() {
        List<ValueMapItem> comboItems = new ArrayList<>();
        comboItems.add(new ValueMapItem("", "1",
                LocaleStringUtils.getLocaleString(ResManager.loadKDString("是", "ReportManageUtil_1", "hrmp-hrptmc-formplugin", new Object[0]))));
        comboItems.add(new ValueMapItem("", "0",
                LocaleStringUtils.getLocaleString(ResManager.loadKDString("否", "ReportManageUtil_2", "hrmp-hrptmc-formplugin", new Object[0]))));
        return SerializationUtils.toJsonString(comboItems);
    }

    /**
     * 获取报表分析对象信息，包括分组(分割)
     * @param anObjId       分析对象
     * @param rptManageId   报表id
     * @return    返回结果
     */
    public static AnObjDetailInfo getAnObjDetail(Long anObjId, Long rptManageId){
        // Starts from the full analysis-object detail and only appends to it, so everything the
        // one-argument overload built stays in place.
        AnObjDetailInfo anObjDetail = getAnObjDetail(anObjId);

        // Keyed by field id because split rows reference analysis fields by id; duplicate ids
        // throw IllegalStateException.
        Map<String, QueryFieldBo> queryFieldBoMap = anObjDetail.getQueryFields()
                .stream().collect(Collectors.toMap(QueryFieldCommonBo::getId, bo -> bo));
        DynamicObject[] dys = ReportManageService.getSplitDate(rptManageId);
        // A null or empty split result adds no dimensions.
        if (null != dys && dys.length > 0){
            for (DynamicObject dy: dys){
                // The referenced analysis field's id string is the lookup key, and the split row's
                // number is passed along to name the resulting dimension.
                QueryFieldBo queryFieldBo = queryFieldBoMap.get(dy.getDynamicObject("anobjfield").getString("id"));
                DimensionFieldInfo dimensionFieldInfo = TransformUtil.queryFieldBo2SplitDate(queryFieldBo,
                                                                                dy.getString("number"));
                anObjDetail.addDimension(dimensionFieldInfo);
            }
        }

        // Report calculated fields are loaded against the query fields of the detail built above,
        // not a fresh query.
        List<CalculateFieldBo> reportCalFields = CalculateFieldService.getInstance()
                .loadCalFieldsByReportIdForBo(anObjId, rptManageId, anObjDetail.getQueryFields());
        anObjDetail.setReportCalFields(reportCalFields);
        // Report calculated fields are always added as indexes, whatever their value type. Hidden
        // ones are still kept in the list set on the detail above.
        for (CalculateFieldBo calculateFieldBo : reportCalFields) {
            if (!calculateFieldBo.isHideField()){
                anObjDetail.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
            }
        }
        return anObjDetail;
    }

    /**
     * 获取报表分析对象信息，包括分组、分割、预置指标
     */
    public static AnObjDetailInfo getAnObjDetailContainsPreIdx(long anObjId, long rptManageId) {
        // Builds on the report-level detail, so group, split and report calculated fields are
        // already included before preset indexes are merged in.
        AnObjDetailInfo anObjDetail = getAnObjDetail(anObjId, rptManageId);
        PresetIndexServiceHelper presetIndexHelper = new PresetIndexServiceHelper();
        List<IndexFieldInfo> allPreIndexes = presetIndexHelper.getPreIndexByReportId(rptManageId);
        List<IndexFieldInfo> allIndexes = anObjDetail.getIndexList();
        // A null index list is replaced by an empty one so removeIf below has a list to work on.
        if (null == allIndexes) {
            allIndexes = new ArrayList<>(10);
        }

        // Index entries whose field source is the string "2" are removed, and the preset indexes
        // are then added at the end of the list.
        allIndexes.removeIf(currIndex -> "2".equals(currIndex.getFieldSrc()));
        if (CollectionUtils.isEmpty(allIndexes)) {
            // When nothing remains, for example three indexes that all had source "2", the preset
            // list itself becomes the index list instead of being added to an empty one.
            allIndexes = allPreIndexes;
        }else {
            allIndexes.addAll(allPreIndexes);
        }
        // The list is set back because allIndexes may now be a different object from the one the
        // detail held.
        anObjDetail.setIndexList(allIndexes);
        return anObjDetail;
    }



}
