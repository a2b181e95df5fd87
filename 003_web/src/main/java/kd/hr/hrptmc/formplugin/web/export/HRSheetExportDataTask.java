/*
 * Runs a scheduled task that exports a designed HR report to an .xlsx workbook and hands the user
 * a download link. execute restores the request context, builds an export log record, and then
 * takes one of two paths. With one work report, exportBatch pages through the rows into sheets of
 * up to a million rows each. With several, exportBatch4MulWork gives every work report its own
 * sheets. Chart reports become an embedded picture taken from a base64 image the front end sent.
 * Both paths send progress through a lazily created ExportProgress, write the streamed workbook to
 * the temp file cache, and record the resulting URL on the log, which execute saves in its finally
 * block.
 */
package kd.hr.hrptmc.formplugin.web.export;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.cache.CacheFactory;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.mvc.export.ListExporter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRCloudServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.time.CostTimeHelper;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 异步导出超大数据
 */
public class HRSheetExportDataTask extends AbstractTask {

    /**
     * Shared by every instance; execute logs any failure here before rethrowing it.
     */
    private static final Log LOGGER = LogFactory.getLog(HRSheetExportDataTask.class);
    /**
     * Per-instance timer; execute starts it and each stage logs its elapsed time under a stage
     * key, such as the batch index.
     */
    private final CostTimeHelper costTimeHelper = CostTimeHelper.create(HRSheetExportDataTask.class);

    /**
     * Holds a copy of the scheduler's parameter map, so later lookups (report query, filters,
     * picture map, parent page id, entity name and number) read it rather than the caller's map.
     */
    private ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
    /**
     * Export log record built at the start of execute; the export paths fill total, complete and
     * downloadurl on it, and it is saved in execute's finally block whether the export succeeded
     * or failed.
     */
    private DynamicObject exportLogObj;
    /**
     * Created on first use by getExportProgress, keyed by this task's id.
     */
    private ExportProgress exportProgress;
    /**
     * Cached by getParentView after the first successful lookup.
     */
    private IFormView parentView;
    /**
     * Work reports exported so far in a several-sheet export; it runs across the work reports.
     */
    private int complete;

    /**
     * Rows fetched per query when the platform is not running multi-tenant; see getBatchSize.
     */
    private static final int MAX_LIMIT = 20000;
    /**
     * Rows fetched per query on a multi-tenant platform.
     */
    private static final int MIN_LIMIT = 2000;

    /**
     * Row cap for one worksheet, kept below the xlsx limit of 1,048,576 rows per sheet; when a
     * report passes it, the export continues on a new sheet.
     */
    private static final int sheetRowCount = 1000000;

    /**
     * Entry point called by the scheduler. The request context must be set before
     * buildExportLogObj and getTempFilename, because both read RequestContext.get(). Any failure
     * is logged, its message is stored on the export log with complete set to 0, and it is
     * rethrown as a KDBizException; the finally block still saves the log and signals completion.
     */
    @Override
    public void execute(RequestContext rc, Map<String, Object> params) throws KDBizException {
        costTimeHelper.nestedStart(false);
        LOGGER.info("HRSheetExportDataTask execute start ---------");
        if (params != null) {
            try {
                this.params.putAll(params);
                // The context may arrive either as a live RequestContext or in serialized form, so
                // a non-RequestContext value is parsed from its toString() as JSON.
                Object requestContext = params.get("requestcontext");
                if (requestContext instanceof RequestContext) {
                    RequestContext.set((RequestContext) requestContext);
                } else if (requestContext != null) {
                    RequestContext reqctx = JSONObject.parseObject(requestContext.toString(), RequestContext.class);
                    RequestContext.set(reqctx);
                }
            } catch (Exception ex) {
                throw new KDBizException(ex,
                        new ErrorCode("exportDataError", ResManager.loadKDString("引出数据异常", "HRSheetExportDataTask_0",
                                "hrmp-hrptmc-formplugin", new Object[0])),new Object[0]);
            }
        }
        // Looks up and caches the parent view early; the return value is not used here.
        getParentView();
        try {
            this.exportLogObj = buildExportLogObj();
            // 判断是否多工作表
            Object object = this.params.get("reportQueryParamInfo");
            // The query parameters travel as a JSON string and are deserialized again here only to
            // count the work reports.
            ReportQueryParamInfo reportQueryParamInfo =SerializationUtils.fromJsonString(object.toString(), ReportQueryParamInfo.class);
            // Exactly one work report goes to the single-report path; any other count goes to the
            // multi-sheet path.
            if(reportQueryParamInfo.getReportManageConfigInfo().getWorkRpt().size() == 1) {
                exportBatch(this.params);
            }else {
                exportBatch4MulWork(this.params);
            }
        } catch (Throwable throwable) {
            // The message shown to the user is chosen in order: a business exception's own
            // message, else the formatted stack trace if the system parameter allows it, else a
            // generic text.
            String errMsg = null;
            if (throwable instanceof KDBizException) {
                errMsg = throwable.getMessage();
            } else if (SystemParamServiceHelper.isShowStackTrace()) {
                errMsg = ListExporter.formatException(throwable);
            }

            if (StringUtils.isBlank(errMsg)) {
                errMsg = ResManager.loadKDString("引出失败，请查日志分析", "HRSheetExportDataTask_1", "hrmp-hrptmc-formplugin", new Object[0]);
            }

            LOGGER.error(throwable);
            if (this.exportLogObj != null) {
                this.exportLogObj.set("logs", errMsg);
                this.exportLogObj.set("complete", 0);
            }
            throw new KDBizException(throwable, new ErrorCode("exportdataerror",
                    ResManager.loadKDString("引出数据异常", "HRSheetExportDataTask_0","hrmp-hrptmc-formplugin", new Object[0])),new Object[0]);
        } finally {
            // This runs on success and on failure alike, so the log, once built, is saved and its id
            // sent, and the front end always receives completion.
            if (this.exportLogObj != null) {
                saveExportLog();
                // The saved log's primary key is sent to the front end so it can find the log.
                Object pkValue = this.exportLogObj.getPkValue();
                getExportProgress().feedbackLogId(pkValue);
            }
            getExportProgress().complete();
            LOGGER.info("HRSheetExportDataTask execute end TotalCostTime:{};---------",costTimeHelper.getTotalCostTime());
        }
    }

