/*
 * Collects every field a report needs to load its data and gathers them into one FieldDataStoreBO:
 * dimension fields from the report's rows, columns and chart legends, filter fields, drill-down
 * targets, fields referenced by summary calculated fields, helper fields for sorting and extra
 * filter fields. getField is the only public method; it reads the report's work rows and configs
 * plus the analysis object's query fields and calculated fields, and hands each source to a
 * private builder that turns it into FieldInfo objects, many of them through queryField2FieldInfo.
 * Split-date fields, numbered as "alias!type", are normalised in two passes: plain split types
 * fall back to the original date field, and combined types become string fields shown in a combo.
 * The report configs are kept on the instance once the row-and-column step loads them, so the
 * drill step has to run after it.
 */
package kd.hr.hrptmc.business.repdesign.datastore;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.service.labelandreport.FieldDefineService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * @Description: 报表数据模型字段服务
 */
public class ReportDataStoreFieldService {

    private final static Log LOGGER = LogFactory.getLog(ReportDataStoreFieldService.class);

    /**
     * 分析对象关联实体
     */
    private final List<JoinEntityBo> joinEntityBos;
    /**
     * 报表
     */
    private final DynamicObject reportDy;

    /**
     * 报表配置信息
     */
    private DynamicObject[] reportConfigs;

    /**
     * @param reportDy：报表
     * @param joinEntityBos：分析对象所关联实体
     */
    public ReportDataStoreFieldService(DynamicObject reportDy, List<JoinEntityBo> joinEntityBos) {
        // reportConfigs is left null here; getRowAndColFieldInfoList loads it, and
        // getDrillFieldList produces no drill fields while it is still null.
        this.joinEntityBos = joinEntityBos;
        this.reportDy = reportDy;
    }

    /**
     * 获取报表涉及的字段列表，内容包括：行维度层级字段、度量、列维度层级字段、筛选字段、列配置中维度字段、计算字段引用字段
     *
     * @return FieldDataStoreBO
     */
    public FieldDataStoreBO getField() {
        // The work rows loaded next each hold the JSON layout of rows and columns that the two
        // helpers below parse.
        FieldDataStoreBO fieldDataStoreBO = new FieldDataStoreBO();
        // 获取报表下所有的行列
        DynamicObject[] workRpt = ReportManageService.getWorkRpt(reportDy.getLong("id"));
        // 行维度字段列表，包含行字段、度量
        List<FieldInfo> rowFieldInfoList = getRowFieldInfoList(workRpt);
        // 行维度字段列表-独立一个字典集合，用于钻取字段处理
        Set<String> rowFieldNumSet = Sets.newHashSetWithExpectedSize(128);
        // The set is filled before getRowAndColFieldInfoList runs, because that call appends
        // column and legend fields into this same list object; the set must hold only row fields
        // and measures, as it keys the drill lookup.
        for (FieldInfo fieldInfo : rowFieldInfoList) {
            rowFieldNumSet.add(fieldInfo.getNumber());
        }
        // 列维度字段列表
        List<FieldInfo> colFieldInfoList = getColFieldInfoList(workRpt);
        // 分析对象
        long anObjId = reportDy.getLong("anobjid.id");
        // The analysis object's query fields are loaded once and shared by every builder below;
        // several of them index this list with Collectors.toMap by alias or by id, so aliases and
        // ids must be unique or toMap throws.
        AnalyseObjectService analyseObjectService = AnalyseObjectService.getInstance();
        List<QueryFieldBo> queryFieldBos =
                analyseObjectService.queryAndAssembleQueryFields(anObjId);
        // 行维度字段列表 + 列维度字段列表
        List<FieldInfo> fieldInfoList = getRowAndColFieldInfoList(rowFieldInfoList, colFieldInfoList, queryFieldBos);
        fieldDataStoreBO.setFieldInfoList(fieldInfoList);
        // 计算字段编码集合
        Set<String> calFieldSet = Sets.newHashSetWithExpectedSize(fieldInfoList.size());
        // Source "1" marks a calculated field, the value the drill and reference builders set for
        // calculated fields; these numbers decide which summary fields get expanded below.
        for (FieldInfo fieldInfo : fieldInfoList) {
            if ("1".equals(fieldInfo.getFieldSrc())) {
                calFieldSet.add(fieldInfo.getNumber());
            }
        }
        // 筛选字段列表
        fieldDataStoreBO.setFilterFieldInfoList(getFilterFieldList(queryFieldBos));
        // 分析对象下的计算字段列表
        List<CalculateFieldBo> anCalculateFieldBoList = CalculateFieldService.getInstance().loadCalFieldsByAnObjIdForBo(anObjId, false);
        // 钻取字段列表
        List<FieldInfo> drillFieldList = getDrillFieldList(rowFieldNumSet, queryFieldBos, anCalculateFieldBoList);
        // Drill fields depend on reportConfigs, which the combined row-and-column step above has
        // already loaded.
        fieldDataStoreBO.setDrillFieldInfoList(drillFieldList);
        // Calculated fields reached only through drilling join the set too, so their summary
        // references are collected as well.
        for (FieldInfo fieldInfo : drillFieldList) {
            if ("1".equals(fieldInfo.getFieldSrc())) {
                calFieldSet.add(fieldInfo.getNumber());
            }
        }
        // 度量/计算字段中引用字段列表
        Set<String> summaryFieldSet =
                Sets.newHashSetWithExpectedSize(calFieldSet.size());
        // getRelFieldInfoList fills summaryFieldSet as a side effect with each summary calculated
        // field it expands, so it has to run before the two removals below that read that set.
        fieldDataStoreBO.setRefFieldInfoList(
                getRelFieldInfoList(queryFieldBos, calFieldSet, anCalculateFieldBoList, summaryFieldSet));
        // 行维度字段、列维度字段、钻取字段删除掉度量引用的汇总字段
        fieldInfoList.removeIf(fi -> summaryFieldSet.contains(fi.getNumber()));
        drillFieldList.removeIf(df -> summaryFieldSet.contains(df.getNumber()));
        // 根据行字段/列字段获取排序需要的字段
        fieldDataStoreBO.setSortFieldInfoList(getSortFieldInfoList(fieldDataStoreBO, fieldInfoList, queryFieldBos));
        // Extra filter fields come from the joined entities' full field tree rather than from the
        // analysis object's query fields.
        fieldDataStoreBO.setFilterExtFieldInfoList(getFilterExtFieldInfoList());
        // 生成字段列表，用于获取数据前信息
        fieldDataStoreBO.genStoreFieldList();
        LOGGER.info("ReportDataStoreService_getField:{}", fieldDataStoreBO);
        return fieldDataStoreBO;
    }

