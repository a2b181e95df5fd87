/*
 * Runs the report query form. It builds filter controls from the FilterBo list serialized in the
 * "filterdata" custom parameter, fills their defaults, reacts to user edits, and runs query,
 * refresh, export and display-scheme operations through services inherited from
 * ReportPreViewServicePlugin. On opening, the work runs in this order: getEntityType registers
 * properties, onGetControl supplies edits, beforeBindData adds the dynamic filter panel, and
 * afterBindData writes defaults and may query straight away. State is shared through page-cache
 * keys such as webDrawControlKey, curRptWorkId, drilling and vectorap. A static thread pool
 * prefetches report data for hidden work sheets of multi-work reports into a per-page cache. That
 * cache is cleared when filters change, when a new plain query runs and when the page is released.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.metadata.edit.HisModelBasedataEdit;
import kd.bos.ext.hr.metadata.edit.MulHisModelBasedataEdit;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.repcalculate.RepQueryCacheService;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.ReportPreViewService;
import kd.hr.hrptmc.business.repdesign.WorkRptCacheService;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportMarkInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldApUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldEditUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldPropUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterAdminOrgUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.IDStringUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQuerySchemeUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SplitDateUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;

/**
 * 报表查询动态表单插件
 */
public class ReportPreViewPlugin extends ReportPreViewServicePlugin implements BeforeF7SelectListener {

    /**
     * Label and arrow controls that together toggle the filter panel in click; registerListener
     * attaches the click listener to both.
     */
    private static final String LABEL_AP = "labelap";
    private static final String VECTOR_AP = "vectorap";
    /**
     * Keys of the two extra properties that getEntityType registers for admin-org filters: a level
     * combo, created only for single-select filters that show the org level, and a
     * contain-subordinates flag.
     */
    private static final String LAST_LEVEL = "lastlevel";
    private static final String CONTAIN_SUB = "containsub";
    /**
     * Title label; a normal open fills it from the page-cache entry "name", a jump view from the
     * "reportName" custom parameter.
     */
    private static final String LABEL_AP_TITLE = "labelap11";
    /**
     * Panel that holds the filter controls; click hides it when collapsing and shows it when
     * expanding.
     */
    private static final String FILTER_AP = "flexpanelap";
    /**
     * Operation keys dispatched in afterDoOperation; the display-set key is also the toolbar
     * control whose visibility afterBindData switches.
     */
    private static final String OP_HR_EXPORT_EXCEL = "hrptexport";
    private static final String OP_REFRESH_REPORT = "refreshreport";
    private static final String OP_QUERY = "query";
    private static final String OP_DISPLAYSET = "displayset";
    private static final String OP_EXPORT_PIC = "exportpic";
    /**
     * Toolbar items that a plain query makes visible after the report data has been sent to the
     * page.
     */
    private static final String AP_EXPORT = "export";
    private static final String AP_REFRESH = "refresh";
    private static final String AP_CLOSE = "close";
    /**
     * 查询使用whereFilter的缓存key
     */
    private static final String CACHE_WHERE_CUS_QFILTER = "whereCusQFilters";
    /**
     * 查询使用onFilter的缓存key
     */
    private static final String CACHE_ON_CUS_QFILTER = "onCusQFilters";
    /**
     * A plain query (one without a work-sheet switch) writes "false" under this key before it
     * loads data.
     */
    private static final String CACHE_IS_QUERY_SCHEME = "isOrinalQuerySchem";

    /**
     * 下钻缓存key
     */
    private static final String CACHE_KEY_DRILLING = "drilling";

    /**
     * 基础资料回调
     */
    private static final String CALLBACK_BASEDATA = "callback_basedata";

    private static final Log LOGGER = LogFactory.getLog(ReportPreViewPlugin.class);

    /**
     * 默认过滤条件
     */
    public static final String FILTER_DATA = "filterdata";

    /**
     * 多账套报表后台查询缓存的线程池
     */
    private static final ThreadPool threadPool = ThreadPools.newCachedThreadPool("hrptmc_mulWorkDbCache");


    /**
     * Releases per-page state before the base class: the admin-org calculation cache keyed by page
     * id, the query cache in the page cache, and the prefetched multi-work report data.
     */
    @Override
    public void pageRelease(EventObject evt) {
        AdminOrgCalHelper.cleanCalResultCache(this.getView().getPageId());
        RepQueryCacheService.clearCache(this.getPageCache());
        clearMulWorkDbCache();
        super.pageRelease(evt);
    }

    /**
     * Adds the filter control metadata that the filter service builds for this report; without
     * report config no filter control is loaded.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs customControlMetasArgs) {
        super.loadCustomControlMetas(customControlMetasArgs);
        FormShowParameter formShowParameter = (FormShowParameter) customControlMetasArgs.getSource();
        ReportManageConfigInfo reportManageConfigInfo = getRptPreViewQueryService().getReportManageConfigInfo(formShowParameter);
        //为空时不加载过滤控件
        if (reportManageConfigInfo == null) {
            return;
        }

        Map<String, Object> mapHead = getRptFilterService().getFilterControl(formShowParameter, reportManageConfigInfo);
        customControlMetasArgs.getItems().add(mapHead);

    }


    /**
     * Collects the aliases of filters whose dateType is "0", the same range-date case that
     * setControl handles through FieldApUtils. For example, filters {a, "0"} and {b, "1"} give
     * ["a"]. propertyChanged treats edits to these aliases as a reason to drop prefetched data
     * only.
     */
    private List<String> getWebDrawControlKey(List<FilterBo> filterBoList) {
        return filterBoList.stream().filter(filterBo -> HRStringUtils.equals(filterBo.getDateType(), "0"))
                .map(FilterBo::getFieldAlias).collect(Collectors.toList());
    }


    @ExcludeFromJacocoGeneratedReport
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
        Long rptManageId = reportManageConfigInfo.getId();

        //显示方案隐藏
        if (isReportPreview(formShowParameter) || isReportJumpView(formShowParameter)) {
            if (isReportJumpView(formShowParameter)) {
                this.getView().setVisible(Boolean.FALSE, "flexpanelap", "exflexpanelap");
                Label control = getControl("labelap11");
                control.setText((String) formShowParameter.getCustomParam("reportName"));
            }
            this.getView().setVisible(Boolean.FALSE, OP_DISPLAYSET);
        } else {
            // A normal open shows the cached report name as the title and offers display schemes
            // only when the report has one. In that case the user's default scheme is preselected
            // in hrptmc_userdispscm.
            Label control = this.getView().getControl(LABEL_AP_TITLE);
            control.setText(this.getPageCache().get("name"));

            DynamicObject dynamicObject = ReportManageService.getRptDispScm(rptManageId);
            if (dynamicObject == null) {
                this.getView().setVisible(Boolean.FALSE, OP_DISPLAYSET);
            } else {
                this.getView().setVisible(Boolean.TRUE, OP_DISPLAYSET);
                //查找默认配置方案
                DynamicObject defaultDyn = ReportDisplayHelper.queryDefaultScheme(rptManageId);
                getModel().setValue("hrptmc_userdispscm", defaultDyn);
                this.getView().updateView("hrptmc_userdispscm");
            }
        }

