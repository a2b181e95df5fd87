/*
 * Bundles everything one report query needs: the report management configuration, three lists of
 * QFilter conditions for where, on and preIdx use, an optional admin-org summary, paging by start
 * and limit, a page id, and flags that pick cache, big-data routing, AlgoX and data-store paths.
 * Constructors differ only in how many of these they set at once; the rest keep their defaults or
 * are set later. getStyleMap lazily builds a column-alias-to-style map from the configured rows
 * and keeps it, but the map is transient, so Java serialization drops it and it is rebuilt on the
 * next call.
 */
package kd.hr.hrptmc.business.repdesign.info;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;

/**
 * 报表查询参数 DTO
 *
 */
public class ReportQueryParamInfo implements Serializable {
    private static final long serialVersionUID = 2722008718544421079L;

    /**
     * 报表管理配置 DTO
     */
    private ReportManageConfigInfo reportManageConfigInfo;

    /**
     * 条件过滤
     */
    private List<QFilter> whereQFilter = Lists.newArrayListWithCapacity(10);

    /**
     * on条件过滤
     */
    private List<QFilter> onQFilter = Lists.newArrayListWithCapacity(10);

    /**
     * preIdx条件过滤
     */
    private List<QFilter> preIdxQFilter = Lists.newArrayListWithCapacity(10);

    /**
     * 行政组织汇总信息 DTO
     */
    private AdminOrgSummaryInfo adminOrgSummaryInfo;

    /**
     * 开始
     */
    private int start;

    /**
     * 每页大小
     */
    private int limit;

    /**
     * 分页id
     */
    private String pageId;

    /**
     * 是否走缓存
     */
    private boolean fromCache;

    /**
     * 用户显示方案ID
     */
    private long userDispScmId;

    /**
     * 是否明细优化
     */
    private boolean algoXDetailOptimize = true;

    /**
     * 是否路由到大数据
     */
    private boolean routeByBigData;

    /**
     * 列样式
     */
    private transient Map<String, List<ReportStyleMapInfo>> styleMap;

    /**
     * 是否查询缓存
     */
    private boolean queryCache;

    /**
     * 是否查询转置字段
     */
    private boolean isTransferField = false;

    /**
     * 报表取数外置
     */
    private boolean isDataStore = false;

    private String chartType; //图表类型

    public boolean isDataStore() {
        return isDataStore;
    }

    public void setDataStore(boolean dataStore) {
        isDataStore = dataStore;
    }

    public boolean isTransferField() {
        return isTransferField;
    }

    public void setTransferField(boolean transferField) {
        isTransferField = transferField;
    }