    /**
     * 导出数据批处理
     *
     * @param params
     */
    private void exportBatch(Map<String, Object> params) throws IOException {
        // Deserializes the query, rebuilds the filters, reads the first page, counts the rows,
        // fills the workbook, and then publishes the file URL. Any exception disposes of the
        // workbook's temporary storage and is rethrown as a KDException with the system error
        // code.
        LOGGER.info("HRSheetExportDataTask_exportBatch start ---------");
        Object object = params.get("reportQueryParamInfo");
        ReportQueryParamInfo reportQueryParamInfo =
                SerializationUtils.fromJsonString(object.toString(), ReportQueryParamInfo.class);

        // 构建参数
        reportQueryParamInfo.setFromCache(false);
        reportQueryParamInfo.setRouteByBigData(true);
        reportQueryParamInfo.setAlgoXDetailOptimize(false);

        if (reportQueryParamInfo.getAdminOrgSummaryInfo() != null) {
            // Asks for every summary level so that the exported tree is not cut off at the level
            // currently shown on screen.
            reportQueryParamInfo.getAdminOrgSummaryInfo().setShowAllSummaryLevel(true);
        }


        // The where, on and pre-index filters each arrive as a JSON list of serialized QFilter
        // strings. Each list is rebuilt only when its key is present; a missing key leaves the
        // filters already inside the deserialized query untouched.
        Object serializeWhereQFilters = params.get("serializeWhereQFilters");
        if (Objects.nonNull(serializeWhereQFilters)) {
            List<String> whereQFilters = (List<String>) HRJSONUtils.cast(serializeWhereQFilters.toString(), List.class, String.class);
            List<QFilter> whereQFilterList = whereQFilters.stream()
                    .map(qFilter -> QFilter.fromSerializedString(qFilter))
                    .collect(Collectors.toList());
            reportQueryParamInfo.setWhereQFilter(whereQFilterList);
        }

        Object serializeOnQFilters = params.get("serializeOnQFilters");
        if (Objects.nonNull(serializeOnQFilters)) {
            List<String> onQFilters = (List<String>) HRJSONUtils.cast(serializeOnQFilters.toString(), List.class, String.class);
            List<QFilter> onQFilterList = onQFilters.stream()
                    .map(qFilter -> QFilter.fromSerializedString(qFilter))
                    .collect(Collectors.toList());
            reportQueryParamInfo.setOnQFilter(onQFilterList);
        }

        Object serializePreIdxQFilters = params.get("serializePreIdxQFilters");
        if (Objects.nonNull(serializePreIdxQFilters)) {
            List<String> preIdxQFilters = (List<String>) HRJSONUtils.cast(serializePreIdxQFilters.toString(), List.class, String.class);
            List<QFilter> preIdxQFilterList = preIdxQFilters.stream()
                    .map(qFilter -> QFilter.fromSerializedString(qFilter))
                    .collect(Collectors.toList());
            reportQueryParamInfo.setPreIdxQFilter(preIdxQFilterList);
        }
        costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportInfo_buildParams");

        AdminOrgSummaryInfo adminOrgSummaryInfo = reportQueryParamInfo.getAdminOrgSummaryInfo();
        IHRExporter exporter = null;
        try {
            // 每次数据库查询条数
            reportQueryParamInfo.setStart(0);
            // The first page, rows 0 to batch size, is fetched here; buildGridExcel reuses it for
            // its first iteration rather than querying again.
            reportQueryParamInfo.setLimit(getBatchSize());
            ReportInfo reportInfo = ReportQueryUtil.getReportInfo(reportQueryParamInfo);

            costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportInfo0");
            // 判断是否图表
            WorkRptInfo workRptInfo = reportQueryParamInfo.getReportManageConfigInfo().getWorkRpt().get(0);
            String workRptId = workRptInfo.getWorkRptId();
            String type = workRptInfo.getReportConfig().getType();
            // Report types "2", "3" and "4" are exported as a picture rather than as rows.
            boolean isChart = (
                    type.equals("2") ||
                            type.equals("3") ||
                            type.equals("4")
            );

            // Charts keep a total of 1, so progress arithmetic never divides by zero.
            int total = 1;
            if (!isChart) {
                // 查询出总行数
                reportQueryParamInfo.setStart(-1);
                reportQueryParamInfo.setLimit(-1);
                reportQueryParamInfo.setRouteByBigData(false);
                total = (int) ReportQueryUtil.getReportTotal(reportQueryParamInfo);
            }
            this.exportLogObj.set("total", total);
            getExportProgress().feedbackProgress(total, 0);
            costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportTotal0");

            exporter = HRGridExcelExporter.class.newInstance();
            if (adminOrgSummaryInfo != null) {
                exporter.isTreeShow(adminOrgSummaryInfo.getTreeShow());
                // With tree display and no configured summary level, the level is the deepest
                // nesting of children in the first page plus one. For example, rows two child
                // levels deep give 2 + 1 = 3.
                if (adminOrgSummaryInfo.getTreeShow() && adminOrgSummaryInfo.getSummaryLevel() == null) {
                    exporter.setSummaryLevel(this.buildSummaryLevel(reportInfo.getBody()) + 1);
                } else {
                    exporter.setSummaryLevel(adminOrgSummaryInfo.getSummaryLevel());
                }
            }
            exporter.setShowSeq(reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getShowSeq());
            exporter.setReportManageConfigInfo(reportQueryParamInfo.getReportManageConfigInfo());
            exporter.setAllIndexField(FieldInfoUtil.getAllRowIndexFieldMap(reportQueryParamInfo.getReportManageConfigInfo().getRows()));

            // A chart whose picture map is missing, or which has no entry for this work report id,
            // leaves the workbook without any sheet.
            if (isChart) { // 是图表
                // 1. 取前端图表base64
                String picStr = (String) params.get("genPic");
                if (!HRStringUtils.isEmpty(picStr)) {
                    Map<String, String> picMap = (Map<String, String>) SerializationUtils.fromJsonString(picStr, Map.class);
                    if (picMap != null) {
                        buildGridExcelByPic(workRptInfo, picMap.get(workRptId), exporter);
                    }
                }
            } else {
                buildGridExcel(reportQueryParamInfo, adminOrgSummaryInfo, reportInfo, total, exporter);
            }

            // 异步导出完成
            getExportProgress().feedbackProgress(total, 100);
            // writeFile also disposes and closes the workbook, so the exporter's workbook must not
            // be used after this call.
            String url = writeFile(exporter.getWb(), reportQueryParamInfo.getReportManageConfigInfo().getAssignObj().getAnObj().getNumber());
            String domainContext = UrlService.getDomainContextUrl();
            // Ensures exactly one slash sits between the domain context and the relative cache
            // URL.
            if (!domainContext.endsWith("/")) {
                domainContext = domainContext + "/";
            }
            String fullUrl = domainContext + url;

            // Wraps the cache path in an attachment download URL tied to the entity number from
            // the parameters, the permission item shown, and primary key 0; that generated URL is
            // what the user receives.
            DisposableUrlParam urlParam = new DisposableUrlParam();
            urlParam.setEntityNum((String) params.get("entitynumber"));
            urlParam.setPath(fullUrl);
            urlParam.setPermItem("4730fc9f000004ae");
            urlParam.setPkId(0L);
            fullUrl = AttachmentServiceHelper.genCustomAttachUrl(urlParam);

            // 反馈最终Url地址给前台
            getExportProgress().feedbackFileUrl(fullUrl);
            this.exportLogObj.set("downloadurl", fullUrl);
            // On success, complete equals total, which is 1 for a chart.
            this.exportLogObj.set("complete", total);
            costTimeHelper.logCostKey("writeFile", true, "writeFile");
        } catch (Exception exception) {
            LOGGER.error("exportBatch_exception_pageId:{}", reportQueryParamInfo.getPageId(), exception);
            // A workbook not yet written drops its temporary files here.
            if (exporter != null) {
                exporter.getWb().dispose();
            }
            throw new KDException(exception, BosErrorCode.systemError, new Object[]{exception.getMessage()});
        }
    }

