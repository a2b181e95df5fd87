/*
 * Supplies data for the query-scheme control on the report query page and opens the dialog for
 * sharing schemes. getScheme runs three lookups in order: the schemes shared with the current
 * user, this report's schemes that the user owns or has received, and which of those have a change
 * record for the user. It then writes the scheme list and the filter fields usable in conditions
 * into the caller's map. The class implements the constants interface so it can use the constant
 * names directly, and callers reach it through one instance created when the class loads.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;

/**
 * 报表查询页的查询方案：方案控件的数据、方案共享
 */
public class ReportQuerySchemeUtils implements ReportManageConstants {

    private static final ReportQuerySchemeUtils INSTANCE = new ReportQuerySchemeUtils();

    private ReportQuerySchemeUtils() {
    }

    public static ReportQuerySchemeUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 方案控件的数据：schemes = 当前用户在该报表下自己的和共享给他的方案(按序号，changed 表示报表调整后待检查)；
     * fields = 可用作方案条件的过滤字段(注入的过滤项除外)
     */
    public void getScheme(Map<String, Object> map, ReportManageConfigInfo reportManageConfigInfo, List<FilterBo> filterBoList) {
        long userId = RequestContext.get().getCurrUserId();
        // Share records are loaded whole, but only the scheme id of each is kept.
        List<Long> sharedIds = Arrays.stream(new HRBaseServiceHelper(ENTITY_RPT_SHARE_SCHEME).loadDynamicObjectArray(new QFilter[]{
                new QFilter(ShareSchemeConstants.FIELD_USER_FIELD, "=", userId)}))
                .map(dy -> dy.getLong(ShareSchemeConstants.FIELD_SCHEME)).collect(Collectors.toList());
        DynamicObject[] schemes = new HRBaseServiceHelper(ENTITY_RPT_QUERY_SCHEME).loadDynamicObjectArray(new QFilter[]{
                new QFilter(FIELD_RPT_MANAGE_ID, "=", reportManageConfigInfo.getId()),
                new QFilter("user", "=", userId).or(new QFilter("id", "in", sharedIds))});
        // Change records are read only for the loaded schemes and this user; each scheme found
        // here is marked changed in the result.
        Set<Long> changedIds = Arrays.stream(new HRBaseServiceHelper(ENTITY_RPT_QUERY_SCHEME_CHG).queryOriginalArray(
                ShareSchemeConstants.FIELD_SCHEME, new QFilter[]{new QFilter(ShareSchemeConstants.FIELD_SCHEME, "in",
                        Arrays.stream(schemes).map(DynamicObject::getPkValue).collect(Collectors.toList())),
                        new QFilter("user", "=", userId)}))
                .map(dy -> dy.getLong(ShareSchemeConstants.FIELD_SCHEME)).collect(Collectors.toSet());
        map.put("schemes", Arrays.stream(schemes).map(dy -> {
            QuerySchemeBo bo = new QuerySchemeBo();
            bo.setId(String.valueOf(dy.getPkValue()));
            bo.setSchemeName(dy.getLocaleString(QuerySchemeConstants.FIELD_SCHEME_NAME));
            bo.setDefaultScm(dy.getBoolean(QuerySchemeConstants.FIELD_DEFAULT_SCHEME));
            bo.setShareScm(dy.getBoolean(QuerySchemeConstants.FIELD_SHARE_SCHEME));
            // Owner is true only when the scheme's user is the current user, and false for schemes
            // received through sharing.
            bo.setOwner(dy.getLong("user") == userId);
            bo.setIndex(dy.getInt(QuerySchemeConstants.FIELD_INDEX));
            bo.setReportManageId(String.valueOf(reportManageConfigInfo.getId()));
            // The stored content is parsed as a JSON array of condition values.
            bo.setQuerySchemeList(JSON.parseArray(dy.getString(QuerySchemeConstants.FIELD_CONTENT), QuerySchemeValueBo.class));
            bo.setChanged(changedIds.contains(dy.getPkValue()));
            return bo;
        }).sorted(Comparator.comparingInt(QuerySchemeBo::getIndex)).collect(Collectors.toList()));
        map.put("fields", filterBoList.stream().filter(filterBo -> !filterBo.getCustomBo()).map(filterBo -> {
            // The JSON round trip copies properties with matching names from FilterBo to
            // QuerySchemeFieldBo; a property with no counterpart is dropped.
            QuerySchemeFieldBo field = JSON.parseObject(JSON.toJSONString(filterBo), QuerySchemeFieldBo.class);
            field.setDisplayName(filterBo.getFilterAlias());
            return field;
        }).collect(Collectors.toList()));
    }

    /**
     * 打开方案共享(hrptmc_share_filterscheme，参数为方案控件传来的数据)，关闭时回调 sharescheme
     */
    public void openShareSchemeForm(AbstractFormPlugin plugin, Map<String, Object> dataMap) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(ENTITY_RPT_SHARE_SCHEME);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        if (dataMap != null) {
            // The control's data map is copied whole into the dialog's custom parameters.
            parameter.getCustomParams().putAll(dataMap);
        }
        // The calling plugin's close handler sees the dialog closing under the action id
        // sharescheme.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "sharescheme"));
        plugin.getView().showForm(parameter);
    }
}
