/*
 * Runs report data queries for a form page and sends the results back to the view through
 * invokeControl callbacks. The query state lives in the page cache under the keys
 * "reportManageConfigInfo", "reportConfigInfo" and "reportInfo". A full refresh clears any
 * drilling, resets to the first page, fetches that page and draws it. The total and total-row
 * queries first store an optional drilling item, then query a fixed window of 0 to 100. Tree-node
 * expansion and lazy loading reuse the cached configuration, and the pre-index check gates both
 * the refresh and the lazy load, so nothing is drawn when it returns false.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgLazyLoadInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptLazyLoadCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeInfo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;

public class ReportQueryService extends ReportService {
    private static final Log LOGGER = LogFactory.getLog(ReportQueryService.class);

    /**
     * Pre-index gate consulted before the refresh and lazy-load queries; it is built from the same
     * plugin the base service receives.
     */
    private final PreIndexReportPageHandler preIndexHandler;

    public ReportQueryService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        this.preIndexHandler = new PreIndexReportPageHandler(plugin);
    }

    /**
     * 查询数据
     */
    public void updateData() {
        // Drilling is cleared in two places, this standalone config and the copy nested in
        // reportManageConfigInfo (through setQueryDrilling), so a plain refresh ignores a previous
        // drill-down.
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class,
                new ReportConfigInfo());
        reportConfigInfo.setDrillingInfo(null);
        putPageCache("reportConfigInfo", reportConfigInfo);
        setQueryDrilling(null);
        // Passing false tells the draw callback that this refresh did not come from drilling.
        updateData(false);
    }

    public void updateData(boolean drilling) {
        try {
            // The matching hideLoading sits in finally, so the spinner is removed on every exit,
            // including the rethrow of KDBizException.
            plugin.getView().showLoading(null);
            //保存当前配置信息到缓存
            // 1.获取配置管理信息，分页查询报表信息
            String reportManageStr = getPageCache("reportManageConfigInfo");
            // The raw JSON is copied before the page is reset, keeping the configuration as it was
            // before this refresh.
            putPageCache("oldReportManageConfigInfo", reportManageStr);
            ReportManageConfigInfo reportManageConfigInfo =
                    SerializationUtils.fromJsonString(reportManageStr, ReportManageConfigInfo.class);

            //1.判断预索引是否有效/配置了预查询
            if (preIndexHandler.checkPreIdx(reportManageConfigInfo)) {

                // 2.第一页数据
                reportManageConfigInfo.getReportConfig().setCurrentPage(1);
                // The page reset is written back so that later queries reading the cached
                // configuration also start from page 1.
                putPageCache("reportManageConfigInfo", reportManageConfigInfo);

                // With currentPage set to 1, the overload below computes a start of 0.
                ReportInfo reportInfo = getReportInfo(reportManageConfigInfo);
                invokeControl(new RptDrawOptCallBackInfo(reportInfo, reportManageConfigInfo, drilling));
            }
        } catch (ReportQueryBizException exception) {
            //报表查询业务异常
            LOGGER.error("queryData error:", exception);
            // Report query business errors are shown to the user as a tip and swallowed.
            // KDBizException is logged and rethrown, and any other exception is only logged.
            plugin.getView().showTipNotification(exception.getMessage());
        } catch (KDBizException exception) {
            LOGGER.error("updateData error:", exception);
            throw exception;
        } catch (Exception e) {
            LOGGER.error("updateData error:", e);
        } finally {
            plugin.getView().hideLoading();
        }
    }

    /**
     * 查询合计
     */
    public void queryTotal(String drillingStr) {
        // Runs before the try, so a malformed drilling string throws to the caller rather than
        // being logged.
        updateDrilling(drillingStr);
        try {
            //实体合计
            ReportInfo reportInfo = new ReportInfo();
            // A fresh configuration is used when nothing is cached, so the total is then computed
            // for an empty configuration.
            ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo",
                    ReportManageConfigInfo.class, new ReportManageConfigInfo());

            // 合计总行数
            ReportQueryParamInfo reportQueryParamInfo =
                    ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo, 0, 100, null);

            // Unlike the detail queries, this query gets a null page id and the fixed window of 0
            // to 100.
            reportInfo.setTotal(ReportQueryUtil.getReportTotal(reportQueryParamInfo));
            invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL, reportInfo)); // 根据传递的信息 调用相应页面方法
        } catch (Exception e) {
            LOGGER.error("queryTotal error:", e);
        }
    }

    /**
     * 保存下钻项 到配置信息中
     *
     * @param drillingStr 下钻项
     */
    private void updateDrilling(String drillingStr) {
        // A null or empty string is a no-op, which leaves any drilling already cached in effect.
        if (StringUtils.isNotEmpty(drillingStr)) {
            DrillingInfo drillingInfo = SerializationUtils.fromJsonString(drillingStr, DrillingInfo.class);
            ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class,
                    new ReportConfigInfo());
            reportConfigInfo.setDrillingInfo(drillingInfo);
            putPageCache("reportConfigInfo", reportConfigInfo);
            setQueryDrilling(drillingInfo);
        }
    }

    /**
     * The queries read the drilling from the cached reportManageConfigInfo, so it is kept there too.
     */
    private void setQueryDrilling(DrillingInfo drillingInfo) {
        ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        // Without a cached manage configuration there is nowhere to keep the drilling, so nothing
        // is stored.
        if (reportManageConfigInfo != null) {
            reportManageConfigInfo.getReportConfig().setDrillingInfo(drillingInfo);
            putPageCache("reportManageConfigInfo", reportManageConfigInfo);
        }
    }

    /**
     * 查询并更新总行数
     */
    @ExcludeFromJacocoGeneratedReport
    public void queryTotalRow(String drillingStr) {
        // The drilling is stored before querying so that the row count reflects it, as in
        // queryTotal.
        updateDrilling(drillingStr);
        try {
            //实体合计
            ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo",
                    ReportManageConfigInfo.class, new ReportManageConfigInfo());
            ReportQueryParamInfo reportQueryParamInfo = ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo, 0,
                    100, null);
            invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL_ROW,
                    ReportQueryUtil.getReportTotalRows(reportQueryParamInfo)));
        } catch (Exception e) {
            LOGGER.error("queryTotalRow error:", e);
        }
    }

    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo) {
        ReportConfigInfo reportConfig = reportManageConfigInfo.getReportConfig();
        int currentPage = reportConfig.getCurrentPage();
        int pageSize = reportConfig.getPageSize();
        // 2.分页查一页数据写入缓存
        ReportInfo reportInfo = getReportInfo(reportManageConfigInfo, (currentPage - 1) * pageSize, pageSize);
        // The cached reportInfo always holds the latest fetched page, and a lazy load overwrites
        // it.
        putPageCache("reportInfo", reportInfo);
        return reportInfo;
    }

    /**
     * 分页查询明细数据
     */
    private ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo, int start, int limit) {
        // 构建查询参数
        ReportQueryParamInfo reportQueryParamInfo = ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo,
                start, limit, plugin.getView().getPageId());
        // 获取报表数据
        return ReportQueryUtil.getReportInfo(reportQueryParamInfo);
    }

    /**
     * Expands one tree node. It reads the parent id, the org id and the level from the event JSON,
     * builds an org summary, queries the children with the query cache enabled and sends them to
     * the view.
     */
    @ExcludeFromJacocoGeneratedReport
    public void getTreeNodeChildInfos(String rptShowChildNodeInfoStr) {
        RptShowChildNodeInfo rptShowChildNodeInfo =
                SerializationUtils.fromJsonString(rptShowChildNodeInfoStr, RptShowChildNodeInfo.class);
        String parentId = rptShowChildNodeInfo.getParentId();
        long parentOrgId = rptShowChildNodeInfo.getParentOrgId();
        int currentLevel = rptShowChildNodeInfo.getCurrentLevel();
        ReportManageConfigInfo reportManageConfigInfo =
                getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        // A missing configuration or an empty row list is logged and returns without a callback,
        // so the view receives no child nodes.
        if (reportManageConfigInfo == null) {
            LOGGER.error("getTreeNodeChildInfos_reportManageConfigInfo_is_null");
            return;
        }
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        if (rows == null || rows.isEmpty()) {
            LOGGER.error("getTreeNodeChildInfos_row_is_empty");
            return;
        }
        // Only the first row field decides tree mode. When its display mode is "tree", today's
        // date and the field's alias and path are set; otherwise they stay unset, but tree display
        // is still switched on.
        RowFieldInfo rowFieldInfo = rows.get(0);
        AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
        if ("tree".equals(rowFieldInfo.getGroupName().getDisplayMode())) {
            adminOrgSummaryInfo.setDate(new Date());
            adminOrgSummaryInfo.setAdminOrgFieldAlias(rowFieldInfo.getGroupName().getNumber());
            adminOrgSummaryInfo.setAdminOrgFieldFullPath(rowFieldInfo.getGroupName().getFieldPath());
        }
        adminOrgSummaryInfo.setTreeShow(true);
        // The parent org id replaces any org ids held before, so the query only covers this node's
        // children.
        adminOrgSummaryInfo.addAndClearOldAdminOrgId(parentOrgId);
        adminOrgSummaryInfo.setCurrentLevel(currentLevel);
        ReportQueryParamInfo reportQueryParamInfo = new ReportQueryParamInfo();
        reportQueryParamInfo.setQueryCache(true); // 缓存中找
        reportQueryParamInfo.setPageId(plugin.getView().getPageId());
        reportQueryParamInfo.setReportManageConfigInfo(reportManageConfigInfo);
        reportQueryParamInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
        List<Map<String, Object>> childNodes =
                ReportQueryUtil.getReportTreeChildrenInfo(reportQueryParamInfo, parentId);
        invokeControl(new RptShowChildNodeCallBackInfo(childNodes));
    }

    /**
     * 懒加载查询一页数据
     */
    @ExcludeFromJacocoGeneratedReport
    public void getLazyLoadData(CustomEventArgs customEventArgs) {
        // The event JSON is parsed outside the try, so a parse failure leaves the loading state
        // untouched and propagates to the caller.
        RptCfgLazyLoadInfo rptCfgLazyLoadInfo =
                SerializationUtils.fromJsonString(customEventArgs.getEventArgs(), RptCfgLazyLoadInfo.class);
        Integer startIndex = rptCfgLazyLoadInfo.getStartIndex();

        try {
            plugin.getView().showLoading(null);
            String reportManageStr = getPageCache("reportManageConfigInfo");
            ReportManageConfigInfo reportManageConfigInfo =
                    SerializationUtils.fromJsonString(reportManageStr, ReportManageConfigInfo.class);

            if (preIndexHandler.checkPreIdx(reportManageConfigInfo)) {
                // 查一页数据写入缓存
                ReportInfo reportInfo = getReportInfo(reportManageConfigInfo, startIndex, 100);
                putPageCache("reportInfo", reportInfo);
                invokeControl(new RptLazyLoadCallBackInfo(reportInfo));
            }
        } catch (Exception e) {
            // Every failure here is only logged, so the user gets no tip and the view receives no
            // lazy-load callback.
            LOGGER.error("getMoreData error:", e);
        } finally {
            plugin.getView().hideLoading();
        }
    }
}
