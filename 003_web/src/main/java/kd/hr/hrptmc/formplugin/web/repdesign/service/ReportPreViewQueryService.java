/*
 * Handles the custom events that a report preview page's front-end control raises, chosen by event
 * name. The events cover lazy loading, pagination, tree children, totals, clearing a filter value,
 * jump links, drilling, query schemes, base-data pickers and image export. Queries are built as a
 * ReportQueryParamInfo from the report config plus filter info, run through ReportQueryUtil, and
 * the results go back to the control through invokeControl callbacks. State is shared through the
 * page cache. A full query in getReportInfo(ReportManageConfigInfo) stores the config, the where
 * and on filters and the admin-org summary, and the follow-up events (lazy load, tree children,
 * totals) read those back through getRptFilterInfoFromCache. The drilling and pagination JSON are
 * cached by their own events and read again when parameters are built.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.repcalculate.RepQueryCacheService;
import kd.hr.hrptmc.business.repdesign.ReportPreViewService;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgLazyLoadInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptLazyLoadCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptPaginationInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeInfo;
import kd.hr.hrptmc.business.repdesign.opt.WorkRptOptInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterConstants;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterValueDelBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.IDStringUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQuerySchemeUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Holds its own ReportFilterService, built from the same plugin, cache service and data model, so
 * filter info read here comes from the same page and model state.
 */
public class ReportPreViewQueryService extends PreViewService implements ReportManageConstants, FilterConstants {

    private static final Log LOGGER = LogFactory.getLog(ReportPreViewQueryService.class);

    /**
     * Data model field whose string value becomes the admin-org summary level in
     * getTreeNodeChildInfos.
     */
    private static final String LAST_LEVEL = "lastlevel";
    private static final String FILTER_AP = "flexpanelap";
    /**
     * Toolbar and panel keys that are made visible only after a scheme query in the clickQuery
     * branch succeeds.
     */
    private static final String AP_EXPORT = "export";
    private static final String AP_REFRESH = "refresh";
    private static final String AP_CLOSE = "close";
    /**
     * Page-cache keys written by getReportInfo(ReportManageConfigInfo); CACHE_ADMINORG is also
     * read back by getRptFilterInfoFromCache and getTreeNodeChildInfos.
     */
    private static final String CACHE_REPORTCFG = "reportManageConfigInfo";
    private static final String CACHE_WHERE_QFILTER = "whereQFilters";
    private static final String CACHE_ON_QFILTER = "onQFilters";
    private static final String CACHE_ADMINORG = "adminOrgSummaryInfo";

    /**
     * Holds the raw drilling JSON from the drilling event; getReportQueryParamInfo reads it as
     * DrillingInfo and queryReportDataAndRemoveDrilling deletes it.
     */
    private static final String CACHE_KEY_DRILLING = "drilling";
    /**
     * 是否是原始查询方案缓存key
     */
    private static final String CACHE_IS_QUERY_SCHEME = "isOrinalQuerySchem";

    /**
     * 原始查询方案的值
     */
    private static final String CACHE_QUERY_SCHEME_VALUE = "querySchemValue";

    /**
     * 选择基础资料确认返回标识
     */
    private static final String CALLBACK_BASEDATA = "callback_basedata";


    /**
     * Source of the filter info, either built fresh by getRptFilterInfo or rebuilt from the cached
     * where and on filters.
     */
    private final ReportFilterService rptFilterService;

    /**
     * Custom parameter key whose value is a JSON list of FilterBo; read by the deleteFilterValue
     * branch, getTreeNodeChildInfos and isExistMust.
     */
    public static final String FILTER_DATA = "filterdata";

    public ReportPreViewQueryService(AbstractFormPlugin plugin, ReportCacheService rptCacheService, IDataModel dataModel) {
        super(plugin, rptCacheService, dataModel);
        this.rptFilterService = new ReportFilterService(plugin, rptCacheService, dataModel);
    }

