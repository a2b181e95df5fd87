/*
 * Clears a field's sort-by-another-field setting once the field it sorts by is no longer on the
 * report's rows or columns. updateAdvanceSort first collects the number of every row and column
 * field into one set. It then walks the header-merge and row-column-transposition settings and
 * clears every sort reference whose number is missing from that set.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;

/**
 * 高级排序(按另一字段排序)
 */
public class AdvanceSortUtil {

    private AdvanceSortUtil() {
    }

    /**
     * 行列调整后，报表设置中多层表头、行列转置字段上的按字段排序，其依据字段已不在行、列中的去掉
     */
    public static void updateAdvanceSort(ReportConfigInfo reportConfigInfo, ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        Set<String> numbers = new HashSet<>(16);
        FieldInfoUtil.eachRowField(rowAndColCfgInfo.getRows(), field -> numbers.add(field.getNumber()));
        FieldInfoUtil.recursive(rowAndColCfgInfo.getColumns(), field -> numbers.add(field.getNumber()));
        // A field with no sort setting is left as is; a field whose sort points to a number
        // outside the set loses its whole sort setting.
        Consumer<FieldInfo> clean = field -> {
            if (field.getFieldSortInfo() != null && !numbers.contains(field.getFieldSortInfo().getNumber())) {
                field.setFieldSortInfo(null);
            }
        };
        for (MergeInfo mergeInfo : Arrays.asList(reportConfigInfo.getHeaderMerge(), reportConfigInfo.getRowColTransposition())) {
            // Either setting may be null, and only the ones that are present are cleaned.
            if (mergeInfo != null) {
                FieldInfoUtil.eachRowField(mergeInfo.getHeaders(), clean);
                FieldInfoUtil.eachRowField(mergeInfo.getRefFields(), clean);
            }
        }
    }
}
