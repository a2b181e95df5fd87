/*
 * Builds and runs the report dataset calculation for a ReportCalculateInfo, with three entry
 * points: calculate for paged data, count for the row total, and totalCalculate for the summary
 * row. calculate uses the injected global CalculateContext or a fresh one, and may reroute to
 * AlgoX when a background count is too large or too slow. It then runs the result through a fixed
 * chain of org and non-aggregate handlers, drops dependency-only columns, lets extension plugins
 * replace the DataSet and finally strips index suffixes. count and totalCalculate always build
 * their own context.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.extpoint.report.cal.IReportCustomCalPlugin;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.algo.CalculateAlgo;
import kd.hr.hrptmc.business.repcalculate.algo.ReportFieldDivideHelper;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.algox.CalculateAlgoXFactory;
import kd.hr.hrptmc.business.repcalculate.func.algo.RemoveIndexSuffixFunction;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgGroupHandler;
import kd.hr.hrptmc.business.repcalculate.org.handler.AdminOrgLatitudeReduceHandler;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldMethodInvokeUtil;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;

/**
 * @description 报表数据集计算的创建和对外执行
 */
public class RepCalculateService {

    private static final Log LOGGER = LogFactory.getLog(RepCalculateService.class);
    /**
     * Resource source name passed to ResManager.loadKDString when building the localized error
     * message.
     */
    private static final String SOURCE_TYPE = "hrmp-hrptmc-business";
    /**
     * Separator inside result column names: removeDependFields takes the text before its first
     * occurrence as the field's unique key.
     */
    private static final String SPLIT_FLAG = "\u03b1";
    /**
     * 用于异步统计数据量的线程池
     */
    private static final ExecutorService threadExeService = ThreadPools.newExecutorService("RepCalculateServicePool", 2);
    /**
     * 数据量大于此值（或统计超时）时，使用 AlgoX 计算
     */
    private int algoMaxDataSize = 1000000;
    /**
     * Input for every entry point; calculate and count read it directly, while totalCalculate
     * works on a bean copy of it.
     */
    private final ReportCalculateInfo calculateInfo;
    /**
     * When non-null, calculate reuses this context instead of building one; count and
     * totalCalculate ignore it.
     */
    private CalculateContext globalContext = null;

    public RepCalculateService(ReportCalculateInfo calculateInfo) {
        this.calculateInfo = calculateInfo;
    }

    public RepCalculateService(ReportCalculateInfo calculateInfo, CalculateContext globalContext) {
        this.calculateInfo = calculateInfo;
        this.globalContext = globalContext;
    }

    /**
     * 根据算法返回计算之后的数据集
     */
    public DataSet calculate(int start, int limit) {
        calculateInfo.getCostTimeHelper().nestedStart(false);
        LOGGER.info("[repcalculate] calculate param[start:{}, limit:{}, calculateInfo:{}]", start, limit, calculateInfo);
        CalculateContext calculateContext;
        // A preset global context wins, so several calls can share one context's state.
        if (globalContext != null) {
            calculateContext = globalContext;
        } else {
            calculateContext = new CalculateContext(calculateInfo);
        }

        LOGGER.info("[repcalculate] HRComplexObjContext:{}]", calculateContext.getComplexObjContext());
        calculateInfo.getCostTimeHelper().logCost("buildCalculateContext", true, "buildCalculateContext");
        DataSet resultDataSet = null;
        try {
            // Size-based routing applies only when the info asks for it and the chosen calculator
            // is the Algo one; a null result means "stay on Algo".
            if (calculateInfo.isRouteByBigData() && calculateContext.getCalculate() instanceof CalculateAlgo) {
                resultDataSet = mayBeCalculateByAlgox(calculateContext, start, limit);
            }
            if (resultDataSet == null) {
                resultDataSet = calculateContext.calculate(start, limit);
            }
            calculateInfo.getCostTimeHelper().logCost("RepCalculateCost", true, "RepCalculateCost");
            // Handlers are added in this order, and only the org-latitude reduce handler receives
            // the paging window.
            ReportCalculateHandler.Builder builder = new ReportCalculateHandler.Builder();
            builder
                .addHandler(new AdminOrgGroupHandler(calculateInfo))
                .addHandler(new AdminOrgLatitudeReduceHandler(calculateInfo).setPagingConfig(start, limit))
                .addHandler(new NonAggregateIndexHandler(calculateInfo));
            resultDataSet = builder.build().doHandler(resultDataSet);
        } catch (KDBizException kdBizException) {
            LOGGER.error("repcalculate service error:", kdBizException);
            throw kdBizException;
        } catch (NullPointerException npe) {
            LOGGER.error("repcalculate service error:", npe);
            throw new KDBizException(String.format(ResManager.loadKDString("计算服务异常:%s", "RepCalculateService_0", SOURCE_TYPE, new Object[0]), RequestContext.get().getTraceId()));
        } catch (Exception e) {
            LOGGER.error("repcalculate service error:", e);
            throw new KDBizException(String.format(ResManager.loadKDString("计算服务异常:%s", "RepCalculateService_0", SOURCE_TYPE, new Object[0]), e.getMessage()));
        }
        //删除依赖字段
        resultDataSet = removeDependFields(resultDataSet);
        calculateContext.getComplexObjContext().clearAlterAbleField();
        calculateInfo.getCostTimeHelper().logCost("nonAggAndOrgGroupCost", true, "nonAggAndOrgGroupCost");
        // Plugin replacement runs before suffix removal, so plugins see the suffixed column names.
        resultDataSet = doAfterCalDataSet(resultDataSet, calculateContext.getComplexObjContext());
        calculateInfo.getCostTimeHelper().logCost("doAfterCalDataSet", "doAfterCalDataSet");
        return removeIndexSuffix(resultDataSet);
    }