    /**
     * 获取行字段列表和列字段列表综合列表
     *
     * @param rowFieldInfoList：行字段列表
     * @param colFieldInfoList：列字段列表
     * @param queryFieldBos：查询字段列表
     */
    private List<FieldInfo> getRowAndColFieldInfoList(List<FieldInfo> rowFieldInfoList,
                                                      List<FieldInfo> colFieldInfoList,
                                                      List<QueryFieldBo> queryFieldBos) {
        // Appends into the caller's row list in place, so the returned list is the same object as
        // rowFieldInfoList, now holding rows, measures, columns and legend fields.
        rowFieldInfoList.addAll(colFieldInfoList);

        // 图例字段、图例聚合字段
        reportConfigs = ReportManageService.getRptConfigs(reportDy.getLong("id"));
        for (DynamicObject reportConfig : reportConfigs) {
            // Each config's legend is a JSON array of FieldInfo; blank legends are skipped.
            String json = reportConfig.getString("legend");
            if (HRStringUtils.isNotEmpty(json)) {
                List<FieldInfo> fieldInfoList = JSON.parseArray(json, FieldInfo.class);
                if (fieldInfoList != null) {
                    // 图例列表
                    rowFieldInfoList.addAll(fieldInfoList);
                }
            }
        }
        // Keyed by alias, which matches the number of a query-sourced FieldInfo.
        Map<String, QueryFieldBo> queryFieldBoMap =
                queryFieldBos.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, qf -> qf));
        for (FieldInfo fieldInfo : rowFieldInfoList) {
            // Only fields lacking a control type are filled: query-sourced fields ("0") copy it
            // from the query field with the same alias, which must exist in the map; any other
            // source gets a default derived from its value type.
            if (HRStringUtils.isEmpty(fieldInfo.getControlType())) {
                if ("0".equals(fieldInfo.getFieldSrc())) {
                    fieldInfo.setControlType(queryFieldBoMap.get(fieldInfo.getNumber()).getControlType());
                } else {
                    fieldInfo.setControlType(ReportDataStoreServiceHelper.getDefaultControlType(fieldInfo.getValueType()));
                }
            }
        }
        // 处理非组合类日期分割（如按年）：移除分割字段，补充原日期字段
        handleDateSplitDate(rowFieldInfoList, queryFieldBos);
        // 处理日期分割组合，如按年季度、按年月份、按天...需要处理成字符串
        handleDateSplitCombo(rowFieldInfoList);
        return rowFieldInfoList;
    }

    /**
     * 获取行字段列表, 内容包括：
     * 1.行字段降层处理(行-->组)
     * 2.度量处理（度量-->度量分组对象）
     *
     * @param workRpt：工作组件（行、列以及度量组合，例如：按名族分组，行为名族、列为部门、度量为平均涨薪，组合起来，每个部门和名族的平均涨薪）
     */
    private List<FieldInfo> getRowFieldInfoList(DynamicObject[] workRpt) {
        // 行维度字段列表，包含行字段、度量
        List<FieldInfo> fieldInfoList = Lists.newArrayListWithExpectedSize(32);
        // Each work row stores its row layout as a JSON array of RowFieldInfo under "row"; rows
        // left blank are skipped.
        for (DynamicObject dynamicObject : workRpt) {
            String row = dynamicObject.getString("row");
            if (HRStringUtils.isNotEmpty(row)) {
                List<RowFieldInfo> rows = JSON.parseArray(row, RowFieldInfo.class);
                for (RowFieldInfo rowFieldInfo : rows) {
                    // 不合并:需要添加行本身的数据字段，而合并不添加
                    if (!HRStringUtils.equals(rowFieldInfo.getMergeType(), "1")) {
                        fieldInfoList.add(rowFieldInfo.getGroupName());
                    }
                    // 递归获取子字段
                    ReportManageService.recursive(rowFieldInfo._getChildFields(), fieldInfoList::add);
                }
            }
        }
        // 去除来源为2的字段
        fieldInfoList.removeIf(fi -> "2".equals(fi.getFieldSrc()));
        return fieldInfoList;
    }

    /**
     * 获取列字段列表
     *
     * @param workRpt：工作组件（行、列以及度量组合，例如：按名族分组，行为名族、列为部门、度量为平均涨薪，组合起来，每个部门和名族的平均涨薪）
     */
    private List<FieldInfo> getColFieldInfoList(DynamicObject[] workRpt) {
        // 列维度字段列表
        List<FieldInfo> fieldInfoList = Lists.newArrayListWithExpectedSize(32);
        // Each work row stores its columns as a JSON array of FieldInfo under "column"; the lists
        // from all rows are concatenated without removing duplicates.
        for (DynamicObject dynamicObject : workRpt) {
            String column = dynamicObject.getString("column");
            if (HRStringUtils.isNotEmpty(column)) {
                List<FieldInfo> columns = JSON.parseArray(column, FieldInfo.class);
                fieldInfoList.addAll(columns);
            }
        }
        // 去除来源为2的字段
        fieldInfoList.removeIf(fi -> "2".equals(fi.getFieldSrc()));
        return fieldInfoList;
    }

    /**
     * 处理非组合类日期分割字段（如按年）：移除分割字段，保留原日期字段
     *
     * @param fieldInfoList：     行与列字段列表
     * @param anoFieldList：查询字段列表，目的在于，需要构造出字段类型、控件类型等信息
     */
    private void handleDateSplitDate(List<FieldInfo> fieldInfoList, List<QueryFieldBo> anoFieldList) {
        // Holds field ids rather than numbers, since a split field keeps the field id of the date
        // it splits and that id is what finds the source date.
        Set<String> splitDateFieldIdSet = Sets.newHashSetWithExpectedSize(fieldInfoList.size());
        // 遍历出所有日期分组字段
        for (FieldInfo fieldInfo : fieldInfoList) {
            // Only non-combined split types are collected and removed here; combined ones stay in
            // the list for handleDateSplitCombo.
            if (isDateSplitDate(fieldInfo)) {
                splitDateFieldIdSet.add(fieldInfo.getFieldId());
            }
        }
        // 删除列表中所有日期分组字段
        fieldInfoList.removeIf(this::isDateSplitDate);
        // 列表中已存在原日期字段的，无需再补充
        for (FieldInfo fieldInfo : fieldInfoList) {
            // A plain entry (no "!") with the same id means the date is already listed. Example:
            // with a non-combined type Y, [d!Y id 10, d id 10] drops d!Y and adds nothing, while
            // [d!Y id 10] alone drops it and adds the query field whose id is 10.
            if (splitDateFieldIdSet.contains(fieldInfo.getFieldId()) && !fieldInfo.getNumber().contains("!")) {
                splitDateFieldIdSet.remove(fieldInfo.getFieldId());
            }
        }
        // 补充原日期字段
        fieldInfoList.addAll(getFieldInfoByFieldIds(splitDateFieldIdSet, anoFieldList));
    }

    /**
     * 处理日期分割组合，如按年季度、按年月份、按天...需要处理成字符串
     *
     * @param fieldInfoList：行字段列表
     */
    private void handleDateSplitCombo(List<FieldInfo> fieldInfoList) {
        // 日期分割综合处理
        for (FieldInfo fieldInfo : fieldInfoList) {
            // Runs after handleDateSplitDate, so fields still holding "!" are the combined
            // quarter, month and day types; their values become strings in a combo control. Other
            // types are left as they are, since the switch has no default.
            if (fieldInfo.getNumber().contains("!")) {
                // Index 1 holds the split type code; any further "!" segments are ignored.
                String[] dateSplit = fieldInfo.getNumber().split("!");
                SplitDateTypeEnum splitDateType = SplitDateTypeEnum.getEnum(dateSplit[1]);
                // 按季度、按月、按天的组合
                switch (splitDateType) {
                    case SN_QUARTER:
                    case FN_QUARTER:
                    case SN_MONTH:
                    case FN_MONTH:
                    case SN_DAY:
                    case FN_DAY:
                        // 转换成字符串
                        fieldInfo.setValueType(DataTypeEnum.STRING.getDataTypeKey());
                        fieldInfo.setControlType(FieldControlType.COMBO.getValue());
                        break;
                }
            }
        }
    }

    /**
     * 获取筛选字段列表
     *
     * @param queryFieldBoList：查询字段列表
     */
    private List<FieldInfo> getFilterFieldList(List<QueryFieldBo> queryFieldBoList) {
        long reportId = reportDy.getLong("id");
        // Each hrptmc_filter row of this report gives one filter: the analysis object field id, an
        // optional split-date code and optional begin and end date field ids.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_filter");
        // 报表条件筛选： 分组字段、日期分组、起止时间
        DynamicObject[] results = serviceHelper.queryOriginalArray("anobjfield,splitdate.number,begindate,enddate",
                new QFilter[]{new QFilter("rptmanage", "in", reportId)});
        // Keyed by id as a string, so the long ids from the filter rows are turned into strings
        // with + "" for the lookup.
        Map<String, QueryFieldBo> queryFieldBoMap =
                queryFieldBoList.stream().collect(Collectors.toMap(QueryFieldCommonBo::getId, qf -> qf));
        List<FieldInfo> fieldInfoList = Lists.newArrayListWithExpectedSize(results.length);
        for (DynamicObject result : results) {
            long fieldId = result.getLong("anobjfield");
            String number = result.getString("splitdate.number");
            long beginDateId = result.getLong("begindate");
            long endDateId = result.getLong("enddate");
            long otherFieldId = 0;
            // A begin or end date field differing from the filter field is added as its own filter
            // field, ahead of it; begin wins over end, at most one is added, and zero means unset.
            // Example: field 5, begin 5, end 7 adds 7; field 5, begin 6, end 7 adds only 6.
            if (beginDateId != 0L && beginDateId != fieldId) {
                otherFieldId = beginDateId;
            } else if (endDateId != 0L && endDateId != fieldId) {
                otherFieldId = endDateId;
            }
            if (otherFieldId != 0L) {
                QueryFieldBo queryFieldBo = queryFieldBoMap.get(otherFieldId + "");
                FieldInfo fieldInfo = queryField2FieldInfo(queryFieldBo);
                fieldInfoList.add(fieldInfo);
            }
            QueryFieldBo queryFieldBo = queryFieldBoMap.get(fieldId + "");
            FieldInfo fieldInfo;
            // A split-date code turns the field into an "alias!code" split field; without one the
            // query field is copied as it is.
            if (!HRStringUtils.isEmpty(number)) {
                // 日期分组
                fieldInfo = queryFieldBo2SplitDate(queryFieldBo, number);
            } else {
                // 普通字段
                fieldInfo = queryField2FieldInfo(queryFieldBo);
            }
            fieldInfoList.add(fieldInfo);
        }

        // 处理非组合类日期分割（如按年）：移除分割字段，补充原日期字段
        handleDateSplitDate(fieldInfoList, queryFieldBoList);
        // 处理日期分割组合，如按年季度、按年月份、按天...需要处理成字符串
        handleDateSplitCombo(fieldInfoList);
        return fieldInfoList;
    }

    /**
     * 获取钻取字段列表
     *
     * @param rowFieldNumSet： 行字段列表字符串
     * @param queryFieldBoList：查询字段列表
     * @param anCalculateFieldBoList：分析对象下的计算字段列表
     */
    private List<FieldInfo> getDrillFieldList(Set<String> rowFieldNumSet,
                                              List<QueryFieldBo> queryFieldBoList,
                                              List<CalculateFieldBo> anCalculateFieldBoList) {
        // The query field count is only a capacity hint for the list.
        List<FieldInfo> fieldInfoList = Lists.newArrayListWithExpectedSize(queryFieldBoList.size());
        // reportConfigs is null until getRowAndColFieldInfoList has run, and then an empty list is
        // returned.
        if (reportConfigs != null) {
            Set<String> drillingNumSet = Sets.newHashSetWithExpectedSize(rowFieldNumSet.size());
            for (DynamicObject reportConfig : reportConfigs) {
                String url = reportConfig.getString("drillingdrl");
                if (!HRStringUtils.isEmpty(url)) {
                    // drillingdrl is a JSON object whose keys are row field numbers and whose
                    // values are comma-separated drill paths; configs with no drill settings are
                    // skipped.
                    Map<String, String> drillingDrl = SerializationUtils.fromJsonString(url, Map.class);
                    for (String rowFieldNum : rowFieldNumSet) {
                        String drillField = drillingDrl.get(rowFieldNum);
                        if (!HRStringUtils.isEmpty(drillField)) {
                            // The first entry of each path is skipped and the rest collected.
                            // Example: "a,b,c" adds b and c, and a path of a single entry adds
                            // nothing.
                            String[] split = drillField.split(",");
                            // 跳过第一个字段，剩下的才是需要添加的字段
                            drillingNumSet.addAll(Arrays.asList(split).subList(1, split.length));
                        }
                    }
                }
            }
            // 去掉已在行字段中的数据
            drillingNumSet.removeIf(rowFieldNumSet::contains);

            // 查询字段或计算字段列表
            Map<String, QueryFieldBo> queryFieldBoMap =
                    queryFieldBoList.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, qf -> qf));
            // Calculated fields are keyed by field number, so numbers must be unique here, as
            // toMap rejects duplicate keys.
            Map<String, CalculateFieldBo> calculateFieldBoMap =
                    anCalculateFieldBoList.stream().collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, ac -> ac));
            // 构造钻取的字段：优先查询字段、以及计算字段
            for (String drillingNum : drillingNumSet) {
                // Query fields take priority over calculated fields with the same number, and a
                // number found in neither is dropped; the HashSet gives the result no fixed order.
                QueryFieldBo queryFieldBo = queryFieldBoMap.get(drillingNum);
                if (queryFieldBo == null) {
                    CalculateFieldBo calculateFieldBo = calculateFieldBoMap.get(drillingNum);
                    if (calculateFieldBo != null) {
                        FieldInfo fieldInfo = new FieldInfo();
                        fieldInfo.setFieldId(calculateFieldBo.getId());
                        fieldInfo.setNumber(calculateFieldBo.getFieldNumber());
                        fieldInfo.setNumberAlias(calculateFieldBo.getFieldNumber());
                        fieldInfo.setFieldPath(calculateFieldBo.getFieldNumber());
                        fieldInfo.setDisplayName(calculateFieldBo.getFieldName());
                        fieldInfo.setName(fieldInfo.getDisplayName());
                        fieldInfo.setValueType(calculateFieldBo.getValueType());
                        fieldInfo.setControlType(calculateFieldBo.getControlType());
                        // Source "1" marks it as calculated, so getField adds its number to the
                        // calculated field set.
                        fieldInfo.setFieldSrc("1");
                        ReportDataStoreServiceHelper.setType(fieldInfo);
                        fieldInfoList.add(fieldInfo);
                    }
                } else {
                    fieldInfoList.add(queryField2FieldInfo(queryFieldBo));
                }
            }
        }
        return fieldInfoList;
    }

    /**
     * 获取度量/计算字段引用的实体字段/组字段列表
     *
     * @param queryFieldBoList：     查询字段列表
     * @param calFieldSet：          计算字段编码集合
     * @param anCalculateFieldBoList：分析对象下的计算字段列表
     */
    private List<FieldInfo> getRelFieldInfoList(List<QueryFieldBo> queryFieldBoList, Set<String> calFieldSet, List<CalculateFieldBo> anCalculateFieldBoList, Set<String> summaryFieldSet) {
        // 添加计算字段的引用字段
        long anObjId = reportDy.getLong("anobjid.id");
        long reportId = reportDy.getLong("id");
        // Report-level calculated fields come first, with the analysis object's ones appended to
        // the same list; this combined list also resolves referenced calculated fields in
        // buildFieldInfoList.
        List<CalculateFieldBo> calculateFieldBoList =
                CalculateFieldService.getInstance().loadCalFieldsByReportIdForBo(anObjId, reportId, Collections.emptyList());
        calculateFieldBoList.addAll(anCalculateFieldBoList);
        // 计算字段所引用的字段
        Set<String> relFieldSet = Sets.newHashSetWithExpectedSize(calculateFieldBoList.size());
        for (CalculateFieldBo calculateFieldBo : calculateFieldBoList) {
            // Only calculated fields actually used by the report and computed by the "summary"
            // method are expanded; each one is also recorded in summaryFieldSet so getField can
            // drop it from the field lists.
            if (calFieldSet.contains(calculateFieldBo.getFieldNumber()) && "summary".equals(calculateFieldBo.getCalMethod())) {
                summaryFieldSet.add(calculateFieldBo.getFieldNumber());
                addCalFieldBySummary(calculateFieldBo, relFieldSet);
            }
        }
        // relFieldSet can name entity fields, group fields or calculated fields, which
        // buildFieldInfoList tells apart.
        return buildFieldInfoList(relFieldSet, queryFieldBoList, anObjId, calculateFieldBoList);
    }

    /**
     * 获取排序字段列表
     *
     * @param dataStoreBO：字段信息
     * @param fieldInfoList：字段列表
     * @param queryFieldBoList：查询字段列表
     */
    private List<FieldInfo> getSortFieldInfoList(FieldDataStoreBO dataStoreBO,
                                                 List<FieldInfo> fieldInfoList,
                                                 List<QueryFieldBo> queryFieldBoList) {
        // Fields sorted by another field or by a custom order become ReportField entries stored on
        // the BO; the returned FieldInfo list holds the extra columns those sorts need to load.
        List<ReportField> sortFieldList = Lists.newArrayListWithExpectedSize(fieldInfoList.size());
        for (FieldInfo fieldInfo : fieldInfoList) {
            if (SortEnum.FIELD.getValue().equals(fieldInfo.getSort()) || SortEnum.CUSTOM.getValue().equals(fieldInfo.getSort())) {
                sortFieldList.add(fieldInfo2ReportField(fieldInfo));
            }
        }
        dataStoreBO.setSortFieldList(sortFieldList);
        return getSortFieldInfoList(fieldInfoList, queryFieldBoList);
    }

    /**
     * 获取排序字段列表
     *
     * @param fieldInfoList：    字段列表
     * @param queryFieldBoList： 查询字段列表
     */
    private List<FieldInfo> getSortFieldInfoList(List<FieldInfo> fieldInfoList,
                                                 List<QueryFieldBo> queryFieldBoList) {
        // Keyed by alias to match the number held in each field's FieldSortInfo.
        Map<String, QueryFieldBo> queryFieldBoMap = queryFieldBoList.stream()
                .collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, qf -> qf));
        List<FieldInfo> sortFieldInfoList = Lists.newArrayListWithExpectedSize(fieldInfoList.size());
        for (FieldInfo fieldInfo : fieldInfoList) {
            // Sorting by another field needs that field loaded; its number comes from
            // FieldSortInfo and must match a query field alias, otherwise nothing is added.
            if (SortEnum.FIELD.getValue().equals(fieldInfo.getSort())) {
                FieldSortInfo fieldSortInfo = fieldInfo.getFieldSortInfo();
                String number = fieldSortInfo.getNumber();
                QueryFieldBo queryFieldBo = queryFieldBoMap.get(number);
                if (queryFieldBo != null) {
                    sortFieldInfoList.add(queryField2FieldInfo(queryFieldBo));
                }
            } else if (SortEnum.CUSTOM.getValue().equals(fieldInfo.getSort())) {
                // A custom sort is backed by a synthetic integer column whose number, alias and
                // path are the sorted field's plus a fixed suffix, and which keeps the row field
                // id.
                FieldInfo sortFieldInfo = new FieldInfo();
                sortFieldInfo.setRowFieldId(fieldInfo.getRowFieldId());
                sortFieldInfo.setNumber(fieldInfo.getNumber() + "\u03b9index");
                sortFieldInfo.setNumberAlias(fieldInfo.getNumberAlias() + "\u03b9index");
                sortFieldInfo.setFieldPath(fieldInfo.getFieldPath() + "\u03b9index");
                sortFieldInfo.setDisplayName(fieldInfo.getDisplayName());
                sortFieldInfo.setName(sortFieldInfo.getDisplayName());
                sortFieldInfo.setValueType(DataTypeEnum.INTEGER.getDataTypeKey());
                sortFieldInfo.setComplexType(FieldComplexType.NORMAL.getValue());
                sortFieldInfo.setControlType(FieldControlType.INTEGER.getValue());
                ReportDataStoreServiceHelper.setType(sortFieldInfo);
                sortFieldInfoList.add(sortFieldInfo);
            }

        }
        // 去掉重复的数据
        Set<String> numberAliasSet = Sets.newHashSetWithExpectedSize(sortFieldInfoList.size());
        // Keeps the first entry for each numberAlias and drops later ones, since Set.add returns
        // false on a repeat. Example: two fields both sorted by alias x yield a single x entry.
        sortFieldInfoList.removeIf(next -> !numberAliasSet.add(next.getNumberAlias()));
        return sortFieldInfoList;
    }

    /**
     * 查询筛选字段扩展列表
     */
    private List<FieldInfo> getFilterExtFieldInfoList() {
        long reportId = reportDy.getLong("id");
        // Numbers of the extra filter fields saved for this report; repeated numbers collapse in
        // the set.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_filterextfield");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("report", "=", reportId)});
        Set<String> numSet = Sets.newHashSetWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            numSet.add(dynamicObject.getString("number"));
        }
        // 所有字段
        FieldDefineService fieldDefineService = new FieldDefineService();
        // The full field tree of all joined entities is flattened into a map by alias, so extra
        // filter fields need not be among the analysis object's query fields.
        List<JoinEntityCommonBo> joinEntityCommonBoList = joinEntityBos.stream().map(je -> (JoinEntityCommonBo) je).collect(Collectors.toList());
        List<FieldTreeNode> entityAllFields = fieldDefineService.getEntityAllFields(joinEntityCommonBoList, Lists.newArrayList());
        Map<String, QueryFieldBo> queryFieldBoMap = Maps.newHashMapWithExpectedSize(numSet.size());
        convertToBO(queryFieldBoMap, entityAllFields);
        List<FieldInfo> fieldInfoList = Lists.newArrayListWithExpectedSize(numSet.size());
        // Numbers missing from the tree are dropped; each match gets its control type set through
        // AnalyseObjectUtil before conversion.
        for (String num : numSet) {
            QueryFieldBo queryFieldBo = queryFieldBoMap.get(num);
            if (queryFieldBo != null) {
                AnalyseObjectUtil.setFieldControlType(Lists.newArrayList(queryFieldBo));
                fieldInfoList.add(queryField2FieldInfo(queryFieldBo));
            }
        }
        return fieldInfoList;
    }

    /**
     * 获取计算字段/度量所引用的汇总字段
     *
     * @param calculateFieldBo：计算实体
     * @param refFieldSet：所有引用字段列表
     */
    private void addCalFieldBySummary(CalculateFieldBo calculateFieldBo, Set<String> refFieldSet) {
        // A summary field contributes what it references, recursing through referenced calculated
        // fields, and a non-summary field reached this way is kept by its own number. Example:
        // summary A referencing entity field x and calculated B yields {x, B} if B is not summary,
        // or {x, y} if B is summary referencing y. The three reference lists must not be null.
        if ("summary".equals(calculateFieldBo.getCalMethod())) {
            // 引用的实体字段
            List<String> refEntityFields = calculateFieldBo.getRefEntityFields();
            // 引用的组字段
            List<String> refGroupFields = calculateFieldBo.getRefGroupFields();
            refFieldSet.addAll(refEntityFields);
            refFieldSet.addAll(refGroupFields);
            // 其引用的计算字段，如果存在，则递归出最后的字段
            List<CalculateFieldBo> refCalculateFields = calculateFieldBo.getRefCalculateFields();
            for (CalculateFieldBo refCalculateField : refCalculateFields) {
                addCalFieldBySummary(refCalculateField, refFieldSet);
            }
        } else {
            refFieldSet.add(calculateFieldBo.getFieldNumber());
        }
    }

    /**
     * 构造字段列表
     *
     * @param refFieldSet：        所需构造的数据
     * @param queryFieldBoList：   查询字段列表
     * @param anObjId：            分析对象
     * @param calculateFieldBoList：计算字段列表
     */
    private List<FieldInfo> buildFieldInfoList(Set<String> refFieldSet, List<QueryFieldBo> queryFieldBoList, long anObjId, List<CalculateFieldBo> calculateFieldBoList) {
        // Returns an empty list without loading group fields when nothing is referenced.
        List<FieldInfo> fieldInfoList = Lists.newArrayListWithExpectedSize(refFieldSet.size());
        if (!refFieldSet.isEmpty()) {
            AnObjGroupFieldService instance = AnObjGroupFieldService.getInstance();
            // 所有分组字段列表
            List<AnObjGroupField> groupFields =
                    instance.getGroupFields(anObjId, Collections.emptyList());
            // Three lookups by number: group fields win over query fields, which win over
            // calculated fields.
            Map<String, AnObjGroupField> groupFieldMap =
                    groupFields.stream().collect(Collectors.toMap(AnObjGroupField::getNumber, ag -> ag));
            Map<String, QueryFieldBo> queryFieldMap =
                    queryFieldBoList.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, ag -> ag));
            Map<String, CalculateFieldBo> calculateFieldBoMap = calculateFieldBoList.stream().collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, cf -> cf));
            for (String refField : refFieldSet) {
                FieldInfo fieldInfo = new FieldInfo();
                fieldInfo.setNumber(refField);
                fieldInfo.setNumberAlias(refField);
                AnObjGroupField anObjGroupField = groupFieldMap.get(refField);
                QueryFieldBo queryFieldBo = queryFieldMap.get(refField);
                CalculateFieldBo calculateFieldBo = calculateFieldBoMap.get(refField);
                // A name found in none of the three keeps only its number and alias, with no type,
                // path or display name.
                if (anObjGroupField != null) {
                    QueryFieldBo anObjField = anObjGroupField.getAnObjField();
                    fieldInfo.setValueType(anObjField.getValueType());
                    fieldInfo.setControlType(anObjField.getControlType());
                    fieldInfo.setDisplayName(anObjField.getFieldName());
                    fieldInfo.setFieldPath(anObjField.getFieldPath());
                } else if (queryFieldBo != null) {
                    fieldInfo.setValueType(queryFieldBo.getValueType());
                    fieldInfo.setControlType(queryFieldBo.getControlType());
                    fieldInfo.setDisplayName(queryFieldBo.getFieldName());
                    fieldInfo.setFieldPath(queryFieldBo.getFieldPath());
                } else if (calculateFieldBo != null) {
                    fieldInfo.setValueType(calculateFieldBo.getValueType());
                    String controlType = calculateFieldBo.getControlType();
                    // Calculated fields without a control type get the default for their value
                    // type, as in getRowAndColFieldInfoList.
                    if (HRStringUtils.isEmpty(controlType)) {
                        controlType = ReportDataStoreServiceHelper.getDefaultControlType(fieldInfo.getValueType());
                    }
                    fieldInfo.setControlType(controlType);
                    fieldInfo.setDisplayName(calculateFieldBo.getFieldName());
                    // Only the calculated branch marks source "1"; the group and query branches
                    // leave the source unset.
                    fieldInfo.setFieldSrc("1");
                    fieldInfo.setFieldPath(calculateFieldBo.getFieldNumber());
                }
                fieldInfo.setName(fieldInfo.getDisplayName());
                ReportDataStoreServiceHelper.setType(fieldInfo);
                fieldInfoList.add(fieldInfo);
            }
        }
        return fieldInfoList;
    }

    /**
     * 字段的扩展日期分组处理
     *
     * @param queryFieldBo：查询字段
     * @param number：日期分割扩展字段
     */
    private static FieldInfo queryFieldBo2SplitDate(QueryFieldBo queryFieldBo, String number) {
        // Builds a split field from a date query field. Example: alias d, path p and code c give
        // number and alias "d!c", path "p!c" and a display name made of the split type's name and
        // the field name in full-width brackets. The date's field id is kept, which
        // handleDateSplitDate uses to find the source date.
        FieldInfo fieldInfo = new FieldInfo();
        SplitDateTypeEnum splitDateTypeEnum = SplitDateTypeEnum.getEnum(number);
        fieldInfo.setDisplayName(new LocaleString(splitDateTypeEnum.getName() + "（" + queryFieldBo.getFieldName() + "）"));
        fieldInfo.setName(fieldInfo.getDisplayName());
        fieldInfo.setNumber(queryFieldBo.getFieldAlias() + "!" + number);
        fieldInfo.setNumberAlias(fieldInfo.getNumber());
        fieldInfo.setFieldPath(queryFieldBo.getFieldPath() + "!" + number);
        fieldInfo.setValueType(queryFieldBo.getValueType());
        fieldInfo.setControlType(queryFieldBo.getControlType());
        fieldInfo.setFieldId(queryFieldBo.getId());
        fieldInfo.setEntityNumber(queryFieldBo.getEntityNumber());
        fieldInfo.setComplexType(queryFieldBo.getComplexType());
        fieldInfo.setBaseDataNum(queryFieldBo.getBaseDataNum());
        fieldInfo.setFieldSrc("0");
        ReportDataStoreServiceHelper.setType(fieldInfo);
        return fieldInfo;
    }

    /**
     * 根据字段id，从分析对象字段集合获取字段列表
     *
     * @param fieldIdSet：  字段id字段
     * @param anoFieldList：分析对象中字段集合
     */
    private List<FieldInfo> getFieldInfoByFieldIds(Set<String> fieldIdSet, List<QueryFieldBo> anoFieldList) {
        // The result follows the order of the analysis object's fields, not of the id set, and ids
        // absent from those fields are skipped.
        return anoFieldList.stream()
                .filter(af -> fieldIdSet.contains(af.getId()))
                .map(ReportDataStoreFieldService::queryField2FieldInfo)
                .collect(Collectors.toList());
    }

    /**
     * 判断是否为非组合类的日期分组字段：value!key
     *
     * @param fieldInfo：字段
     */
    private boolean isDateSplitDate(FieldInfo fieldInfo) {
        boolean isDateSplitDate = false;
        // Numbers without "!" are never split fields; with "!", the combined quarter, month and
        // day types give false and every other type gives true.
        if (fieldInfo.getNumber().contains("!")) {
            String[] dateSplit = fieldInfo.getNumber().split("!");
            SplitDateTypeEnum splitDateType = SplitDateTypeEnum.getEnum(dateSplit[1]);
            switch (splitDateType) {
                case SN_QUARTER:
                case FN_QUARTER:
                case SN_MONTH:
                case FN_MONTH:
                case SN_DAY:
                case FN_DAY:
                    break;
                default:
                    isDateSplitDate = true;
            }
        }
        return isDateSplitDate;
    }

    /**
     * 将字各字段转换成BO对象
     *
     * @param queryFieldBoMap：存放的字典key为fieldAlias，值为FieldBo
     * @param fieldTreeNodeList：树结构节点
     */
    private static void convertToBO(Map<String, QueryFieldBo> queryFieldBoMap, List<FieldTreeNode> fieldTreeNodeList) {
        // Depth-first walk: only nodes flagged as fields are converted, but the children of every
        // node are visited, and a later node with the same alias replaces an earlier one in the
        // map.
        for (FieldTreeNode fieldTreeNode : fieldTreeNodeList) {
            if (fieldTreeNode.getField()) {
                QueryFieldBo queryFieldBo = new QueryFieldBo();
                queryFieldBo.setFieldAlias(fieldTreeNode.getFieldAlias());
                queryFieldBo.setComplexType(fieldTreeNode.getComplexType());
                queryFieldBo.setEntityNumber(fieldTreeNode.getEntityNumber());
                queryFieldBo.setFieldPath(fieldTreeNode.getFieldPath());
                queryFieldBo.setFieldName(fieldTreeNode.getName());
                queryFieldBo.setValueType(fieldTreeNode.getValueType());
                queryFieldBo.setControlType(fieldTreeNode.getControlType());
                queryFieldBo.setEntityName(fieldTreeNode.getEntityName());
                queryFieldBo.setBaseDataNum(fieldTreeNode.getBaseDataNum());
                queryFieldBoMap.put(queryFieldBo.getFieldAlias(), queryFieldBo);
            }
            if (!CollectionUtils.isEmpty(fieldTreeNode.getChildren())) {
                convertToBO(queryFieldBoMap, fieldTreeNode.getChildren());
            }
        }
    }

    /**
     * 查询字段转换成字段信息
     *
     * @param queryFieldBo：查询字段
     */
    private static FieldInfo queryField2FieldInfo(QueryFieldBo queryFieldBo) {
        // Number and alias both take the query field alias, which the other builders match on;
        // fieldSrc is not set here.
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldId(queryFieldBo.getId());
        fieldInfo.setNumber(queryFieldBo.getFieldAlias());
        fieldInfo.setNumberAlias(fieldInfo.getNumber());
        fieldInfo.setFieldPath(queryFieldBo.getFieldPath());
        fieldInfo.setBaseDataNum(queryFieldBo.getBaseDataNum());
        fieldInfo.setDisplayName(queryFieldBo.getFieldName());
        fieldInfo.setName(fieldInfo.getDisplayName());
        fieldInfo.setValueType(queryFieldBo.getValueType());
        fieldInfo.setComplexType(queryFieldBo.getComplexType());
        fieldInfo.setControlType(queryFieldBo.getControlType());
        fieldInfo.setEntityNumber(queryFieldBo.getEntityNumber());
        ReportDataStoreServiceHelper.setType(fieldInfo);
        return fieldInfo;
    }

    /**
     * 字段信息转换成字段
     *
     * @param fieldInfo：字段信息
     */
    private static ReportField fieldInfo2ReportField(FieldInfo fieldInfo) {
        ReportField reportField = new ReportField();

        // The row field id is held as a string and must parse as a long when present; when absent,
        // the ReportField id is left at its default.
        if (fieldInfo.getRowFieldId() != null) {
            reportField.setFieldId(Long.parseLong(fieldInfo.getRowFieldId()));
        }
        reportField.setFieldAlias(fieldInfo.getNumber());
        reportField.setFieldType(fieldInfo.getValueType());
        // The unique key is the alias, and the sort order is the raw sort value this class
        // compares against SortEnum.
        reportField.setUniqueKey(fieldInfo.getNumberAlias());
        reportField.setSortord(fieldInfo.getSort());
        reportField.setCustomSort(fieldInfo.getCustomSort());
        reportField.setFieldSort(fieldInfo.getFieldSortInfo());
        return reportField;
    }

}