    /**
     * Compares the event name with each known name in turn and runs at most one branch; unknown
     * names do nothing. A KDBizException thrown in any branch is rethrown to the caller, and any
     * other exception is logged with its stack trace and swallowed.
     */
    public void customEvent(CustomEventArgs customEventArgs) {
        try {
            // Looked up once for every event, even those that never use it, and may be null;
            // several branches check for null before use.
            ReportManageConfigInfo reportManageConfigInfo =
                    getReportManageConfigInfo(plugin.getView().getFormShowParameter());

            // Lazy loading fetches the next batch from the client's start index, using the filters
            // cached by the last full query.
            if ("getMoreData".equals(customEventArgs.getEventName())) {
                if (reportManageConfigInfo != null) {
                    RptCfgLazyLoadInfo rptCfgLazyLoadInfo = SerializationUtils.fromJsonString(customEventArgs.getEventArgs(), RptCfgLazyLoadInfo.class);
                    Integer startIndex = rptCfgLazyLoadInfo.getStartIndex();
                    //获取下一批数据
                    ReportInfo reportInfo = getReportInfo4Page(reportManageConfigInfo, startIndex);
                    invokeControl(new RptLazyLoadCallBackInfo(reportInfo));
                }
            } else if ("changePagination".equals(customEventArgs.getEventName())) {
                //分页
                plugin.getView().showLoading(null);
                try {
                    String paginationStr = customEventArgs.getEventArgs();
                    if (reportManageConfigInfo != null && HRStringUtils.isNotEmpty(paginationStr)) {
                        // Cached before anything else so a later full query in
                        // getReportInfo(ReportManageConfigInfo) reuses the chosen page size.
                        putPageCache("paginationInfo", paginationStr);
                        // Defaults to page 1 at DEFAULT_SIZE; the client's page and size replace
                        // them only when its isShowPage flag is the string "true".
                        int pageNum = 1;
                        int pageSize = DEFAULT_SIZE;
                        RptPaginationInfo rptPaginationInfo = SerializationUtils.fromJsonString(paginationStr, RptPaginationInfo.class);
                        if ("true".equals(rptPaginationInfo.getIsShowPage())) {
                            pageNum = rptPaginationInfo.getCurrentPage();
                            pageSize = rptPaginationInfo.getPageSize();
                        }

                        // Uses the live filter panel, not the cached filters, and adds the
                        // report-jump filters before querying.
                        RptFilterInfo rptFilterInfo = rptFilterService.getRptFilterInfo();
                        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());
                        // Page number and size become a row offset: page 3 with size 20 gives
                        // start (3 - 1) * 20 = 40 and limit 20.
                        ReportInfo reportInfo = getReportInfo(reportManageConfigInfo, rptFilterInfo, (pageNum - 1) * pageSize, pageSize);

                        invokeControl(new RptDrawOptCallBackInfo(reportInfo, true));
                    }
                } catch (Exception e) {
                    LOGGER.error("分页操作失败：", e);
                }
                plugin.getView().hideLoading();
            } else if ("getChildNodes".equals(customEventArgs.getEventName())) {
                //获取树形情况下的下级数据
                if (reportManageConfigInfo != null) {
                    RptShowChildNodeInfo rptShowChildNodeInfo = SerializationUtils.fromJsonString(customEventArgs.getEventArgs(), RptShowChildNodeInfo.class);
                    // Children of one tree node, given by row id, org id and depth, are loaded and
                    // sent back in getTreeNodeChildInfos.
                    getTreeNodeChildInfos(reportManageConfigInfo, rptShowChildNodeInfo.getParentId(), rptShowChildNodeInfo.getParentOrgId(), rptShowChildNodeInfo.getCurrentLevel());
                }
            } else if ("queryTotalRow".equals(customEventArgs.getEventName())) {
                String drillingStr = customEventArgs.getEventArgs();
                if (StringUtils.isNotEmpty(drillingStr)) {
                    DrillingInfo drillingInfo = SerializationUtils.fromJsonString(drillingStr, DrillingInfo.class);
                    reportManageConfigInfo.getReportConfig().setDrillingInfo(drillingInfo);
                }
                // Totals use the unpaged parameters built from cached filters, so they cover every
                // matching row and not only the visible page.
                ReportInfo reportInfo = ReportQueryUtil.getReportTotalRows(getReportQueryParamInfo4Page(reportManageConfigInfo));
                invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL_ROW, reportInfo));
            } else if ("queryTotal".equals(customEventArgs.getEventName())) {
                String drillingStr = customEventArgs.getEventArgs();
                if (StringUtils.isNotEmpty(drillingStr)) {
                    DrillingInfo drillingInfo = SerializationUtils.fromJsonString(drillingStr, DrillingInfo.class);
                    reportManageConfigInfo.getReportConfig().setDrillingInfo(drillingInfo);
                }
                // Unlike queryTotalRow, only a single total value is returned, wrapped in a fresh
                // ReportInfo and drawn with the DRAW_TOTAL type.
                ReportInfo reportInfo = new ReportInfo();
                reportInfo.setTotal(ReportQueryUtil.getReportTotal(getReportQueryParamInfo4Page(reportManageConfigInfo)));
                invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL, reportInfo));
            } else if ("deleteFilterValue".equals(customEventArgs.getEventName())) {
                //删除过滤项时,值置为空
                FilterValueDelBo filterValueDelBo = SerializationUtils.fromJsonString(customEventArgs.getEventArgs(), FilterValueDelBo.class);
                // The removed filter's model field is cleared first, whether or not any filter
                // data exists.
                dataModel.setValue(filterValueDelBo.getFieldAlias(), null);
                String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
                // Without filter data the event ends here and the panel reset below is skipped.
                if (StringUtils.isEmpty(data)) {
                    return;
                }
                List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
                for (FilterBo filterBo : filterBoList) {
                    // Only a date filter whose alias matches and whose dateType is "0" gets its
                    // picker reset, and only when its control is a VestDate.
                    if (HRStringUtils.equals(filterBo.getFieldAlias(), filterValueDelBo.getFieldAlias()) && HRStringUtils.equals(filterBo.getFilterType(), "date")) {
                        if (HRStringUtils.equals(filterBo.getDateType(), "0")) {
                            Control control = plugin.getControl(filterValueDelBo.getFieldAlias());
                            if (control instanceof VestDate) {
                                //重置日期自定义时间
                                VestDate vestDate = (VestDate) control;
                                // Blank picker type and content with a setValue method clear the
                                // picker; timestr holds the current time, so the payload differs
                                // on each call.
                                Map<String, Object> map = Maps.newHashMapWithExpectedSize(filterBoList.size());
                                map.put("datePickerType", "");
                                map.put("datePickerContent", "");
                                map.put("method", "setValue");
                                map.put("timestr", System.currentTimeMillis());
                                vestDate.setControlValue(map);
                                // Drops the custom date value cached for this alias so it is not
                                // reused.
                                removePageCache(filterBo.getFieldAlias() + "_vestdate");
                            }
                        }
                    }
                }
                // Puts the filter area back into its expanded state: collapse label text, expand
                // icon, main panel shown, value summary panel hidden, and "1" cached under
                // vectorap.
                Vector vectorAp = this.plugin.getControl("vectorap");
                Label control = this.plugin.getControl("labelap");
                control.setText(ResManager.loadKDString("收起过滤", "ReportPreViewPlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
                vectorAp.setFontClass("kdfont kdfont-zhankai4");
                this.plugin.getView().setVisible(Boolean.TRUE, "flexpanelap");
                this.plugin.getView().setVisible(Boolean.FALSE, "filtervalueflexpanelap");
                this.putPageCache("vectorap", "1");
            } else if ("clickLink".equals(customEventArgs.getEventName())) {
                FormShowParameter formShowParameter;
                // The current panel's where filters are serialized to strings and handed to the
                // jump service with the clicked data.
                List<String> whereFilters = rptFilterService.getRptFilterInfo().getWhereQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList());
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(customEventArgs.getEventArgs(), Map.class);
                // A chart click carries one map of field values; any other click carries a list of
                // row maps plus the name of the clicked field.
                if ("chart".equals(dataMap.get("type"))) {
                    Map<String, String> allFieldData = (Map<String, String>) dataMap.get("value");
                    formShowParameter = ReportJumpConfigService.getInstance().chartClickLink(allFieldData, reportManageConfigInfo, whereFilters);
                } else {
                    List<Map<String, String>> allFieldData = (List<Map<String, String>>) dataMap.get("value");
                    formShowParameter = ReportJumpConfigService.getInstance().clickLink((String) dataMap.get("field"), allFieldData, reportManageConfigInfo, whereFilters);
                }
                // A null result means no jump target could be resolved, so a tip is shown instead
                // of opening a form.
                if (formShowParameter == null) {
                    plugin.getView().showTipNotification(ResManager.loadKDString("目标报表被删除或调整，跳转功能失效，请联系报表管理员处理。", "ReportPreViewPlugin_11", "hrmp-hrptmc-formplugin"));
                    return;
                }
                plugin.getView().showForm(formShowParameter);
            } else if ("drilling".equals(customEventArgs.getEventName())) {
                //下钻
                putPageCache(CACHE_KEY_DRILLING, customEventArgs.getEventArgs());
                try {
                    plugin.getView().showLoading(null);
                    queryReportData(false, true);
                } catch (ReportQueryBizException exception) {
                    LOGGER.error("queryData error:", exception);
                    plugin.getView().showTipNotification(exception.getMessage());
                    return;
                } catch (Exception e) {
                    LOGGER.error("queryData error:", e);
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s", "ReportPreViewQueryService_1", "hrmp-hrptmc-formplugin", new Object[0]), e.getMessage()));
                } finally {
                    plugin.getView().hideLoading();
                }
            } else if ("saveScheme".equals(customEventArgs.getEventName())) {
                // 刷新方案控件
                QuerySchemeBo querySchemeBo = SerializationUtils.fromJsonString(customEventArgs.getEventArgs(), QuerySchemeBo.class);
                // The id of the saved scheme goes back to the control with the scheme's index, so
                // the client can attach the id to the right entry.
                String id = ReportPreViewService.saveScheme(querySchemeBo);
                // 回调回前端 修改id
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                map.put("type", "saveScheme");
                map.put("index", querySchemeBo.getIndex());
                map.put("id", id);
                map.put("timestr", System.currentTimeMillis());
                invokeSchemeControl(map);
            } else if ("shareScheme".equals(customEventArgs.getEventName())) {
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(customEventArgs.getEventArgs(), Map.class);
                ReportQuerySchemeUtils.getInstance().openShareSchemeForm(plugin, dataMap);
            } else if ("setDefaultScheme".equals(customEventArgs.getEventName())) {
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(customEventArgs.getEventArgs(), Map.class);
                ReportPreViewService.setDefaultScheme(dataMap);
            } else if ("deleteScheme".equals(customEventArgs.getEventName())) {
                // The event argument must be a numeric scheme id; otherwise Long.parseLong throws,
                // and the outer handler logs the error.
                ReportPreViewService.deleteScheme(Long.parseLong(customEventArgs.getEventArgs()));
            } else if ("clickBaseData".equals(customEventArgs.getEventName())) {
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(customEventArgs.getEventArgs(), Map.class);
                clickBaseData(dataMap);
                // The clicked alias is kept only for the haos_adminorghr base data and reset to
                // empty for any other, so an older alias is not left in the cache. A missing
                // baseDataNum becomes the string "null" here.
                String baseDataField = String.valueOf(dataMap.get("baseDataNum"));
                if(HRStringUtils.equals(baseDataField,"haos_adminorghr")){
                    putPageCache("clickBaseData_fieldAlias",dataMap.get("fieldAlias"));
                }else{
                    putPageCache("clickBaseData_fieldAlias","");
                }
            } else if ("clickQuery".equals(customEventArgs.getEventName())) {
                // 报表方案点击
                String eventArgs = customEventArgs.getEventArgs();
                // Marks the query as coming from a saved scheme and keeps the raw scheme arguments
                // in the page cache before running it.
                this.putPageCache(CACHE_IS_QUERY_SCHEME, "true");
                this.putPageCache(CACHE_QUERY_SCHEME_VALUE, eventArgs);
                try {
                    plugin.getView().showLoading(null);
                    // Clears the cached query results before a scheme query, then runs a refresh
                    // query that also drops any drilling state.
                    RepQueryCacheService.clearCache(this.plugin.getPageCache());
                    queryReportDataAndRemoveDrilling();
                    // Reached only when the query succeeded; both catch blocks leave the toolbar
                    // and value panel hidden.
                    plugin.getView().setVisible(Boolean.TRUE, AP_EXPORT, AP_REFRESH, AP_CLOSE, "kdec_toolbarap","filtervalueflexpanelap");
                } catch (ReportQueryBizException exception) {
                    LOGGER.error("queryData error:", exception);
                    plugin.getView().showTipNotification(exception.getMessage());
                    return;
                } catch (Exception e) {
                    LOGGER.error("queryData error:", e);
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s", "ReportPreViewQueryService_1", "hrmp-hrptmc-formplugin", new Object[0]), e.getMessage()));
                } finally {
                    plugin.getView().hideLoading();
                }
            } else if ("showTips".equals(customEventArgs.getEventName())) {
                String eventArgs = customEventArgs.getEventArgs();
                // Warns that the admin changed what the report shows, then clears the change mark
                // on the scheme whose id is the event argument.
                plugin.getView().showConfirm(ResManager.loadKDString("管理员已调整本张报表可显示信息，请检查并调整已保存的查询方案。", "ReportPreViewPlugin_12", "hrmp-hrptmc-formplugin"), MessageBoxOptions.OK, null);
                ReportPreViewService.clearSchemeChangeChg(Long.parseLong(eventArgs));
            } else if ("updateWorkRptInfo".equals(customEventArgs.getEventName())) {
                // The chosen work report id is passed to the query operation as the switchWorkRpt
                // variable and cached as curRptWorkId before the operation is invoked.
                WorkRptOptInfo workRptOptInfo = SerializationUtils.fromJsonString(customEventArgs.getEventArgs(), WorkRptOptInfo.class);
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("switchWorkRpt", workRptOptInfo.getWorkRptId());
                this.putPageCache("curRptWorkId", workRptOptInfo.getWorkRptId());
                this.plugin.getView().invokeOperation("query", operateOption);
            } else if ("genPic".equals(customEventArgs.getEventName())){
                // Hides the loading mask before any work. Each image value is cut after its first
                // comma, so "abc,xyz" becomes "xyz"; a value with no comma stays as it is.
                plugin.getView().hideLoading();
                String eventArgs = customEventArgs.getEventArgs();
                if(!HRStringUtils.isEmpty(eventArgs)){
                    Map<String,String> picMap = SerializationUtils.fromJsonString(eventArgs, Map.class);
                    Iterator<Map.Entry<String, String>> iterator = picMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        String value = entry.getValue();
                        int index = value.indexOf(",");
                        if(index>-1){
                            picMap.put(entry.getKey(),value.substring(index+1));
                        }
                    }
                    // Export starts only when a report config exists; empty event arguments skip
                    // both the image handling and the export.
                    if (reportManageConfigInfo != null) {
                        exportCallBack(reportManageConfigInfo,rptFilterService.getRptFilterInfo(),picMap);
                    }
                    return;
                }
            }
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error("customEvent_error:{}", ExceptionUtils.getStackTrace(e));
        }
    }


    /**
     * Adds the jump filters and builds the parameters with both start and limit set to 0. The
     * progress form then receives them with the data entity's extend name as its entity number.
     */
    public void exportCallBack(ReportManageConfigInfo reportManageConfigInfo, RptFilterInfo rptFilterInfo, Map<String,String> picMap) {
        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());

        ReportQueryParamInfo reportQueryParamInfo = getReportQueryParamInfo(reportManageConfigInfo, rptFilterInfo, 0, 0);
        showProgressForm(dataModel.getDataEntityType().getExtendName(), reportQueryParamInfo, picMap);
    }

    /**
     * 显示进度条
     */
    private void showProgressForm(String entityNumber, ReportQueryParamInfo reportQueryParamInfo, Map<String,String> picMap) {
        // Opens the export progress form as a modal. The export parameters, serialized filters,
        // caption, export task class and optional images go in as custom parameters.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_exportdataprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> customParams = showParameter.getCustomParams();
        customParams.put("ServiceAppId", plugin.getView().getFormShowParameter().getServiceAppId());
        customParams.put("entitynumber", entityNumber);
        customParams.put("reportQueryParamInfo", SerializationUtils.toJsonString(reportQueryParamInfo));
        // Each non-empty filter list is also sent as a list of serialized strings under its own
        // key; empty lists add no key.
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getWhereQFilter())) {
            customParams.put("serializeWhereQFilters", reportQueryParamInfo.getWhereQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList()));
        }
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getOnQFilter())) {
            customParams.put("serializeOnQFilters", reportQueryParamInfo.getOnQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList()));
        }
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getPreIdxQFilter())) {
            customParams.put("serializePreIdxQFilters", reportQueryParamInfo.getPreIdxQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList()));
        }
        // Clears the three filter lists on the caller's parameter object; the JSON placed under
        // reportQueryParamInfo was built before this.
        reportQueryParamInfo.setWhereQFilter(null);
        reportQueryParamInfo.setOnQFilter(null);
        reportQueryParamInfo.setPreIdxQFilter(null);
        // 标题启用多语言
        customParams.put("entityname", StringUtils.isBlank(plugin.getView().getFormShowParameter().getCaption()) ? plugin.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue() : plugin.getView().getFormShowParameter().getCaption());
        customParams.put("taskClassName", "kd.hr.hrptmc.formplugin.web.export.HRSheetExportDataTask");
        // The genPic parameter is present only when images came with the export.
        if(picMap != null){
            customParams.put("genPic",SerializationUtils.toJsonString(picMap));
        }
        plugin.getView().showForm(showParameter);
    }

    /**
     * 获取报表展示信息
     */
    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo, RptFilterInfo rptFilterInfo, int start, int limit) {
        // Builds the parameters for the given row window and runs the query in one call.
        return ReportQueryUtil.getReportInfo(getReportQueryParamInfo(reportManageConfigInfo, rptFilterInfo, start, limit));
    }


    /**
     * Assembles the query parameters from the config, the filter info and the paging window, plus
     * page and view context read at call time.
     */
    public ReportQueryParamInfo getReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, RptFilterInfo rptFilterInfo, int start, int limit) {
        ReportQueryParamInfo reportQueryParamInfo = new ReportQueryParamInfo();

        LOGGER.info("isReportPreview：{}", (String) plugin.getView().getFormShowParameter().getCustomParam("mark_is_report_preview"));
        LOGGER.info("isReportJumpView：{}", (String) plugin.getView().getFormShowParameter().getCustomParam("mark_is_report_jump_view"));
        // The flag is true when the page is opened either as a report preview or as a report jump
        // view.
        reportQueryParamInfo.setAlgoX(isReportPreview(plugin.getView().getFormShowParameter()) || isReportJumpView(plugin.getView().getFormShowParameter()));
        LOGGER.info("getAlgoX：{}", reportQueryParamInfo.getAlgoX());
        reportQueryParamInfo.setPageId(plugin.getView().getPageId());
        // Overwrites the drilling info on the caller's config with the cached drilling, or with
        // null when none is cached, so any drilling set earlier on that object is replaced.
        reportManageConfigInfo.getReportConfig().setDrillingInfo(getPageCache(CACHE_KEY_DRILLING, DrillingInfo.class, null));
        // A JSON round trip makes a separate copy of the config, so later changes on the query
        // side do not reach the caller's object.
        ReportManageConfigInfo configInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(reportManageConfigInfo), ReportManageConfigInfo.class);
        reportQueryParamInfo.setReportManageConfigInfo(configInfo);
        reportQueryParamInfo.setWhereQFilter(rptFilterInfo.getWhereQFilter());
        reportQueryParamInfo.setOnQFilter(rptFilterInfo.getOnQFilter());
        reportQueryParamInfo.setPreIdxQFilter(rptFilterInfo.getPreIdxQFilter());
        reportQueryParamInfo.setAdminOrgSummaryInfo(rptFilterInfo.getAdminOrgSummaryInfo());
        reportQueryParamInfo.setStart(start);
        reportQueryParamInfo.setLimit(limit);
        // Reuse of cached results is tied to whether the report has paging turned on.
        reportQueryParamInfo.setFromCache(reportManageConfigInfo.getReportConfig().getPage());
        // The user display scheme id is sent only when the entity declares that field and a value
        // is selected.
        if (null != dataModel.getDataEntityType().findProperty("hrptmc_userdispscm")) {
            DynamicObject userDispScmDy = (DynamicObject) dataModel.getValue("hrptmc_userdispscm");
            if (null != userDispScmDy) {
                reportQueryParamInfo.setUserDispScmId(userDispScmDy.getLong("id"));
            }
        }

        return reportQueryParamInfo;
    }


    /**
     * 部门树形时获取下一级的下级数据
     */
    private void getTreeNodeChildInfos(ReportManageConfigInfo reportManageConfigInfo, String parentId, long parentOrgId, int currentLevel) {
        AdminOrgSummaryInfo adminOrgSummaryInfo = getPageCache(CACHE_ADMINORG, AdminOrgSummaryInfo.class, new AdminOrgSummaryInfo());
        adminOrgSummaryInfo.addAndClearOldAdminOrgId(parentOrgId);
        adminOrgSummaryInfo.setCurrentLevel(currentLevel);
        adminOrgSummaryInfo.setTreeShow(true);

        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        // With no filter data no summary level is read, and the children are still queried.
        if (StringUtils.isEmpty(data)) {
            data = "[]";
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBoList) {
            // Only the first admin-org filter with org level enabled is used, and the loop stops
            // there even when lastlevel is empty. For example, lastlevel "3" gives summary level
            // 3, while a non-numeric value makes Integer.valueOf throw and the event fails.
            if (filterBo.getFilterType().equals("adminorg") && filterBo.getOrgLevel()) {
                Object lastLevel = dataModel.getValue(LAST_LEVEL);
                if (lastLevel != null && HRStringUtils.isNotEmpty((String) lastLevel)) {
                    adminOrgSummaryInfo.setSummaryLevel(Integer.valueOf((String) lastLevel));
                }
                break;
            }
        }

        // Like getReportQueryParamInfo, this parameter carries the panel's cached where and on
        // filters; unlike it, it carries no paging, and it uses the config object itself rather
        // than a copy.
        RptFilterInfo rptFilterInfo = getRptFilterInfoFromCache();
        ReportQueryParamInfo reportQueryParamInfo = new ReportQueryParamInfo();
        reportQueryParamInfo.setReportManageConfigInfo(reportManageConfigInfo);
        reportQueryParamInfo.setWhereQFilter(rptFilterInfo.getWhereQFilter());
        reportQueryParamInfo.setOnQFilter(rptFilterInfo.getOnQFilter());
        reportQueryParamInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
        LOGGER.info("adminOrgSummaryInfo:{}", adminOrgSummaryInfo);
        reportQueryParamInfo.setPageId(plugin.getView().getPageId());

        // Children of the row parentId are fetched and sent to the control as a child-node
        // callback.
        List<Map<String, Object>> childNodes = ReportQueryUtil.getReportTreeChildrenInfo(reportQueryParamInfo, parentId);
        invokeControl(new RptShowChildNodeCallBackInfo(childNodes));
    }

    /**
     * 从缓存中获取过滤信息
     */
    private RptFilterInfo getRptFilterInfoFromCache() {
        List<QFilter> whereQFilters = rptFilterService.getWhereQFilterFromCache();
        List<QFilter> onQFilters = rptFilterService.getOnQFilterFromCache();
        AdminOrgSummaryInfo adminOrgSummaryInfo = getPageCache(CACHE_ADMINORG, AdminOrgSummaryInfo.class, null);
        return new RptFilterInfo(adminOrgSummaryInfo, onQFilters, whereQFilters);
    }

    /**
     * 从start开始获取数据，懒加载取下一批数据
     */
    @ExcludeFromJacocoGeneratedReport
    private ReportInfo getReportInfo4Page(ReportManageConfigInfo reportManageConfigInfo, int start) {
        RptFilterInfo rptFilterInfo = getRptFilterInfoFromCache();
        return getReportInfo(reportManageConfigInfo, rptFilterInfo,  start, 100);
    }

    /**
     * 获取不分页的查询参数，用于合计查询
     */
    private ReportQueryParamInfo getReportQueryParamInfo4Page(ReportManageConfigInfo reportManageConfigInfo) {
        RptFilterInfo rptFilterInfo = getRptFilterInfoFromCache();
        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());
        return getReportQueryParamInfo(reportManageConfigInfo, rptFilterInfo, -1, -1);
    }

    /**
     * Loads the config from the page's show parameters, then queries and redraws.
     */
    private void queryReportData(boolean isRefresh, boolean isDrilling) throws Exception {
        queryReportData(isRefresh, isDrilling, getReportManageConfigInfo(plugin.getView().getFormShowParameter()));
    }

    private void queryReportData(boolean isRefresh, boolean isDrilling, ReportManageConfigInfo reportManageConfigInfo) throws Exception {
        // Runs the first-page query, which also refreshes the page cache, and then sends the
        // result to the control.
        ReportInfo reportInfo = getReportInfo(reportManageConfigInfo);
        invokeWeb(isRefresh, isDrilling, reportManageConfigInfo, reportInfo);
    }

    /**
     * The first query after opening the page, or in a jump view, sends a full init callback
     * instead of a redraw. For example, with openPageQueryData and firstQueryFlag both "true", the
     * init callback is sent and both flags are removed, so the next call redraws. A jump view
     * without firstQueryFlag also redraws.
     */
    public void invokeWeb(boolean isRefresh, boolean isDrilling, ReportManageConfigInfo reportManageConfigInfo, ReportInfo reportInfo) {
        String openPageQuery = this.getPageCache("openPageQueryData");
        String firstQueryFlag = this.getPageCache("firstQueryFlag");

        boolean useInitCallBack = (HRStringUtils.equals(openPageQuery, "true") || isReportJumpView(plugin.getView().getFormShowParameter()))
                && HRStringUtils.equals(firstQueryFlag, "true");
        if (useInitCallBack) {
            this.removePageCache("openPageQueryData");
            this.removePageCache("firstQueryFlag");
            // The query result goes inside the config, so the init callback carries the layout and
            // the data together.
            reportManageConfigInfo.setReportDetail(reportInfo);
            InitCallBackInfo initCallBackInfo = new InitCallBackInfo(plugin.getView().getFormShowParameter().getStatus().toString(), reportManageConfigInfo, true);
            // The init callback is marked as published only for an open-page query where no
            // required filter is missing.
            if (HRStringUtils.equals(openPageQuery, "true") && !isExistMust()) {
                initCallBackInfo.setPublish(true);
            }
            if (isReportJumpView(plugin.getView().getFormShowParameter())) {
                initCallBackInfo.setReportJump(true);
            }
            invokeControl(initCallBackInfo);
        } else {
            invokeControl(new RptDrawOptCallBackInfo(reportInfo, false, isRefresh, isDrilling));
        }
    }

    /**
     * 获取报表集合
     */
    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo) throws Exception {
        RptFilterInfo rptFilterInfo = rptFilterService.getRptFilterInfo();
        if (reportManageConfigInfo == null) {
            return null;
        } else {
            String formId = plugin.getView().getFormShowParameter().getFormId();
            // Any form other than hrptmc_report_preview counts as a published query.
            reportManageConfigInfo.setPublishQuery(!HRStringUtils.equals(formId, "hrptmc_report_preview"));
            putPageCache(CACHE_REPORTCFG, SerializationUtils.toJsonString(reportManageConfigInfo));
            List<String> serializeQFilters = rptFilterInfo.getWhereQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList());
            putPageCache(CACHE_WHERE_QFILTER, SerializationUtils.toJsonString(serializeQFilters));
            List<String> serializeOnQFilters = rptFilterInfo.getOnQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList());
            putPageCache(CACHE_ON_QFILTER, SerializationUtils.toJsonString(serializeOnQFilters));
            putPageCache(CACHE_ADMINORG, SerializationUtils.toJsonString(rptFilterInfo.getAdminOrgSummaryInfo()));
            // Page size is 50 with paging on and 100 with it off, then replaced by a cached client
            // page size when that client shows pages. For example, paging on and a cached size of
            // 20 gives 20; paging off and nothing cached gives 100.
            int pageSize = isShowPage(reportManageConfigInfo) ? 50 : 100;
            String paginationStr = getPageCache("paginationInfo");
            if (HRStringUtils.isNotEmpty(paginationStr)) {
                RptPaginationInfo rptPaginationInfo = SerializationUtils.fromJsonString(paginationStr, RptPaginationInfo.class);
                if ("true".equals(rptPaginationInfo.getIsShowPage())) {
                    pageSize = rptPaginationInfo.getPageSize();
                }
            }
            // Jump filters are added only after the cache writes above, so the cached filter
            // strings do not contain them, and follow-up events add them again where needed.
            ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());
            return getReportInfo(reportManageConfigInfo, rptFilterInfo, 0, pageSize);
        }
    }

    /**
     * 报表是否支持分页
     */
    private boolean isShowPage(ReportManageConfigInfo reportManageConfigInfo) {
        // Checks for null at each level so a missing config or report config reads as no paging.
        return reportManageConfigInfo != null && reportManageConfigInfo.getReportConfig() != null && reportManageConfigInfo.getReportConfig().getPage();
    }

    /**
     * True only when filter data exists and required-field validation returns a non-empty message;
     * without filter data it is false.
     */
    public boolean isExistMust() {
        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        if (StringUtils.isNotEmpty(data)) {
            List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
            String message = validateIsMustAndShowMessage(filterBoList);
            return !HRStringUtils.isEmpty(message);
        }
        return false;
    }

    /**
     * 点击基础资料
     */
    @ExcludeFromJacocoGeneratedReport
    public void clickBaseData(Map<String, Object> argsJson) {
        String baseDataField = (String) argsJson.get("baseDataNum");
        String baseDataId = (String) argsJson.get("baseDataId");
        String fieldAlias = (String) argsJson.get("fieldAlias");
        String complexType = (String) argsJson.get("complexType");
        boolean isMul = (Boolean) argsJson.get("mul");

        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(baseDataField, isMul, 0, true);
        listShowParameter.setCloseCallBack(new CloseCallBack(plugin, getActionId(CALLBACK_BASEDATA, argsJson.get("index") + "")));

        String bdFilterRange = (String) argsJson.get("bdFilterRange");
        // A non-empty range limits the list to those ids; an empty parsed list adds no filter.
        if (HRStringUtils.isNotEmpty(bdFilterRange)) {
            List<Object> ids = IDStringUtils.getIds(bdFilterRange);
            if (!kd.bos.orm.util.CollectionUtils.isEmpty(ids)) {
                QFilter filter = new QFilter("id", "in", ids);
                listShowParameter.getListFilterParameter().setFilter(filter);
            }
        }

        // The ids already chosen are shown as selected when the list opens.
        if (HRStringUtils.isNotEmpty(baseDataId)) {
            List<Object> ids = IDStringUtils.getIds(baseDataId);
            if (!kd.bos.orm.util.CollectionUtils.isEmpty(ids)) {
                listShowParameter.setSelectedRows(ids.toArray());
            }
        }

        String entityNumber = (String) argsJson.get("entityNumber");
        // For bos_org with an entity number, the alias without its last segment is used as the
        // property key, e.g. "org.name" gives "org"; the alias must contain a dot. When that
        // property is an OrgProp, its org function and view scheme number are passed to the list.
        if (HRStringUtils.equals(baseDataField, "bos_org") && HRStringUtils.isNotEmpty(entityNumber)) {
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
            // 将alias修改为属性
            fieldAlias = fieldAlias.substring(0, fieldAlias.lastIndexOf("."));
            DynamicProperty prop = (DynamicProperty) mainEntityType.getAllFields().get(fieldAlias);
            if (prop instanceof OrgProp) {
                OrgProp orgProp = (OrgProp) prop;
                String orgFuncId = orgProp.getOrgFunc();
                OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
                String orgViewSchemeNumber = orgViewScheme == null ? null : orgViewScheme.getNumber();
                listShowParameter.setCustomParam("orgFuncId", orgFuncId);
                listShowParameter.setCustomParam("orgViewSchemeNumber", orgViewSchemeNumber);
            }
        }

        // History base data: hisData false sets selData true; otherwise selData is false and
        // effDateFieldType is effDate when hisDate is "0" and effDateRange for any other value.
        if (HRStringUtils.equals(complexType, "hisbasedata")) {
            boolean hisData = (Boolean) argsJson.get("hisData");
            String hisDate = (String) argsJson.get("hisDate");

            if (!hisData) {
                listShowParameter.setCustomParam("selData", true);
            } else {
                listShowParameter.setCustomParam("selData", false);
                if (HRStringUtils.equals(hisDate, "0")) {
                    listShowParameter.setCustomParam("effDateFieldType", "effDate");
                } else {
                    listShowParameter.setCustomParam("effDateFieldType", "effDateRange");
                }
            }
        }

        // 缓存当前行政组织字段，供F7中读取
        if (HRStringUtils.equals(complexType, "adminorg")) {
            // The changed custom parameter is kept in the page's cached show parameters by
            // cacheFormShowParameter; the alias here is shortened before addPermQFilter shortens
            // it.
            plugin.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", fieldAlias.substring(0, fieldAlias.lastIndexOf(".")));
            plugin.getView().cacheFormShowParameter();
            listShowParameter.setF7ClickByFilter(true);
        }

        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setShowTitle(false);
        // The permission rule is added last, based on the alias as it stands after the org branch
        // above.
        addPermQFilter(listShowParameter, fieldAlias);
        plugin.getView().showForm(listShowParameter);
    }

    /**
     * Joins the keys with dots and removes the trailing dot, so ("a", "b") gives "a.b". At least
     * one key is needed, because with none deleteCharAt(-1) throws.
     */
    public static String getActionId (String ...keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append('.');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 查询时，remove drillingInfo
     *
     */
    public void queryReportDataAndRemoveDrilling() throws Exception {
        removePageCache(CACHE_KEY_DRILLING);
        queryReportData(true, false);
    }

    /**
     * 获取基础资料数据规则过滤
     */
    private QFilter getPermQFilter(String app, String entityNumber, String fieldAlias) {
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRuleForBdProp", new Object[]{RequestContext.get().getCurrUserId(), app, entityNumber, fieldAlias, "47150e89000000ac", null});
    }

    /**
     * Cuts the alias at its last dot when there is one, so "dept.name" becomes "dept" and "dept"
     * stays as it is. The page's entity and app id go with it, and a non-null rule is added to the
     * list's filters.
     */
    private void addPermQFilter(ListShowParameter listShowParameter, String fieldAlias) {
        String entityNumber = plugin.getView().getEntityId();
        int index = fieldAlias.lastIndexOf(".");
        if (index > -1) {
            fieldAlias = fieldAlias.substring(0, index);
        }
        String appId = plugin.getView().getFormShowParameter().getAppId();
        QFilter permQFilter = getPermQFilter(appId, entityNumber, fieldAlias);
        if (permQFilter != null) {
            LOGGER.info("ReportPreView_addPermQFilter_permQFilter:{}", permQFilter);
            listShowParameter.getListFilterParameter().getQFilters().add(permQFilter);
        }
    }
}