    /**
     * Writes the rows of a single work report into sheets named "sheet1", "sheet2" and so on.
     * Pages of batch size are fetched by a running page index i that is never reset between
     * sheets. The sheet count is total / 1,000,000 + 1; for example, 2,500,000 rows gives 3
     * sheets. The total row, when configured, is appended only on the last sheet.
     */
    private void buildGridExcel(ReportQueryParamInfo reportQueryParamInfo, AdminOrgSummaryInfo adminOrgSummaryInfo, ReportInfo reportInfo, int total, IHRExporter exporter) throws IOException {
        int i = 0;
        int limit = getBatchSize();
        int sheetCount = (total / sheetRowCount) + 1;

        ReportHeadInfo reportHeadInfo = reportInfo.getHead();
        // The first leaf header column is located once, so the configured total label can later go
        // into that column of the total row.
        String firstColumnCode = getFirstColumnCode((reportHeadInfo != null && CollectionUtils.isNotEmpty(reportHeadInfo.getHf())) ?
                reportHeadInfo.getHf().get(0) : null);

        for (int j = 1; j <= sheetCount; j++) {
            String sheetName = "sheet" + j;
            // Prepares a new sheet; k and totalRow then restart for it and tell the exporter the
            // row offset and batch index inside the sheet.
            exporter.initIndex(sheetName);
            int k = 0;
            int curRowSize;
            //已经计算的总行数
            int totalRow = 0;

            // Keeps fetching while the last page had rows, rows remain, the next page would still
            // start below this sheet's million-row boundary, and the report is not shown as a
            // tree; a tree export takes a single pass. With a batch of 20,000, sheet 1 holds pages
            // 0 to 49, since 50 × 20,000 is not below 1,000,000.
            do {
                // Page 0 reuses the reportInfo passed in; each later page is queried from offset i
                // × limit.
                if (i > 0) {
                    reportQueryParamInfo.setStart(i * limit);
                    reportQueryParamInfo.setLimit(limit);
                    reportQueryParamInfo.setRouteByBigData(true);
                    reportInfo = ReportQueryUtil.getReportInfo(reportQueryParamInfo);
                    costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportInfo" + i);
                }
                if (reportInfo.getBody() == null) {
                    break;
                }

                curRowSize = reportInfo.getBody().size();
                // When the total is 0, an empty page still reaches the exporter; otherwise an
                // empty page ends the sheet.
                if (total != 0 && curRowSize == 0) {
                    break;
                }

                exporter.setSize(totalRow);
                exporter.setLoopTimes(k);
                exporter.export(reportInfo.getHead(), reportInfo.getBody(), sheetName);

                // The percentage is rows fetched so far over the total, capped at 100. For
                // example, with a total of 100,000, page i = 1, a limit of 20,000 and 20,000 rows:
                // 40,000 × 100 / 100,000 gives 40. A long is used so the product cannot overflow
                // int.
                int completePercent = total == 0 ? 100 : (long) i * limit + curRowSize > total ? 100 :
                        (int) (((long) i * limit + curRowSize) * 100 / total);
                getExportProgress().feedbackProgress(total, completePercent);
                costTimeHelper.logCostKey("HRSheetExportDataTask", true,
                        String.format("HRGridExcelExporter%1s(total:%2s,curRowSize:%3s)", i, total, curRowSize));
                totalRow += curRowSize;
                i++;
                k++;
            }
            // 数据未导完，且当前sheet未超过最大行数，且导出是非树形汇总结构时进入下次循环
            while (curRowSize > 0 && total > totalRow && i * limit < j * HRSheetExportDataTask.sheetRowCount &&
                    !(adminOrgSummaryInfo != null && adminOrgSummaryInfo.getTreeShow()));

            // The totals query switches to count-style parameters (start and limit -1, no big-data
            // routing), and the total row takes the last page's header.
            if (j == sheetCount && reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getTotal()) {
                reportQueryParamInfo.setStart(-1);
                reportQueryParamInfo.setLimit(-1);
                reportQueryParamInfo.setRouteByBigData(false);
                ReportInfo totalRowsReportInfo = ReportQueryUtil.getReportTotalRows(reportQueryParamInfo);
                exporter.setSize(totalRow);
                exporter.setLoopTimes(k);

                // 多追加合计数据，是合计数据，填入显示的合计文字;
                exporter.setTotal(true);

                // Only the first total row is examined. Its cell in the first leaf column gets the
                // configured total label, and only when that cell is empty; the loop stops at the
                // first match.
                List<ReportBodyCellInfo> reportBodyCellInfoList = totalRowsReportInfo.getTotalRow().get(0).getR();
                for (ReportBodyCellInfo reportBodyCellInfo : reportBodyCellInfoList) {
                    if (StringUtils.isNotEmpty(firstColumnCode) && firstColumnCode.equalsIgnoreCase(reportBodyCellInfo.getK()) &&
                            ObjectUtils.isEmpty(reportBodyCellInfo.getV())) {
                        reportBodyCellInfo.setV(reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getTotalName());
                        break;
                    }
                }
                exporter.export(reportInfo.getHead(), totalRowsReportInfo.getTotalRow(), sheetName);
            }
        }
    }

