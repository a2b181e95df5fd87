/*
 * Handles report-designer configuration actions for a form plugin by reading JSON parameters,
 * editing configuration objects held in the page cache, and pushing the results to the front-end
 * control through invokeControl callbacks. The cache keys are "reportConfigInfo",
 * "rowAndColumnCfgInfo", "reportManageConfigInfo", "oldReportManageConfigInfo" and "reportInfo".
 * setReportConfig dispatches on an operate type to private helpers for header merging,
 * transposition, freezing, display scheme, header style, totals and chart type. Every edit is a
 * read-modify-write: getPageCache, mutate, putPageCache, so a change that is not put back is lost
 * at the next read. Paging re-runs a query on the cached snapshot, while row styling restyles the
 * cached body without querying.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FreezeInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportLastStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.SubtotalInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.MergeOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowStyleCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowStyleInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgOptInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptPaginationInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.AdvanceSortUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportBodyUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;
import kd.hr.hrptmc.formplugin.web.util.AnObjPivotForReportUtil;

/**
 * plugin, getPageCache, putPageCache and invokeControl are not declared here, so they come from
 * ReportService.
 */
public class ReportConfigService extends ReportService {

    private static final Log LOGGER = LogFactory.getLog(ReportOptService.class);
    /**
     * Built from the same plugin and cache service, so queries it runs read the same page cache
     * this class writes.
     */
    private final ReportQueryService rptQueryService;

