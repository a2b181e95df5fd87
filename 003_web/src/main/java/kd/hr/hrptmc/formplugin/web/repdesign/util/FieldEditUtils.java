/*
 * Creates the runtime edits for number filters, bound to the preview plugin's view: a combo of
 * comparison operators and plain edits for the values. Both go through edit, which sets the key
 * and the view; FieldUtils reuses edit for the other filter types.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.enums.EnumOperatorEnum;
import kd.hr.hrptmc.formplugin.web.repdesign.ReportPreViewPlugin;

/**
 * 数值过滤的运行时控件：比较符下拉(&lt;alias&gt;_opt)和起止值(&lt;alias&gt;_beginnumber/_endnumber)
 */
public class FieldEditUtils {

    private FieldEditUtils() {
    }

    public static ComboEdit getComboEdit(String key, ReportPreViewPlugin plugin) {
        ComboEdit edit = edit(new ComboEdit(), key, plugin);
        // The operator list is fixed at these seven, in this order. Each item shows the operator's
        // name and stores its value.
        edit.setComboItems(Stream.of(EnumOperatorEnum.EQUAL, EnumOperatorEnum.NOT_EQUAL, EnumOperatorEnum.GREATER_THAN,
                        EnumOperatorEnum.GREATER_OR_EQUAL, EnumOperatorEnum.LESS_THAN, EnumOperatorEnum.LESS_OR_EQUAL, EnumOperatorEnum.BETWEEN)
                .map(opt -> new ComboItem(new LocaleString(opt.getName()), opt.getValue())).collect(Collectors.toList()));
        return edit;
    }

    public static FieldEdit getDecimalEdit(String key, ReportPreViewPlugin plugin) {
        return edit(new FieldEdit(), key, plugin);
    }

    /**
     * The edit's key must match the page property registered under the same name, or the control
     * is not bound to a value.
     */
    static <T extends FieldEdit> T edit(T edit, String key, ReportPreViewPlugin plugin) {
        edit.setKey(key);
        edit.setView(plugin.getView());
        return edit;
    }
}