    /**
     * 导出多工作表批处理
     *
     * @param params
     */
    private void exportBatch4MulWork(Map<String, Object> params) throws IOException {
        // Handles a report with several work reports, each written to its own sheets within one
        // workbook. It first fetches the first page of every work report, then writes them in list
        // order, and progress counts finished work reports rather than rows. Failure handling
        // matches exportBatch.
        LOGGER.info("HRSheetExportDataTask_exportBatch start ---------");
        Object object = params.get("reportQueryParamInfo");
        ReportQueryParamInfo reportQueryParamInfo =
                SerializationUtils.fromJsonString(object.toString(), ReportQueryParamInfo.class);

        // 构建参数
        reportQueryParamInfo.setFromCache(false);
        reportQueryParamInfo.setRouteByBigData(true);
        reportQueryParamInfo.setAlgoXDetailOptimize(false);

        if (reportQueryParamInfo.getAdminOrgSummaryInfo() != null) {
            reportQueryParamInfo.getAdminOrgSummaryInfo().setShowAllSummaryLevel(true);
        }


        Object serializeWhereQFilters = params.get("serializeWhereQFilters");
        if (Objects.nonNull(serializeWhereQFilters)) {
            List<String> whereQFilters = (List<String>) HRJSONUtils.cast(serializeWhereQFilters.toString(), List.class, String.class);
            List<QFilter> whereQFilterList = whereQFilters.stream()
                    .map(qFilter -> QFilter.fromSerializedString(qFilter))
                    .collect(Collectors.toList());
            reportQueryParamInfo.setWhereQFilter(whereQFilterList);
        }

        Object serializeOnQFilters = params.get("serializeOnQFilters");
        if (Objects.nonNull(serializeOnQFilters)) {
            List<String> onQFilters = (List<String>) HRJSONUtils.cast(serializeOnQFilters.toString(), List.class, String.class);
            List<QFilter> onQFilterList = onQFilters.stream()
                    .map(qFilter -> QFilter.fromSerializedString(qFilter))
                    .collect(Collectors.toList());
            reportQueryParamInfo.setOnQFilter(onQFilterList);
        }

        Object serializePreIdxQFilters = params.get("serializePreIdxQFilters");
        if (Objects.nonNull(serializePreIdxQFilters)) {
            List<String> preIdxQFilters = (List<String>) HRJSONUtils.cast(serializePreIdxQFilters.toString(), List.class, String.class);
            List<QFilter> preIdxQFilterList = preIdxQFilters.stream()
                    .map(qFilter -> QFilter.fromSerializedString(qFilter))
                    .collect(Collectors.toList());
            reportQueryParamInfo.setPreIdxQFilter(preIdxQFilterList);
        }
        costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportInfo_buildParams");

        AdminOrgSummaryInfo adminOrgSummaryInfo = reportQueryParamInfo.getAdminOrgSummaryInfo();
        IHRExporter exporter = null;
        try {
            List<WorkRptInfo> workRpt = reportQueryParamInfo.getReportManageConfigInfo().getWorkRpt();
            Map<String, ReportInfo> reportInfoMap = Maps.newHashMapWithExpectedSize(workRpt.size());
            ReportInfo summaryReportInfo  = null;
            for (int i = 0; i < workRpt.size(); i++) {
                WorkRptInfo workRptInfo = workRpt.get(i);
                // Makes work report i current on the shared config, so the query that follows
                // targets that report.
                WorkRptUtil.switchWorkRpt(reportQueryParamInfo.getReportManageConfigInfo(), i);
                // 每次数据库查询条数
                reportQueryParamInfo.setStart(0);
                // Asks for one row more than the batch size; buildGridExcel uses that extra row to
                // tell whether more pages follow.
                reportQueryParamInfo.setLimit(getBatchSize() + 1);
                ReportInfo reportInfo = ReportQueryUtil.getReportInfo(reportQueryParamInfo);
                reportInfoMap.put(workRptInfo.getWorkRptId(), reportInfo);
                // A work report of type "0" provides the rows for the summary-level depth. If
                // several have that type, the last one wins.
                if("0".equals(workRptInfo.getReportConfig().getType())) {
                    summaryReportInfo = reportInfo;
                }
                costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportInfo0");
            }


            // Here the total is the number of work reports, not rows, so progress is reported as
            // finished reports.
            int total = workRpt.size();
            this.exportLogObj.set("total", total);
            getExportProgress().feedbackProgress(total, 0);
            costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportTotal0");

            exporter = HRGridExcelExporter.class.newInstance();
            if (adminOrgSummaryInfo != null) {
                exporter.isTreeShow(adminOrgSummaryInfo.getTreeShow());
                // Without a type "0" report, the configured summary level is used even in tree
                // mode; it may be null.
                if (adminOrgSummaryInfo.getTreeShow() &&
                        adminOrgSummaryInfo.getSummaryLevel() == null &&
                        summaryReportInfo != null) {
                    exporter.setSummaryLevel(this.buildSummaryLevel(summaryReportInfo.getBody()) + 1);
                } else {
                    exporter.setSummaryLevel(adminOrgSummaryInfo.getSummaryLevel());
                }
            }
            String picStr = (String) params.get("genPic");
            Map<String, String> picMap = null;
            if (!HRStringUtils.isEmpty(picStr)) {
                // The picture map, keyed by work report id, is parsed once and shared by every
                // chart report in the loop.
                picMap = (Map<String, String>) SerializationUtils.fromJsonString(picStr, Map.class);
            }
            for (int i = 0; i < workRpt.size(); i++) {
                WorkRptInfo workRptInfo = workRpt.get(i);
                String workRptId = workRptInfo.getWorkRptId();
                // Switches the config to this work report by id before its settings are read. The
                // exporter's sequence flag, config and index fields are reset for each report
                // because one exporter serves them all.
                WorkRptUtil.switchWorkRpt(reportQueryParamInfo.getReportManageConfigInfo(), workRptId);
                String type = workRptInfo.getReportConfig().getType();

                exporter.setShowSeq(reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getShowSeq());
                exporter.setReportManageConfigInfo(reportQueryParamInfo.getReportManageConfigInfo());
                exporter.setAllIndexField(FieldInfoUtil.getAllRowIndexFieldMap(reportQueryParamInfo.getReportManageConfigInfo().getRows()));
                switch (type) {
                    case "2":
                    case "3":
                    case "4":
                        // 是图表
                        // 1. 取前端图表base64
                        if (picMap != null) {
                            buildGridExcelByPic(workRptInfo, picMap.get(workRptId), exporter);
                        }
                        break;
                    default:
                        // Reuses the first page fetched above for this work report.
                        ReportInfo reportInfo = reportInfoMap.get(workRptId);
                        buildGridExcel(reportQueryParamInfo, adminOrgSummaryInfo, reportInfo, exporter);
                        break;
                }
            }

            // 异步导出完成
            getExportProgress().feedbackProgress(total, 100);
            String url = writeFile(exporter.getWb(), reportQueryParamInfo.getReportManageConfigInfo().getAssignObj().getAnObj().getNumber());

            String domainContext = UrlService.getDomainContextUrl();
            if (!domainContext.endsWith("/")) {
                domainContext = domainContext + "/";
            }
            String fullUrl = domainContext + url;

            DisposableUrlParam urlParam = new DisposableUrlParam();
            urlParam.setEntityNum((String) params.get("entitynumber"));
            urlParam.setPath(fullUrl);
            urlParam.setPermItem("4730fc9f000004ae");
            urlParam.setPkId(0L);
            fullUrl = AttachmentServiceHelper.genCustomAttachUrl(urlParam);

            // 反馈最终Url地址给前台
            getExportProgress().feedbackFileUrl(fullUrl);
            this.exportLogObj.set("downloadurl", fullUrl);
            this.exportLogObj.set("complete", total);
            costTimeHelper.logCostKey("writeFile", true, "writeFile");
        } catch (Exception exception) {
            LOGGER.error("exportBatch_exception_pageId:{}", reportQueryParamInfo.getPageId(), exception);
            if (exporter != null) {
                exporter.getWb().dispose();
            }
            throw new KDException(exception, BosErrorCode.systemError, new Object[]{exception.getMessage()});
        }
    }

