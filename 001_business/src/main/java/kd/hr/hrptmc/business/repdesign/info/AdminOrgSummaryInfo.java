/*
 * Holds the settings for summarizing a report by administrative organization: the chosen
 * organizations, whether their subordinates count, the version date, the summary and query depths,
 * the tree display state, where the organization field sits in the report, and the permission
 * query to apply. It is a serializable value holder. addAndClearOldAdminOrgId replaces the
 * organization list; every other member reads or writes one field. A new instance starts with an
 * empty, non-null organization list and with includeSubOrg set to true, so it means "selected
 * organizations with their subordinates" until told otherwise.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 行政组织汇总：按所选组织(及下级)逐级汇总，或树形展示
 */
public class AdminOrgSummaryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 所选行政组织
     */
    private List<Long> adminOrgIds = new ArrayList<>(4);

    /**
     * 是否包含下级
     */
    private boolean includeSubOrg = true;

    /**
     * 组织版本日期
     */
    private Date date;

    /**
     * 汇总到的层级
     */
    private Integer summaryLevel;

    /**
     * 查询的下级层数
     */
    private Integer querySubLevel;

    /**
     * 当前展开的层级(树形)
     */
    private int currentLevel;

    /**
     * 是否显示所有汇总层级(引出)
     */
    private boolean showAllSummaryLevel;

    /**
     * When true, the organization column uses the tree display named in the class comment rather
     * than level-by-level summary. currentLevel records how far that tree is expanded.
     */
    private boolean treeShow;

    /**
     * 报表中行政组织字段的别名(.name/.number)
     */
    private String adminOrgFieldAlias;

    /**
     * 行政组织字段的全路径
     */
    private String adminOrgFieldFullPath;

    /**
     * 行政组织架构ID
     */
    private long admOrgArchitectureId;

    /**
     * Parameters for the user's data-permission check on administrative organizations. This is
     * null until set.
     */
    private AuthorityInfo authorityInfo;

    /**
     * 只保留这一个组织
     */
    public void addAndClearOldAdminOrgId(long adminOrgId) {
        // A new list is built instead of clearing the current one. A list passed in through
        // setAdminOrgIds, or read out earlier through getAdminOrgIds, is therefore left untouched.
        // Example: a list holding [3, 7] becomes a new list [12] after a call with 12.
        adminOrgIds = new ArrayList<>(4);
        adminOrgIds.add(adminOrgId);
    }

    public List<Long> getAdminOrgIds() {
        return adminOrgIds;
    }

    /**
     * The given list itself is stored, not a copy, so later changes by the caller show through
     * here. If null is stored, getAdminOrgIds returns null until addAndClearOldAdminOrgId puts a
     * fresh list back.
     */
    public void setAdminOrgIds(List<Long> adminOrgIds) {
        this.adminOrgIds = adminOrgIds;
    }

    public boolean isIncludeSubOrg() {
        return includeSubOrg;
    }

    public void setIncludeSubOrg(boolean includeSubOrg) {
        this.includeSubOrg = includeSubOrg;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * summaryLevel and querySubLevel are Integer, so null means "not set". currentLevel is a
     * primitive and defaults to 0.
     */
    public Integer getSummaryLevel() {
        return summaryLevel;
    }

    public void setSummaryLevel(Integer summaryLevel) {
        this.summaryLevel = summaryLevel;
    }

    public Integer getQuerySubLevel() {
        return querySubLevel;
    }

    public void setQuerySubLevel(Integer querySubLevel) {
        this.querySubLevel = querySubLevel;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public boolean getShowAllSummaryLevel() {
        return showAllSummaryLevel;
    }

    public void setShowAllSummaryLevel(boolean showAllSummaryLevel) {
        this.showAllSummaryLevel = showAllSummaryLevel;
    }

    public boolean getTreeShow() {
        return treeShow;
    }

    public void setTreeShow(boolean treeShow) {
        this.treeShow = treeShow;
    }

    public String getAdminOrgFieldAlias() {
        return adminOrgFieldAlias;
    }

    public void setAdminOrgFieldAlias(String adminOrgFieldAlias) {
        this.adminOrgFieldAlias = adminOrgFieldAlias;
    }

    public String getAdminOrgFieldFullPath() {
        return adminOrgFieldFullPath;
    }

    public void setAdminOrgFieldFullPath(String adminOrgFieldFullPath) {
        this.adminOrgFieldFullPath = adminOrgFieldFullPath;
    }

    /**
     * This is a primitive long, so it reads 0 when it was never set.
     */
    public long getAdmOrgArchitectureId() {
        return admOrgArchitectureId;
    }

    public void setAdmOrgArchitectureId(long admOrgArchitectureId) {
        this.admOrgArchitectureId = admOrgArchitectureId;
    }

    public AuthorityInfo getAuthorityInfo() {
        return authorityInfo;
    }

    public void setAuthorityInfo(AuthorityInfo authorityInfo) {
        this.authorityInfo = authorityInfo;
    }
}
