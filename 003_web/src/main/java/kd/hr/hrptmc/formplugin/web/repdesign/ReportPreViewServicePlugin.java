/*
 * Base class for report query page plugins. It lazily builds one ReportCacheService over the page
 * cache and shares it with a preview query service and a filter service, both tied to the
 * subclass's plugin and the data model. Before binding, it caches the page title and the
 * open-page-query flag. The cache and control helpers forward to these services.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportFilterService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportPreViewQueryService;

/**
 * 报表查询页插件的基类：查询与过滤服务、页面缓存、报表控件和方案控件。
 * 绑定数据前缓存页面标题(name)和打开参数 openPageQueryData(打开页面即查询)。
 */
public abstract class ReportPreViewServicePlugin extends AbstractFormPlugin {

    /**
     * Shared by both services below; created on first use.
     */
    private ReportCacheService rptCacheService;
    private ReportPreViewQueryService rptPreViewQueryService;
    private ReportFilterService rptFilterService;

    /**
     * The plugin the services act on; subclasses decide which one.
     */
    public abstract AbstractFormPlugin getPlugin();

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter parameter = getView().getFormShowParameter();
        // A blank caption in the open parameter falls back to the caption of the form
        // configuration.
        putPageCache("name", StringUtils.isBlank(parameter.getCaption()) ? parameter.getFormConfig().getCaption().getLocaleValue()
                : parameter.getCaption());
        Object openPageQuery = parameter.getCustomParam(ReportManageConstants.CACHE_OPEN_PAGE_QUERY);
        // The flag is cached only when the parameter exists. String.valueOf turns a Boolean true
        // into the text "true".
        if (openPageQuery != null) {
            putPageCache(ReportManageConstants.CACHE_OPEN_PAGE_QUERY, String.valueOf(openPageQuery));
        }
    }

    private synchronized ReportCacheService getRptCacheService() {
        if (rptCacheService == null) {
            rptCacheService = new ReportCacheService(getPageCache());
        }
        return rptCacheService;
    }

    /**
     * Built with getPlugin(), so the subclass must be able to return its plugin by the time this
     * is first called.
     */
    public synchronized ReportPreViewQueryService getRptPreViewQueryService() {
        if (rptPreViewQueryService == null) {
            rptPreViewQueryService = new ReportPreViewQueryService(getPlugin(), getRptCacheService(), getModel());
        }
        return rptPreViewQueryService;
    }

    /**
     * Built the same way as the query service and over the same cache service.
     */
    public synchronized ReportFilterService getRptFilterService() {
        if (rptFilterService == null) {
            rptFilterService = new ReportFilterService(getPlugin(), getRptCacheService(), getModel());
        }
        return rptFilterService;
    }

    public String getPageCache(String key) {
        return getRptCacheService().get(key);
    }

    /**
     * 字符串原样缓存，其它对象按 JSON 缓存
     */
    public void putPageCache(String key, Object value) {
        getRptCacheService().put(key, value);
    }

    public void removePageCache(String key) {
        getRptCacheService().remove(key);
    }

    /**
     * Sends the data to the report control through the query service.
     */
    public void invokeControl(Object data) {
        getRptPreViewQueryService().invokeControl(data);
    }

    /**
     * Sends the data to the scheme control instead of the report control.
     */
    public void invokeSchemeControl(Map<String, Object> data) {
        getRptPreViewQueryService().invokeSchemeControl(data);
    }
}
