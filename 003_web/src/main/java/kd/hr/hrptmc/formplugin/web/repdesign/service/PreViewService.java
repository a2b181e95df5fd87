/*
 * Base class for services of the report query page. On top of the page cache and report control
 * from ReportService, it holds the data model. It drives the scheme control and rebuilds the
 * report configuration from the open parameter, switched to the cached current work sheet. It also
 * reads the preview and jump-view flags and lists required filters that have no value. The
 * empty-value check reads either cached date picker JSON or data model fields, chosen by filter
 * type.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang3.ObjectUtils;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;

/**
 * 报表查询页服务的基类：页面缓存、报表与方案控件、报表配置、页面模式和必填校验
 */
public abstract class PreViewService extends ReportService {

    /**
     * Read for filter values keyed by the field alias and its suffixed fields.
     */
    protected final IDataModel dataModel;

    protected PreViewService(AbstractFormPlugin plugin, ReportCacheService rptCacheService, IDataModel dataModel) {
        super(plugin, rptCacheService);
        this.dataModel = dataModel;
    }

    public void removePageCache(String key) {
        rptCacheService.remove(key);
    }

    /**
     * Unlike invokeControl, this targets CONTROL_SCHEME_KEY.
     */
    public void invokeSchemeControl(Map<String, Object> data) {
        CustomControl control = plugin.getControl(ReportManageConstants.CONTROL_SCHEME_KEY);
        control.setData(data);
    }

    /**
     * 打开页面时传入的报表配置(参数 reportManageConfigInfo，JSON 或对象)的副本，已切换到缓存的当前工作表；未传入时为 null
     */
    public ReportManageConfigInfo getReportManageConfigInfo(FormShowParameter formShowParameter) {
        Object value = formShowParameter.getCustomParam(ReportManageConstants.CACHE_KEY_REPORT_MANAGE);
        if (value == null) {
            return null;
        }
        // A string is parsed directly. Any other object is serialized and parsed back, so the
        // caller gets a separate instance.
        ReportManageConfigInfo info = SerializationUtils.fromJsonString(value instanceof String ? (String) value
                : SerializationUtils.toJsonString(value), ReportManageConfigInfo.class);
        // With no cached current work sheet id, the configuration keeps the sheet it arrived with.
        String curRptWorkId = getPageCache("curRptWorkId");
        if (HRStringUtils.isNotEmpty(curRptWorkId)) {
            WorkRptUtil.switchWorkRpt(info, curRptWorkId);
        }
        return info;
    }

    public boolean isReportPreview(FormShowParameter formShowParameter) {
        // Only the String "true" matches; a Boolean true parameter does not equal it and gives
        // false.
        return "true".equals(formShowParameter.getCustomParam(ReportManageConstants.MARK_IS_REPORT_PREVIEW));
    }

    public boolean isReportJumpView(FormShowParameter formShowParameter) {
        return "true".equals(formShowParameter.getCustomParam(ReportManageConstants.MARK_IS_REPORT_JUMP_VIEW));
    }

    /**
     * 未填写的必填过滤条件名称("、"分隔)；都已填写时为空串
     */
    public String validateIsMustAndShowMessage(List<FilterBo> filterBoList) {
        // Example: two required filters named A and B, both empty, give "A、B".
        StringJoiner names = new StringJoiner("、");
        for (FilterBo filterBo : filterBoList) {
            if (filterBo.getMustInput() && isEmptyValue(filterBo)) {
                // The name is the filter alias's locale value when present. Otherwise it is the
                // field name's locale value, and the raw field alias when the field name is null
                // too.
                names.add(filterBo.getFilterAlias() != null ? filterBo.getFilterAlias().getLocaleValue()
                        : filterBo.getFieldName() == null ? filterBo.getFieldAlias() : filterBo.getFieldName().getLocaleValue());
            }
        }
        return names.toString();
    }

    private boolean isEmptyValue(FilterBo filterBo) {
        String alias = filterBo.getFieldAlias();
        // Date filters with date type "0" keep their value as JSON in the page cache under alias +
        // "_vestdate", not in the data model.
        if (FilterType.DATE.getValue().equals(filterBo.getFilterType()) && "0".equals(filterBo.getDateType())) {
            String vestDate = getPageCache(alias + "_vestdate");
            Object content = HRStringUtils.isEmpty(vestDate) ? null : JSON.parseObject(vestDate).get("datePickerContent");
            // Empty when the cache entry is missing or datePickerContent is empty. A list with any
            // empty element, such as a range with only one end set, also counts as empty.
            return ObjectUtils.isEmpty(content) || content instanceof List && ((List<?>) content).stream().anyMatch(ObjectUtils::isEmpty);
        }
        // For a "between" number filter, one bound is enough: it is empty only when both the begin
        // and end values are null.
        if (FilterType.NUMBER.getValue().equals(filterBo.getFilterType()) && "between".equals(dataModel.getValue(alias + "_opt"))) {
            return dataModel.getValue(alias + "_beginnumber") == null && dataModel.getValue(alias + "_endnumber") == null;
        }
        // All other filters, and date or number filters outside those cases, read the model value
        // at the alias itself.
        return ObjectUtils.isEmpty(dataModel.getValue(alias));
    }
}
