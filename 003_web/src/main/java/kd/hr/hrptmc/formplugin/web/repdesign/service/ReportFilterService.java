/*
 * Builds the report's query filters from the filter panel, and builds the panel itself.
 * getFilterControl merges the configured and custom FilterBo lists, sorts them by index, writes
 * them as JSON into the FILTER_DATA show parameter and turns them into panel controls.
 * getRptFilterInfo and getFilterValue read that same parameter; without it, they skip the filter
 * conditions. getRptFilterInfo uses either a cached query scheme or the data model values, keyed
 * by field alias. It ANDs each condition into a where filter and a preset-index filter, adds
 * group-field filters, admin-org summary settings and a data-permission rule. Page cache entries
 * (custom QFilters, vestdate pickers, org scheme type) are state shared across calls.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.report.DayTypeEnum;
import kd.hr.hbp.common.model.report.MonthTypeEnum;
import kd.hr.hbp.common.model.report.QuarterTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.ReportQuerySchemeRuleService;
import kd.hr.hrptmc.business.repdesign.enums.ControlType2ParamType;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AuthorityInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterValueBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.enums.EnumOperatorEnum;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldApUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterBoUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterVestDateUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.IDStringUtils;

import org.apache.commons.lang3.ObjectUtils;

public class ReportFilterService extends PreViewService implements ReportManageConstants, FilterConstants {

    /**
     * Model keys of the summary-level combo and the include-subordinates check box that
     * createDynamicPanel adds beside admin-org filters; setAdminOrgFilter reads their values back.
     */
    private static final String LAST_LEVEL = "lastlevel";
    private static final String CONTAIN_SUB = "containsub";
    /**
     * Form id of the report preview page; on it getRptFilterInfo skips the data-permission rule
     * and handlerWhereQFilter adds no org restriction.
     */
    private static final String PAGE_PRE_VIEW = "hrptmc_report_preview";

    /**
     * Page cache keys whose values are JSON arrays of QFilter strings made by toSerializedString;
     * getQFilterFromCache rebuilds them. The two custom keys are written by handleBizFilter on the
     * first load of injected filters.
     */
    private static final String CACHE_WHERE_QFILTER = "whereQFilters";
    private static final String CACHE_ON_QFILTER = "onQFilters";
    private static final String CACHE_WHERE_CUS_QFILTER = "whereCusQFilters";
    private static final String CACHE_ON_CUS_QFILTER = "onCusQFilters";
    /**
     * When this cache entry holds the text "true", getRptFilterInfo takes conditions from the
     * cached query scheme instead of the data model.
     */
    private static final String CACHE_IS_QUERY_SCHEME = "isOrinalQuerySchem";

    /**
     * Cache key of the QuerySchemeBo read when the scheme flag above is "true".
     */
    private static final String CACHE_QUERY_SCHEME_VALUE = "querySchemValue";


    /**
     * 过滤条件数据的自定义参数键
     */
    public static final String FILTER_DATA = "filterdata";

    private static final Log LOGGER = LogFactory.getLog(ReportFilterService.class);

    /**
     * The data model passed here is the one whose values, keyed by each filter's field alias,
     * supply every filter value read in this class.
     */
    public ReportFilterService(AbstractFormPlugin plugin, ReportCacheService rptCacheService, IDataModel dataModel) {
        super(plugin, rptCacheService, dataModel);
    }

    /**
     * Returns the where filters cached under CACHE_WHERE_QFILTER, or an empty list when that entry
     * is absent or empty.
     */
    public List<QFilter> getWhereQFilterFromCache() {
        return getQFilterFromCache(CACHE_WHERE_QFILTER);
    }

    /**
     * Returns the on filters cached under CACHE_ON_QFILTER, or an empty list when that entry is
     * absent or empty.
     */
    public List<QFilter> getOnQFilterFromCache() {
        return getQFilterFromCache(CACHE_ON_QFILTER);
    }

    /**
     * Returns a new empty list, never null, when the key is missing or empty, so callers can test
     * the result with isEmpty.
     */
    private List<QFilter> getQFilterFromCache(String key) {
        String qFilterStr = getPageCache(key);
        if (StringUtils.isNotEmpty(qFilterStr)) {
            // The cached text must be a JSON array of strings, each one produced by
            // QFilter.toSerializedString.
            List<String> qFilters = SerializationUtils.fromJsonStringToList(qFilterStr, String.class);
            return qFilters.stream().map(QFilter::fromSerializedString).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * Returns an empty RptFilterInfo, apart from the permission rule, when FILTER_DATA is empty.
     * Throws ReportQueryBizException when a required filter has no value. Only one of the two
     * branches runs for a call, chosen by the cached scheme flag.
     */
    public RptFilterInfo getRptFilterInfo() throws Exception {

        RptFilterInfo rptFilterInfo = new RptFilterInfo();
        // FILTER_DATA holds the sorted FilterBo list that getFilterControl serialized.
        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        String formId = plugin.getView().getFormShowParameter().getFormId();
        String appId = plugin.getView().getFormShowParameter().getAppId();

        if (StringUtils.isNotEmpty(data)) {

            // The flag is compared as text, so a null or missing flag falls through to the data
            // model branch.
            if (HRStringUtils.equals(getPageCache(CACHE_IS_QUERY_SCHEME), Boolean.TRUE.toString())) {

                // Precondition: the QuerySchemeBo must be cached whenever the flag is "true";
                // getQuerySchemeList is called on it without a null check.
                QuerySchemeBo querySchemeBo = getPageCache(CACHE_QUERY_SCHEME_VALUE, QuerySchemeBo.class);
                List<QuerySchemeValueBo> querySchemeList = querySchemeBo.getQuerySchemeList();

                // Conditions are built first; the loop below then only adds admin-org summary
                // settings and, for multi-select orgs, permission where filters to the same
                // result.
                rptFilterInfo = handleQFilterByQueryScheme(querySchemeList);

                for (QuerySchemeValueBo querySchemeValueBo : querySchemeList) {

                    QuerySchemeFieldBo querySchemeFieldBo = querySchemeValueBo.getQuerySchemeFieldBo();
                    // 行政组织的querySchem
                    if (isAdminOrg(querySchemeFieldBo)) {
                        LOGGER.info("kd.hr.hrptmc.formplugin.web.repdesign.ReportPreViewPlugin.handlerPermission", SerializationUtils.toJsonString(querySchemeValueBo));
                        // 行政组织的授权
                        setAdminOrgFilterByScheme(rptFilterInfo, querySchemeValueBo, appId, formId);
                    }
                }
            } else {

                // The FilterBo list is parsed again from JSON on each call.
                List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
                // A non-empty result from validateIsMustAndShowMessage blocks the query with the
                // localized message, formatted with that text, unless isReportJumpView returns
                // true for the show parameter.
                String missingMustInputNames = validateIsMustAndShowMessage(filterBoList);
                if (!HRStringUtils.isEmpty(missingMustInputNames) && !isReportJumpView(plugin.getView().getFormShowParameter())) {
                    throw new ReportQueryBizException(String.format(Locale.ROOT, ResManager.loadKDString("请选择必填筛选条件%s", "ReportFilterService_0", "hrmp-hrptmc-formplugin", new Object[0]), missingMustInputNames));
                }
                // Values come from the data model by each filter's field alias, not from the
                // serialized FilterBo.
                rptFilterInfo = handleQFilter(filterBoList);

                for (FilterBo filterBo : filterBoList) {
                    // Matches the raw type string "adminorg"; getFilterType must not be null here,
                    // because equals is called on it.
                    if (filterBo.getFilterType().equals("adminorg")) {
                        setAdminOrgFilter(rptFilterInfo, filterBo, appId, formId);
                    }
                }
            }

        }

        /* 报表预览不走授权逻辑 */
        if (!PAGE_PRE_VIEW.equals(formId)) {
            // The app id for the permission rule comes from the form's entity metadata, not from
            // the show parameter's appId that the admin-org filters use.
            String appIdStr = getAppId(formId);
            // Calls the hrcs service getDataRule with the current user, that app id, the form id,
            // a fixed string literal and null; the result is cast to QFilter.
            QFilter permissionQFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule",
                    new Object[]{RequestContext.get().getCurrUserId(), appIdStr, formId, "47150e89000000ac", null});
            // A null rule adds nothing; otherwise the rule becomes one more where list entry.
            if (null != permissionQFilter) {
                rptFilterInfo.addWhereQFilter(permissionQFilter);
            }
        }
        return rptFilterInfo;
    }

    /**
     * Base data, admin org and historical base data share one matching rule in
     * getQuerySchemeQFilter.
     */
    private boolean isBaseData(QuerySchemeFieldBo querySchemeFieldBo) {
        return FieldComplexType.BASE_DATA.getValue().equals(querySchemeFieldBo.getComplexType()) ||
                FieldComplexType.ADMIN_ORG.getValue().equals(querySchemeFieldBo.getComplexType()) ||
                FieldComplexType.HIS_BASE_DATA.getValue().equals(querySchemeFieldBo.getComplexType());
    }

    /**
     * Tries the branches in order: base data, then enum-like fields (checkbox, combo, multi combo
     * or group field), then split-date aliases containing "!", then date, number, boolean and text
     * by control type. Returns null when an enum condition has an empty value and an operator
     * other than is-null or is-not-null, when the field is a group field, or when no branch
     * matches.
     */
    private QFilter getQuerySchemeQFilter(QuerySchemeValueBo querySchemeValueBo,
                                          List<Map<Long, String>> groupFieldInfo) throws ParseException {

        QuerySchemeFieldBo querySchemeFieldBo = querySchemeValueBo.getQuerySchemeFieldBo();
        String fieldAlias = querySchemeFieldBo.getFieldAlias();
        // Base data is tested before the control type, so a base-data field never reaches the enum
        // or date branches.
        boolean isBaseData = isBaseData(querySchemeFieldBo);
        String value = querySchemeValueBo.getValue();
        QFilter qFilter = null;
        if (isBaseData) {
            // 基础资料所有的对比规则都一样 一起处理即可
            qFilter = ReportQuerySchemeRuleService.matchBaseData(querySchemeValueBo);
        } else if (FieldControlType.CHECKBOX.getValue().equals(querySchemeFieldBo.getControlType()) ||
                FieldControlType.COMBO.getValue().equals(querySchemeFieldBo.getControlType()) ||
                FieldControlType.MUL_COMBO.getValue().equals(querySchemeFieldBo.getControlType()) ||
                querySchemeFieldBo.getGroupField()) {

            String compare = querySchemeValueBo.getCompare();
            /* 下拉类型在值是null，或是空时判断操作符合不合法 */
            if (HRStringUtils.isEmpty(value) &&
                    !EnumOperatorEnum.IS_NOT_NULL.getValue().equals(compare) &&
                    !EnumOperatorEnum.IS_NULL.getValue().equals(compare)) {
                /* 直接抛弃此条件 */
                return null;
            }

            if (querySchemeFieldBo.getGroupField()) {
                /* 如果是分组字段，则需要组成该字段的所有name的值，进行调用对应service方法，插入到qfilter中 */
                HashMap<Long, String> groupFieldMap = new HashMap<>(16);
                // Long.parseLong throws NumberFormatException when the group field id is null or
                // not numeric. Each call adds its own one-entry map, which getGroupFieldQFilter
                // resolves later.
                long groupFieldId = Long.parseLong(querySchemeFieldBo.getGroupFieldId());
                groupFieldMap.put(groupFieldId, value);
                groupFieldInfo.add(groupFieldMap);
                return null;
            }

            // Plain combos and checkboxes reach here with a non-empty value or a null-test
            // operator.
            qFilter = ReportQuerySchemeRuleService.matchEnum(querySchemeValueBo);
        } else {
            // An alias containing "!" is treated as a split-date column. If it contains any of the
            // six quarter, month or day split keys, its period values are matched as an enum; any
            // other such alias is matched as a date.
            if (fieldAlias.contains("!")) {
                // 判断是自然期间还是会计期间
                // 是期间
                if (fieldAlias.contains(SplitDateTypeEnum.FN_QUARTER.getKey()) || fieldAlias.contains(SplitDateTypeEnum.SN_QUARTER.getKey())
                        || fieldAlias.contains(SplitDateTypeEnum.FN_MONTH.getKey()) || fieldAlias.contains(SplitDateTypeEnum.SN_MONTH.getKey())
                        || fieldAlias.contains(SplitDateTypeEnum.FN_DAY.getKey()) || fieldAlias.contains(SplitDateTypeEnum.SN_DAY.getKey())) {
                    qFilter = ReportQuerySchemeRuleService.matchEnum(querySchemeValueBo);
                } else {
                    // 追加条件
                    qFilter = ReportQuerySchemeRuleService.matchDate(querySchemeValueBo);
                }
            } else {
                //日期或者时间字段
                if (FieldControlType.DATE.getValue().equals(querySchemeFieldBo.getControlType()) ||
                        FieldControlType.DATE_TIME.getValue().equals(querySchemeFieldBo.getControlType())) {
                    // Date and date-time controls are checked before the param-type mapping, so
                    // they never reach the number, boolean or text rules.
                    qFilter = ReportQuerySchemeRuleService.matchDate(querySchemeValueBo);
                } else if (ParamTypeEnum.NUMBER == ControlType2ParamType.controlType2ParamType(
                        FieldControlType.getFieldControlTypeByValue(querySchemeFieldBo.getControlType()), null)) {
                    // controlType2ParamType is recomputed for each test. The first of NUMBER,
                    // BOOLEAN and TEXT that matches wins; any other param type leaves qFilter
                    // null, and the condition is dropped.
                    qFilter = ReportQuerySchemeRuleService.matchNumber(querySchemeValueBo);
                } else if (ParamTypeEnum.BOOLEAN == ControlType2ParamType.controlType2ParamType(
                        FieldControlType.getFieldControlTypeByValue(querySchemeFieldBo.getControlType()), null)) {
                    qFilter = ReportQuerySchemeRuleService.matchBoolean(querySchemeValueBo);
                } else if (ParamTypeEnum.TEXT == ControlType2ParamType.controlType2ParamType(
                        FieldControlType.getFieldControlTypeByValue(querySchemeFieldBo.getControlType()), null)) {
                    qFilter = ReportQuerySchemeRuleService.matchText(querySchemeValueBo);
                }
            }
        }
        // A null return means handleQFilterByQueryScheme adds nothing for this value.
        return qFilter;
    }

    /**
     * Only the name or number sub-field of an admin-org property counts: an alias such as
     * "org.name" matches, "org.id" does not. This also guarantees a dot for the substring in
     * setAdminOrgFilterByScheme.
     */
    private boolean isAdminOrg(QuerySchemeFieldBo querySchemeFieldBo) {
        return FieldComplexType.ADMIN_ORG.getValue().equals(querySchemeFieldBo.getComplexType()) &&
                (querySchemeFieldBo.getFieldAlias().endsWith(".name") || querySchemeFieldBo.getFieldAlias().endsWith(".number"));
    }

    /**
     * Scheme counterpart of setAdminOrgFilter. With a single org, the ids, version date, optional
     * level and authority info go into the summary info, so permission is applied in the org
     * calculation. With several orgs, permission becomes a where filter instead. The tree shows
     * only for single selection.
     */
    @ExcludeFromJacocoGeneratedReport
    private void setAdminOrgFilterByScheme(RptFilterInfo rptFilterInfo, QuerySchemeValueBo querySchemeValueBo, String appId, String formId) {

        QuerySchemeFieldBo querySchemeFieldBo = querySchemeValueBo.getQuerySchemeFieldBo();
        String fieldAlias = querySchemeFieldBo.getFieldAlias();
        String fieldPath = querySchemeFieldBo.getFieldPath();
        // getContainSub and getSelectLevel are unboxed, so the scheme value must carry both.
        boolean containSub = querySchemeValueBo.getContainSub();
        int lastLevel = querySchemeValueBo.getSelectLevel();

        // Drops the last alias segment, e.g. "org.number" gives "org", the base-data property that
        // the authority check and the where filter use.
        String propKey = fieldAlias.substring(0, fieldAlias.lastIndexOf('.'));
        AuthorityInfo authorityInfo = new AuthorityInfo(appId, formId,
                RequestContext.get().getCurrUserId(), new Date(), "47150e89000000ac", propKey);
        AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();

        //单个行政组织
        if (!querySchemeValueBo.getMul()) {
            // The base-data id text is turned into a list of long ids by IDStringUtils; an empty
            // id leaves the org ids unset.
            String baseDataId = querySchemeValueBo.getBaseDataId();
            if (HRStringUtils.isNotEmpty(baseDataId)) {
                adminOrgSummaryInfo.setAdminOrgIds(IDStringUtils.getLongIds(baseDataId));
            }
            //不包含下级
            if (HRStringUtils.equals(querySchemeValueBo.getCompare(), "is_not_null")) {
                // An is_not_null comparison forces subordinate inclusion off, whatever the scheme
                // value says.
                containSub = false;
            }
            //设置日期
            adminOrgSummaryInfo.setDate(getDate());
            // A select level of 0 means no level was chosen, so the summary level stays unset.
            if (lastLevel != 0) {
                adminOrgSummaryInfo.setSummaryLevel(lastLevel);
            }
            adminOrgSummaryInfo.setAuthorityInfo(authorityInfo);
        } else {
            // 多个行政组织
            handlerWhereQFilter(rptFilterInfo, formId, authorityInfo, propKey);
        }
        // The last argument is the negation of getMul, so a single selection gets tree display.
        handlerAdminOrgSummaryInfo(adminOrgSummaryInfo, fieldAlias, fieldPath, containSub, !querySchemeValueBo.getMul());
        rptFilterInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
        LOGGER.info("adminOrgSummaryInfo:{}", adminOrgSummaryInfo);
    }

    /**
     * Fills the fields that both admin-org paths share. The org architecture id is read from the
     * page cache key "current_orgscheme_type_" plus the alias, e.g.
     * "current_orgscheme_type_org.name". When that entry is empty or absent it falls back to the
     * fixed id 1010; a non-numeric cached value throws NumberFormatException.
     */
    private void handlerAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo,
                                            String fieldAlias, String fieldPath, boolean containSub, boolean treeShow) {
        adminOrgSummaryInfo.setAdminOrgFieldAlias(fieldAlias);
        adminOrgSummaryInfo.setAdminOrgFieldFullPath(fieldPath);
        adminOrgSummaryInfo.setIncludeSubOrg(containSub);
        adminOrgSummaryInfo.setTreeShow(treeShow);
        String architectureId = getPageCache("current_orgscheme_type_" + fieldAlias);
        long admOrgArchitectureId = HRStringUtils.isEmpty(architectureId) ? 1010L : Long.parseLong(architectureId);
        adminOrgSummaryInfo.setAdmOrgArchitectureId(admOrgArchitectureId);
    }

    /**
     * Starts the where and preset-index filters from the always-true "1=1" and ANDs each non-null
     * scheme condition into both. With no usable condition, both lists hold only 1=1. Scheme
     * values never add on filters, so onList stays empty.
     */
    @ExcludeFromJacocoGeneratedReport
    private RptFilterInfo handleQFilterByQueryScheme(List<QuerySchemeValueBo> querySchemeList) throws ParseException {
        List<QFilter> onList = new ArrayList<>();
        List<QFilter> whereList = new ArrayList<>();
        // The code relies on QFilter.and adding to the filter it is called on, since its return
        // value is not kept.
        QFilter whereQFilter = QFilter.of("1=1");
        List<QFilter> preIdxList = new ArrayList<>();
        QFilter preIdxQFilter = QFilter.of("1=1");

        // Collects group-field values from getQuerySchemeQFilter; getRptFilterInfo turns them into
        // filters once all values are seen.
        List<Map<Long, String>> groupFieldInfo = Lists.newArrayListWithCapacity(10);

        for (QuerySchemeValueBo querySchemeValueBo : querySchemeList) {

            QFilter qFilter = getQuerySchemeQFilter(querySchemeValueBo, groupFieldInfo);
            if (null != qFilter) {
                whereQFilter.and(qFilter);
                preIdxQFilter.and(qFilter);
            }
        }

        whereList.add(whereQFilter);
        preIdxList.add(preIdxQFilter);

        // Passes the still-empty onList, so only group-field filters are added to the where and
        // preset-index lists.
        return getRptFilterInfo(groupFieldInfo, onList, whereList, preIdxList);
    }

    /**
     * Same shape as handleQFilterByQueryScheme, but values come from the data model, and injected
     * custom filters may add entries to all three lists directly.
     */
    private RptFilterInfo handleQFilter(List<FilterBo> filterBoList) {

        List<QFilter> onList = new ArrayList<>();
        List<QFilter> whereList = new ArrayList<>();
        QFilter whereQFilter = QFilter.of("1=1");
        List<QFilter> preIdxList = new ArrayList<>();
        QFilter preIdxQFilter = QFilter.of("1=1");

        List<Map<Long, String>> groupFieldInfo = Lists.newArrayListWithCapacity(10);

        for (FilterBo filterBo : filterBoList) {

            /* 过滤掉自定义bo和自定义过滤条件的BO */
            if (handleBizFilter(onList, whereList, preIdxList, filterBo)) {
                // Custom filters go straight into the lists, so none of the value rules below
                // apply to them.
                continue;
            }

            // Number filters also use the companion model fields alias_opt, alias_beginnumber and
            // alias_endnumber; date filters may use the cached alias_vestdate picker.
            Object value = dataModel.getValue(filterBo.getFieldAlias());
            String filterType = filterBo.getFilterType();
            FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterType);

            /* 如果 value 为空且不是日期或数字类型，则不需要插入 */
            if (value == null && filterTypeByValue != FilterType.DATE && filterTypeByValue != FilterType.NUMBER) {
                // A date filter passes even with a null value, because its range may come from the
                // cached vestdate picker instead of the model.
                continue;
            }

            /* 如果 value 为空并且是数字类型，但不是between的时候 也直接跳过 */
            if (value == null && filterTypeByValue == FilterType.NUMBER &&
                    !"between".equals(dataModel.getValue(filterBo.getFieldAlias() + "_" + "opt"))) {
                // A number filter with a null value goes on only with the between operator, whose
                // bounds are held in their own model fields.
                continue;
            }

            // Each surviving filter ANDs into the shared whereQFilter and preIdxQFilter, and may
            // add entries to onList and groupFieldInfo.
            addQFilterByFilterBo(onList, whereQFilter, preIdxQFilter, groupFieldInfo, filterBo, value, filterTypeByValue);

        }

        // Filters added by handleBizFilter come before this combined filter in the list.
        whereList.add(whereQFilter);
        preIdxList.add(preIdxQFilter);

        return getRptFilterInfo(groupFieldInfo, onList, whereList, preIdxList);
    }

    /**
     * Resolves the collected group-field values against the analysis object's group field
     * definitions in the report config, passing true as the last argument. Each resulting filter
     * is logged.
     */
    private List<QFilter> getGroupFieldQFilter(List<Map<Long, String>> groupFieldInfo) {

        // Precondition: the report config and its assigned analysis object must be present, since
        // both are dereferenced without checks.
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo(plugin.getView().getFormShowParameter());
        List<AnObjGroupField> anObjGroupFields = reportManageConfigInfo.getAssignObj().getAnObjGroupFields();
        List<QFilter> groupFieldQFilter = AnObjGroupFieldService.getInstance().getGroupFieldQFilter(groupFieldInfo, anObjGroupFields, true);
        groupFieldQFilter.forEach(qFilter -> LOGGER.info("GROUP_FIELD_QFILTER: {}", qFilter));
        return groupFieldQFilter;
    }

    private RptFilterInfo getRptFilterInfo(List<Map<Long, String>> groupFieldInfo, List<QFilter> onList, List<QFilter> whereList, List<QFilter> preIdxList) {

        // 将分组字段处理到过滤条件中
        List<QFilter> groupFieldQFilter = getGroupFieldQFilter(groupFieldInfo);

        // The same group-field filter objects are appended to both lists as separate entries, not
        // ANDed into the 1=1 filter.
        whereList.addAll(groupFieldQFilter);
        preIdxList.addAll(groupFieldQFilter);

        RptFilterInfo rptFilterInfo = new RptFilterInfo();
        rptFilterInfo.setOnQFilter(onList);
        rptFilterInfo.setWhereQFilter(whereList);
        rptFilterInfo.setPreIdxQFilter(preIdxList);
        return rptFilterInfo;
    }

    /**
     * Form counterpart of setAdminOrgFilterByScheme. With a single-select filter, the chosen org
     * id replaces any earlier id, and the date, optional last level and authority info are set.
     * With a multi-select filter, ids are read from each row's fbasedataid_id, and permission
     * becomes a where filter through handlerWhereQFilter.
     */
    private void setAdminOrgFilter(RptFilterInfo rptFilterInfo, FilterBo filterBo, String appId, String formId) {
        AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
        String fieldAlias = filterBo.getFieldAlias();
        boolean isMulBaseData = filterBo.getBaseDataMul();
        String fieldPath = filterBo.getFieldPath();
        // The level is read only for a single-select filter with org level on, the same case in
        // which createDynamicPanel adds the LAST_LEVEL combo.
        String lastLevel = !(isMulBaseData) && filterBo.getOrgLevel()
                ? (String) dataModel.getValue(LAST_LEVEL) : null;
        adminOrgSummaryInfo.setQuerySubLevel(filterBo.getLevel());

        // 由于行政组织其实是2个字段，名称/编号，在授权的地方无法知道前端仓库的select的是哪个，所以只保留基础资料那个字段
        String propKey = fieldAlias.substring(0, fieldAlias.lastIndexOf('.'));
        // propKey is the alias without its last segment, as in setAdminOrgFilterByScheme.
        AuthorityInfo authorityInfo = new AuthorityInfo(appId, formId,
                RequestContext.get().getCurrUserId(), new Date(), "47150e89000000ac", propKey);
        // Reads the containsub check box that createDynamicPanel adds for every admin-org filter.
        boolean containSub = (boolean) dataModel.getValue(CONTAIN_SUB);
        Object value = dataModel.getValue(fieldAlias);

        if (!isMulBaseData) {
            //单个行政组织
            if (null != value) {
                // A single-select value is a DynamicObject whose id is the selected org.
                long id = ((DynamicObject) value).getLong("id");
                adminOrgSummaryInfo.addAndClearOldAdminOrgId(id);
            }
            //设置日期
            adminOrgSummaryInfo.setDate(getDate());
            // Integer.valueOf throws NumberFormatException when the combo holds non-numeric text.
            if (HRStringUtils.isNotEmpty(lastLevel)) {
                adminOrgSummaryInfo.setSummaryLevel(Integer.valueOf(lastLevel));
            }
            adminOrgSummaryInfo.setAuthorityInfo(authorityInfo);
        } else {
            // 多个行政组织
            if (null != value) {
                MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection =
                        (MulBasedataDynamicObjectCollection) value;
                // Multi-select rows keep the selected org id under fbasedataid_id.
                List<Long> ids = mulBasedataDynamicObjectCollection.stream().map(row ->
                        row.getLong("fbasedataid_id")).collect(Collectors.toList());
                adminOrgSummaryInfo.setAdminOrgIds(ids);
            }
            handlerWhereQFilter(rptFilterInfo, formId, authorityInfo, propKey);
        }
        // Subordinate inclusion comes from the check box as it stands; it is not forced off here
        // as it is in the scheme path.
        handlerAdminOrgSummaryInfo(adminOrgSummaryInfo, fieldAlias, fieldPath, containSub, !isMulBaseData);
        rptFilterInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
        LOGGER.info("adminOrgSummaryInfo:{}", adminOrgSummaryInfo);
    }

    /**
     * Defaults to the current time. Each report row grouped in tree display mode replaces the date
     * from its own version-date filter, so with several tree rows the last one decides. A tree row
     * with no matching filter also resets the date to now.
     */
    private Date getDate() {
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo(plugin.getView().getFormShowParameter());
        Date date = new Date();
        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        // Without a report config or FILTER_DATA, the rows are not examined and the date stays the
        // current time.
        if (reportManageConfigInfo != null && !StringUtils.isEmpty(data)) {
            List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
            for (RowFieldInfo rowFieldInfo : reportManageConfigInfo.getRows()) {
                FieldInfo groupName = rowFieldInfo.getGroupName();
                if ("tree".equals(groupName.getDisplayMode())) {
                    date = getDateValueByOrg(groupName, filterBos);
                }
            }
        }
        return date;
    }

    /**
     * Adds nothing on the preview page, when no authority result comes back, or when the user
     * holds permission on all orgs.
     */
    private void handlerWhereQFilter(RptFilterInfo rptFilterInfo, String formId, AuthorityInfo authorityInfo, String propKey) {
        if (!PAGE_PRE_VIEW.equals(formId)) {
            AuthorizedOrgResult authorityOrgResult = AdminOrgCalHelper.getAuthorityOrgResult(authorityInfo);
            if (authorityOrgResult == null || (authorityOrgResult != null && authorityOrgResult.isHasAllOrgPerm())) {
                return;
            }
            List<Long> orgIds = authorityOrgResult.getHasPermOrgs();
            if (CollectionUtils.isEmpty(orgIds)) {
                // With permission on no org, the always-false 1!=1 filter makes the report return
                // no rows.
                rptFilterInfo.addWhereQFilter(QFilter.of("1!=1"));
            } else {
                // propKey is the organization base-data property without its last segment. For
                // example, "org.name" gives "org".
                rptFilterInfo.addWhereQFilter(new QFilter(propKey, QCP.in, orgIds));
            }
        }
    }

    /**
     * Returns the first publishing app of the form's permission control type, a fixed fallback app
     * id when that list is empty, or null when the form has no entity metadata.
     */
    private static String getAppId(String formId) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
        if (mainEntityType == null) {
            return null;
        }
        List<String> publishAppList = mainEntityType.getPermissionControlType().getPublishApps();
        if (publishAppList.size() > 0) {
            return publishAppList.get(0);
        }
        return "2VKJ94YEM7AU";
    }

    /**
     * 获取日期
     *
     * @param column       字段
     * @param filterBoList 过滤条件
     */
    private Date getDateValueByOrg(FieldInfo column, List<FilterBo> filterBoList) {
        // The version date setting is split at "_" into a filter alias and a suffix. For example,
        // "bizdate_end" reads the end of the bizdate filter's range, while "bizdate" or
        // "bizdate_begin" reads its start. A filter with date type "1" reads one date from the
        // model; other date filters read their cached vestdate range.
        Date date = new Date();
        String orgVersionDate;
        String suffix = "";
        if (column.getOrgVersionDate().contains("_")) {
            String[] split = column.getOrgVersionDate().split("_");
            orgVersionDate = split[0];
            suffix = split[1];
        } else {
            orgVersionDate = column.getOrgVersionDate();
        }
        // Every filter with the matching alias is applied in turn, so a later match overrides an
        // earlier one.
        for (FilterBo filterBo : filterBoList) {
            if (filterBo.getFieldAlias().equals(orgVersionDate)) {
                if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                    Object versionDateValue = this.dataModel.getValue(orgVersionDate);
                    // A null model date keeps the current time.
                    if (versionDateValue != null) {
                        date = (Date) versionDateValue;
                    }
                } else {
                    String vestDate = getPageCache(filterBo.getFieldAlias() + "_vestdate");
                    if (vestDate != null) {
                        // getDate(FilterBo) returns {null, null} for an empty or malformed picker,
                        // so the returned date can then be null.
                        Date[] dateArr = getDate(filterBo);
                        date = "end".equals(suffix) ? dateArr[1] : dateArr[0];
                    }
                }
            }
        }
        return date;
    }

    /**
     * Returns true only for a filter that is both a custom BO and a custom QFilter holder, so
     * handleQFilter skips its normal handling; false otherwise. On first use, when neither custom
     * cache entry has data, filters come from the customQFilter show parameter and are cached
     * serialized. Later calls rebuild them from the cache and add each one only if no filter with
     * the same serialized text is present.
     */
    @ExcludeFromJacocoGeneratedReport
    private boolean handleBizFilter(List<QFilter> onList, List<QFilter> whereList,
                                    List<QFilter> preIdxList, FilterBo filterBo) {
        /* 注入的自定义过滤条件，需要把自定义过滤条件和过滤项拼接 */
        if (filterBo.getCustomBo() && filterBo.getCustomQFilter()) {
            // Both cache lists are read on every call, even when the cached branch is not taken.
            List<QFilter> whereCusQFilters = getQFilterFromCache(CACHE_WHERE_CUS_QFILTER);
            List<QFilter> onCusQFilters = getQFilterFromCache(CACHE_ON_CUS_QFILTER);
            /* 第一次加载自定义过滤条件，需要缓存起来 */
            if (CollectionUtils.isEmpty(whereCusQFilters) && CollectionUtils.isEmpty(onCusQFilters)) {
                // The parameter maps "where" and "on" to QFilter lists; either key may be absent.
                Map<String, List<QFilter>> customQFilter
                        = (Map<String, List<QFilter>>) plugin.getView().getFormShowParameter().getCustomParam("customQFilter");
                // No customQFilter parameter still counts as handled, so this filter adds no
                // condition.
                if (customQFilter == null) {
                    return true;
                }
                List<QFilter> whereQFilters = customQFilter.get("where");
                if (whereQFilters != null) {
                    for (QFilter qFilter : whereQFilters) {
                        // First-load duplicate checks use list contains, while the cached path
                        // below compares serialized strings.
                        if (!whereList.contains(qFilter)) {
                            whereList.add(qFilter);
                        }
                        if (!preIdxList.contains(qFilter)) {
                            preIdxList.add(qFilter);
                        }
                    }
                    List<String> serializeQFilters = whereQFilters.stream().map(QFilter::toSerializedString)
                            .collect(Collectors.toList());
                    // Serialized so getQFilterFromCache can rebuild the filters on later calls.
                    putPageCache(CACHE_WHERE_CUS_QFILTER, SerializationUtils.toJsonString(serializeQFilters));
                }

                List<QFilter> onQFilters = customQFilter.get("on");
                if (onQFilters != null) {
                    // On filters are added without a duplicate check on first load.
                    onList.addAll(onQFilters);
                    List<String> serializeQFilters = onQFilters.stream().map(QFilter::toSerializedString)
                            .collect(Collectors.toList());
                    putPageCache(CACHE_ON_CUS_QFILTER, SerializationUtils.toJsonString(serializeQFilters));
                }
                // Returns true even when both keys were null; nothing is then cached, and the next
                // call reads the parameter again.
                return true;
            }
            // Each cached where filter goes to both the where and preset-index lists, as on first
            // load.
            for (QFilter qFilter : whereCusQFilters) {
                boolean isExist = whereList.stream().anyMatch(
                        filter -> HRStringUtils.equals(
                                filter.toSerializedString(), qFilter.toSerializedString())
                );
                if (!isExist) {
                    whereList.add(qFilter);
                }
                boolean isContain = preIdxList.stream().anyMatch(
                        filter -> HRStringUtils.equals(
                                filter.toSerializedString(), qFilter.toSerializedString())
                );
                if (!isContain) {
                    preIdxList.add(qFilter);
                }
            }
            // On filters get the same serialized-text duplicate check before they are added.
            for (QFilter qFilter : onCusQFilters) {
                boolean isContain = onList.stream().anyMatch(
                        filter -> HRStringUtils.equals(
                                filter.toSerializedString(), qFilter.toSerializedString())
                );
                if (!isContain) {
                    onList.add(qFilter);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * ANDs one filter's condition into both the where and preset-index filters. For base data and
     * admin org they target different columns: where filters use the alias prefix plus ".id",
     * preset-index filters use the alias itself. Date filters can add on conditions only for the
     * where side.
     */
    private void addQFilterByFilterBo(List<QFilter> onList, QFilter whereQFilter, QFilter preIdxQFilter,
                                      List<Map<Long, String>> groupFieldInfo, FilterBo filterBo, Object value, FilterType filterTypeByValue) {
        switch (filterTypeByValue) {
            case BASE_DATA:
            case HIS_BASE_DATA:
                if (null == value) {
                    return;
                }
                // The false call builds the where condition and the true call builds the
                // preset-index condition.
                getBaseDataQFilter(false, whereQFilter, filterBo, value);
                getBaseDataQFilter(true, preIdxQFilter, filterBo, value);
                break;
            case ADMIN_ORG:
                if (null == value) {
                    return;
                }
                boolean dataMul = filterBo.getBaseDataMul();
                if (dataMul) {
                    MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection =
                            (MulBasedataDynamicObjectCollection) value;
                    Set<Object> ids = mulBasedataDynamicObjectCollection.stream().map(row ->
                            row.get("fbasedataid_id")).collect(Collectors.toSet());
                    // An empty multi-select adds no condition.
                    if (ids.size() > 0) {
                        // For alias "org.name" with ids {1, 2}, the where side tests org.id in (1,
                        // 2) and the preset-index side tests org.name in (1, 2).
                        whereQFilter.and(new QFilter(filterBo.getFieldAlias().substring(0,
                                filterBo.getFieldAlias().lastIndexOf('.')) + ".id", QCP.in, ids));
                        preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.in, ids));
                    }
                } else {
                    // A single-select org still uses in, with a one-element list.
                    Object id = ((DynamicObject) value).get("id");
                    whereQFilter.and(new QFilter(filterBo.getFieldAlias().substring(0,
                            filterBo.getFieldAlias().lastIndexOf('.')) + ".id", QCP.in, Lists.newArrayList(id)));
                    preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.in, Lists.newArrayList(id)));
                }
                break;
            case STRING:
                // Text is a prefix match, e.g. "abc" becomes like "abc%"; an empty string adds
                // nothing.
                if (value != null) {
                    if (StringUtils.isEmpty((String) value)) {
                        return;
                    }
                    whereQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.like, value + "%"));
                    preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.like, value + "%"));
                }
                break;
            case DATE:
                // The preset-index call gets a throwaway list, so grouped-date on conditions are
                // added to the real onList once.
                handleDateQFilter(whereQFilter, filterBo, onList);
                handleDateQFilter(preIdxQFilter, filterBo, new ArrayList<>());
                break;
            case ENUM:
                if (null == value) {
                    return;
                }
                // ObjectUtils.isEmpty also skips an empty string value.
                if (ObjectUtils.isEmpty(value)) {
                    return;
                }
                if (filterBo.getGroupField()) {
                    /* 如果是分组字段，则需要组成该字段的所有name的值，进行调用对应service方法，插入到qfilter中 */
                    HashMap<Long, String> groupFieldMap = new HashMap<>(16);
                    // The raw value string, possibly comma-separated, is stored for the group
                    // field id and resolved later in getGroupFieldQFilter.
                    groupFieldMap.put(Long.parseLong(filterBo.getGroupFieldId()), (String) value);
                    groupFieldInfo.add(groupFieldMap);
                    return;
                }
                // The enum value is comma-separated, e.g. ",a,b" splits to ["", "a", "b"], and
                // remove("") drops the empty first item to leave [a, b]; split itself discards
                // trailing empty items.
                String[] split = ((String) value).split(",");
                List<String> list = new ArrayList<>(Arrays.asList(split));
                list.remove("");
                if (list.size() == 0) {
                    return;
                }
                //多选
                if (HRStringUtils.equals(filterBo.getControlType(), FieldControlType.MUL_COMBO.getValue())) {
                    QFilter qFilter = QFilter.of("1=1"); //多选时每个选项都用like匹配
                    // Every chosen option must appear, wrapped in commas, in the stored value:
                    // options a and b give like "%,a,%" AND like "%,b,%".
                    for (String s : list) {
                        qFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.like, "%," + s + ",%"));
                    }
                    whereQFilter.and(qFilter);
                    preIdxQFilter.and(qFilter);
                } else {
                    // Single-select combos match any listed value through in.
                    whereQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.in, list));
                    preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.in, list));
                }
                break;
            case ADMIN_DIVISION:
                // The admin division value is compared with equals as it stands, with no id
                // extraction.
                if (value != null) {
                    whereQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.equals, value));
                    preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.equals, value));
                }
                break;
            case NUMBER:
                // With no operator selected, nothing is added, even when a value is present.
                String opt = (String) dataModel.getValue(filterBo.getFieldAlias() + "_" + "opt");
                if (StringUtils.isNotEmpty(opt)) {
                    if ("between".equals(opt)) {
                        BigDecimal beginNumber = (BigDecimal) dataModel.getValue(filterBo.getFieldAlias()
                                + "_" + "beginnumber");
                        if (beginNumber != null) {
                            // Each bound is rounded half-up to two decimals, e.g. 3.145 becomes
                            // 3.15. Either bound may be missing, so a begin alone gives only >=
                            // begin.
                            beginNumber = beginNumber.setScale(2, RoundingMode.HALF_UP);
                            whereQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.large_equals, beginNumber));
                            preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.large_equals, beginNumber));
                        }
                        BigDecimal endNumber = (BigDecimal) dataModel.getValue(filterBo.getFieldAlias()
                                + "_" + "endnumber");
                        if (endNumber != null) {
                            endNumber = endNumber.setScale(2, RoundingMode.HALF_UP);
                            whereQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.less_equals, endNumber));
                            preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.less_equals, endNumber));
                        }
                    } else if ("==".equals(opt)) {
                        // Equality rounds the model value the same way, e.g. 7 becomes 7.00.
                        if (value != null) {
                            BigDecimal newValue = ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP);
                            whereQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.equals, newValue));
                            preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.equals, newValue));
                        }
                    } else {
                        // Any other operator text is passed to QFilter as the comparison,
                        // unchanged.
                        if (value != null) {
                            BigDecimal newValue = ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP);
                            whereQFilter.and(new QFilter(filterBo.getFieldAlias(), opt, newValue));
                            preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), opt, newValue));
                        }
                    }
                }
                break;
            case BOOLEAN:
                // The value is non-null here, because handleQFilter skips null values for this
                // type; it is compared as the string "1" or "0".
                whereQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.equals, (Boolean) value ? "1" : "0"));
                preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.equals, (Boolean) value ? "1" : "0"));
                break;
            default:
                break;
        }
    }

    /**
     * 获取时间区间
     *
     * @param filterBo 过滤条件
     * @return 开始结束时间
     */
    @ExcludeFromJacocoGeneratedReport
    private Date[] getDate(FilterBo filterBo) {
        Date[] dateRange = {null, null};
        String vestDate = getPageCache(filterBo.getFieldAlias() + "_vestdate");
        if (vestDate == null) {
            return dateRange;
        }
        try {
            Map<String, Object> vestDateMap = HRJSONUtils.cast(vestDate, Map.class);
            String datePickerType = (String) vestDateMap.get("datePickerType");
            Object datePickerContent = vestDateMap.get("datePickerContent");
            // Content is a single string for year, month and quarter pickers and a list for time
            // scopes; the empty checks cover both shapes.
            if (datePickerContent instanceof String && HRStringUtils.isEmpty((String) datePickerContent)) {
                return dateRange;
            }
            if (datePickerContent instanceof List && CollectionUtils.isEmpty((List<String>) datePickerContent)) {
                return dateRange;
            }
            if (datePickerContent instanceof List) {
                List<String> list = (List<String>) datePickerContent;
                for (String s : list) {
                    if (HRStringUtils.isEmpty(s)) {
                        return dateRange;
                    }
                }
            }
            if (HRStringUtils.isEmpty(datePickerType)) {
                return dateRange;
            }
            // A type that handleDateByPickerType does not recognise leaves both ends null.
            handleDateByPickerType(dateRange, datePickerType, datePickerContent);
        } catch (IOException e) {
            LOGGER.error(e);
        }
        return dateRange;
    }

    /**
     * When handlePresetIndexQFilter is true, the condition is on the alias itself; when it is
     * false, it is on the alias prefix plus ".id". The exception is a single-select virtual entity
     * field, which always uses the alias. Multi-select uses in over the fbasedataid_id values, and
     * an empty selection adds nothing.
     */
    private void getBaseDataQFilter(boolean handlePresetIndexQFilter, QFilter qFilter, FilterBo filterBo, Object value) {
        boolean baseDataMul = filterBo.getBaseDataMul();
        if (baseDataMul) {
            MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection =
                    (MulBasedataDynamicObjectCollection) value;
            Set<Object> ids = mulBasedataDynamicObjectCollection.stream().map(row ->
                    row.get("fbasedataid_id")).collect(Collectors.toSet());
            if (ids.size() > 0) {
                if (handlePresetIndexQFilter) {
                    qFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.in, ids));
                } else {
                    String propertyPrefix = filterBo.getFieldAlias()
                            .substring(0, filterBo.getFieldAlias().lastIndexOf('.'));
                    qFilter.and(new QFilter(propertyPrefix + ".id", QCP.in, ids));
                }
            }
        } else {
            // A single selection compares the selected object's id with equals; a null id adds
            // nothing.
            Object id = ((DynamicObject) value).get("id");
            if (id != null) {
                if (handlePresetIndexQFilter) {
                    qFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.equals, id));
                } else {
                    //虚拟实体字段直接按字段别名过滤，不加 .id
                    if (filterBo.getVirtualEntityField()) {
                        qFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.equals, id));
                    } else {
                        String propertyPrefix = filterBo.getFieldAlias()
                                .substring(0, filterBo.getFieldAlias().lastIndexOf('.'));
                        qFilter.and(new QFilter(propertyPrefix + ".id", QCP.equals, id));
                    }
                }
            }
        }
    }

    /**
     * Handles two date modes. With date type "1", a single model date becomes a range through
     * FilterVestDateUtils.getDateByValue. Other types use the cached vestdate picker, validated as
     * in getDate(FilterBo), but here they return without adding any condition.
     */
    @ExcludeFromJacocoGeneratedReport
    private void handleDateQFilter(QFilter qFilter, FilterBo filterBo, List<QFilter> onList) {
        if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
            Object value = dataModel.getValue(filterBo.getFieldAlias());
            if (value == null) {
                return;
            }
            Date[] dates = new Date[2];
            // getDateByValue fills dates[0] with the start and dates[1] with the end of the range.
            FilterVestDateUtils.getDateByValue((Date) value, dates);
            // A plain date filter bounds the alias itself: start <= alias <= end.
            if (!filterBo.getGroupDate()) {
                qFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.large_equals, dates[0]))
                        .and(new QFilter(filterBo.getFieldAlias(), QCP.less_equals, dates[1]));
                return;
            } else {
                // 按照约定来如果是分组条件的话 fieldalias 是开始日期的字段number
                String beginDate = filterBo.getBeginDate();
                // The grouped branch does not return, so the cached vestdate check below also runs
                // for it.
                String endDate = filterBo.getEndDate();
                // These two conditions keep any period that overlaps the range: the period's begin
                // must be on or before the range end, and its end on or after the range start.
                QFilter beginQFilter = new QFilter(beginDate, QCP.less_equals, dates[1]);
                QFilter endQFilter = new QFilter(endDate, QCP.large_equals, dates[0]);
                onList.add(beginQFilter);
                onList.add(endQFilter);
            }
        }
        // A missing picker entry adds nothing.
        String vestDate = getPageCache(filterBo.getFieldAlias() + "_vestdate");
        if (vestDate == null) {
            return;
        }
        try {
            Map<String, Object> vestDateMap = HRJSONUtils.cast(vestDate, Map.class);
            String datePickerType = (String) vestDateMap.get("datePickerType");
            Object datePickerContent = vestDateMap.get("datePickerContent");
            if (datePickerContent instanceof String && HRStringUtils.isEmpty((String) datePickerContent)) {
                return;
            }
            if (datePickerContent instanceof List && CollectionUtils.isEmpty((List<String>) datePickerContent)) {
                return;
            }
            if (datePickerContent instanceof List) {
                List<String> list = (List<String>) datePickerContent;
                for (String s : list) {
                    if (HRStringUtils.isEmpty(s)) {
                        return;
                    }
                }
            }
            if (HRStringUtils.isEmpty(datePickerType)) {
                return;
            }
            Date[] dateRange = new Date[2];
            handleDateByPickerType(dateRange, datePickerType, datePickerContent);
            // The result of and is used here only for chaining; both conditions land on qFilter.
            qFilter.and(new QFilter(filterBo.getFieldAlias(), QCP.large_equals, dateRange[0]))
                    .and(new QFilter(filterBo.getFieldAlias(), QCP.less_equals, dateRange[1]));
        } catch (IOException e) {
            LOGGER.error(e);
        }
    }

    /**
     * year, month and quarter read the content as one string, and any type starting with
     * "timescope" reads it as a list of strings; other types leave dateRange unchanged. The casts
     * assume the content shape matches the type.
     */
    private void handleDateByPickerType(Date[] dateRange, String datePickerType, Object datePickerContent) {
        if (HRStringUtils.equals(datePickerType, "year")) {
            FilterVestDateUtils.getDateByYear(dateRange, (String) datePickerContent);
        } else if (HRStringUtils.equals(datePickerType, "month")) {
            FilterVestDateUtils.getDateByMonth(dateRange, (String) datePickerContent);
        } else if (HRStringUtils.equals(datePickerType, "quarter")) {
            FilterVestDateUtils.getDateByQuarter(dateRange, (String) datePickerContent);
        } else if (HRStringUtils.isNotEmpty(datePickerType) && datePickerType.startsWith("timescope")) {
            FilterVestDateUtils.getDateByScope(dateRange, (List<String>) datePickerContent);
        }
    }

    /**
     * Inserts each custom FilterBo at its own index into the list returned by getFilter, in the
     * order given, and returns that same list. For example, configured [A, B] plus custom C with
     * index 1 gives [A, C, B]. add throws IndexOutOfBoundsException when an index exceeds the
     * list's size at that moment.
     */
    public List<FilterBo> getFilterBoList(FormShowParameter formShowParameter, ReportManageConfigInfo reportManageConfigInfo) {
        List<FilterBo> filterBoList = reportManageConfigInfo.getFilter();
        List<FilterBo> filterBos = getCustomFilter(formShowParameter);
        for (FilterBo filterBo : filterBos) {
            filterBoList.add(filterBo.getIndex(), filterBo);
        }
        return filterBoList;
    }

    /**
     * Merges the filters, adds the user display scheme filter when one applies, sorts, stores the
     * result in FILTER_DATA and returns the panel items as a map.
     */
    public Map<String, Object> getFilterControl(FormShowParameter formShowParameter, ReportManageConfigInfo reportManageConfigInfo) {

        List<FilterBo> filterBoList = getFilterBoList(formShowParameter, reportManageConfigInfo);
        // Only outside preview is the report's display scheme record looked up; when it exists,
        // its filter is appended.
        if (!isReportPreview(formShowParameter)) {
            DynamicObject dynamicObject = ReportManageService.getRptDispScm(reportManageConfigInfo.getId());
            if (dynamicObject != null) {
                filterBoList.add(FilterBoUtils.getUserdispscmFilterBo());
            }
        }
        // List.sort is stable, so filters with equal indexes keep their insertion order.
        filterBoList.sort(Comparator.comparingInt(FilterBo::getIndex));
        // This serialized list is what getRptFilterInfo, getDate and getFilterValue later parse.
        formShowParameter.setCustomParam(FILTER_DATA, SerializationUtils.toJsonString(filterBoList));
        return createFilterControl(filterBoList);
    }

    /**
     * Builds the panel with isBind false, so no containsub visibility or value is set here; only
     * the panel's items are returned, under the fixed id filterflexpanelap.
     */
    private Map<String, Object> createFilterControl(List<FilterBo> filterBoList) {
        FlexPanelAp headAp = createDynamicPanel(filterBoList, false);
        Map<String, Object> mapHead = new HashMap<>(16);
        mapHead.put("id", "filterflexpanelap");
        // createControl returns a map, and only its items entry is kept.
        mapHead.put("items", headAp.createControl().get("items"));
        return mapHead;
    }

    /**
     * Returns the customData parameter cast to a list of FilterBo, or a new empty list when the
     * parameter is absent.
     */
    private List<FilterBo> getCustomFilter(FormShowParameter formShowParameter) {
        Object customData = formShowParameter.getCustomParam("customData");
        if (customData != null) {
            return (List<FilterBo>) customData;
        }
        return new ArrayList<>();
    }

    /**
     * Adds one field control for each filter, or the several controls from getNumberAp2 for a
     * number filter. Each admin-org filter also gets the containsub check box, plus the lastlevel
     * combo when it is single-select with org level on. When isBind is true, the containsub view
     * state is set as well; getContainSub must then be non-null.
     */
    public FlexPanelAp createDynamicPanel(List<FilterBo> filterBos, boolean isBind) {
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("headAp");
        for (FilterBo filterBo : filterBos) {
            if ("number".equals(filterBo.getFilterType())) {
                // The background color given here applies to the number filter's controls.
                List<ControlAp<?>> numberAp = FieldApUtils.getNumberAp2(filterBo, "#FAFAFA");
                headPanelAp.getItems().addAll(numberAp);
            } else {
                FieldAp fieldAp = FieldApUtils.getFilterAp(filterBo);
                headPanelAp.getItems().add(fieldAp);
            }
            if (HRStringUtils.equals(filterBo.getFilterType(), "adminorg")) {
                FieldAp checkBox = FieldApUtils.getContainSubAp(CONTAIN_SUB);
                headPanelAp.getItems().add(checkBox);
                if (isBind) {
                    // "2" shows the check box, enabled only when the filter has a default value.
                    // Any other value hides it and fixes it to true for "0" and false otherwise.
                    if (filterBo.getContainSub().equals("2")) {
                        plugin.getView().setVisible(Boolean.TRUE, CONTAIN_SUB);
                        plugin.getView().setEnable(HRStringUtils.isNotEmpty(filterBo.getBdDefaultValue()), CONTAIN_SUB);
                    } else {
                        plugin.getView().setVisible(Boolean.FALSE, CONTAIN_SUB);
                        plugin.getView().getModel().setValue(CONTAIN_SUB, filterBo.getContainSub().equals("0"));
                    }
                }
                if (!(filterBo.getBaseDataMul()) && filterBo.getOrgLevel()) {
                    FieldAp comboAp = FieldApUtils.getLastLevelAp(LAST_LEVEL);
                    headPanelAp.getItems().add(comboAp);
                }
            }
        }
        return headPanelAp;
    }

    /**
     * Builds display texts for the current filter values, sets them on the filtercustomcontrolap
     * control and passes them to the scheme control with type customValue. Does nothing when
     * FILTER_DATA is empty.
     */
    public void getFilterValue() {
        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        List<FilterValueBo> filterValueBoList = getFilterValueBoList(filterBoList);
        CustomControl customControl = plugin.getControl("filtercustomcontrolap");
        customControl.setData(filterValueBoList);
        Map<String, Object> map = Maps.newLinkedHashMapWithExpectedSize(16);
        map.put("type", "customValue");
        // timestr carries the current time in milliseconds alongside the list.
        map.put("timestr", System.currentTimeMillis());
        map.put("filterValueBoList", filterValueBoList);
        invokeSchemeControl(map);
    }

    /**
     * Returns at most one FilterValueBo per filter, in list order, and only when its display text
     * is non-empty. Custom filters are skipped unless they belong to the hrptmc_userdispscm base
     * data.
     */
    private List<FilterValueBo> getFilterValueBoList(List<FilterBo> filterBoList) {
        List<FilterValueBo> filterValueBoList = Lists.newArrayListWithCapacity(filterBoList.size());
        for (FilterBo filterBo : filterBoList) {
            Object value = dataModel.getValue(filterBo.getFieldAlias());
            if (!HRStringUtils.equals(filterBo.getBaseDataNum(), "hrptmc_userdispscm")
                    && filterBo.getCustomBo()) {
                continue;
            }
            String filterType = filterBo.getFilterType();
            FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterType);
            String displayText = "";

            // Each case either skips the filter with continue or sets displayText; text left empty
            // adds no entry.
            switch (filterTypeByValue) {
                case BASE_DATA:
                case HIS_BASE_DATA:
                case ADMIN_ORG:
                    if (value == null) {
                        continue;
                    }
                    displayText = getBaseDataName(filterBo, value);
                    break;
                case STRING:
                    if (value == null) {
                        continue;
                    }
                    if (StringUtils.isNotEmpty((String) value)) {
                        displayText = (String) value;
                    }
                    break;
                case DATE:
                    // With date type "1", a single model date is shown as yyyy-MM-dd.
                    if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                        if (value == null) {
                            continue;
                        }
                        displayText = HRDateTimeUtils.format((Date) value, "yyyy-MM-dd");
                    } else {
                        String vestDate = getPageCache(filterBo.getFieldAlias() + "_vestdate");
                        if (vestDate == null) {
                            continue;
                        }
                        try {
                            Map<String, Object> map = HRJSONUtils.cast(vestDate, Map.class);
                            String datePickerType = (String) map.get("datePickerType");
                            Object datePickerContent = map.get("datePickerContent");
                            // An empty string or empty list picker content skips the filter.
                            if (datePickerContent instanceof String && HRStringUtils.isEmpty((String) datePickerContent)
                                    || datePickerContent instanceof List
                                    && CollectionUtils.isEmpty((List<String>) datePickerContent)) {
                                continue;
                            }
                            if (!HRStringUtils.equals(datePickerType, "year")
                                    && !HRStringUtils.equals(datePickerType, "month")
                                    && !HRStringUtils.equals(datePickerType, "quarter")) {
                                // A timescope picker shows its first and second items joined by
                                // '-'; any other unrecognised type leaves the text empty.
                                if (HRStringUtils.isNotEmpty(datePickerType) && datePickerType.startsWith("timescope")) {
                                    List<String> datePickerContentList = (List<String>) datePickerContent;
                                    displayText = datePickerContentList.get(0) + '-' + datePickerContentList.get(1);
                                }
                            } else {
                                // Year, month and quarter pickers show the stored content as it
                                // is.
                                displayText = (String) datePickerContent;
                            }
                        } catch (IOException e) {
                            LOGGER.error(e);
                        }
                    }
                    break;
                case ENUM:
                    // A null or empty enum value skips the filter.
                    if (value == null || HRStringUtils.isEmpty((String) value)) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    String[] split = ((String) value).split(",");
                    List<String> list = new ArrayList<>(Arrays.asList(split));
                    String fieldPath = filterBo.getFieldPath();
                    // Split-date fields, marked by "!" in the path, map each period key to its
                    // quarter, month or day enum text; other values add nothing.
                    if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
                        for (String valueStr : list) {
                            if (HRStringUtils.equals(valueStr, SplitDateTypeEnum.SN_QUARTER.getKey())
                                    || HRStringUtils.equals(valueStr, SplitDateTypeEnum.FN_QUARTER.getKey())) {
                                sb.append(QuarterTypeEnum.getEnum(valueStr)).append(",");
                            } else if (HRStringUtils.equals(valueStr, SplitDateTypeEnum.SN_MONTH.getKey())
                                    || HRStringUtils.equals(valueStr, SplitDateTypeEnum.FN_MONTH.getKey())) {
                                sb.append(MonthTypeEnum.getEnum(valueStr)).append(",");
                            } else if (HRStringUtils.equals(valueStr, SplitDateTypeEnum.SN_DAY.getKey())
                                    || HRStringUtils.equals(valueStr, SplitDateTypeEnum.FN_DAY.getKey())) {
                                sb.append(DayTypeEnum.getEnum(valueStr)).append(",");
                            }
                        }
                    } else if (filterBo.getGroupField()) {
                        // Group fields show the localized name of each enum row whose number
                        // matches a selected value.
                        List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance().getGroupFieldEnums(Long.parseLong(filterBo.getGroupFieldId()));
                        for (String valueStr : list) {
                            for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                                if (HRStringUtils.equals(valueStr, (String) groupFieldEnum.get("number"))) {
                                    sb.append(((LocaleString) groupFieldEnum.get("name")).getLocaleValue()).append(",");
                                }
                            }
                        }
                    } else if (!filterBoList.isEmpty() && null != filterBoList.get(0).getFieldId()) {
                        // The analysis object id is derived from the first filter's field id, and
                        // enum names are then matched by this filter's field and entity number.
                        Long anObjId = AnalyseObjectService.getInstance().getAnObjId(Long.parseLong(filterBoList.get(0).getFieldId()));
                        AnObjEnumFieldHandler enumFieldHandler = new AnObjEnumFieldHandler(anObjId, new MainEntityTypeUtil());
                        List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems =
                                enumFieldHandler.getEnumItems(filterBo.getFieldNumber(), filterBo.getEntityNumber());
                        for (String valueStr : list) {
                            for (AnObjEnumFieldHandler.AnObjEnumItem enumItem : enumItems) {
                                if (HRStringUtils.equals(valueStr, enumItem.getValue())) {
                                    sb.append(enumItem.getName().getLocaleValue()).append(",");
                                }
                            }
                        }
                    }
                    // Each name is followed by a comma, so the last character is dropped, e.g.
                    // "A,B," becomes "A,B".
                    displayText = sb.toString();
                    if (displayText.length() > 0) {
                        displayText = displayText.substring(0, displayText.length() - 1);
                    }
                    break;
                case NUMBER:
                    if (null == value) {
                        continue;
                    }
                    String opt = (String) dataModel.getValue(filterBo.getFieldAlias() + "_" + "opt");
                    BigDecimal number = (BigDecimal) value;
                    // The operator's name is followed by the number rounded half-up to two
                    // decimals, e.g. 12.5 is shown as 12.50.
                    displayText = EnumOperatorEnum.getName(opt) + number.setScale(2, RoundingMode.HALF_UP);
                    break;
                case BOOLEAN:
                    Boolean flag = (Boolean) value;
                    // Shows the localized yes or no text.
                    displayText = (flag
                            ? ResManager.loadKDString("是", "ReportManageUtil_1", "hrmp-hrptmc-formplugin", new Object[]{}) :
                            ResManager.loadKDString("否", "ReportManageUtil_2", "hrmp-hrptmc-formplugin", new Object[]{}));
                    break;
                default:
                    break;
            }
            if (StringUtils.isNotEmpty(displayText)) {
                FilterValueBo filterValueBo = new FilterValueBo(filterBo.getFieldAlias(), filterBo.getFilterAlias(), displayText);
                // Each entry's timeStr is the current time in milliseconds.
                filterValueBo.setTimeStr(String.valueOf(System.currentTimeMillis()));
                filterValueBoList.add(filterValueBo);
            }
        }
        return filterValueBoList;
    }

    /**
     * With multi-select, looks up names by id in the entity named by getBaseDataNum and joins them
     * with commas, e.g. two matching rows give "A,B". With single select, reads the name straight
     * from the selected object.
     */
    private String getBaseDataName(FilterBo filterBo, Object value) {
        if (filterBo.getBaseDataMul()) {
            MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection =
                    (MulBasedataDynamicObjectCollection) value;
            Set<Object> ids = mulBasedataDynamicObjectCollection.stream().map(row ->
                    row.get("fbasedataid_id")).collect(Collectors.toSet());
            if (!CollectionUtils.isEmpty(ids)) {
                // The lookup runs against the base data entity named in the filter, once per call.
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(filterBo.getBaseDataNum());
                // Names come back in query order, not selection order. An empty multi-select
                // returns null, so getFilterValueBoList adds no display entry.
                DynamicObject[] names = hrBaseServiceHelper.query("name", new QFilter[]{new QFilter("id", QCP.in, ids)});
                // Each row's name field becomes one item of the joined text.
                List<String> nameList = Arrays.stream(names).map(row -> row.getString("name")).collect(Collectors.toList());
                return String.join(",", nameList);
            }
        } else {
            return ((DynamicObject) value).getString("name");
        }
        return null;
    }
}