    public ReportConfigService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);

        rptQueryService = new ReportQueryService(plugin, rptCacheService);
    }

    /**
     * 保存报表配置属性
     */
    public void setReportConfig(String param) {
        // The whole param is parsed for its operate type and value; setPage parses the same param
        // again as RptPaginationInfo, so one JSON carries both sets of fields.
        RptCfgOptInfo rptCfgOptInfo = SerializationUtils.fromJsonString(param, RptCfgOptInfo.class);
        // Falls back to a fresh default when nothing is cached; most branches mutate this instance
        // and must put it back to keep the change.
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());

        String value = rptCfgOptInfo.getValue();
        // An operate type matching no case reaches default and changes nothing.
        switch (rptCfgOptInfo.getOperateType()) {
            case "setType":
                // Works on the cached ReportManageConfigInfo, not on reportConfigInfo, which this
                // branch leaves uncached and unchanged.
                changeChartType(value);
                break;
            case "setPage":
                setPage(param, reportConfigInfo);
                break;
            case "setShowSeq":
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text, or null, turns the flag off.
                reportConfigInfo.setShowSeq(Boolean.parseBoolean(value));
                putPageCache("reportConfigInfo", reportConfigInfo);
                break;
            case "setMergeCell":
                reportConfigInfo.setMergeCell(Boolean.parseBoolean(value));
                putPageCache("reportConfigInfo", reportConfigInfo);
                break;
            case "setMulHead":
                // 设置多层表头 —— 联动表头
                List<RowFieldInfo> rows = SerializationUtils.fromJsonStringToList(value, RowFieldInfo.class);

                // The row list arriving from the front end replaces the cached rows wholesale.
                ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                rowAndColCfgInfo.setRows(rows);
                putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);

                // 取出表头列表
                MergeInfo mergeInfo = new MergeInfo();
                // Only rows with merge type "1" become merged headers; for rows typed "1", "2",
                // "1", the header list holds the first and third.
                mergeInfo.setHeaders(rows.stream().filter(rowFieldInfo -> "1".equals(rowFieldInfo.getMergeType())).collect(Collectors.toList()));
                reportConfigInfo.setHeaderMerge(mergeInfo);
                putPageCache("reportConfigInfo", reportConfigInfo);

                // 更新表头区域展示
                invokeControl(new MergeOptCallBackInfo(reportConfigInfo, rowAndColCfgInfo.getRows()));
                break;
            case "setRowColTransposition":
                // 行列转置 —— 联动字段和分组的前端展示
                MergeInfo rowColTransposition = SerializationUtils.fromJsonString(value, MergeInfo.class);
                reportConfigInfo.setRowColTransposition(rowColTransposition);
                // 更新跳转配置缓存
                ReportJumpConfigService.getInstance().updateJumpConfigCache(rowColTransposition, reportConfigInfo);

                // 行字段更新处理
                updateRowField(reportConfigInfo, rowColTransposition);

                putPageCache("reportConfigInfo", reportConfigInfo);

                // The cache is read again here rather than reusing an earlier copy, picking up the
                // rows rebuilt by updateRowField.
                ReportHeadRowAndColCfgInfo rebuiltRowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                // 更新表头区域展示
                invokeControl(new MergeOptCallBackInfo(reportConfigInfo, rebuiltRowAndColCfgInfo.getRows()));
                break;
            case "setFreezeCol":
                // 冻结列
                FreezeInfo freezeInfo = SerializationUtils.fromJsonString(value, FreezeInfo.class);
                reportConfigInfo.setFreezeCol(freezeInfo);
                putPageCache("reportConfigInfo", reportConfigInfo);
                break;
            case "setDisplayScheme":
                // 显示方案
                // 行列转置时，不提供显示方案设置功能
                if (checkRowColTransposition(reportConfigInfo)) {
                    // The early return leaves the cache untouched and opens no popup.
                    plugin.getView().showTipNotification(ResManager.loadKDString("\u5df2\u914d\u7f6e\u884c\u5217\u8f6c\u7f6e\uff0c\u65e0\u6cd5\u4f7f\u7528\u663e\u793a\u65b9\u6848\u8bbe\u7f6e\u529f\u80fd", "ReportManageEditPlugin_13", "hrmp-hrptmc-formplugin", new Object[]{}));
                    return;
                }

                // 行、列字段拖入预置指标时，不提供显示方案功能
                ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                // Any row group field, row child field or column whose field source is "2" blocks
                // the display scheme.
                if (checkHasPreIdx(reportHeadRowAndColCfgInfo)) {
                    plugin.getView().showTipNotification(ResManager.loadKDString("\u5df2\u914d\u7f6e\u9884\u7f6e\u6307\u6807\uff0c\u65e0\u6cd5\u4f7f\u7528\u663e\u793a\u65b9\u6848\u8bbe\u7f6e\u529f\u80fd", "ReportManageEditPlugin_14", "hrmp-hrptmc-formplugin", new Object[]{}));
                    return;
                }

                // The popup receives the current row and column layout plus any display scheme
                // already configured.
                ReportManagePopUtil.openDisplaySchemePop(plugin, reportHeadRowAndColCfgInfo, reportConfigInfo.getDisplaySchemeInfo());
                break;
            case "setHeadStyle":
                // 表头样式
                ReportStyleInfo reportStyleInfo = SerializationUtils.fromJsonString(value, ReportStyleInfo.class);
                // The bg and c values are appended to the last-style record, whose history
                // accumulates, while hs is replaced outright.
                ReportLastStyleInfo reportLastStyleInfo = reportConfigInfo.getHls();
                reportLastStyleInfo.addBg(reportStyleInfo.getBg());
                reportLastStyleInfo.addCs(reportStyleInfo.getC());
                reportConfigInfo.setHls(reportLastStyleInfo);
                reportConfigInfo.setHs(reportStyleInfo);
                putPageCache("reportConfigInfo", reportConfigInfo);
                break;
            case "sumRow":
                // "row" and "col" steer showTotalConfigPage to the total-row or total-column form
                // and its checks.
                showTotalConfigPage("row");
                break;
            case "sumCol":
                showTotalConfigPage("col");
                break;
            default:
                break;
        }
    }

    /**
     * 打开汇总算法设置页面
     *
     * @param rowOrCol 汇总行 or 汇总列
     */
    private void showTotalConfigPage(String rowOrCol) {
        // Sorts configured fields into dimension and index lists; an index is a field whose value
        // type the analyse-object service flags as index, or one from field source "2".
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        List<FieldInfo> dimFields = Lists.newArrayListWithCapacity(10);
        List<FieldInfo> indexFields = Lists.newArrayListWithCapacity(10);

        // 配置的行字段（含表头）
        rowAndColCfgInfo.getRows().forEach(row -> {
            // Header rows (merge type "1"): every nested child field is walked and classified into
            // indexes or dimensions.
            if (HRStringUtils.equals(row.getMergeType(), "1")) { // 表头
                FieldInfoUtil.recursive(row._getChildFields(), field -> {
                    if (AnalyseObjectService.getInstance().isIndexField(field.getValueType()) || isPreIndex(field)) {
                        indexFields.add(field);
                    } else {
                        dimFields.add(field);
                    }
                });
            } else if (HRStringUtils.equals(row.getMergeType(), "2")) { // 汇总行
                // Summary rows (merge type "2"): only index fields are collected, and their
                // dimension fields are ignored.
                FieldInfoUtil.recursive(row._getChildFields(), field -> {
                    if (AnalyseObjectService.getInstance().isIndexField(field.getValueType()) || isPreIndex(field)) {
                        indexFields.add(field);
                    }
                });
            } else { // 普通行
                // Any other row contributes only its own group field, classified the same way.
                if (AnalyseObjectService.getInstance().isIndexField(row.getGroupName().getValueType()) || isPreIndex(row.getGroupName())) {
                    indexFields.add(row.getGroupName());
                } else {
                    dimFields.add(row.getGroupName());
                }
            }
        });

        String formId;
        if (HRStringUtils.equals(rowOrCol, "row")) {
            // 打开配置汇总行页面之前，要求用户拖入行字段和配置指标，否则提示
            formId = "hrptmc_totalrow";
            // A total row needs at least one row dimension and one index; otherwise a tip is shown
            // and no page opens.
            if ((dimFields.size() == 0) || (indexFields.size() == 0)) {
                plugin.getView().showTipNotification(ResManager.loadKDString("\u5f53\u524d\u62a5\u8868\u914d\u7f6e\u4e0d\u652f\u6301\u914d\u7f6e\u6c47\u603b\u884c\uff0c\u8bf7\u8865\u5145\u884c\u7ef4\u5ea6\u548c\u6307\u6807\u540e\u91cd\u8bd5\u3002", "ReportManageEditPlugin_22", "hrmp-hrptmc-formplugin", new Object[]{}));
                return;
            }
        } else {
            formId = "hrptmc_totalcolumn";
            // For a total column the row dimensions are dropped and replaced by the configured
            // columns, while the indexes gathered from rows stay. With two row dimensions, one
            // index and one column, dims becomes that one column, indexes keeps the one index, and
            // the page opens.
            dimFields.clear();
            dimFields.addAll(rowAndColCfgInfo.getColumns());
            if ((dimFields.size() == 0) || (indexFields.size() == 0)) {
                plugin.getView().showTipNotification(ResManager.loadKDString("\u5f53\u524d\u62a5\u8868\u914d\u7f6e\u4e0d\u652f\u6301\u914d\u7f6e\u6c47\u603b\u5217\uff0c\u8bf7\u8865\u5145\u5217\u7ef4\u5ea6\u548c\u6307\u6807\u540e\u91cd\u8bd5\u3002", "ReportManageEditPlugin_23", "hrmp-hrptmc-formplugin", new Object[]{}));
                return;
            }
        }

        // No default is supplied here, so whatever the cache returns, possibly null, is handed to
        // the popup.
        ReportManageConfigInfo rptManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        ReportManagePopUtil.openSummaryAlgorithm(plugin, formId, rptManageConfigInfo, dimFields, indexFields, rowOrCol);
    }

    private boolean isPreIndex(FieldInfo fieldInfo) {
        // Field source "2" is the same marker checkHasPreIdx tests for.
        return HRStringUtils.equals(fieldInfo.getFieldSrc(), "2");
    }

    /**
     * 切换报表类型
     *
     * @param value 类型：柱状图、折线图、表格等
     */
    private void changeChartType(String value) {
        // 切换报表类型先判断是否有配置内容
        ReportManageConfigInfo cacheReportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());
        // 已经配置内容则先弹出一个确认框
        if (judgeRptConfig(cacheReportManageConfigInfo)) {
            // The target type is appended after "isChangeChartType_" in the callback id, so the
            // confirm handler can recover which type to switch to.
            plugin.getView().showConfirm(ResManager.loadKDString("\u5207\u6362\u56fe\u8868\u7c7b\u578b\u5c06\u6e05\u7a7a\u5f53\u524d\u5df2\u914d\u7f6e\u5185\u5bb9\uff0c\u662f\u5426\u786e\u8ba4\u5207\u6362\uff1f", "ReportManageEditPlugin_7", "hrmp-hrptmc-formplugin", new Object[]{}), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("isChangeChartType_" + value, plugin));
            return;
        }
        // Nothing is configured, so the switch happens at once without asking.
        changePageChartType(value);

    }

    /**
     * Returns true when calculated fields exist or any row or column is set; the setting flags
     * below are checked only when both rows and columns are empty.
     */
    private boolean judgeRptConfig(ReportManageConfigInfo reportManageConfigInfo) {
        // 计算字段
        if (!CollectionUtils.isEmpty(reportManageConfigInfo.getAssignObj().getReportCalFields())) {
            return true;
        }
        // 行 || 列
        if (CollectionUtils.isEmpty(reportManageConfigInfo.getRows()) &&
                CollectionUtils.isEmpty(reportManageConfigInfo.getColumns())) {

            // Reached only with no rows and no columns; any single enabled setting below still
            // counts as configured content.
            ReportConfigInfo reportConfig = reportManageConfigInfo.getReportConfig();
            // 汇总设置
            if (reportConfig.getTotal()) {
                return true;
            }

            //小计设置
            SubtotalInfo subtotalInfo = reportConfig.getSubtotal();
            if (subtotalInfo.getSubtotal()) {
                return true;
            }

            //分页设置
            if (reportConfig.getPage()) {
                return true;
            }

            //显示序号
            if (reportConfig.getShowSeq()) {
                return true;
            }

            //合并单元格
            if (reportConfig.getMergeCell()) {
                return true;
            }

            //多层表头
            if (Objects.nonNull(reportConfig.getHeaderMerge())) {
                // Any non-null header-merge object counts, even one with an empty header list,
                // unlike checkRowColTransposition, which requires headers.
                return true;
            }

            //行列转置
            if (Objects.nonNull(reportConfig.getRowColTransposition())) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Performs the actual switch; changeChartType calls it directly when judgeRptConfig finds
     * nothing configured.
     */
    public void changePageChartType(String value) {
        ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());

        // 移除所有依赖预置指标的计算字段
        PreIndexReportPageHandler preIndexReportPageHandler = new PreIndexReportPageHandler(getPlugin());
        // Calculated fields that depend on preset indexes are removed first, and the resulting
        // analyse-object detail is cached under "anObjDetailInfo".
        AnObjDetailInfo anObjDetailInfo = preIndexReportPageHandler.removeRefPreIdxCalFields(reportManageConfigInfo, reportManageConfigInfo.getCurWorkRpt().getWorkRptId());
        putPageCache("anObjDetailInfo", anObjDetailInfo);

        // 更新缓存的workRptInfo
        WorkRptInfo workRptInfo = WorkRptUtil.getCurWorkRptInfo(reportManageConfigInfo.getWorkRpt());
        // The chosen work report gets a fresh config built from the new type; clear then wipes its
        // other configured content.
        workRptInfo.setReportConfig(new ReportConfigInfo(value));
        // 清空已配置内容
        workRptInfo.clear();
        // The whole getWorkRpt() value, not workRptInfo alone, is written back under
        // "workRptInfo".
        putPageCache("workRptInfo", reportManageConfigInfo.getWorkRpt());
        AnObjPivotForReportUtil.removeOriginFieldForAnObjPivot(reportManageConfigInfo);
        // 更新报表
        invokeControl(new InitCallBackInfo(this.plugin.getView().getFormShowParameter().getStatus().toString(), reportManageConfigInfo));
    }

    private void setPage(String param, ReportConfigInfo reportConfigInfo) {
        RptPaginationInfo rptPaginationInfo = SerializationUtils.fromJsonString(param, RptPaginationInfo.class);
        // Only the exact string "true" turns paging on; "TRUE" or null turns it off, unlike the
        // Boolean.parseBoolean flags in setReportConfig.
        boolean isShowPage = "true".equals(rptPaginationInfo.getIsShowPage());
        reportConfigInfo.setPage(isShowPage);
        if (isShowPage) {
            reportConfigInfo.setCurrentPage(rptPaginationInfo.getCurrentPage());
            reportConfigInfo.setPageSize(rptPaginationInfo.getPageSize());
        } else {
            // 默认第1页，100条/页
            reportConfigInfo.setCurrentPage(1);
            reportConfigInfo.setPageSize(ReportManageConstants.DEFAULT_SIZE);
        }
        putPageCache("reportConfigInfo", reportConfigInfo);
    }

    /**
     * Rebuilds the cached rows in a fixed order: the transposition's unmerged reference fields,
     * then the cached header rows (merge type "1"), then the transposition's headers.
     */
    private void updateRowField(ReportConfigInfo reportConfigInfo, MergeInfo mergeInfo) {
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        List<RowFieldInfo> rowFieldInfos = Lists.newArrayListWithCapacity(10);
        // 添加普通行字段
        for (RowFieldInfo rowFieldInfo : mergeInfo.getRefFields()) {
            if (!rowFieldInfo._isMerge()) {
                rowFieldInfos.add(rowFieldInfo);
            }
        }
        // 添加其他表头行字段
        List<RowFieldInfo> otherMergeFields = rowAndColCfgInfo.getRows().stream().filter(rowFieldInfo -> "1".equals(rowFieldInfo.getMergeType())).collect(Collectors.toList());
        rowFieldInfos.addAll(otherMergeFields);
        // 添加表头列
        rowFieldInfos.addAll(mergeInfo.getHeaders());

        // 更新rowFieldId并设置回缓存
        FieldInfoUtil.updateRowFieldId(rowFieldInfos, rowAndColCfgInfo.getRows());
        rowAndColCfgInfo.setRows(rowFieldInfos);
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);

        // 更新高级排序
        AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, rowAndColCfgInfo);
    }

    /**
     * 是否已配置行列转置
     */
    private boolean checkRowColTransposition(ReportConfigInfo reportConfigInfo) {
        // A missing transposition and one with an empty header list both count as not configured.
        return null != reportConfigInfo.getRowColTransposition() && !CollectionUtils.isEmpty(reportConfigInfo.getRowColTransposition().getHeaders());
    }

    /**
     * 已配置预置指标
     */
    private boolean checkHasPreIdx(ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo) {
        // Returns true at the first field with source "2", checking row group fields, then each
        // row's child fields, then columns; empty or absent lists are skipped.
        if (!CollectionUtils.isEmpty(reportHeadRowAndColCfgInfo.getRows())) {
            for (RowFieldInfo rowFieldInfo : reportHeadRowAndColCfgInfo.getRows()) {
                if ("2".equals(rowFieldInfo.getGroupName().getFieldSrc())) {
                    return true;
                }

                if (!CollectionUtils.isEmpty(rowFieldInfo._getChildFields())) {
                    for (FieldInfo fieldInfo : rowFieldInfo._getChildFields()) {
                        if ("2".equals(fieldInfo.getFieldSrc())) {
                            return true;
                        }
                    }
                }
            }
        }

        if (!CollectionUtils.isEmpty(reportHeadRowAndColCfgInfo.getColumns())) {
            for (FieldInfo fieldInfo : reportHeadRowAndColCfgInfo.getColumns()) {
                if ("2".equals(fieldInfo.getFieldSrc())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 分页设置后重新执行查询并更新数据
     */
    public void setPageAndUpdateReport(String param) {
        // hideLoading sits after the try/catch, so the loading mask also closes when the query
        // throws an Exception.
        plugin.getView().showLoading(null);
        try {
            ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
            // Paging choices are saved to the working config first, so the designer keeps them
            // after this call.
            setPage(param, reportConfigInfo);

            // 配置信息，用于查询
            ReportManageConfigInfo reportManageConfigInfo = getPageCache("oldReportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());
            reportManageConfigInfo.getReportConfig().setCurrentPage(reportConfigInfo.getCurrentPage());
            reportManageConfigInfo.getReportConfig().setPageSize(reportConfigInfo.getPageSize());

            // A failure here is logged and not rethrown, so the control keeps showing its previous
            // data.
            ReportInfo reportInfo = rptQueryService.getReportInfo(reportManageConfigInfo);
            // 更新报表
            invokeControl(new RptDrawOptCallBackInfo(reportInfo, true));
        } catch (Exception e) {
            LOGGER.error("\u5206\u9875\u64cd\u4f5c\u5931\u8d25\uff1a", e);
        }
        plugin.getView().hideLoading();
    }

    /**
     * 设置行样式
     *
     * @param rowStyleStr 行样式
     */
    public void setRowStyle(String rowStyleStr) {
        plugin.getView().showLoading(null);

        // Timestamps taken between stages give per-stage durations in the info log.
        long startTime = System.currentTimeMillis();
        RowStyleInfo rowStyleInfo = SerializationUtils.fromJsonString(rowStyleStr, RowStyleInfo.class);
        long serializationTime = System.currentTimeMillis();
        LOGGER.info("SerializationUtils_cost:{}", serializationTime - startTime);

        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        // The incoming last style is stored as bls on the working config.
        reportConfigInfo.setBls(rowStyleInfo.getLastStyle());
        putPageCache("reportConfigInfo", reportConfigInfo);
        long updateRptConfigInfoTime = System.currentTimeMillis();
        LOGGER.info("updateRptConfigInfoTime_cost:{}", updateRptConfigInfoTime - serializationTime);

        // 将样式字段MAP更新到行配置缓存中
        Map<String, List<ReportStyleMapInfo>> fieldStyleMap = rowStyleInfo.getFieldStyleMap();
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        // The field style map is written into the rows of the working layout and, below, into the
        // snapshot, so later queries built from the snapshot keep the styles.
        FieldInfoUtil.setStyleMap(rowAndColCfgInfo.getRows(), fieldStyleMap);
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
        long updateRowAndColCfgInfoTime = System.currentTimeMillis();
        LOGGER.info("updateRowAndColCfgInfoTime_cost:{}", updateRowAndColCfgInfoTime - updateRptConfigInfoTime);

        // No default here: without a snapshot, only the working caches are updated.
        ReportManageConfigInfo reportManageConfigInfo = getPageCache("oldReportManageConfigInfo", ReportManageConfigInfo.class);
        if (null != reportManageConfigInfo) {
            reportManageConfigInfo.getReportConfig().setBls(rowStyleInfo.getLastStyle());

            FieldInfoUtil.setStyleMap(reportManageConfigInfo.getRows(), fieldStyleMap);
            putPageCache("oldReportManageConfigInfo", reportManageConfigInfo);
        }

        // The cached body is restyled in place rather than re-queried; if there is none, only the
        // caches change and the control is not called.
        ReportInfo reportInfo = getPageCache("reportInfo", ReportInfo.class);
        if (null != reportInfo) {
            for (ReportBodyRowInfo reportBodyRowInfo : reportInfo.getBody()) {
                for (ReportBodyCellInfo cellInfo : reportBodyRowInfo.getR()) {
                    String mark = cellInfo.getS();
                    if ("kingdeeSubtotalMark".equals(mark) || "kingdeeTotalMark".equals(mark)) { // 汇总行、小计行的样式不做修改
                        continue;
                    }

                    // Each cell key maps to a number alias; a cell whose alias has no styles keeps
                    // its current style mark.
                    String numberAlias = FieldInfoUtil.getNumberAlias(cellInfo.getK());
                    if (!CollectionUtils.isEmpty(fieldStyleMap.get(numberAlias))) {
                        // The style is chosen from the cell id when it is not empty, otherwise
                        // from its displayed value.
                        Object val = StringUtils.isNotEmpty(cellInfo.getId()) ? cellInfo.getId() : cellInfo.getV();
                        cellInfo.setS(ReportBodyUtils.getStyle(val, fieldStyleMap, numberAlias));
                    }
                }
            }
            long updateBodyStyleTime = System.currentTimeMillis();
            LOGGER.info("updateBodyStyleTime_cost:{}", updateBodyStyleTime - updateRowAndColCfgInfoTime);

            // 只更新样式，不修改内容
            invokeControl(new RowStyleCallBackInfo(reportInfo.getBody()));
            long invokeControlTime = System.currentTimeMillis();
            LOGGER.info("invokeControlTime_cost:{}", invokeControlTime - updateBodyStyleTime);
        }
        // Runs whether or not a cached body existed.
        plugin.getView().hideLoading();
    }

    /**
     * 添加图例
     */
    public void addLegend(String legendStr) {
        // Each call replaces the whole legend list rather than adding to it.
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        List<FieldInfo> legends = SerializationUtils.fromJsonStringToList(legendStr, FieldInfo.class);
        if (!CollectionUtils.isEmpty(legends)) {
            // One global id is generated per legend and assigned in list order: for example, 3
            // legends take ids rowFieldIds[0] to rowFieldIds[2].
            long[] rowFieldIds = DB.genGlobalLongIds(legends.size());
            int i = 0;
            for (FieldInfo fieldInfo : legends) {
                fieldInfo.setRowFieldId(String.valueOf(rowFieldIds[i++]));
            }
        }
        // An empty parsed list is stored as is, skipping id generation and leaving no legends.
        reportConfigInfo.setLegend(legends);
        putPageCache("reportConfigInfo", reportConfigInfo);
    }

    /**
     * 删除图例
     */
    public void delLegend() {
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        // The cached legend list is emptied in place and the config put back, so later reads see
        // no legends.
        reportConfigInfo.getLegend().clear();
        putPageCache("reportConfigInfo", reportConfigInfo);
    }

}