    /**
     * Starts count(start, limit) on the shared two-thread pool and waits at most 2 seconds. If the
     * count is unknown (timeout or error) or above algoMaxDataSize, it calculates with AlgoX on a
     * copied context; otherwise it returns null so calculate uses the normal path. Example: a
     * count of 1,500,000 exceeds 1,000,000 and goes to AlgoX, while 200,000 yields null.
     */
    private DataSet mayBeCalculateByAlgox(CalculateContext calculateContext, int start, int limit) {
        LOGGER.info("[repcalculate-route]:algo but need route by data size.");
        // count builds its own CalculateContext, so the background task does not touch
        // calculateContext.
        Future<Long> countFuture = threadExeService.submit(() -> count(start, limit));
        // AlgoX gets a property copy rather than the context that calculate keeps using
        // afterwards.
        HRComplexObjContext copyComplexObjContext = copyComplexObjContext(calculateContext.getComplexObjContext());
        DataSet resultDataSet;
        Long count = null;
        try {
            count = countFuture.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.error("CalculateAlgo getCalculate submit.get timeout!", e);
            // cancel(true) interrupts the count thread so a slow query does not keep occupying one
            // of the two pool threads.
            countFuture.cancel(true);
        }

        // A null count (timeout or failure) is treated the same as an oversized one.
        if (count == null || count > algoMaxDataSize) {
            LOGGER.info("[repcalculate-route]:AlgoX because data size too big");
            CalculateAlgoX calculateAlgoX = CalculateAlgoXFactory.getCalculate(copyComplexObjContext, getCalculateInfo());
            resultDataSet = calculateAlgoX.calculate(start, limit);
        } else {
            resultDataSet = null;
        }
        return resultDataSet;
    }

    /**
     * BeanUtils copies readable/writable properties one by one into a new object, and the AlgoX
     * job key is then set explicitly. If reflection fails, the original object is returned, so the
     * caller may end up sharing it.
     */
    private HRComplexObjContext copyComplexObjContext(HRComplexObjContext hrComplexObjCont) {
        HRComplexObjContext copyObj = new HRComplexObjContext();
        try {
            BeanUtils.copyProperties(copyObj, hrComplexObjCont);
            copyObj.setAlgoxJobKey(hrComplexObjCont.getAlgoxJobKey());
        } catch (IllegalAccessException | java.lang.reflect.InvocationTargetException e) {
            LOGGER.error("copy_HRComplexObjContext_error", e);
            copyObj = hrComplexObjCont;
        }
        return copyObj;
    }

