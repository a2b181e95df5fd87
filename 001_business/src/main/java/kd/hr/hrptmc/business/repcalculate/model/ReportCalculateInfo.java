/*
 * Carries what one report calculation needs: the analysis object's joined entities, fields,
 * relations and calculated fields; the report's row and column fields, transpose settings and
 * organization summary settings; the filters; the storage entity mapping; and switches for
 * pivoting and big-data routing. CalculateAlgo reads the row, column and transpose fields and the
 * pivot service from it, and AdminOrgCalHelper reads the summary settings and page ID. Collection
 * fields start as empty lists, but setters store whatever is passed, including null.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.time.CostTimeHelper;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 报表计算信息：分析对象（连接实体、字段、关系、计算字段）、报表的行/列字段、过滤条件和计算开关
 */
public class ReportCalculateInfo {

    private Long reportId;
    /**
     * 分析对象ID
     */
    private Long anObjRelId;
    private String reportType;
    /**
     * Keys the organization hierarchy cache in AdminOrgCalHelper; when null, the hierarchy is
     * reloaded on every call.
     */
    private String pageId;

    /**
     * Analysis object definition: joined entities, query fields, relations and calculated fields,
     * each starting as an empty list.
     */
    private List<JoinEntityBo> joinEntities = new ArrayList<>();
    private List<QueryFieldBo> queryFields = new ArrayList<>();
    private List<EntityRelationBo> entityRelations = new ArrayList<>();
    private List<CalculateFieldBo> calculateFields = new ArrayList<>();

    /**
     * 行字段：维度、指标及其依赖字段（isDependField）
     */
    private List<ReportField> rowFieldList = new ArrayList<>();
    /**
     * May be set to null: CalculateAlgo and toString both check for it, while the row field list
     * is streamed without a check and must not be null.
     */
    private List<ReportField> columnFieldList = new ArrayList<>();
    /**
     * Unique keys listed here move matching row dimensions out of the row key into the other
     * dimensions; a null list means no transposition.
     */
    private List<TransposeConfigInfo> transposeConfigInfoList = new ArrayList<>();
    /**
     * Organization summary applies only when this is set with at least one organization ID and a
     * non-empty organization field alias.
     */
    private AdminOrgSummaryInfo adminOrgSummaryInfo;

    /**
     * 分析对象自身的数据范围过滤（数据抽取后已生效，查询存储实体时不再使用）
     */
    private List<QFilter> originFilters = new ArrayList<>();
    /**
     * 连接（on）过滤
     */
    private List<QFilter> joinQFilterList = new ArrayList<>();
    /**
     * 报表查询（where）过滤
     */
    private List<QFilter> qFilterList = new ArrayList<>();

    /**
     * Storage entity number and its field mapping; both start as null.
     */
    private String storeEntityNumber;
    private List<RptMetaFieldMap> storeFieldMapList;

    /**
     * Pivot flag; CalculateAlgo's query checks only the service below and applies its transform
     * when that service is non-null.
     */
    private boolean anObjPivot;
    private AnalyseObjectPivotService anObjPivotService;
    /**
     * Big-data routing switch, stored here and printed by toString.
     */
    private boolean routeByBigData;

    /**
     * Timing helper created with each instance and replaceable through the setter.
     */
    private CostTimeHelper costTimeHelper = CostTimeHelper.create(ReportCalculateInfo.class);