    /**
     * Returns how deep the "children" nesting of the rows goes, by recursion. A row's depth is 1
     * plus the depth of its children list, taking the largest over its cells named "children"
     * (case ignored). A "children" cell whose value is not a List counts 0, and rows with no cells
     * are skipped. For example, rows with children whose own children have no such cell give 1 +
     * (1 + 0) = 2. An empty list gives 0.
     */
    private int buildSummaryLevel(List<ReportBodyRowInfo> data) {
        Set<Integer> level = new HashSet<>();
        data.forEach(rowInfo -> {
            if (CollectionUtils.isEmpty(rowInfo.getR())) {
                return;
            }
            Set<Integer> levelSub = new HashSet<>();
            rowInfo.getR().stream().forEach(cellInfo -> {
                if (!"children".equalsIgnoreCase(cellInfo.getK())) {
                    return;
                }
                int i = 0;
                Object childrenList = cellInfo.getV();
                if (childrenList instanceof List) {
                    i++;
                    List<ReportBodyRowInfo> childrenData = (List<ReportBodyRowInfo>) childrenList;
                    i += this.buildSummaryLevel(childrenData);
                }
                levelSub.add(i);
            });
            if (levelSub.size() > 0) {
                level.add(Collections.max(levelSub));
            }
        });
        return level.size() > 0 ? Collections.max(level) : 0;
    }