    /**
     * Removes columns that exist only as dependencies of other fields. A column's key is its name
     * up to the separator, or the whole name if the separator is absent or at index 0.
     */
    private DataSet removeDependFields(DataSet resultDataSet) {
        // Duplicate unique keys keep the first field in both maps.
        Map<String, ReportField> depRowFieldMap = calculateInfo.getRowFieldList()
            .stream()
            .filter(ReportField::isDependField)
            .collect(Collectors.toMap(ReportField::getUniqueKey, Function.identity(), (x, y) -> x));
        String[] fieldNames = resultDataSet.getRowMeta().getFieldNames();
        Map<String, ReportField> rowFieldMap = calculateInfo.getRowFieldListWithoutDp(false)
            .stream()
            .collect(Collectors.toMap(
                ReportField::getUniqueKey,
                Function.identity(),
                (k1, k2) -> k1));
        List<String> removeField = new ArrayList<>(10);
        for (String fieldName : fieldNames) {
            String fieldKey = fieldName;
            if (fieldName.indexOf(SPLIT_FLAG) > 0) {
                fieldKey = fieldName.substring(0, fieldName.indexOf(SPLIT_FLAG));
            }
            if (depRowFieldMap.containsKey(fieldKey)) {
                ReportField depField = depRowFieldMap.get(fieldKey);
                String calcFunction = ReportFieldUtils.getIndexCalcFunction(depField);
                // A dependency without a calc function is dropped unless the same key is also in
                // the row list returned by getRowFieldListWithoutDp(false).
                if (HRStringUtils.isEmpty(calcFunction)) {
                    if (!rowFieldMap.containsKey(fieldKey)) {
                        removeField.add(fieldName);
                    }
                } else {
                    // Only the column whose name equals the generated group-by alias for this key
                    // and function is considered; other columns with this key stay.
                    String depFieldCal = ReportFieldUtils.genGroupByCalFieldAlias(fieldKey, calcFunction);
                    if (depFieldCal.equals(fieldName)) {
                        if (rowFieldMap.containsKey(fieldKey)) {
                            ReportField reportField = rowFieldMap.get(fieldKey);
                            String rowFieldCalFunc = ReportFieldUtils.getIndexCalcFunction(reportField);
                            // Example: a dependent field "a" with function f adds an alias column
                            // for a and f. If row field "a" uses function g, that column is
                            // removed; if "a" also uses f, it is kept.
                            if (!calcFunction.equals(rowFieldCalFunc)) {
                                removeField.add(fieldName);
                            }
                        } else {
                            removeField.add(fieldName);
                        }
                    }
                }
            }
        }
        // removeFields is called only when something matched, so the DataSet is returned untouched
        // otherwise.
        if (!removeField.isEmpty()) {
            LOGGER.info("removeDependFields_{}", removeField);
            resultDataSet = resultDataSet.removeFields(removeField.toArray(new String[0]));
        }
        return resultDataSet;
    }

    /**
     * 统计此次计算需要返回的行数
     */
    public long count(int start, int limit) {
        calculateInfo.getCostTimeHelper().nestedStart();
        LOGGER.info("[repcalculate] count start");
        Set<String> transLatitude = new HashSet<>(16);
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        // A null or empty transpose list leaves the key set empty.
        if (transposeConfigInfoList != null && transposeConfigInfoList.size() > 0) {
            transposeConfigInfoList.forEach(tr -> transLatitude.addAll(tr.getTransposeFieldUniKeyList()));
        }
        List<ReportField> rowLatitudeFields = ReportFieldDivideHelper.getRowLatitudeFields(calculateInfo, transLatitude);
        if (rowLatitudeFields.isEmpty()) {
            return 1L;
        }
        CalculateContext context = new CalculateContext(calculateInfo);
        long count = context.count(start, limit);
        calculateInfo.getCostTimeHelper().logCost("RepCalculateService_count", "RepCalculateService_count");
        LOGGER.info("[repcalculate] count : {}", count);
        return count;
    }

    /**
     * 合计计算
     */
    public DataSet totalCalculate(int start, int limit) {
        ReportCalculateInfo calculateInfoCopy = copyCalculateInfoProp(calculateInfo);
        calculateInfoCopy.getCostTimeHelper().nestedStart(false);
        LOGGER.info("[repcalculate] totalCalculate start");
        if (calculateInfoCopy.getRowFieldList().isEmpty()) {
            DataSetBuilder dataSetBuilder = Algo.create("RepCalculateService.totalCalculate.emptydataset").createDataSetBuilder(new RowMeta(new Field[0]));
            return dataSetBuilder.build();
        }
        CalculateContext context = new CalculateContext(calculateInfoCopy);
        DataSet dataSet = context.totalCalculate(start, limit);
        calculateInfoCopy.getCostTimeHelper().logCost("RepCalculateService_totalCalculate", true, "RepCalculateService_totalCalculate");

        calculateInfoCopy.getCostTimeHelper().logCost("RepCalculateService_totalCalculate_NonAggTime", "RepCalculateService_totalCalculate_NonAggTime");
        dataSet = removeIndexSuffix(dataSet);
        // Logging iterates a copy, so the returned dataSet has not been read yet.
        DataSet copy = dataSet.copy();
        LOGGER.info("totalCalculate_head_{}", Arrays.toString(copy.getRowMeta().getFieldNames()));
        while (copy.hasNext()) {
            LOGGER.info("totalCalculate_data_{}", copy.next());
        }
        return dataSet;
    }

