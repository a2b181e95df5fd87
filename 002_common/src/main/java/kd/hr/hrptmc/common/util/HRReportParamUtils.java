/*
 * Reads report settings from the cached application parameters of the current organization, plus a
 * tenant-level system property that gates server-side extraction. Each public getter loads the
 * parameter map afresh through getConfigParams and substitutes a default when its key is absent.
 * isOpenExtract requires both the tenant property and the app parameter to be on, while
 * enableHRReportExtract checks the property alone.
 */
package kd.hr.hrptmc.common.util;

import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 查询sass配置参数
 */
public class HRReportParamUtils {
    private static final Log LOGGER = LogFactory.getLog(HRReportParamUtils.class);
    public static final String ADMIN_ORG_SUMMARY_TYPE = "orgsummarytype";
    public static final String ORG_PERM_CONTROL = "orgpermcontrol";
    public static final String ADMIN_ORG_SUMMARY_TYPE_VAL10 = "10";
    public static final String ADMIN_ORG_SUMMARY_TYPE_VAL20 = "20";
    private static final String OPEN_EXTRACT = "openextract";
    private static final String CHART_QUERY_THRESHOLD = "chartquerythreshold";
    private static final int DEFAULT_CHART_QUERY_THRESHOLD = 2000;

    /**
     * 获取配置管理员汇总方式
     */
    public static String getAdminOrgSummaryType() {
        Map<String, Object> systemParam = getConfigParams();
        // Defaults to "10" when the map is null or holds no value for the key.
        String summaryType = ADMIN_ORG_SUMMARY_TYPE_VAL10;
        if (systemParam != null && !(Objects.isNull(systemParam.get(ADMIN_ORG_SUMMARY_TYPE)))) {
            summaryType = (String) systemParam.get(ADMIN_ORG_SUMMARY_TYPE);
        }
        LOGGER.info("RequestContext.get().getOrgId():{},{}", RequestContext.get().getOrgId(), summaryType);
        return summaryType;
    }

    /**
     * 配置管理员汇总时，是否开启报表工作台业务组织权限管控
     */
    public static boolean isOrgPermControl() {
        Map<String, Object> systemParam = getConfigParams();
        boolean permControl = false;
        if (systemParam != null && !(Objects.isNull(systemParam.get(ORG_PERM_CONTROL)))) {
            // A stored value must be a Boolean for this cast; when the value is absent, the false
            // default is kept.
            permControl = (Boolean) systemParam.get(ORG_PERM_CONTROL);
        }
        return permControl;
    }

    /**
     * 查询服务端滚动提取参数
     */
    public static boolean isOpenExtract() {
        String tenantId = RequestContext.get().getTenantId();
        String enableExtract = SystemPropertyUtils.getProptyByTenant("HR_REPORT_EXTRACT_ENABLE", tenantId);
        LOGGER.info("HRReportParamUtils.isOpenExtract tenantId:{}, enableExtract:{}", tenantId, enableExtract);
        // Only the exact value "true" enables extraction; a missing property returns false before
        // any app parameters are loaded.
        if (!HRStringUtils.equals(enableExtract, "true")) {
            return false;
        }
        Map<String, Object> configParams = getConfigParams();
        Boolean openExtract = (Boolean) configParams.get(OPEN_EXTRACT);
        if (openExtract == null) {
            return false;
        }
        return openExtract;
    }

    /**
     * 图表组件-查询卡片-执行-查询表格-阈值（同步变异步） 默认2000
     */
    public static int getChartQueryThreshold() {
        Map<String, Object> configParams = getConfigParams();
        Integer threshold = (Integer) configParams.get(CHART_QUERY_THRESHOLD);
        // An organization that never set this parameter gets 2000.
        if (threshold == null) {
            return DEFAULT_CHART_QUERY_THRESHOLD;
        }
        return threshold;
    }

    private static Map<String, Object> getConfigParams() {
        // 当前组织为空时取HR根组织
        long orgId = RequestContext.get().getOrgId() == 0 ? OrgServiceUtil.getHRRootOrgId() : RequestContext.get().getOrgId();
        AppParam appParam = new AppParam("2VKJ94YEM7AU", orgId);
        // Parameters come from the cache, keyed by the constant app id and the resolved
        // organization id.
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam);
    }

    public static boolean enableHRReportExtract() {
        String tenantId = RequestContext.get().getTenantId();
        String enableExtract = SystemPropertyUtils.getProptyByTenant("HR_REPORT_EXTRACT_ENABLE", tenantId);
        return "true".equals(enableExtract);
    }
}