    /**
     * Writes one work report into sheets named after its key with a running suffix "_1", "_2" and
     * so on. Each page is requested with batch size + 1 rows but only batch size rows are written,
     * and the extra row signals that more data follows. With a batch of 20,000 and 45,000 rows,
     * the pages return 20,001, 20,001 and 5,000 rows and write 20,000, 20,000 and 5,000; the last
     * page ends the report.
     */
    private void buildGridExcel(ReportQueryParamInfo reportQueryParamInfo, AdminOrgSummaryInfo adminOrgSummaryInfo, ReportInfo reportInfo, IHRExporter exporter) throws IOException {
        int i = 0;
        int batchSize = getBatchSize();

        ReportHeadInfo reportHeadInfo = reportInfo.getHead();
        String firstColumnCode = getFirstColumnCode((reportHeadInfo != null && CollectionUtils.isNotEmpty(reportHeadInfo.getHf())) ?
                reportHeadInfo.getHf().get(0) : null);

        WorkRptInfo curWorkRpt = reportQueryParamInfo.getReportManageConfigInfo().getCurWorkRpt();
        // The localized pattern is formatted with the current work report's key.
        String sheetNamePre = ResManager.loadKDString("工作表%s", "HRSheetExportDataTask_3","hrmp-hrptmc-formplugin", new Object[]{curWorkRpt.getKey()});

        int j = 1;
        int workRptCount = reportQueryParamInfo.getReportManageConfigInfo().getWorkRpt().size();
        // Labelled so that finishing the report can leave both the sheet loop and the page loop at
        // once.
        loop:
        while (true) {
            String sheetName = sheetNamePre + "_" + j;
            exporter.initIndex(sheetName);
            int k = 0;
            //已经计算的总行数
            int totalRow = 0;

            do {
                // The first page comes from the caller; later pages start at i × batch size.
                if (i > 0) {
                    reportQueryParamInfo.setStart(i * batchSize);
                    reportQueryParamInfo.setLimit(batchSize + 1);
                    reportQueryParamInfo.setRouteByBigData(true);
                    reportInfo = ReportQueryUtil.getReportInfo(reportQueryParamInfo);
                    costTimeHelper.logCostKey("HRSheetExportDataTask", true, "getReportInfo" + i);
                }

                // 设置导出参数
                exporter.setSize(totalRow);
                exporter.setLoopTimes(k);
                // Writes at most batch size rows, dropping the look-ahead row. An empty page is
                // still passed to the exporter before the check below.
                exporter.export(reportInfo.getHead(), reportInfo.getBody().subList(0, Math.min(batchSize, reportInfo.getBody().size())), sheetName);

                int curRowSize = reportInfo.getBody().size();
                // 完成跳出整个循环
                if(curRowSize == 0) {
                    break loop;
                }
                totalRow += Math.min(curRowSize, batchSize);
                i++;
                k++;
                // 够了进入下一个sheet
                if(totalRow >= HRSheetExportDataTask.sheetRowCount) {
                    j++;
                    break;
                }
                // 数据处理完
                if(curRowSize <= batchSize) {
                    // Adds to the count shared across all work reports. With 3 reports, the second
                    // to finish reports 2 × 100 / 3 = 66 percent by integer division.
                    complete++;
                    getExportProgress().feedbackProgress(workRptCount, complete  * 100 / workRptCount);
                    costTimeHelper.logCostKey("HRSheetExportDataTask", true, String.format("HRGridExcelExporter%1s(workRpt:%2s,complete:%3s)", i, workRptCount, complete));
                    // 若有合计，加入合计行
                    if (reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getTotal()) {
                        // Count-style parameters fetch the report's total row. The label goes into
                        // the first leaf column cell if it is empty, as in the single-report path.
                        reportQueryParamInfo.setStart(-1);
                        reportQueryParamInfo.setLimit(-1);
                        reportQueryParamInfo.setRouteByBigData(false);
                        ReportInfo totalRowsReportInfo = ReportQueryUtil.getReportTotalRows(reportQueryParamInfo);
                        // 设置导出参数
                        exporter.setSize(totalRow);
                        exporter.setLoopTimes(k);

                        // 多追加合计数据，是合计数据，填入显示的合计文字;
                        exporter.setTotal(true);

                        List<ReportBodyCellInfo> reportBodyCellInfoList = totalRowsReportInfo.getTotalRow().get(0).getR();
                        for (ReportBodyCellInfo reportBodyCellInfo : reportBodyCellInfoList) {
                            if (StringUtils.isNotEmpty(firstColumnCode) && firstColumnCode.equalsIgnoreCase(reportBodyCellInfo.getK()) &&
                                    ObjectUtils.isEmpty(reportBodyCellInfo.getV())) {
                                reportBodyCellInfo.setV(reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getTotalName());
                                break;
                            }
                        }
                        exporter.export(reportInfo.getHead(), totalRowsReportInfo.getTotalRow(), sheetName);
                    }
                    // Resets the row sequence and the total flag so the next work report starts
                    // clean on the shared exporter.
                    exporter.setDataSeq(1);
                    exporter.setTotal(false);

                    // 跳出循环, 进入下一个导出对象
                    break loop;
                }

            }
            // 非树形则进入下次循环继续处理
            while (adminOrgSummaryInfo == null || !adminOrgSummaryInfo.getTreeShow());
        }
    }

