/*
 * Base class for report design page services: holds the plugin and the shared ReportCacheService.
 * The getPageCache and putPageCache helpers forward to that cache, and invokeControl sends data to
 * the report control.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * 报表设计页服务的基类：页面缓存与报表控件
 */
public abstract class ReportService {

    protected final AbstractFormPlugin plugin;

    protected final ReportCacheService rptCacheService;

    protected ReportService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        this.plugin = plugin;
        this.rptCacheService = rptCacheService;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getPageCache(String key) {
        return rptCacheService.get(key);
    }

    public <T> T getPageCache(String key, Class<T> clazz) {
        // A missing or empty entry gives null.
        return rptCacheService.get(key, clazz, null);
    }

    public <T> T getPageCache(String key, Class<T> clazz, T defaultValue) {
        return rptCacheService.get(key, clazz, defaultValue);
    }

    public void putPageCache(String key, Object value) {
        rptCacheService.put(key, value);
    }

    public void invokeControl(Object data) {
        // The control is looked up by CONTROL_KEY on each call; PreViewService uses
        // CONTROL_SCHEME_KEY for the scheme control.
        CustomControl control = plugin.getControl(ReportManageConstants.CONTROL_KEY);
        control.setData(data);
    }
}
