/*
 * Picks the runtime edit class for a filter item from its filter type. It then binds the edit to
 * the preview view under the filter's field alias through FieldEditUtils.edit, so the edit lines
 * up with the page property registered under that name.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.ext.hr.metadata.edit.HisModelBasedataEdit;
import kd.bos.ext.hr.metadata.edit.MulHisModelBasedataEdit;
import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.ReportPreViewPlugin;

/**
 * 过滤项的运行时编辑控件
 */
public class FieldUtils {

    private FieldUtils() {
    }

    /**
     * 基础资料为 BasedataEdit；历史基础资料、行政组织为(多选)历史模型基础资料控件；枚举为下拉；期间日期(日期类型 0)为日期范围控件；
     * 其它为普通字段控件
     */
    public static FieldEdit getEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        FieldEdit edit;
        switch (FilterType.getFilterTypeByValue(filterBo.getFilterType())) {
            // Plain base data always gets BasedataEdit, whatever the multi-select flag; only the
            // historical types and the administrative organization type read that flag.
            case BASE_DATA:
                edit = new BasedataEdit();
                break;
            case HIS_BASE_DATA:
            case ADMIN_ORG:
                edit = filterBo.getBaseDataMul() ? new MulHisModelBasedataEdit() : new HisModelBasedataEdit();
                break;
            case ENUM:
                edit = new ComboEdit();
                break;
            case DATE:
                // Only date type "0" gets the range control; every other date type uses a plain
                // edit.
                edit = "0".equals(filterBo.getDateType()) ? new VestDate() : new FieldEdit();
                break;
            default:
                edit = new FieldEdit();
                break;
        }
        // The field alias is the key for every type, including the range control.
        return FieldEditUtils.edit(edit, filterBo.getFieldAlias(), plugin);
    }
}
