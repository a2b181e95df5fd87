/*
 * Produces pivoted analysis-object data through RepCalculateService and then evaluates
 * report-defined aggregate formulas in memory. queryAnObjPivotDataset runs three steps in order.
 * beforeQuery flags the calculation as a pivot, removes the aggregate custom-calculated fields and
 * preset indexes from the shared row field list by alias, and rebuilds the global context.
 * service.calculate then runs. afterQuery pivots rows through AnObjPivotMapFunction, appends the
 * preset indexes back to the row list, and adds formula columns plus dependent pivot columns. The
 * row field list of the service's calculate info is therefore mutated during the call.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.formula.excel.Expr;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.function.service.ReportFunctionExecuteService;
import kd.hr.hbp.business.service.complexobj.RptLRUCache;
import kd.hr.hbp.business.service.complexobj.util.AlgoDataTypeTransUtil;
import kd.hr.hbp.business.service.complexobj.util.ReportFunctionExecuteByCache;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.business.repcalculate.CalculateContext;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.algo.AnObjPivotMapFunction;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;

/**
 * 业务分析数据透视结果计算服务
 *
 */
public class AnalyseObjectPivotService {

    private static final Log LOGGER = LogFactory.getLog(AnalyseObjectPivotService.class);
    /**
     * This instance-scoped cache of up to 1000 entries is handed to every formula evaluation in
     * setCalFieldVal, across all rows and formulas.
     */
    private final RptLRUCache<String, Object> lruCache = new RptLRUCache<>(1000);

    /**
     * 透视列
     */
    private List<FieldInfo> pivotIndexes;
    /**
     * Grouped by field alias in transferAnObjPivotDataset and passed to the map function.
     */
    private final List<IndexFieldInfo> refPivotIndexes;
    /**
     * 把基础资料转成文本列表
     */
    private List<IndexFieldInfo> transIndexFieldInfoList;
    /**
     * 依赖的透视列,含所有自定义计算列所需依赖的透视列
     */
    private final List<ReportField> dependPivotFields;

    /**
     * 自定义计算公式-描述计算中的列收集
     */
    private final Set<String> fromReportAggregateCalNumList;
    /**
     * Only AggregateIndexField entries from the report calculation list; the constructor drops
     * other kinds.
     */
    private final List<ReportField> fromReportAggregateCalList;

    /**
     * 预设指标-描述计算中的列收集
     */
    private final Set<String> presetIndexNumList;
    private final List<ReportField> presetIndexList;

    private final RepCalculateService service;

    /**
     * fromReportCalList and presetIndexList are streamed here, so they must not be null. The two
     * alias sets are snapshots taken at construction.
     */
    public AnalyseObjectPivotService(RepCalculateService service,
                                     List<FieldInfo> pivotIndexes,
                                     List<IndexFieldInfo> refPivotIndexes,
                                     List<IndexFieldInfo> transIndexFieldInfoList,
                                     List<ReportField> fromReportCalList,
                                     List<ReportField> presetIndexList,
                                     List<ReportField> dependPivotFields) {
        this.service = service;
        this.pivotIndexes = pivotIndexes;
        this.refPivotIndexes = refPivotIndexes;
        this.transIndexFieldInfoList = transIndexFieldInfoList;
        this.fromReportAggregateCalList = fromReportCalList.stream()
                .filter(field -> field instanceof AggregateIndexField).collect(Collectors.toList());
        this.fromReportAggregateCalNumList = fromReportCalList.stream()
                .filter(field -> field instanceof AggregateIndexField).map(ReportField::getFieldAlias).collect(Collectors.toSet());
        this.presetIndexList = presetIndexList;
        this.presetIndexNumList = presetIndexList.stream().map(ReportField::getFieldAlias).collect(Collectors.toSet());
        this.dependPivotFields = dependPivotFields;
    }