    public ReportCalculateInfo getCalculateInfo() {
        return calculateInfo;
    }

    /**
     * 没有列维度和转置配置时，去掉行字段中未被引用的维度字段
     *
     * @param calculateInfo
     */
    @ExcludeFromJacocoGeneratedReport
    private void optimizeRowField(ReportCalculateInfo calculateInfo) {
        if (!CollectionUtils.isEmpty(calculateInfo.getColumnFieldList()) || !CollectionUtils.isEmpty(calculateInfo.getTransposeConfigInfoList())) {
            // 列维度不为空，或转置不为空,需要全部留着行维度字段
            return;
        }
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        calculateInfo.setRowFieldList(removeAllIdleLatitude(rowFieldList));
    }

    /**
     * 如果维度字段不是依赖字段或者参数字段，需要把它去掉
     *
     * @param rowFieldList
     * @return
     */
    @ExcludeFromJacocoGeneratedReport
    private List<ReportField> removeAllIdleLatitude(List<ReportField> rowFieldList) {
        Set<String> allFieldAliasSet = new HashSet<>(16);
        for (ReportField reportField : rowFieldList) {
            if (reportField instanceof PresetIndexField) {
                allFieldAliasSet.addAll(ReportFieldMethodInvokeUtil.invokeSetMethod(reportField, "getParamSet"));
            }
            if (reportField instanceof AggregateIndexField || reportField instanceof NonAggregateIndexField) {
                allFieldAliasSet.addAll(ReportFieldMethodInvokeUtil.invokeSetMethod(reportField, "getDependentFieldSet"));
            }
        }
        List<ReportField> rowFieldListNew = new ArrayList<>(rowFieldList.size());
        for (ReportField reportField : rowFieldList) {
            if (allFieldAliasSet.contains(reportField.getFieldAlias())) {
                rowFieldListNew.add(reportField);
                continue;
            }
            if (reportField instanceof LatitudeField) {
                continue;
            }
            rowFieldListNew.add(reportField);
        }
        return rowFieldListNew;
    }

    /**
     * If BeanUtils fails, the error is logged and the new, unpopulated object is returned.
     */
    private ReportCalculateInfo copyCalculateInfoProp(ReportCalculateInfo reportCalculateInfo) {

        ReportCalculateInfo copyObj = new ReportCalculateInfo();
        try {
            BeanUtils.copyProperties(copyObj, reportCalculateInfo);
        } catch (IllegalAccessException | java.lang.reflect.InvocationTargetException e) {
            LOGGER.error("copy_reportCalculateInfo_error", e);
        }
        return copyObj;
    }

    /**
     * Mapping uses the incoming RowMeta, so suffix handling is derived from the current column
     * names.
     */
    private DataSet removeIndexSuffix(DataSet dataSet) {
        return dataSet.map(new RemoveIndexSuffixFunction(dataSet.getRowMeta()));
    }

    /**
     * Builds a proxy for the IReportCustomCalPlugin extension point and invokes it in replace
     * mode. Each plugin receives the same input DataSet, the last returned DataSet wins, and with
     * no results the input is returned unchanged.
     */
    private DataSet doAfterCalDataSet(DataSet dataSet, HRComplexObjContext context) {
        DataSet resultDataSet = dataSet;
        HRPluginProxy<IReportCustomCalPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, IReportCustomCalPlugin.class,
                "kd.hr.hrptmc.business.repcalculate.RepCalculateService#doAfterCalDataSet", null);
        List<DataSet> dataSets = hrPluginProxy.callReplace(plugin -> plugin.doAfterCalDataSet(dataSet, context, calculateInfo));
        for (DataSet result : dataSets) {
            resultDataSet = result;
        }
        return resultDataSet;
    }


    /**
     * Takes effect from the next calculate call; count and totalCalculate are unaffected.
     */
    public void setGlobalContext(CalculateContext globalContext) {
        this.globalContext = globalContext;
    }

    public CalculateContext getGlobalContext() {
        return globalContext;
    }

}
