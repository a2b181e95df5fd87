/*
 * Serializable bundle of query conditions for a report query: an admin-org summary plus three
 * QFilter lists for where clauses, join (on) clauses and preset indicator conditions.
 * ReportJumpConfigService.addJumpQFilters appends deserialized jump filters to it through
 * addWhereQFilter.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 报表查询的过滤条件
 */
public class RptFilterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private AdminOrgSummaryInfo adminOrgSummaryInfo;

    /**
     * where 条件
     */
    private List<QFilter> whereQFilter = new ArrayList<>(10);

    /**
     * 关联(on)条件
     */
    private List<QFilter> onQFilter = new ArrayList<>(10);

    /**
     * 预置指标条件
     */
    private List<QFilter> preIdxQFilter = new ArrayList<>(10);

    public RptFilterInfo() {
    }

    /**
     * Stores the given lists by reference, so later additions through addWhereQFilter also change
     * the caller's list. preIdxQFilter keeps its empty default, and a null list argument replaces
     * the default with null.
     */
    public RptFilterInfo(AdminOrgSummaryInfo adminOrgSummaryInfo, List<QFilter> onQFilter, List<QFilter> whereQFilter) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.onQFilter = onQFilter;
        this.whereQFilter = whereQFilter;
    }

    /**
     * Recreates the where list when a constructor or setter left it null, then appends. The filter
     * itself is not checked, so a null qFilter is added as an element.
     */
    public void addWhereQFilter(QFilter qFilter) {
        if (whereQFilter == null) {
            whereQFilter = new ArrayList<>(10);
        }
        whereQFilter.add(qFilter);
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public List<QFilter> getWhereQFilter() {
        return whereQFilter;
    }

    public void setWhereQFilter(List<QFilter> whereQFilter) {
        this.whereQFilter = whereQFilter;
    }

    public List<QFilter> getOnQFilter() {
        return onQFilter;
    }

    public void setOnQFilter(List<QFilter> onQFilter) {
        this.onQFilter = onQFilter;
    }

    public List<QFilter> getPreIdxQFilter() {
        return preIdxQFilter;
    }

    public void setPreIdxQFilter(List<QFilter> preIdxQFilter) {
        this.preIdxQFilter = preIdxQFilter;
    }
}
