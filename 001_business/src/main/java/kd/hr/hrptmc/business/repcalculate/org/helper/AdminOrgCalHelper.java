/*
 * Supports organization summary: isOrgSummary decides whether it applies, getSummaryDepth and
 * getOrgIdFieldAlias tell the grouping how deep to summarize and which column holds the
 * organization ID, and getOrgMap with getPath supply the hierarchy and the route from a selected
 * organization down to another. The hierarchy is loaded from the administrative organization
 * entity and cached per page ID in a static map shared across threads until cleanCalResultCache
 * removes it. getQueryOrgIds and getAuthorityOrgResult give the organizations to query and those
 * the user may see.
 */
package kd.hr.hrptmc.business.repcalculate.org.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AuthorityInfo;

/**
 * 行政组织汇总计算的辅助：组织权限、组织层级（按页面缓存）、汇总层级
 */
public class AdminOrgCalHelper {

    public static final String ENTITY_ADMIN_ORG = "haos_adminorghr";
    public static final String PARENT_ORG = "parentorg";

    /**
     * 页面ID -> 组织ID -> 组织（本页计算用的组织层级）
     */
    private static final Map<String, Map<Long, AdminOrg>> CAL_RESULT_CACHE = new ConcurrentHashMap<>(16);

    private AdminOrgCalHelper() {
    }

    /**
     * 当前用户在该应用、表单、权限项下有权限的行政组织
     */
    public static AuthorizedOrgResult getAuthorityOrgResult(AuthorityInfo authorityInfo) {
        // Calls a named HR service remotely, passing user, app, form, permission item and property
        // key from authorityInfo.
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getUserAdminOrgs", authorityInfo.getUserId(), authorityInfo.getAppId(), authorityInfo.getFormId(),
                authorityInfo.getPermItemId(), authorityInfo.getPropKey());
    }

    public static void cleanCalResultCache(String pageId) {
        // A null page ID is ignored; getOrgMap never caches under a null page ID either.
        if (pageId != null) {
            CAL_RESULT_CACHE.remove(pageId);
        }
    }

    /**
     * 选了行政组织（单个）且有行政组织字段时，按组织层级汇总
     */
    public static boolean isOrgSummary(ReportCalculateInfo calculateInfo) {
        AdminOrgSummaryInfo summaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        // All three must hold: summary info is set, its ID list is non-empty, and the organization
        // field alias is non-empty.
        return summaryInfo != null && summaryInfo.getAdminOrgIds() != null && !summaryInfo.getAdminOrgIds().isEmpty()
                && HRStringUtils.isNotEmpty(summaryInfo.getAdminOrgFieldAlias());
    }

    /**
     * 行政组织ID字段的别名：全路径为ID字段时取全路径，否则取名称/编码字段所在基础资料的 .id
     */
    public static String getOrgIdFieldAlias(AdminOrgSummaryInfo summaryInfo) {
        String fullPath = summaryInfo.getAdminOrgFieldFullPath();
        // E.g. a full path org.id is used as is; otherwise alias org.name becomes org.id, so the
        // alias must contain a dot or substring fails.
        if (fullPath != null && fullPath.endsWith(".id")) {
            return fullPath;
        }
        String alias = summaryInfo.getAdminOrgFieldAlias();
        return alias.substring(0, alias.lastIndexOf('.')) + ".id";
    }

    /**
     * 参与计算的组织：所选组织，包含下级时加上其全部下级
     */
    public static List<Long> getQueryOrgIds(ReportCalculateInfo calculateInfo) {
        AdminOrgSummaryInfo summaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        // Without sub-organizations the selected IDs are returned as given, as the same list
        // object.
        if (!summaryInfo.isIncludeSubOrg()) {
            return summaryInfo.getAdminOrgIds();
        }
        Map<Long, AdminOrg> orgMap = getOrgMap(calculateInfo);
        List<Long> orgIds = new ArrayList<>(16);
        // An organization qualifies when a path exists from any selected root to it, so the roots
        // themselves are included; order follows map iteration.
        for (Long orgId : orgMap.keySet()) {
            for (Long rootId : summaryInfo.getAdminOrgIds()) {
                if (getPath(orgMap, rootId, orgId) != null) {
                    orgIds.add(orgId);
                    break;
                }
            }
        }
        return orgIds;
    }

    /**
     * 汇总到所选组织下第几级（所选组织为第0级）；null 表示不汇总。
     * 末级按层数计（所选组织为第1级，引出按它建层级列），指定了末级时为末级减一再减去当前展开的层级，树形展开时为下一级。
     */
    public static Integer getSummaryDepth(AdminOrgSummaryInfo summaryInfo) {
        if (summaryInfo.getSummaryLevel() != null) {
            // E.g. summary level 3 with current level 0 gives depth 2, current level 1 gives 1,
            // and the result never drops below 0.
            return Math.max(summaryInfo.getSummaryLevel() - 1 - summaryInfo.getCurrentLevel(), 0);
        }
        // With no level set, tree display summarizes one level down; otherwise null means no
        // summary.
        return summaryInfo.getTreeShow() ? 1 : null;
    }

    public static Map<Long, AdminOrg> getOrgMap(ReportCalculateInfo calculateInfo) {
        String pageId = calculateInfo.getPageId();
        // Without a page ID the hierarchy is reloaded on every call.
        if (pageId == null) {
            return loadOrgMap();
        }
        return CAL_RESULT_CACHE.computeIfAbsent(pageId, key -> loadOrgMap());
    }

    private static Map<Long, AdminOrg> loadOrgMap() {
        // Loads every organization, with no filter.
        DynamicObject[] orgs = new HRBaseServiceHelper(ENTITY_ADMIN_ORG).query("id,name,number," + PARENT_ORG, new QFilter[0]);
        Map<Long, AdminOrg> orgMap = new HashMap<>(orgs.length * 2);
        for (DynamicObject org : orgs) {
            long parentId = org.getLong(PARENT_ORG);
            // Parent ID 0 is stored as null, marking a top organization where getPath stops.
            orgMap.put(org.getLong("id"), new AdminOrg(org.getLong("id"), parentId == 0L ? null : parentId,
                    org.getString("name"), org.getString("number")));
        }
        return orgMap;
    }

    /**
     * 从 rootId 到 orgId 的组织路径（含两端）；orgId 不在 rootId 之下时为 null
     */
    public static List<Long> getPath(Map<Long, AdminOrg> orgMap, Long rootId, Long orgId) {
        List<Long> path = new ArrayList<>(8);
        Long current = orgId;
        // Walks parent links upward from orgId; the size guard ends the walk if the parents form a
        // loop.
        while (current != null && path.size() <= orgMap.size()) {
            path.add(current);
            if (current.equals(rootId)) {
                // Reversed so the root comes first; e.g. B under A under R gives [R, A, B], and
                // orgId equal to rootId gives [rootId].
                Collections.reverse(path);
                return path;
            }
            AdminOrg org = orgMap.get(current);
            // An organization missing from the map ends the walk, which returns null unless the
            // root was already reached.
            current = org == null ? null : org.getParentId();
        }
        return null;
    }

    /**
     * 行政组织
     */
    public static class AdminOrg {
        /**
         * Immutable once built; parentId is null for a top organization.
         */
        private final Long id;
        private final Long parentId;
        private final String name;
        private final String number;

        public AdminOrg(Long id, Long parentId, String name, String number) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.number = number;
        }

        public Long getId() {
            return id;
        }

        public Long getParentId() {
            return parentId;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }
    }
}