        // Without serialized filters, afterBindData stops here: no defaults, no direct query and
        // no scheme control payload.
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);

        if (StringUtils.isEmpty(data)) {
            return;
        }

        // Each filter first gets its model default and any restricted combo items, before the
        // front-end control is initialised or a query runs.
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBoList) {
            setControl(filterBo);
        }

        List<String> webDrawControlKey = getWebDrawControlKey(filterBoList);
        // Stored as JSON so that propertyChanged can read it back with fromJsonString on later
        // requests.
        putPageCache("webDrawControlKey", webDrawControlKey);

        boolean existMust = getRptPreViewQueryService().isExistMust();
        String openPageQuery = this.getView().getPageCache().get("openPageQueryData");
        // Set before the query decision, so both the direct-query and init paths see the
        // first-query flag.
        this.getView().getPageCache().put("firstQueryFlag", "true");
        //是否直接查询报表 如果不存在必输项传过来直接查询
        boolean queryDirectly = HRStringUtils.equals(openPageQuery, "true") && !existMust || isReportJumpView(formShowParameter);
        if (queryDirectly) {
            this.getView().invokeOperation(OP_QUERY);
        } else {
            // The open-and-query flag is dropped so later requests don't see it. The front-end
            // control is then initialised with the form status and the report config.
            this.getView().getPageCache().remove("openPageQueryData");
            invokeControl(new InitCallBackInfo(formShowParameter.getStatus().toString(), reportManageConfigInfo, true));
        }

        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        // 判断是否最后一次过滤的方案 如果有，给到自定义控件进行回填 查询方案无样式
        //预览模式不显示查询方案
        //启用账套显示查询方案的判断
        boolean isEnableScheme = !WorkRptUtil.isMulWorkRpt(reportManageConfigInfo)
                && ReportManageService.isEnableScheme(rptManageId);
        if (!isReportPreview(formShowParameter) && isEnableScheme) {
            ReportQuerySchemeUtils.getInstance().getScheme(map, reportManageConfigInfo, filterBoList);
        }
        // preview, enablescheme and timestr are sent on every path. timestr holds the current
        // millisecond time, so consecutive payloads with the same content still differ.
        map.put("preview", isReportPreview(formShowParameter));
        map.put("enablescheme", isEnableScheme);
        map.put("timestr", System.currentTimeMillis());
        invokeSchemeControl(map);

        //方案是否要更新
        if (ReportPreViewService.querySchemeChangeChgByManageId(reportManageConfigInfo.getId()) && !isReportPreview(formShowParameter)) {
            getView().showConfirm(ResManager.loadKDString("管理员已调整本张报表可显示信息，请检查并调整已保存的查询方案。", "ReportPreViewPlugin_12",
                    "hrmp-hrptmc-formplugin", new Object[0]), MessageBoxOptions.OK, null);
            ReportPreViewService.clearSchemeChangeChgByManageId(reportManageConfigInfo.getId());
        }
    }

    /**
     * 设置控件显示属性
     *
     * @param filterBo 查询条件
     */
    private void setControl(FilterBo filterBo) {
        // Defaults are written first, then date-range state and enum choices are prepared for the
        // same alias.
        setVisible(filterBo);

        Map<String, Object> map = new HashMap<>(16);
        if (HRStringUtils.equals(filterBo.getFilterType(), "date")
                && HRStringUtils.equals("0", filterBo.getDateType())) {
            // Range dates (dateType "0") are turned into a map by FieldApUtils and kept in the
            // page cache under alias + "_vestdate" as JSON.
            FieldApUtils.handDateFilter(filterBo, map);
            this.getPageCache().put(filterBo.getFieldAlias() + "_vestdate", JSONObject.toJSONString(map));
        } else if (HRStringUtils.equals(filterBo.getFilterType(), "enum")) {
            //枚举类型如果有采集值给下拉框赋值
            String textFilterRange = filterBo.getTextFilterRange();
            // An enum filter keeps the full option list unless the report configured a
            // comma-separated range of allowed values.
            if (HRStringUtils.isNotEmpty(textFilterRange)) {
                List<ComboItem> list = getComboItem(filterBo, textFilterRange);
                ComboEdit mulControl = getControl(filterBo.getFieldAlias());
                mulControl.setComboItems(list);
            }
        }
    }

    /**
     * 获取指定枚举字段的下拉数据
     */
    private List<ComboItem> getComboItem(FilterBo filterBo, String textFilterRange) {
        // The range is a comma-separated list of enum values. Output order follows the source enum
        // list, not the range. For example, range "2,1" over items 1,2,3 gives items 1 and 2.
        String[] split = textFilterRange.split(",");
        //分割日期
        String fieldPath = filterBo.getFieldPath();
        List<ComboItem> list = new ArrayList<>(10);
        // 分组字段
        if (filterBo.getGroupField()) {
            List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance()
                    .getGroupFieldEnums(Long.parseLong(filterBo.getGroupFieldId()));
            // String.split drops trailing empty strings, so split is empty only when the range
            // holds nothing but commas, such as ",,". In that case every group value is offered.
            if (split.length > 0) {
                for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                    String number = (String) groupFieldEnum.get("number");
                    // A group field is matched against the split parts of the range.
                    if (Arrays.asList(split).contains(number)) {
                        list.add(new ComboItem((LocaleString) groupFieldEnum.get("name"), (String) groupFieldEnum.get("number")));
                    }
                }
            } else {
                for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                    list.add(new ComboItem((LocaleString) groupFieldEnum.get("name"), (String) groupFieldEnum.get("number")));
                }
            }
        } else if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
            // 日期拆分
            List<ComboItem> comboItemList = SplitDateUtil.getInstance().getComboItemsByFieldPath(fieldPath);
            for (ComboItem comboItem : comboItemList) {
                for (String str : split) {
                    if (HRStringUtils.equals(str, comboItem.getValue())) {
                        list.add(new ComboItem(comboItem.getCaption(), comboItem.getValue()));
                        break;
                    }
                }
            }
        } else {
            // Plain enum fields resolve their items through the analysis object of the report's
            // assigned object. Long.parseLong needs that object id to be numeric.
            ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
            String anObjId = reportManageConfigInfo.getAssignObj().getAnObj().getId();
            AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(Long.parseLong(anObjId),
                    new MainEntityTypeUtil());
            List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItems(filterBo.getFieldNumber(), filterBo.getEntityNumber());
            for (AnObjEnumFieldHandler.AnObjEnumItem enumItem : enumItems) {
                for (String str : split) {
                    if (HRStringUtils.equals(str, enumItem.getValue())) {
                        list.add(new ComboItem(enumItem.getName(), enumItem.getValue()));
                        break;
                    }
                }
            }

        }
        return list;
    }

    /**
     * 通过必填/默认值 设置控件显示属性
     */
    private void setVisible(FilterBo filterBo) {
        // Writes each filter's configured default into the model. For number filters it also
        // chooses between the single field and the between-range panel, then refreshes the alias
        // control once after the switch.
        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterBo.getFilterType());

        String fieldAlias = filterBo.getFieldAlias();

        switch (filterTypeByValue) {
            // 基础资料 历史基础资料 行政组织
            case BASE_DATA:case HIS_BASE_DATA:case ADMIN_ORG:
                String bdDefaultValue = filterBo.getBdDefaultValue();
                // No default: the field is cleared, except for filters flagged as custom, which
                // keep what was set before.
                if (HRStringUtils.isEmpty(bdDefaultValue)) {
                    // An injected filter (the user display scheme) keeps the value set before, e.g. the default scheme.
                    if (!filterBo.getCustomBo()) {
                        this.getModel().setValue(fieldAlias, null);
                    }
                } else {
                    // 处理多选
                    if (filterBo.getBaseDataMul()) {
                        // A multi-select default is an id string parsed into Longs and set as an
                        // array; a single-select default must parse as one long.
                        List<Long> idList = IDStringUtils.getLongIds(bdDefaultValue);
                        this.getModel().setValue(fieldAlias, idList.toArray());
                    } else {
                        // 处理单选
                        this.getModel().setValue(fieldAlias, Long.valueOf(Long.parseLong(bdDefaultValue)));
                    }
                }
                break;
            // 时间/日期
            case DATE:
                String filterStartDateStr = filterBo.getFilterStartDateStr();
                // Only single dates (dateType "1") are written here; range dates are handled in
                // setControl. A parse failure is logged and leaves the field as it was.
                if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                    try {
                        if (HRStringUtils.isNotEmpty(filterStartDateStr)) {
                            Date date = HRDateTimeUtils.parseDate(filterStartDateStr);
                            this.getModel().setValue(fieldAlias, date);
                        } else {
                            this.getModel().setValue(fieldAlias, null);
                        }
                    } catch (ParseException e) {
                        LOGGER.error(e);
                    }
                }
                break;
            // 枚举/下拉选择
            case ENUM:
                String textDefaultValue = filterBo.getTextDefaultValue();
                // Enum and string defaults are written as given, so an empty default also
                // overwrites the field.
                this.getModel().setValue(fieldAlias, textDefaultValue);
                break;
            // 字符
            case STRING:
                String defaultValue = filterBo.getTextDefaultValue();
                this.getModel().setValue(fieldAlias, defaultValue);
                break;
            case NUMBER:
                String opt = filterBo.getOpt();
                // The operator goes into the companion alias + "_opt" field, which onGetControl
                // backs with a combo edit.
                this.getModel().setValue(filterBo.getFieldAlias() + "_" + "opt", opt);
                this.getView().updateView(filterBo.getFieldAlias() + "_" + "opt");
                String numberDefVal = filterBo.getTextDefaultValue();
                // "between" hides the single field and shows the begin/end panel. Split with limit
                // 2 keeps everything after the first comma as the end, so "10,20" gives 10 and 20,
                // and ",20" sets only the end.
                if ("between".equals(opt)) {
                    this.getView().setVisible(Boolean.FALSE, filterBo.getFieldAlias());
                    this.getView().setVisible(Boolean.TRUE, filterBo.getFieldAlias() + "_" + "filternumberdefvalueap");
                    if (HRStringUtils.isNotEmpty(numberDefVal)) {
                        String[] number = numberDefVal.split(",", 2);
                        if (HRStringUtils.isNotEmpty(number[0])) {
                            this.getModel().setValue(filterBo.getFieldAlias() + "_" + "beginnumber",
                                    new BigDecimal(number[0]));
                            this.getView().updateView(filterBo.getFieldAlias() + "_" + "beginnumber");
                        }
                        if (HRStringUtils.isNotEmpty(number[1])) {
                            this.getModel().setValue(filterBo.getFieldAlias() + "_" + "endnumber",
                                    new BigDecimal(number[1]));
                            this.getView().updateView(filterBo.getFieldAlias() + "_" + "endnumber");
                        }
                    }
                } else {
                    // Any other operator shows the single field, and the whole default is parsed
                    // as one BigDecimal.
                    this.getView().setVisible(Boolean.TRUE, filterBo.getFieldAlias());
                    this.getView().setVisible(Boolean.FALSE, filterBo.getFieldAlias() + "_" + "filternumberdefvalueap");
                    if (HRStringUtils.isNotEmpty(numberDefVal)) {
                        this.getModel().setValue(filterBo.getFieldAlias(), new BigDecimal(numberDefVal));
                    }
                }
            // NUMBER has no break and falls into default, which only breaks; the alias refresh
            // below still runs for every type.
            default:
                break;
        }
        this.getView().updateView(fieldAlias);
    }

    @Override
    public void registerListener(EventObject evt) {
        // Both toggle controls get the click handler, so clicking either the label or the arrow
        // collapses or expands the filters.
        Label labelAp = this.getView().getControl(LABEL_AP);
        Vector vectorAp = this.getView().getControl(VECTOR_AP);

        labelAp.addClickListener(this);
        vectorAp.addClickListener(this);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);

        if (StringUtils.isEmpty(data)) {
            return;
        }

        List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBos) {

            // F7 pre-selection only applies to base-data and history base-data control types;
            // other filters are skipped.
            if (!HRStringUtils.equalsIgnoreCase(filterBo.getControlType(), FieldControlType.BASE_DATA.getValue())
                    && !HRStringUtils.equalsIgnoreCase(filterBo.getControlType(), FieldControlType.HIS_BASE_DATA.getValue()))
                continue;

            BasedataEdit basedataEdit = this.getView().getControl(filterBo.getFieldAlias());
            // A filter alias may have no control on the view, so the null check avoids a failed
            // registration.
            if (basedataEdit != null) {
                basedataEdit.addBeforeF7SelectListener(this);
            }
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();
        String operateKey = op.getOperateKey();
        switch (operateKey) {
            case OP_HR_EXPORT_EXCEL:
                try {
                    // Export needs rows or columns. When any work sheet is a chart type (2, 3 or
                    // 4), the page renders pictures via sendPicData instead of calling the export
                    // callback directly.
                    RptFilterInfo rptFilterInfo = getRptFilterService().getRptFilterInfo();

                    ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
                    if(reportManageConfigInfo == null){
                        return;
                    }
                    if (CollectionUtils.isEmpty(reportManageConfigInfo.getRows()) &&
                            CollectionUtils.isEmpty(reportManageConfigInfo.getColumns())) {
                        this.getView().showMessage(ResManager.loadKDString("查询列不能为空!", "ReportPreViewPlugin_0",
                                "hrmp-hrptmc-formplugin", new Object[0]));
                        return;
                    }

                    if (hasPic(reportManageConfigInfo.getWorkRpt())) {
                        // The loading mask is shown before the picture payload goes to the
                        // front-end control.
                        getView().showLoading(new LocaleString());
                        sendPicData(reportManageConfigInfo);
                    } else {
                        getRptPreViewQueryService().exportCallBack(reportManageConfigInfo, rptFilterInfo, null);
                    }

                } catch (ReportQueryBizException exception) {
                    LOGGER.error("queryData error:", exception);
                    this.getView().showTipNotification(exception.getMessage());
                } catch (Exception exception) {
                    LOGGER.error("qFilters_format_exception", exception);
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s", "ReportPreViewPlugin_13",
                            "hrmp-hrptmc-formplugin", new Object[0]), exception.getMessage()));
                }
                break;
            case OP_REFRESH_REPORT:
                try {
                    // Refresh drops the cached query results first, so data is reloaded and any
                    // drilling state is removed; the loading mask is hidden in finally on every
                    // outcome.
                    RepQueryCacheService.clearCache(this.getPageCache());
                    this.getView().showLoading(null);
                    getRptPreViewQueryService().queryReportDataAndRemoveDrilling();
                } catch (ReportQueryBizException exception) {
                    LOGGER.error("queryData error:", exception);
                    this.getView().showTipNotification(exception.getMessage());
                } catch (Exception e) {
                    LOGGER.error("queryData error:", e);
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s", "ReportPreViewPlugin_13",
                            "hrmp-hrptmc-formplugin", new Object[0]), e.getMessage()));
                } finally {
                    this.getView().hideLoading();
                }
                break;
            case OP_QUERY:
                try {
                    this.getView().showLoading(null);
                    OperateOption option = op.getOption();
                    // A non-empty "switchWorkRpt" option means the user changed the work sheet;
                    // otherwise this is a fresh query.
                    String workRptId = option.getVariableValue("switchWorkRpt", "");
                    String curRptWorkId = getPageCache("curRptWorkId");

                    if (StringUtils.isNotEmpty(workRptId)) {
                        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
                        //必须将最新的配置信息和缓存的id进行合并
                        if (kd.bos.ext.hr.ruleengine.utils.IDStringUtils.idNotEmpty(curRptWorkId)) {
                            WorkRptUtil.switchWorkRpt(reportManageConfigInfo, curRptWorkId);
                        }
                        // Drilling is dropped both in the config and in the page cache, so the
                        // switched sheet opens undrilled.
                        reportManageConfigInfo.getReportConfig().setDrillingInfo(null);
                        removePageCache(CACHE_KEY_DRILLING);
                        // Prefetched data for the target sheet is used when present; otherwise the
                        // sheet is queried live. Query caches and the toolbar are left as they are
                        // on this path.
                        ReportInfo reportInfo = WorkRptCacheService.getMulWork4DbCache(workRptId,
                                reportManageConfigInfo.getReportConfig().getType(), this.getView().getPageId());
                        if (null == reportInfo) {
                            reportInfo = getRptPreViewQueryService().getReportInfo(reportManageConfigInfo);
                        }
                        getRptPreViewQueryService().invokeWeb(true, false, reportManageConfigInfo, reportInfo);
                    } else {
                        // A fresh query clears cached results, re-points the config to the current
                        // sheet and sends the data. Then it reveals the toolbar and the
                        // filter-value summary, and starts prefetching the other sheets.
                        RepQueryCacheService.clearCache(getPageCache());
                        getPageCache().put(CACHE_IS_QUERY_SCHEME, "false");
                        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
                        //必须将最新的配置信息和缓存的id进行合并
                        if (kd.bos.ext.hr.ruleengine.utils.IDStringUtils.idNotEmpty(curRptWorkId)) {
                            WorkRptUtil.switchWorkRpt(reportManageConfigInfo, curRptWorkId);
                        }
                        removePageCache(CACHE_KEY_DRILLING);
                        ReportInfo reportInfo = getRptPreViewQueryService().getReportInfo(reportManageConfigInfo);
                        getRptPreViewQueryService().invokeWeb(true, false, reportManageConfigInfo, reportInfo);

                        this.getView().setVisible(Boolean.TRUE, AP_EXPORT, AP_REFRESH, AP_CLOSE, "kdec_toolbarap", "filtervalueflexpanelap");
                        // The filter-value summary is built only outside jump views.
                        if (!isReportJumpView(this.getView().getFormShowParameter())) {
                            getRptFilterService().getFilterValue();
                        }
                        handlerMulWorkRpt(reportManageConfigInfo, reportInfo);
                    }
                } catch (ReportQueryBizException exception) {
                    LOGGER.error("queryData error:", exception);
                    this.getView().showTipNotification(exception.getMessage());
                } catch (Exception e) {
                    LOGGER.error("queryData error:", e);
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s", "ReportPreViewPlugin_13",
                            "hrmp-hrptmc-formplugin", new Object[0]), e.getMessage()));
                } finally {
                    this.getView().hideLoading();
                }
                break;
            case OP_DISPLAYSET:
                showUserDisplayForm();
                break;
            default:
                break;
        }
    }


    /**
     * 处理多账套报表
     */
    private void handlerMulWorkRpt(ReportManageConfigInfo reportManageConfigInfo, ReportInfo reportInfo){
        // Only multi-work reports are handled. Old prefetched entries for this page are cleared,
        // the current sheet's data is saved, and a background task is queued for every sheet whose
        // show flag is false. For example, with three sheets where only sheet 0 is shown, tasks
        // run for sheets 1 and 2.
        if (WorkRptUtil.isMulWorkRpt(reportManageConfigInfo)) {
            //清除缓存
            clearMulWorkDbCache();
            String pageId = this.getView().getPageId();
            //多账套报表需要保存当前工作表的reportinfo
            WorkRptCacheService.saveMulWorkDbCache(reportManageConfigInfo.getCurWorkRpt().getWorkRptId(), reportInfo, pageId);
            for (int i = 0; i < reportManageConfigInfo.getWorkRpt().size(); i++) {
                if (!reportManageConfigInfo.getWorkRpt().get(i).getShow()) {
                    // Each task works on its own deep copy made by a JSON round trip, so switching
                    // the copy to sheet i does not change the config used by this request or by
                    // other tasks.
                    final ReportManageConfigInfo copyInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(reportManageConfigInfo),
                            ReportManageConfigInfo.class);
                    WorkRptUtil.switchWorkRpt(copyInfo, i);
                    copyInfo.getReportConfig().setDrillingInfo(null);
                    // The task uses the page id captured beforehand rather than the view. A
                    // failure is only logged, and a missing entry makes readers fall back to a
                    // live query.
                    threadPool.execute(() -> {
                        try {
                            ReportInfo newReportInfo = getRptPreViewQueryService().getReportInfo(copyInfo);
                            WorkRptCacheService.saveMulWorkDbCache(copyInfo.getCurWorkRpt().getWorkRptId(), newReportInfo, pageId);
                        } catch (Exception e) {
                            LOGGER.error("queryData error:", e);
                        }
                    });
                }
            }
        }
    }

    /**
     * 用户显示方案列表
     */
    private void showUserDisplayForm() {
        // Opens the user display-scheme list modally with the report config as JSON; its close is
        // handled under "userDisplay".
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
        if (reportManageConfigInfo == null) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_userdispscm");
        parameter.setCustomParam("data", SerializationUtils.toJsonString(reportManageConfigInfo));
        parameter.setCloseCallBack(new CloseCallBack(this, "userDisplay"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }


    @ExcludeFromJacocoGeneratedReport
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // The display-scheme dialog returns a list of scheme ids as strings. If the selected
        // scheme is among them it is cleared; for example, selected 100 with ["100","200"] clears
        // the field.
        if (HRStringUtils.equals(event.getActionId(), "userDisplay")) {
            List<String> result = (List<String>) event.getReturnData();
            Object value = this.getModel().getValue("hrptmc_userdispscm");
            if (!Objects.isNull(value)) {
                DynamicObject dyn = (DynamicObject) value;
                long id = dyn.getLong("id");
                if (result.contains(String.valueOf(id))) {
                    this.getModel().setValue("hrptmc_userdispscm", null);
                    this.getView().updateView("hrptmc_userdispscm");
                }
            } else {
                this.getView().updateView("hrptmc_userdispscm");
            }
        } else if (HRStringUtils.equals(event.getActionId(), "sharescheme")) {//方案分享
            // A shared scheme's returned map is tagged and forwarded to the scheme control; a null
            // return is ignored.
            Map<String, Object> dataMap = (Map<String, Object>) event.getReturnData();
            if (dataMap != null) {
                dataMap.put("type", "sharescheme");
                dataMap.put("timestr", System.currentTimeMillis());
                invokeSchemeControl(dataMap);
            }
        } else if (event.getActionId().startsWith(CALLBACK_BASEDATA)) {
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            ListSelectedRowCollection returnRows = (ListSelectedRowCollection) event.getReturnData();
            if (null == returnRows || 0 == returnRows.size()) {
                return;
            }
            String[] params = event.getActionId().split("\\.");
            if (params.length > 1 && CALLBACK_BASEDATA.equals(params[0])) {
                String index = params[1];
                ListSelectedRowCollection returnData = (ListSelectedRowCollection) event.getReturnData();
                List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(returnData.size());
                for (ListSelectedRow returnDatum : returnData) {
                    Map<String, Object> data = Maps.newLinkedHashMapWithExpectedSize(16);
                    data.put("id", String.valueOf(returnDatum.getPrimaryKeyValue()));
                    data.put("number", returnDatum.getNumber());
                    data.put("name", returnDatum.getName());
                    list.add(data);
                }
                //行政组织查询条件需要定位
                String fieldAlias = this.getPageCache().get("clickBaseData_fieldAlias");
                // With exactly one row and a cached clicked alias, the org level of that row is
                // added as "level", using element 1 of the level pair for the alias's org
                // architecture.
                if (list.size() == 1 && HRStringUtils.isNotEmpty(fieldAlias)) {
                    long admOrgArchitectureId = getOrgArchitectureId(fieldAlias);
                    String formId = this.getView().getFormShowParameter().getFormId();
                    int[] orgLevel = FilterAdminOrgUtils.getOrgLevel((Long) returnData.get(0).getPrimaryKeyValue(),
                            formId, admOrgArchitectureId);
                    dataMap.put("level", orgLevel[1]);
                }
                dataMap.put("index", index);
                dataMap.put("data", list);
                dataMap.put("type", CALLBACK_BASEDATA);
                dataMap.put("timestr", System.currentTimeMillis());
                invokeSchemeControl(dataMap);
            }
        }
    }


    @ExcludeFromJacocoGeneratedReport
    public void customEvent(CustomEventArgs customEventArgs) {
        getRptPreViewQueryService().customEvent(customEventArgs);
    }


    @ExcludeFromJacocoGeneratedReport
    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(LABEL_AP, source.getKey())
                || HRStringUtils.equals(VECTOR_AP, source.getKey())) {
            String vector = this.getPageCache().get(VECTOR_AP) == null ? "1" : this.getPageCache().get(VECTOR_AP);

            Vector vectorAp = this.getControl(VECTOR_AP);
            Label control = this.getControl(LABEL_AP);

            Map<String, Object> scheme = new HashMap<>(16);
            scheme.put("type", "vector");
            scheme.put("timestr", System.currentTimeMillis());

            if (HRStringUtils.equals(vector, "1")) {
                control.setText(ResManager.loadKDString("展开过滤", "ReportPreViewPlugin_3",
                        "hrmp-hrptmc-formplugin", new Object[0]));
                vectorAp.setFontClass("kdfont kdfont-shouqi7");
                this.getView().setVisible(Boolean.FALSE, FILTER_AP);
                // 过滤条件显示
                this.getView().setVisible(Boolean.TRUE, "filtervalueflexpanelap");
                this.getPageCache().put(VECTOR_AP, "0");
                scheme.put("status", "pack");
            } else {
                control.setText(ResManager.loadKDString("收起过滤", "ReportPreViewPlugin_4",
                        "hrmp-hrptmc-formplugin", new Object[0]));
                vectorAp.setFontClass("kdfont kdfont-zhankai4");
                this.getView().setVisible(Boolean.TRUE, FILTER_AP);
                // 过滤条件隐藏
                this.getView().setVisible(Boolean.FALSE, "filtervalueflexpanelap");
                this.getPageCache().put(VECTOR_AP, "1");
                scheme.put("status", "expand");
            }
            //方便前端展示/折叠方案
            invokeSchemeControl(scheme);

        }
    }

    // 实现getEntityType 回调接口，构造默认过滤字段
    public void getEntityType(GetEntityTypeEventArgs eventArgs) {
        // The original entity type is cloned, and every filter adds its property to the clone.
        // When no filters are passed, the method returns before setNewEntityType, so the original
        // type stays in use.
        MainEntityType oldMainType = eventArgs.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            // Clone failure is wrapped in a platform exception rather than silently keeping the
            // original type.
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()));
        }

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);

        if (StringUtils.isEmpty(data)) {
            return;
        }

        List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBos) {
            FieldPropUtils.getProp(filterBo, newMainType);
            if (HRStringUtils.equals(filterBo.getFilterType(), "adminorg")) {
                //支持行政组织 创建选项属性
                BooleanProp booleanProp = new BooleanProp();
                booleanProp.setName(CONTAIN_SUB);
                booleanProp.setDisplayName(new LocaleString(CONTAIN_SUB));
                booleanProp.setDbIgnore(true);
                booleanProp.setAlias("");
                newMainType.registerSimpleProperty(booleanProp);

                // The level combo exists only for single-select admin-org filters that show the
                // org level, which matches the edit that onGetControl creates for it.
                if (filterBo.getOrgLevel() && !filterBo.getBaseDataMul()) { //配置了显示层级字段才创建
                    ComboProp comboProp = new ComboProp();
                    comboProp.setName(LAST_LEVEL);
                    comboProp.setDisplayName(new LocaleString(LAST_LEVEL));
                    comboProp.setDbIgnore(true);
                    comboProp.setAlias("");
                    newMainType.registerSimpleProperty(comboProp);
                }
            }
        }
        eventArgs.setNewEntityType(newMainType);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // "dispScmChange" comes from either display-scheme notice in beforeBindData; confirming it
        // calls updateUserDispScmChg for this report.
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        if ("dispScmChange".equals(callBackId)) {
            ReportManageService.updateUserDispScmChg(getReportManageConfigInfo().getId());
        }
    }

    private boolean isHelp(long rptManageId) {
        // A "reportMarkInfo" parameter from the caller takes precedence, and only isShow "1" shows
        // the help; otherwise the report's stored setting decides.
        String reportMarkStr = (String) this.getView().getFormShowParameter().getCustomParam("reportMarkInfo");
        if (StringUtils.isNotEmpty(reportMarkStr)) {
            ReportMarkInfo reportMarkInfo = SerializationUtils.fromJsonString(reportMarkStr, ReportMarkInfo.class);
            return "1".equals(reportMarkInfo.getIsShow());
        }
        return ReportManageService.isShowReportMark(rptManageId);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
        Long rptManageId = reportManageConfigInfo.getId();
        //帮助说明设置
        this.getView().setVisible(isHelp(rptManageId), "lb_help");
        //方案恢复提示
        if (!isReportPreview(formShowParameter) && !isReportJumpView(formShowParameter)) {
            // Normal views warn when the user's display-scheme state is "0" (configuration
            // cancelled), or "1" (adjusted) while the user has saved schemes. Both notices return
            // through "dispScmChange".
            String state = ReportManageService.getUserDispScmChgState(rptManageId);
            if ("0".equals(state)) {
                this.getView().showConfirm(ResManager.loadKDString("管理员已取消当前报表显示方案配置功能，原来显示方案配置已清空，请知悉。", "ReportPreViewPlugin_6",
                        "hrmp-hrptmc-formplugin", new Object[0]), MessageBoxOptions.OK, new ConfirmCallBackListener("dispScmChange", this));
            } else if ("1".equals(state) && ReportManageService.isExistUserDispScmByRptId(rptManageId)) {
                this.getView().showConfirm(ResManager.loadKDString("管理员已调整本张报表可显示信息，请检查并调整已保存的显示方案。", "ReportPreViewPlugin_7",
                        "hrmp-hrptmc-formplugin", new Object[0]), MessageBoxOptions.OK, new ConfirmCallBackListener("dispScmChange", this));
            }
        }

        // The level combo starts disabled; propertyChanged enables it once an org value is set.
        this.getView().setEnable(Boolean.FALSE, LAST_LEVEL);
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);

        // 动态控件
        FlexPanelAp dynamicPanel = getRptFilterService().createDynamicPanel(filterBoList, true);
        Container myFldPanel = this.getView().getControl("filterflexpanelap");
        myFldPanel.getItems().addAll(dynamicPanel.buildRuntimeControl().getItems());
        getView().createControlIndex(myFldPanel.getItems());

    }

    /**
     * Resolves the report config from the form show parameter through the query service on each
     * call; no field keeps it, and callers re-point it with switchWorkRpt.
     */
    private ReportManageConfigInfo getReportManageConfigInfo() {
        return getRptPreViewQueryService().getReportManageConfigInfo(this.getView().getFormShowParameter());
    }



    private void clearMulWorkDbCache() {
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
        // Clears prefetched data for every work sheet id of the report under this page; nothing is
        // called when the report has no sheets.
        List<String> workRptIds = reportManageConfigInfo.getWorkRpt().stream().map(WorkRptInfo::getWorkRptId).collect(Collectors.toList());
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(workRptIds)) {
            WorkRptCacheService.clearMulWorkDbCache(workRptIds, this.getView().getPageId());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // 判断是不是webDraw的控件
        String fieldKey = propertyChangedArgs.getProperty().getName();
        // Edits to range-date fields only drop prefetched data and return before the base handler
        // runs.
        String webDrawControlKey = getPageCache("webDrawControlKey");
        if (StringUtils.isNotEmpty(webDrawControlKey)) {
            List<String> webDrawControlKeyList = SerializationUtils.fromJsonString(webDrawControlKey, List.class);
            if (webDrawControlKeyList.contains(fieldKey)) {
                //清除缓存
                clearMulWorkDbCache();
                return;
            }
        }
        super.propertyChanged(propertyChangedArgs);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);

        if (StringUtils.isEmpty(data)) {
            return;
        }
        //清除之前的缓存
        clearMulWorkDbCache();
        // Only the first change set entry's new value is examined.
        Object value = propertyChangedArgs.getChangeSet()[0].getNewValue();
        List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBos) {
            if (HRStringUtils.equals(fieldKey, filterBo.getFieldAlias())
                    && HRStringUtils.equals("adminorg", filterBo.getFilterType())) {
                // For a single admin org with level display, picking an org fills the level combo
                // and selects its start level; clearing it empties the level. The combo is enabled
                // only while an org is set.
                if (filterBo.getOrgLevel()) {
                    if (value instanceof DynamicObject) {
                        long admOrgArchitectureId = getOrgArchitectureId(filterBo.getFieldAlias());
                        this.getModel().setValue(LAST_LEVEL, setLevel((DynamicObject) value, admOrgArchitectureId));
                    } else if (value == null) {
                        this.getModel().setValue(LAST_LEVEL, null);
                    }
                    this.getView().setEnable(value != null, LAST_LEVEL);
                }
            }

            if (HRStringUtils.equals(fieldKey, filterBo.getFieldAlias())
                    && HRStringUtils.equals(FilterType.ADMIN_ORG.getValue(), filterBo.getFilterType())) {
                // Contain-subordinates is reset to "0" and disabled when the org is null or an
                // empty collection, and enabled for any other value.
                if (value == null) {
                    this.getModel().setValue(CONTAIN_SUB, "0");
                    this.getView().setEnable(Boolean.FALSE, CONTAIN_SUB);
                } else if (value instanceof DynamicObjectCollection) {
                    DynamicObjectCollection collection = (DynamicObjectCollection) value;
                    if (collection.size() == 0) {
                        this.getModel().setValue(CONTAIN_SUB, "0");
                        this.getView().setEnable(Boolean.FALSE, CONTAIN_SUB);
                    } else {
                        this.getView().setEnable(Boolean.TRUE, CONTAIN_SUB);
                    }
                } else {
                    this.getView().setEnable(Boolean.TRUE, CONTAIN_SUB);
                }
            }
            if (fieldKey.endsWith("_opt") && HRStringUtils.equals(FilterType.NUMBER.getValue(), filterBo.getFilterType())) {
                // The alias is recovered by cutting the last "_opt", so "salary_opt" gives
                // "salary". The between toggle then mirrors setVisible.
                String fieldAlias = fieldKey.substring(0, fieldKey.lastIndexOf("_opt"));
                if (fieldAlias.equals(filterBo.getFieldAlias())) {
                    if ("between".equals(value)) {
                        this.getView().setVisible(Boolean.FALSE, fieldAlias);
                        this.getView().setVisible(Boolean.TRUE, fieldAlias + "_" + "filternumberdefvalueap");
                    } else {
                        this.getView().setVisible(Boolean.TRUE, fieldAlias);
                        this.getView().setVisible(Boolean.FALSE, fieldAlias + "_" + "filternumberdefvalueap");
                    }
                }
            }
        }
    }


    @Override
    public void onGetControl(OnGetControlArgs onGetControlArgs) {
        super.onGetControl(onGetControlArgs);

        // Supplies edit controls for runtime-only keys: filter aliases, the level and
        // contain-subordinates combos, and the operator, begin and end companions of number
        // filters.
        String key = onGetControlArgs.getKey();

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);

        if (StringUtils.isEmpty(data)) {
            return;
        }

        try {
            List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);

            for (FilterBo filterBo : filterBos) {
                if (HRStringUtils.equalsIgnoreCase(key, filterBo.getFieldAlias())) {
                    FieldEdit edit = FieldUtils.getEdit(filterBo, this);
                    onGetControlArgs.setControl(edit);
                }
                if (HRStringUtils.equals(filterBo.getFilterType(), "adminorg")) {
                    // The level combo edit is only created for single-select admin-org filters,
                    // matching the property registered in getEntityType.
                    if (HRStringUtils.equalsIgnoreCase(key, LAST_LEVEL) && !filterBo.getBaseDataMul()) {
                        ComboEdit comboEdit = new ComboEdit();
                        comboEdit.setKey(LAST_LEVEL);
                        comboEdit.setView(this.getView());
                        onGetControlArgs.setControl(comboEdit);
                    } else if (HRStringUtils.equalsIgnoreCase(key, CONTAIN_SUB)) {
                        ComboEdit containSubEdit = new ComboEdit();
                        containSubEdit.setKey(CONTAIN_SUB);
                        containSubEdit.setView(this.getView());
                        onGetControlArgs.setControl(containSubEdit);
                    }
                } else if (HRStringUtils.equals(filterBo.getFilterType(), FilterType.NUMBER.getValue())) {
                    // Any requested key ending in "_opt", "_beginnumber" or "_endnumber" gets a
                    // combo or decimal edit when the list has a number filter.
                    if (key.endsWith("_opt")) {
                        onGetControlArgs.setControl(FieldEditUtils.getComboEdit(key, this));
                    } else if (key.endsWith("_beginnumber") || key.endsWith("_endnumber")) {
                        onGetControlArgs.setControl(FieldEditUtils.getDecimalEdit(key, this));
                    }
                }
            }
        } catch (Exception e1) {
            // A failure while building an edit is only logged, leaving whatever control the base
            // handler set.
            LOGGER.error(e1);
        }
    }


    @ExcludeFromJacocoGeneratedReport
    private int setLevel(DynamicObject value, long admOrgArchitectureId) {
        ComboEdit comboEdit = this.getControl(LAST_LEVEL);
        // A null org clears both the value and the items and returns 0.
        if (value == null) {
            this.getModel().setValue(LAST_LEVEL, null);
            comboEdit.setComboItems(null);
            return 0;
        }

        String formId = this.getView().getFormShowParameter().getFormId();
        int[] orgLevel = FilterAdminOrgUtils.getOrgLevel(value.getLong(0), formId, admOrgArchitectureId);
        int startIndex = orgLevel[0];
        int endIndex = orgLevel[1];

        List<ComboItem> itemList = new ArrayList<>(20);

        for (int curIndex = startIndex; curIndex <= endIndex; curIndex++) {
            String item = curIndex + "";
            itemList.add(new ComboItem(new LocaleString(item), item));
        }

        comboEdit.setComboItems(itemList);

        return startIndex;
    }

    @ExcludeFromJacocoGeneratedReport
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Adjusts the F7 list for the filter whose alias matches the edited field; filters with
        // other aliases are skipped.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();

        String data = (String) this.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();
        for (FilterBo filterBo : filterBoList) {
            if (!HRStringUtils.equals(fieldKey, filterBo.getFieldAlias())) {
                continue;
            }
            // History base data picks plain records ("bd") or versioned ones ("bdversion"). With
            // versions, hisDate "0" selects by point in time and any other value by period.
            if (HRStringUtils.equals(filterBo.getFilterType(), "hisbasedata")) {
                if (filterBo.getBaseDataMul()) {
                    MulHisModelBasedataEdit edit = (MulHisModelBasedataEdit) beforeF7SelectEvent.getSource();
                    if (!filterBo.getHisData()) {
                        edit.setSelData("bd");
                    } else {
                        edit.setSelData("bdversion");
                        if (HRStringUtils.equals(filterBo.getHisDate(), "0")) {
                            //时点
                            edit.setEffDateFieldType("effDate");
                        } else {
                            //期间
                            edit.setEffDateFieldType("effDateRange");
                        }
                    }
                } else {
                    HisModelBasedataEdit edit = (HisModelBasedataEdit) beforeF7SelectEvent.getSource();
                    if (!filterBo.getHisData()) {
                        edit.setSelData("bd");
                    } else {
                        edit.setSelData("bdversion");
                        if (HRStringUtils.equals(filterBo.getHisDate(), "0")) {
                            //时点
                            edit.setEffDateFieldType("effDate");
                        } else {
                            //期间
                            edit.setEffDateFieldType("effDateRange");
                        }
                    }
                }
                //行政组织字段，设置fsp参数
            } else if (HRStringUtils.equals(filterBo.getFilterType(), "adminorg")) {
                // Admin-org pickers select plain records and filter on click. The alias part
                // before the last dot, for example "org" for "org.name", is stored as a custom
                // parameter, and cacheFormShowParameter keeps it for later requests.
                if (filterBo.getBaseDataMul()) {
                    MulHisModelBasedataEdit edit = (MulHisModelBasedataEdit) beforeF7SelectEvent.getSource();
                    edit.setSelData("bd");
                } else {
                    HisModelBasedataEdit edit = (HisModelBasedataEdit) beforeF7SelectEvent.getSource();
                    edit.setSelData("bd");
                }
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                showParameter.setF7ClickByFilter(true);
                String fieldAlias = filterBo.getFieldAlias();
                this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", fieldAlias.substring(0, fieldAlias.lastIndexOf(".")));
                this.getView().cacheFormShowParameter();
            }
            //如果是显示方案控件
            if (HRStringUtils.equals(fieldKey, "hrptmc_userdispscm")) {
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                // 只展示登录用户的，并且报表管理单据是本条的
                QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
                ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
                QFilter reportFormIdFilter = new QFilter("rptmanage", "=", reportManageConfigInfo.getId());
                filter.and(reportFormIdFilter);

                showParameter.getListFilterParameter().setFilter(filter);
            }
            // 过滤关联对象组织的f7
            if (HRStringUtils.equals(filterBo.getBaseDataNum(), "bos_org") && !filterBo.getVirtualEntityField()
                    && (filterBo.getFieldAlias().endsWith(".name") || filterBo.getFieldAlias().endsWith(".number"))) {
                String path = filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf("."));
                IDataEntityProperty prop = AnalyseObjectUtil.parseFieldAliasGetProperty(filterBo.getEntityNumber(), path, entityTypeUtil);
                if (prop instanceof OrgProp) {
                    OrgProp orgProp = (OrgProp) prop;
                    String orgFuncId = orgProp.getOrgFunc();
                    OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
                    String orgViewSchemeNumber = orgViewScheme == null ? null : orgViewScheme.getNumber();
                    ListShowParameter fsp = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                    fsp.setCustomParam("orgFuncId", orgFuncId);
                    fsp.setCustomParam("orgViewSchemeNumber", orgViewSchemeNumber);
                }
            }

            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // A configured id range limits the list to those ids; an empty parsed list leaves the
            // filter untouched.
            String bdFilterRange = filterBo.getBdFilterRange();
            if (HRStringUtils.isNotEmpty(bdFilterRange)) {
                List<Long> idList = IDStringUtils.getLongIds(bdFilterRange);
                if (idList.size() > 0) {
                    QFilter filter = new QFilter("id", "in", idList);
                    showParameter.getListFilterParameter().setFilter(filter);
                }
            }
        }
    }

    @Override
    public AbstractFormPlugin getPlugin() {
        return this;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // "help" opens the report help popup. Every other operation gets skipCheckDataPermission
        // "true" in its options.
        AbstractOperate op = (AbstractOperate) args.getSource();

        String operateKey = op.getOperateKey();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        ReportManageConfigInfo info = getReportManageConfigInfo();
        if ("help".equals(operateKey)) {
            String reportMarkStr = (String) parameter.getCustomParam("reportMarkInfo");
            ReportManagePopUtil.openRptHelpPop(this, info.getId(), reportMarkStr);
        } else {
            OperateOption operateOption = op.getOption();
            operateOption.setVariableValue("skipCheckDataPermission", "true");
        }
        // Each query drops the cached where/on custom filters and is cancelled when the report has
        // neither rows nor columns, so the query branch of afterDoOperation does not run.
        if ("query".equals(operateKey)) {
            // 每次查询 重置查询的查询条件
            getPageCache().remove("whereCusQFilters");
            getPageCache().remove("onCusQFilters");
            boolean noRowsOrColumns = (CollectionUtils.isEmpty(info.getRows()) && CollectionUtils.isEmpty(info.getColumns()));
            if (noRowsOrColumns) {
                args.setCancel(true);
            }
        }

    }

    public boolean isReportPreview(FormShowParameter formShowParameter) {
        // Only the exact string "true" counts, so a Boolean true custom parameter would not match.
        return "true".equals(formShowParameter.getCustomParam("mark_is_report_preview"));
    }

    private boolean isReportJumpView(FormShowParameter formShowParameter) {
        return "true".equals(formShowParameter.getCustomParam("mark_is_report_jump_view"));
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        Map<String, Object> customParams = evt.getFormShowParameter().getCustomParams();
        // When the ISV id differs from the literal compared here, the form is opened with
        // isIgnoreLicense set to "true".
        if (!"kingdee".equals(ISVService.getISVInfo().getId())) {
            customParams.put("isIgnoreLicense", "true");
        }
    }

    /**
     * 获取当前组织版本
     *
     * @return 页面缓存中的组织体系id，未缓存时为默认值
     */
    private long getOrgArchitectureId(String fieldAlias) {
        // The architecture id is cached per filter alias; without one, the fixed default 1010 is
        // used, and a cached value must parse as a long.
        String architectureId = this.getPageCache().get("current_orgscheme_type_" + fieldAlias);
        // 默认组织版本
        return HRStringUtils.isEmpty(architectureId) ? 1010L : Long.parseLong(architectureId);
    }

    private void sendPicData(ReportManageConfigInfo reportManageConfigInfo) {
        // Drilling is cleared so that chart pictures reflect undrilled data.
        reportManageConfigInfo.getReportConfig().setDrillingInfo(null);
        Map<String, RptDrawOptCallBackInfo> drawMap = Maps.newHashMapWithExpectedSize(reportManageConfigInfo.getWorkRpt().size());

        for (int i = 0; i < reportManageConfigInfo.getWorkRpt().size(); i++) {
            WorkRptInfo workRptInfo = reportManageConfigInfo.getWorkRpt().get(i);
            String workRptId = workRptInfo.getWorkRptId();
            ReportConfigInfo reportConfig = workRptInfo.getReportConfig();
            // Only sheets of type 2, 3 or 4 are drawn. The config is re-pointed to each of them,
            // and afterwards it stays on the last such sheet. For example, sheets of types
            // "1","2","3" give picture data for the second and third.
            switch (reportConfig.getType()) {
                case "2":
                case "3":
                case "4":
                    WorkRptUtil.switchWorkRpt(reportManageConfigInfo, workRptId);
                    // Prefetched data is used first; a failed live query is logged and the sheet
                    // is left out.
                    ReportInfo reportInfo = WorkRptCacheService.getMulWork4DbCache(workRptId,
                            reportManageConfigInfo.getReportConfig().getType(), this.getView().getPageId());
                    if (null == reportInfo) {
                        try {
                            reportInfo = getRptPreViewQueryService().getReportInfo(reportManageConfigInfo);
                        } catch (Exception e) {
                            LOGGER.error("sendPicData_queryData_error:", e);
                            // This break leaves the switch, not the loop, so the next sheet is
                            // still processed.
                            break;
                        }
                    }
                    drawMap.put(workRptId, new RptDrawOptCallBackInfo(reportInfo, false, true, false));
                    break;
                default:
                    break;
            }
        }
        // The picture data goes to the front-end control under eventKey "genPic", keyed by work
        // sheet id.
        Map<String, Object> map = Maps.newLinkedHashMapWithExpectedSize(4);
        map.put("eventKey", "genPic");
        map.put("timestr", System.currentTimeMillis());
        map.put("data", drawMap);
        invokeControl(map);
    }

    private boolean hasPic(List<WorkRptInfo> workRptInfoList) {
        // True at the first sheet of type 2, 3 or 4; an empty list gives false.
        for (WorkRptInfo workRptInfo : workRptInfoList) {
            ReportConfigInfo reportConfig = workRptInfo.getReportConfig();
            switch (reportConfig.getType()) {
                case "2":
                case "3":
                case "4":
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

}
