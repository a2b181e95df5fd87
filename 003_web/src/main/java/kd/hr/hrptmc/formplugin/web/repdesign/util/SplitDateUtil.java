/*
 * Builds the dropdown choices for a split-date field path of the form <date field>!<split type>.
 * The text after the last '!' picks a SplitDateTypeEnum, and quarter, month or day splits list
 * every value of the matching enum. The one shared instance holds no state.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.hr.hbp.common.model.report.DayTypeEnum;
import kd.hr.hbp.common.model.report.MonthTypeEnum;
import kd.hr.hbp.common.model.report.QuarterTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;

/**
 * 日期拆分字段(&lt;日期字段&gt;!&lt;拆分类型&gt;)的下拉项
 */
public class SplitDateUtil {

    private static final SplitDateUtil INSTANCE = new SplitDateUtil();

    private SplitDateUtil() {
    }

    public static SplitDateUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 季度、月份、日的拆分为其全部取值(值为编码，标题为名称)；按年等拆分无固定取值，为空
     */
    public List<ComboItem> getComboItemsByFieldPath(String fieldPath) {
        // With no '!' in the path, lastIndexOf gives -1 and the whole path is looked up; for
        // "e0.date!fn_year" only "fn_year" is.
        SplitDateTypeEnum type = SplitDateTypeEnum.getEnum(fieldPath.substring(fieldPath.lastIndexOf('!') + 1));
        List<ComboItem> items = new ArrayList<>(31);
        // The FN_ and SN_ variants of a unit share one list; any other type returns the list
        // empty.
        if (type == SplitDateTypeEnum.FN_QUARTER || type == SplitDateTypeEnum.SN_QUARTER) {
            for (QuarterTypeEnum value : QuarterTypeEnum.values()) {
                // Items follow the enum's declaration order, caption from getName and stored value
                // from getValue.
                items.add(new ComboItem(new LocaleString(value.getName()), value.getValue()));
            }
        } else if (type == SplitDateTypeEnum.FN_MONTH || type == SplitDateTypeEnum.SN_MONTH) {
            for (MonthTypeEnum value : MonthTypeEnum.values()) {
                items.add(new ComboItem(new LocaleString(value.getName()), value.getValue()));
            }
        } else if (type == SplitDateTypeEnum.FN_DAY || type == SplitDateTypeEnum.SN_DAY) {
            for (DayTypeEnum value : DayTypeEnum.values()) {
                items.add(new ComboItem(new LocaleString(value.getName()), value.getValue()));
            }
        }
        return items;
    }
}
