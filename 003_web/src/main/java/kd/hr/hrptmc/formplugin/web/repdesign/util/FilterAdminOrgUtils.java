/*
 * Finds the range of summary levels that can be chosen below one administrative organization. It
 * queries child organizations one level at a time until a level comes back empty.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;

/**
 * 行政组织过滤的汇总层级
 */
public class FilterAdminOrgUtils {

    private FilterAdminOrgUtils() {
    }

    /**
     * 可选的末级 [起, 止]：层级相对所选组织(所选组织为第1级)，从所选组织(1)到其最深的下级
     *
     * @param orgId                 所选行政组织
     * @param formId                报表表单
     * @param admOrgArchitectureId 组织体系(只有一个行政组织体系)
     */
    public static int[] getOrgLevel(Long orgId, String formId, long admOrgArchitectureId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(AdminOrgCalHelper.ENTITY_ADMIN_ORG);
        List<Object> level = Stream.of((Object) orgId).collect(Collectors.toList());
        int depth = 0;
        while (depth < 100) {
            // Each pass replaces the current set with the ids of organizations whose parent is in
            // it. depth counts the passes that found children, up to 100.
            level = Stream.of(helper.query("id", new QFilter[]{new QFilter(AdminOrgCalHelper.PARENT_ORG, "in", level)}))
                    .map(org -> org.get("id")).collect(Collectors.toList());
            if (level.isEmpty()) {
                break;
            }
            depth++;
        }
        // An organization with children and grandchildren but no deeper levels gives depth 2, so
        // the result is [1, 3]; an organization with no children gives [1, 1].
        return new int[]{1, depth + 1};
    }
}