    /**
     * beforeQuery must precede calculate, because the removed fields and rebuilt context decide
     * what is calculated. start and limit are passed through for paging. Repeated calls work
     * because beforeQuery removes again the preset indexes that afterQuery appended.
     */
    public DataSet queryAnObjPivotDataset(int start, int limit) {
        beforeQuery();
        DataSet dataSet = service.calculate(start,limit);
        return afterQuery(dataSet);
    }

    private void beforeQuery() {
        //去除自定义计算-描述和预设指标中的计算字段
        service.getCalculateInfo().setAnObjPivot(true);
        removeFromReportCalculateField();
        removePresetIndex();
        //重建上下文
        HRComplexObjContext complexObjContext = service.getGlobalContext().getComplexObjContext();
        // The new context is built from the just-edited calculate info so the removed fields take
        // no part in calculation. The existing complex-object context is carried over.
        CalculateContext calculateContext = new CalculateContext(service.getCalculateInfo(), complexObjContext);
        service.setGlobalContext(calculateContext);
    }

    /**
     * Pivoting comes first because the formulas and dependent fields read pivoted column names.
     * Preset indexes are returned to the row list only after calculation.
     */
    private DataSet afterQuery(DataSet dataSet) {
        dataSet = transferAnObjPivotDataset(dataSet);
        addPresetIndex();
        return calculateAggregateCalFromReport(dataSet);
    }

    private void removeFromReportCalculateField() {
        List<ReportField> rowFieldList = service.getCalculateInfo().getRowFieldList();
        rowFieldList.removeIf(field -> fromReportAggregateCalNumList.contains(field.getFieldAlias()));
    }

    private void removePresetIndex() {
        List<ReportField> rowFieldList = service.getCalculateInfo().getRowFieldList();
        rowFieldList.removeIf(field -> presetIndexNumList.contains(field.getFieldAlias()));
    }

    private void addPresetIndex() {
        List<ReportField> rowFieldList = service.getCalculateInfo().getRowFieldList();
        // Preset indexes are appended at the end of the row list, not put back at their former
        // positions.
        rowFieldList.addAll(presetIndexList);
    }

    /**
     * 重新计算自定义计算字段
     */
    public DataSet calculateAggregateCalFromReport(DataSet dataSet) {
        LOGGER.info("AnalyseObjectPivotService_fromReportAggregateCalList: {}", fromReportAggregateCalList);
        // With no aggregate formulas the dataset is returned unchanged, and the dependent pivot
        // columns are not added either.
        if (fromReportAggregateCalList == null || fromReportAggregateCalList.isEmpty()) {
            return dataSet;
        }
        // The existing field metadata is copied so new columns can be appended. Each appended name
        // must match the key written into the row maps.
        List<Field> queryFieldList = new ArrayList<>(Arrays.asList(dataSet.getRowMeta().getFields()));

        // The whole dataset is converted to in-memory row maps before any formula runs.
        List<Map<String, Object>> dataList = DataSetTransUtil.dataSetToList(dataSet);

        for (ReportField rptf : fromReportAggregateCalList) {
            AggregateIndexField reportField = (AggregateIndexField) rptf;
            setCalFieldVal(dataList, reportField);
        }

        for (ReportField reportField : fromReportAggregateCalList) {
            // Named by the unique key, the same key setCalFieldVal writes each row's value under.
            Field field = new Field(reportField.getUniqueKey(), AlgoDataTypeTransUtil.getDataType(reportField.getFieldType()));
            queryFieldList.add(field);
        }

        for (ReportField dependPivotField : dependPivotFields) {
            setPivotDataVal(dataList, dependPivotField);
        }

        for (ReportField dependPivotField : dependPivotFields) {
            // Named by the field alias, matching the key setPivotDataVal writes.
            Field field = new Field(dependPivotField.getFieldAlias(), AlgoDataTypeTransUtil.getDataType(dependPivotField.getFieldType()));
            queryFieldList.add(field);
        }

        return DataSetTransUtil.listToDataset(dataList, queryFieldList);
    }