    /**
     * Puts a chart on its own sheet named after the work report key, drawing the base64 image into
     * the fixed cell area passed to drawPic.
     */
    private void buildGridExcelByPic(WorkRptInfo workRptInfo, String base64, IHRExporter exporter) throws IOException {
        String sheetName = ResManager.loadKDString("工作表%s", "HRSheetExportDataTask_3","hrmp-hrptmc-formplugin", new Object[]{workRptInfo.getKey()});
        exporter.initIndex(sheetName);
        // 填入图像
        exporter.drawPic(sheetName, base64, 1,1,19,28);
    }

    /**
     * Follows the first child of each header node down to a leaf and returns that leaf's code
     * alias. A null header gives null, which turns off the total-label fill.
     */
    private String getFirstColumnCode(ReportHeadRowInfo headRowInfo) {
        if (headRowInfo == null) {
            return null;
        }

        if (headRowInfo.getHasChildren() && null != headRowInfo.getChildren() && headRowInfo.getChildren().size() > 0) {
            return getFirstColumnCode(headRowInfo.getChildren().get(0));
        } else {
            return headRowInfo.getCodeAlias();
        }
    }

    /**
     * 生成文件并保存到临时文件缓存
     *
     * @param wb 工作簿
     * @return String 文件Url
     * @throws IOException 异常
     */
    private String writeFile(SXSSFWorkbook wb, String formName) throws IOException {
        // Serializes the whole workbook into memory, copies the bytes into an input stream, and
        // stores them in the temp file cache under getTempFilename's name, passing 10,000 as the
        // cache argument; the cache URL is returned. The finally block closes both streams and
        // disposes and closes the workbook, whether or not the save succeeded.
        ByteArrayOutputStream outStream = null;
        ByteArrayInputStream inStream = null;
        try {
            outStream = new ByteArrayOutputStream();
            wb.write(outStream);
            outStream.flush();
            inStream = new ByteArrayInputStream(outStream.toByteArray());

            return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(this.getTempFilename(formName),
                    inStream, 10000);
        } finally {
            if (outStream != null) {
                outStream.close();
            }
            if (inStream != null) {
                inStream.close();
            }
            if (wb != null) {
                wb.dispose();
                wb.close();
            }
        }
    }

