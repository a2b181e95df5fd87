/*
 * Opens modal dialogs from a report page. Each public method serializes its inputs to JSON where
 * needed and passes them to show as alternating key and value arguments, which become the form's
 * custom parameters. When an action id is given, show also registers a close callback on the
 * calling plugin under that id, and the plugin's close handling tells the dialogs apart by that
 * id.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.business.repdesign.display.UserDisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * 报表页面打开的弹窗：帮助说明、显示方案设置、汇总算法设置
 */
public class ReportManagePopUtil {

    private ReportManagePopUtil() {
    }

    /**
     * 报表帮助说明(参数 rptManageId，及打开报表时传入的标注 reportMarkInfo)
     */
    public static void openRptHelpPop(AbstractFormPlugin plugin, Long rptManageId, String reportMarkInfo) {
        // With a null action id the help dialog has no close callback.
        show(plugin, ReportManageConstants.PAGE_REPORT_HELP, null, "rptManageId", rptManageId,
                ReportManageConstants.CACHE_KEY_REPORT_MARK, reportMarkInfo);
    }

    /**
     * 显示方案设置(参数 rowAndColumnCfgInfo、displaySchemeInfo，JSON)，关闭时回调 hrptmc_setdisplayscheme
     */
    public static void openDisplaySchemePop(AbstractFormPlugin plugin, ReportHeadRowAndColCfgInfo rowAndColCfgInfo,
                                            UserDisplaySchemeInfo displaySchemeInfo) {
        // The page id doubles as the callback action id. A null scheme is passed as a null
        // parameter instead of being serialized.
        show(plugin, ReportManageConstants.PAGE_DISPLAY_SCHEME, ReportManageConstants.PAGE_DISPLAY_SCHEME,
                ReportManageConstants.CACHE_KEY_ROW_AND_COL, SerializationUtils.toJsonString(rowAndColCfgInfo),
                "displaySchemeInfo", displaySchemeInfo == null ? null : SerializationUtils.toJsonString(displaySchemeInfo));
    }

    /**
     * 汇总行/汇总列算法设置(参数 reportManageConfigInfo、dimFields、indexFields，JSON，及 type=row/col)，关闭时以表单标识回调
     */
    public static void openSummaryAlgorithm(AbstractFormPlugin plugin, String formId, ReportManageConfigInfo reportManageConfigInfo,
                                            List<FieldInfo> dimFields, List<FieldInfo> indexFields, String rowOrCol) {
        // The caller's form id is also the callback action id, and the row-or-column choice
        // travels as the type parameter.
        show(plugin, formId, formId, ReportManageConstants.CACHE_KEY_REPORT_MANAGE, SerializationUtils.toJsonString(reportManageConfigInfo),
                "dimFields", SerializationUtils.toJsonString(dimFields), "indexFields", SerializationUtils.toJsonString(indexFields),
                "type", rowOrCol);
    }

    private static void show(AbstractFormPlugin plugin, String formId, String actionId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> customParams = parameter.getCustomParams();
        // Arguments are read two at a time, so there must be an even number of them with String
        // keys. An odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < params.length; i += 2) {
            customParams.put((String) params[i], params[i + 1]);
        }
        if (actionId != null) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        }
        plugin.getView().showForm(parameter);
    }
}
