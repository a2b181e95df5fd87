/*
 * Builds form metadata for filter panel controls from a FilterBo. Every control is built by
 * fieldAp, which uses one string as both id and key, so runtime code finds a control by the field
 * alias or by an alias plus a suffix such as _opt, _beginnumber or _endnumber. handDateFilter
 * instead writes the default value of a date picker into a caller's map.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 过滤面板的控件元数据
 */
public class FieldApUtils {

    private FieldApUtils() {
    }

    /**
     * The caption falls back to the field name only when no filter alias is set.
     */
    public static FieldAp getFilterAp(FilterBo filterBo) {
        return fieldAp(filterBo.getFieldAlias(), filterBo.getFilterAlias() != null ? filterBo.getFilterAlias() : filterBo.getFieldName());
    }

    /**
     * 数值过滤：比较符、单值，以及"介于"时显示的起止值面板(&lt;alias&gt;_filternumberdefvalueap)
     */
    public static List<ControlAp<?>> getNumberAp2(FilterBo filterBo, String backColor) {
        String alias = filterBo.getFieldAlias();
        FlexPanelAp between = new FlexPanelAp();
        // The panel key and the two value keys use the same suffixes as the properties
        // FieldPropUtils registers for number filters, so the controls bind to those properties.
        between.setKey(alias + "_filternumberdefvalueap");
        between.getItems().addAll(Arrays.asList(fieldAp(alias + "_beginnumber", null), fieldAp(alias + "_endnumber", null)));
        // The controls are returned in display order: operator, value, then the range panel. The
        // list is a new ArrayList, so callers can add to it.
        return new ArrayList<>(Arrays.asList(fieldAp(alias + "_opt", filterBo.getFilterAlias()), getFilterAp(filterBo), between));
    }

    public static FieldAp getContainSubAp(String key) {
        return fieldAp(key, new LocaleString(ResManager.loadKDString("包含下级", "FieldApUtils_0", "hrmp-hrptmc-formplugin")));
    }

    public static FieldAp getLastLevelAp(String key) {
        return fieldAp(key, new LocaleString(ResManager.loadKDString("末级", "FieldApUtils_1", "hrmp-hrptmc-formplugin")));
    }

    /**
     * 日期控件(日期类型 0)的默认值：{datePickerType, datePickerContent}，期间(timescope*)为 [开始, 结束]，年/季/月为默认文本
     */
    public static void handDateFilter(FilterBo filterBo, Map<String, Object> map) {
        String type = filterBo.getDateFilterType() == null ? "" : filterBo.getDateFilterType();
        map.put("datePickerType", type);
        // A null type becomes an empty string, which does not start with timescope, so the single
        // text is used. A timescope type with no end date gives [start, ""].
        map.put("datePickerContent", type.startsWith("timescope")
                ? Arrays.asList(nvl(filterBo.getFilterStartDateStr()), nvl(filterBo.getFilterEndDateStr()))
                : nvl(filterBo.getDateFilterText()));
    }

    private static String nvl(String value) {
        return value == null ? "" : value;
    }

    /**
     * The key is also used as the id, so two controls built with the same key collide.
     */
    private static FieldAp fieldAp(String key, LocaleString name) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(key);
        fieldAp.setKey(key);
        fieldAp.setName(name);
        return fieldAp;
    }
}