    /**
     * 生成文件名字符串
     *
     * @return 文件名字符串
     */
    protected String getTempFilename(String formName) {
        // Builds "formName-timestamp-user.xlsx", with the timestamp in milliseconds so that
        // repeated exports by one user get different names. It needs a request context already
        // set.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");// 文件名称中时间精确到了毫秒级别的
        String currDateTime = dateFormat.format(new Date());
        String userName = RequestContext.get().getUserName();
        return formName + "-" + currDateTime + "-" + userName + ".xlsx";
    }

    /**
     * Looks up the parent page's view by the "parentpageid" parameter and caches it. It returns
     * null, without caching, when that id is blank.
     */
    public IFormView getParentView() {
        if (this.parentView == null) {
            String parentPageId = (String) this.params.get("parentpageid");
            if (StringUtils.isBlank(parentPageId)){
                return null;
            }
            this.parentView = SessionManager.getCurrent().getView(parentPageId);
        }

        return this.parentView;
    }

    /**
     * Created lazily with the task id that AbstractTask holds, so every progress call in the task
     * goes through one instance.
     */
    private ExportProgress getExportProgress() {
        if (this.exportProgress == null) {
            this.exportProgress = new HRExportProgressImpl(this.taskId);
        }

        return this.exportProgress;
    }

    /**
     * Creates an unsaved export log record. The bill number comes from the code rule service and
     * the id is a newly generated global long id. The current user from the request context is
     * recorded as creator, so the context must be set first.
     */
    private DynamicObject buildExportLogObj() {
        DynamicObjectType objType = EntityMetadataCache.getDataEntityType("bos_exportlog");
        DynamicObject obj = (DynamicObject) objType.createInstance();
        obj.set("bizobject", this.params.get("entityname"));
        obj.set("billstatus", "C");
        obj.set("exportstatus", "0");
        obj.set("createtime", TimeServiceHelper.now());
        RequestContext requestContext = RequestContext.get();
        obj.set("creator", requestContext.getCurrUserId());
        ICodeRuleService coderule = ServiceFactory.getService(ICodeRuleService.class);
        String billno = coderule.getNumber("bos_exportlog", obj, null);
        obj.set("billno", billno);
        obj.set("id", DBServiceHelper.genGlobalLongId());
        return obj;
    }

    /**
     * Marks the log as finished with the current time and persists it through the log's own entity
     * type; execute calls it in its finally block.
     */
    private void saveExportLog() {
        this.exportLogObj.set("exportstatus", "1");
        this.exportLogObj.set("finishtime", TimeServiceHelper.now());
        SaveServiceHelper.save(this.exportLogObj.getDataEntityType(), new DynamicObject[]{this.exportLogObj});
    }

    /**
     * 取批处理数据行数
     */
    private int getBatchSize() {
        //云化是2000
        if (HRCloudServiceHelper.isMultiTenants()) {
            // A multi-tenant platform gets the smaller batch of 2,000 rows per query; any other
            // gets 20,000.
            return MIN_LIMIT;
        }
        return MAX_LIMIT;
    }
}
