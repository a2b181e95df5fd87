/*
 * Drives the report design page. After binding, it reads the report configuration from the open
 * parameter and makes the current work sheet active. It then writes the configuration, report
 * settings, row and column setup, work sheets and analysis object detail into the page cache and
 * draws the report. One ReportCacheService wraps the page cache and is shared by the lazily built
 * config and query services; the report control's custom events are routed to those services by
 * event name. The confirm callback applies a chart type change, and the config and preview
 * operations open modal forms with the cached configuration.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportConfigService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportQueryService;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptAnObjUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;

/**
 * 报表设计页插件：打开时按打开参数 reportManageConfigInfo 填写页面缓存并绘制报表；报表控件事件交给配置与查询服务；
 * 切换图表类型的确认；操作 config(参数配置) 与 preview(预览)。
 */
public class ReportManageEditPlugin extends HRDataBaseEdit {

    /**
     * Prefix of the confirm callback id; the rest of the id is the chart type to switch to.
     */
    private static final String CALLBACK_CHANGE_CHART_TYPE = "isChangeChartType_";

    /**
     * Built on first use by the getters below, never assigned directly.
     */
    private ReportCacheService rptCacheService;
    private ReportConfigService rptConfigService;
    private ReportQueryService rptQueryService;

    /**
     * The cache must be filled before updateData runs, since the query service reads through the
     * same cache service.
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // The open parameter is cast to String, so it must arrive as a JSON string; a missing or
        // non-string value fails here.
        ReportManageConfigInfo reportManageConfigInfo = SerializationUtils.fromJsonString((String) getView()
                .getFormShowParameter().getCustomParam(ReportManageConstants.CACHE_KEY_REPORT_MANAGE), ReportManageConfigInfo.class);
        // 当前工作表的行、列和报表设置成为报表的当前配置
        WorkRptInfo curWorkRpt = WorkRptUtil.getCurWorkRptInfo(reportManageConfigInfo.getWorkRpt());
        // Switching copies the current sheet's rows, columns and settings onto the configuration.
        // When no current sheet is found, the configuration keeps its own.
        if (curWorkRpt != null) {
            WorkRptUtil.switchWorkRpt(reportManageConfigInfo, curWorkRpt.getWorkRptId());
        }
        // The rows and columns are read after the switch, so they belong to the current work
        // sheet.
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = new ReportHeadRowAndColCfgInfo();
        rowAndColCfgInfo.setRows(reportManageConfigInfo.getRows());
        rowAndColCfgInfo.setColumns(reportManageConfigInfo.getColumns());
        ReportCacheService cacheService = getRptCacheService();
        cacheService.put(ReportManageConstants.CACHE_KEY_REPORT_MANAGE, reportManageConfigInfo);
        cacheService.put(ReportManageConstants.CACHE_KEY_REPORT_CONFIG, reportManageConfigInfo.getReportConfig());
        cacheService.put(ReportManageConstants.CACHE_KEY_ROW_AND_COL, rowAndColCfgInfo);
        cacheService.put(ReportManageConstants.CACHE_KEY_WORK_RPT, reportManageConfigInfo.getWorkRpt());
        // The analysis object id is parsed as a long, so a non-numeric id throws
        // NumberFormatException. The detail is reloaded together with the report's preset indexes
        // instead of taking the passed assignObj as it is.
        cacheService.put(ReportManageConstants.CACHE_KEY_ANOBJ_DETAIL, RptAnObjUtil.getAnObjDetailContainsPreIdx(
                Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId()), reportManageConfigInfo.getId()));
        getRptQueryService().updateData();
    }

    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        super.customEvent(customEventArgs);
        String eventArgs = customEventArgs.getEventArgs();
        // Unknown event names are ignored by the default branch.
        switch (customEventArgs.getEventName()) {
            case ReportManageConstants.SET_REPORT_CONFIG:
                getRptConfigService().setReportConfig(eventArgs);
                break;
            case ReportManageConstants.SET_ROW_STYLE:
                getRptConfigService().setRowStyle(eventArgs);
                break;
            case ReportManageConstants.CHANGE_PAGINATION:
                getRptConfigService().setPageAndUpdateReport(eventArgs);
                break;
            // The argument "true" queries with the cached drill-down items; any other value, null
            // included, parseBoolean reads as false, and the drill-down is cleared before the
            // query.
            case ReportManageConstants.UPDATE_DATA:
                // "true": 按缓存的下钻项查询；否则清除下钻后查询
                if (Boolean.parseBoolean(eventArgs)) {
                    getRptQueryService().updateData(true);
                } else {
                    getRptQueryService().updateData();
                }
                break;
            case ReportManageConstants.QUERY_TOTAL:
                getRptQueryService().queryTotal(eventArgs);
                break;
            case ReportManageConstants.QUERY_TOTAL_ROW:
                getRptQueryService().queryTotalRow(eventArgs);
                break;
            case ReportManageConstants.GET_CHILD_NODES:
                getRptQueryService().getTreeNodeChildInfos(eventArgs);
                break;
            // Lazy loading gets the whole event args rather than only the argument string.
            case ReportManageConstants.GET_MORE_DATA:
                getRptQueryService().getLazyLoadData(customEventArgs);
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer applies the change. Example: callback id "isChangeChartType_bar"
        // passes the chart type "bar".
        if (callBackId.startsWith(CALLBACK_CHANGE_CHART_TYPE) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            getRptConfigService().changePageChartType(callBackId.substring(CALLBACK_CHANGE_CHART_TYPE.length()));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = ((AbstractOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
        // The parameter is built before the operation key is known. Operations other than config
        // and preview return without showing a form.
        FormShowParameter parameter = new FormShowParameter();
        if (ReportManageConstants.OP_CONFIG.equals(operateKey)) {
            // The cached configuration is deserialized only to pass its id to the parameter config
            // form.
            ReportManageConfigInfo reportManageConfigInfo = getRptCacheService().get(ReportManageConstants.CACHE_KEY_REPORT_MANAGE,
                    ReportManageConfigInfo.class, null);
            parameter.setFormId(ReportManageConstants.ENTITY_PARAM_CONFIG);
            parameter.setCustomParam("report", reportManageConfigInfo.getId());
        } else if (ReportManageConstants.OP_PREVIEW.equals(operateKey)) {
            parameter.setFormId(ReportManageConstants.HRPTMC_REPORT_PREVIEW);
            parameter.setCustomParam(ReportManageConstants.MARK_IS_REPORT_PREVIEW, "true");
            // Preview gets the raw cached JSON string, not a deserialized object.
            parameter.setCustomParam(ReportManageConstants.CACHE_KEY_REPORT_MANAGE,
                    getRptCacheService().get(ReportManageConstants.CACHE_KEY_REPORT_MANAGE));
        } else {
            return;
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(parameter);
    }

    /**
     * Built once per plugin instance over this page's cache; the other two services reuse this
     * same instance.
     */
    private synchronized ReportCacheService getRptCacheService() {
        if (rptCacheService == null) {
            rptCacheService = new ReportCacheService(getPageCache());
        }
        return rptCacheService;
    }

    /**
     * The config service gets this plugin and the shared cache service.
     */
    private synchronized ReportConfigService getRptConfigService() {
        if (rptConfigService == null) {
            rptConfigService = new ReportConfigService(this, getRptCacheService());
        }
        return rptConfigService;
    }

    /**
     * The query service gets this plugin and the shared cache service.
     */
    private synchronized ReportQueryService getRptQueryService() {
        if (rptQueryService == null) {
            rptQueryService = new ReportQueryService(this, getRptCacheService());
        }
        return rptQueryService;
    }
}