    /**
     * 去掉依赖字段后的行字段；keepNonAggDepend 为 true 时保留非聚合指标依赖（其它计算指标要用到它的值）
     */
    public List<ReportField> getRowFieldListWithoutDp(boolean keepNonAggDepend) {
        // A depend field stays only when keepNonAggDepend is true and it is a non-aggregate index;
        // e.g. dept, salary (depend, aggregate) and ratio (depend, non-aggregate) give [dept] for
        // false and [dept, ratio] for true.
        return rowFieldList.stream()
                .filter(field -> !field.isDependField() || (keepNonAggDepend && field instanceof NonAggregateIndexField))
                .collect(Collectors.toList());
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public Long getAnObjRelId() {
        return anObjRelId;
    }

    public void setAnObjRelId(Long anObjRelId) {
        this.anObjRelId = anObjRelId;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public List<JoinEntityBo> getJoinEntities() {
        return joinEntities;
    }

    public void setJoinEntities(List<JoinEntityBo> joinEntities) {
        this.joinEntities = joinEntities;
    }

    public List<QueryFieldBo> getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(List<QueryFieldBo> queryFields) {
        this.queryFields = queryFields;
    }

    public List<EntityRelationBo> getEntityRelations() {
        return entityRelations;
    }

    public void setEntityRelations(List<EntityRelationBo> entityRelations) {
        this.entityRelations = entityRelations;
    }

    public List<CalculateFieldBo> getCalculateFields() {
        return calculateFields;
    }

    public void setCalculateFields(List<CalculateFieldBo> calculateFields) {
        this.calculateFields = calculateFields;
    }

    public List<ReportField> getRowFieldList() {
        return rowFieldList;
    }

    public void setRowFieldList(List<ReportField> rowFieldList) {
        this.rowFieldList = rowFieldList;
    }

    public List<ReportField> getColumnFieldList() {
        return columnFieldList;
    }

    public void setColumnFieldList(List<ReportField> columnFieldList) {
        this.columnFieldList = columnFieldList;
    }

    public List<TransposeConfigInfo> getTransposeConfigInfoList() {
        return transposeConfigInfoList;
    }

    public void setTransposeConfigInfoList(List<TransposeConfigInfo> transposeConfigInfoList) {
        this.transposeConfigInfoList = transposeConfigInfoList;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public List<QFilter> getOriginFilters() {
        return originFilters;
    }

    public void setOriginFilters(List<QFilter> originFilters) {
        this.originFilters = originFilters;
    }

    public List<QFilter> getJoinQFilterList() {
        return joinQFilterList;
    }

    public void setJoinQFilterList(List<QFilter> joinQFilterList) {
        this.joinQFilterList = joinQFilterList;
    }

    public List<QFilter> getqFilterList() {
        return qFilterList;
    }

    public void setqFilterList(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
    }

    public String getStoreEntityNumber() {
        return storeEntityNumber;
    }

    public void setStoreEntityNumber(String storeEntityNumber) {
        this.storeEntityNumber = storeEntityNumber;
    }

    public List<RptMetaFieldMap> getStoreFieldMapList() {
        return storeFieldMapList;
    }

    public void setStoreFieldMapList(List<RptMetaFieldMap> storeFieldMapList) {
        this.storeFieldMapList = storeFieldMapList;
    }

    public boolean isAnObjPivot() {
        return anObjPivot;
    }

    public void setAnObjPivot(boolean anObjPivot) {
        this.anObjPivot = anObjPivot;
    }

    public AnalyseObjectPivotService getAnObjPivotService() {
        return anObjPivotService;
    }

    public void setAnObjPivotService(AnalyseObjectPivotService anObjPivotService) {
        this.anObjPivotService = anObjPivotService;
    }

    public boolean isRouteByBigData() {
        return routeByBigData;
    }

    public void setRouteByBigData(boolean routeByBigData) {
        this.routeByBigData = routeByBigData;
    }

    public CostTimeHelper getCostTimeHelper() {
        return costTimeHelper;
    }

    public void setCostTimeHelper(CostTimeHelper costTimeHelper) {
        this.costTimeHelper = costTimeHelper;
    }

    @Override
    public String toString() {
        // Prints the unique keys of row fields but only the count of column fields, and prints 0
        // when the column list is null.
        return "ReportCalculateInfo{reportId=" + reportId + ", anObjRelId=" + anObjRelId + ", reportType=" + reportType
                + ", rowFields=" + rowFieldList.stream().map(ReportField::getUniqueKey).collect(Collectors.toList())
                + ", columnFields=" + (columnFieldList == null ? 0 : columnFieldList.size())
                + ", qFilters=" + qFilterList + ", storeEntityNumber=" + storeEntityNumber
                + ", anObjPivot=" + anObjPivot + ", routeByBigData=" + routeByBigData + "}";
    }
}