    /**
     * Leaves reportManageConfigInfo null, which getStyleMap needs set before it is called, and
     * keeps the three empty filter lists from the initializers.
     */
    public ReportQueryParamInfo() {
    }

    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    /**
     * Replaces the initial where-filter list with the caller's list, so later additions through
     * getWhereQFilter change that list, and a null argument leaves whereQFilter null; the on and
     * preIdx lists keep their empty defaults.
     */
    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, List<QFilter> qFilterList, int start, int limit) {
        this.reportManageConfigInfo = reportManageConfigInfo;
        this.whereQFilter = qFilterList;
        this.start = start;
        this.limit = limit;
    }

    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, List<QFilter> qFilterList, int start, int limit, AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
        this.whereQFilter = qFilterList;
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.start = start;
        this.limit = limit;
    }

    /**
     * Sets everything the shorter constructors do plus the page id and cache flag; userDispScmId,
     * the routing flags and chartType still need setters.
     */
    public ReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, List<QFilter> qFilterList, AdminOrgSummaryInfo adminOrgSummaryInfo, int start, int limit, String pageId, boolean fromCache) {
        this.reportManageConfigInfo = reportManageConfigInfo;
        this.whereQFilter = qFilterList;
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.start = start;
        this.limit = limit;
        this.pageId = pageId;
        this.fromCache = fromCache;
    }

    /**
     * A new instance reports getAlgoX false while getAlgoXDetailOptimize starts true.
     */
    private boolean algoX = false;

    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }

    public void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public boolean getFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public long getUserDispScmId() {
        return userDispScmId;
    }

    public void setUserDispScmId(long userDispScmId) {
        this.userDispScmId = userDispScmId;
    }

    public boolean getQueryCache() {
        return queryCache;
    }

    public void setQueryCache(boolean queryCache) {
        this.queryCache = queryCache;
    }

    public boolean getAlgoX() {
        return algoX;
    }

    public void setAlgoX(boolean algoX) {
        this.algoX = algoX;
    }

    public List<QFilter> getWhereQFilter() {
        return whereQFilter;
    }

    public void setWhereQFilter(List<QFilter> whereQFilter) {
        this.whereQFilter = whereQFilter;
    }

    public List<QFilter> getOnQFilter() {
        return onQFilter;
    }

    public void setOnQFilter(List<QFilter> onQFilter) {
        this.onQFilter = onQFilter;
    }

    public List<QFilter> getPreIdxQFilter() {
        return preIdxQFilter;
    }

    public void setPreIdxQFilter(List<QFilter> preIdxQFilter) {
        this.preIdxQFilter = preIdxQFilter;
    }

    public boolean getRouteByBigData() {
        return routeByBigData;
    }

    public void setRouteByBigData(boolean routeByBigData) {
        this.routeByBigData = routeByBigData;
    }

    public Map<String, List<ReportStyleMapInfo>> getStyleMap() {
        // Builds only when no map is cached and the config has rows; reportManageConfigInfo must
        // be non-null here whenever styleMap is null. With no rows the result stays null and the
        // check repeats on the next call.
        if (null == styleMap && !CollectionUtils.isEmpty(this.reportManageConfigInfo.getRows())) {
            // Sized to the row count, but merged rows can add one entry per child field, so the
            // map may grow past it.
            styleMap = new HashMap<>(this.reportManageConfigInfo.getRows().size());
            for (RowFieldInfo rowFieldInfo : this.reportManageConfigInfo.getRows()) {
                // A merged row contributes each field passed to the callback by
                // ReportManageService.recursive over its child fields, keyed by number alias; any
                // other row contributes only its group-name field. Duplicate aliases overwrite, so
                // the last row or child wins.
                if (rowFieldInfo._isMerge()) {
                    ReportManageService.recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                        styleMap.put(fieldInfo.getNumberAlias(), fieldInfo.getStyleMaps());
                    });
                } else {
                    styleMap.put(rowFieldInfo.getGroupName().getNumberAlias(), rowFieldInfo.getGroupName().getStyleMaps());
                }
            }
        }
        // Once built, the same map is returned on later calls even if the config rows change;
        // setStyleMap replaces it, and passing null lets it be rebuilt.
        return styleMap;
    }

    public void setStyleMap(Map<String, List<ReportStyleMapInfo>> styleMap) {
        this.styleMap = styleMap;
    }

    public boolean getAlgoXDetailOptimize() {
        return algoXDetailOptimize;
    }

    public void setAlgoXDetailOptimize(boolean algoXDetailOptimize) {
        this.algoXDetailOptimize = algoXDetailOptimize;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * Prints styleMap from the field, not the getter, so it shows null until getStyleMap has built
     * it; isTransferField, isDataStore and chartType are left out.
     */
    @Override
    public String toString() {
        return "ReportQueryParamInfo{" +
                "start=" + start +
                ", limit=" + limit +
                ", pageId='" + pageId + '\'' +
                ", fromCache=" + fromCache +
                ", userDispScmId=" + userDispScmId +
                ", algoXDetailOptimize=" + algoXDetailOptimize +
                ", routeByBigData=" + routeByBigData +
                ", styleMap=" + styleMap +
                ", queryCache=" + queryCache +
                ", algoX=" + algoX +
                ", reportManageConfigInfo=" + reportManageConfigInfo +
                ", whereQFilter=" + whereQFilter +
                ", onQFilter=" + onQFilter +
                ", preIdxQFilter=" + preIdxQFilter +
                ", adminOrgSummaryInfo=" + adminOrgSummaryInfo +
                '}';
    }
}