    private void setCalFieldVal(List<Map<String, Object>> dataList, AggregateIndexField reportField) {
        // The formula is parsed once per field and evaluated once per row, with the parameters
        // drawn from that row's columns.
        String formula = reportField.getCalcFormulaInfo();
        String alias = reportField.getUniqueKey();
        Expr expr = ReportFunctionExecuteService.getInstance().parseExpr(formula);
        Set<String> refFieldAliasSet = reportField.getDependentFieldSet();
        for (Map<String, Object> dataMap : dataList) {
            Map<String, Object> paramMap = new HashMap<>(16);
            for (String key : refFieldAliasSet) {
                // A pivoted column name may carry a suffix after "δ": the whole name or the part
                // before it is compared, e.g. key "amountδ1" matches dependency "amountδ1" or
                // "amount". If several keys share that prefix, which one findAny picks is not fixed.
                Optional<String> fieldAlias = dataMap.keySet().stream().filter(fieldKey -> {
                    if (fieldKey.contains("δ") && !HRStringUtils.equals(fieldKey, key)) {
                        return HRStringUtils.equals(fieldKey.split("δ")[0], key);
                    }
                    return HRStringUtils.equals(fieldKey, key);
                }).findAny();
                if (fieldAlias.isPresent()) {
                    paramMap.putIfAbsent(key, dataMap.get(fieldAlias.get()));
                } else {
                    // A dependency with no matching column is passed to the formula as null.
                    // putIfAbsent keeps the first value stored for a key.
                    paramMap.putIfAbsent(key, null);
                }
            }
            Object val = ReportFunctionExecuteByCache.getFormulaVal(lruCache, formula, expr, paramMap);
            dataMap.put(alias, val);
        }
    }

    private void setPivotDataVal(List<Map<String, Object>> dataList, ReportField reportField) {
        // Maps each pivot index number to its alias; duplicate numbers keep the first alias. For
        // example, with number "age" and alias "ageA", each row's "ageA" value is copied under
        // "age".
        Map<String, String> pivotMap = pivotIndexes.stream().collect(
                Collectors.toMap(FieldInfo::getNumber, FieldInfo::getNumberAlias, (k1, k2) -> k1));

        for (Map<String, Object> dataMap : dataList) {

            String fieldAlias = reportField.getFieldAlias();
            String numberAlias = pivotMap.get(fieldAlias);

            Object value = dataMap.get(numberAlias);

            dataMap.put(fieldAlias, value);

        }
    }

    public DataSet transferAnObjPivotDataset(DataSet dataset) {
        // Pivot indexes are grouped by number and reference indexes by alias. Both maps go to the
        // map function along with the incoming row metadata.
        Map<String, List<FieldInfo>> pivotIndexMap = pivotIndexes.stream().collect(Collectors.groupingBy(FieldInfo::getNumber));
        Map<String, List<IndexFieldInfo>> refPivotIndexMap = refPivotIndexes.stream().collect(Collectors.groupingBy(AnObjFieldInfo::getFieldAlias));
        dataset = dataset.map(new AnObjPivotMapFunction(transIndexFieldInfoList, pivotIndexMap, refPivotIndexMap,dataset.getRowMeta()));
        dataset.copy();
        return dataset;
    }

    public List<FieldInfo> getPivotIndexes() {
        return pivotIndexes;
    }

    /**
     * A replaced list is used by the next transferAnObjPivotDataset and setPivotDataVal calls.
     */
    public void setPivotIndexes(List<FieldInfo> pivotIndexes) {
        this.pivotIndexes = pivotIndexes;
    }

    public List<IndexFieldInfo> getTransIndexFieldInfoList() {
        return transIndexFieldInfoList;
    }

    /**
     * A replaced list is passed to AnObjPivotMapFunction on the next transferAnObjPivotDataset
     * call.
     */
    public void setTransIndexFieldInfoList(List<IndexFieldInfo> transIndexFieldInfoList) {
        this.transIndexFieldInfoList = transIndexFieldInfoList;
    }
}
