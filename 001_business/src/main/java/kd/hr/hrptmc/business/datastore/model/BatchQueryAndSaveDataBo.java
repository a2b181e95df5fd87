/*
 * Carries the inputs for querying one page of report data and saving it to a store entity. The
 * query side is the analysis object and report ids, the filter list, the start/limit window and
 * the query service. The save side is the service helper, the field mapping, the store definition
 * and the custom sort map. Every field is final and set once in the constructor, and the getters
 * only read it back.
 */
package kd.hr.hrptmc.business.datastore.model;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.datastore.queryservice.ReportDataExtractQueryService;
import kd.hr.hrptmc.business.repdesign.datastore.FieldDataStoreBO;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;

/**
 * 一页报表数据查询并保存的参数：查询（分析对象、报表、过滤、分页）与保存（存储实体、字段映射、自定义排序）
 */
public class BatchQueryAndSaveDataBo {
    private final long anObjId;
    private final long reportId;
    private final HRBaseServiceHelper newServiceHelper;
    private final Map<String, RptMetaFieldMap> mappingFieldMap;
    private final FieldDataStoreBO dataStoreBO;
    private final Map<String, Map<Object, Integer>> customSortMap;
    private final List<QFilter> newQFilterList;
    private final ReportDataExtractQueryService queryService;
    /**
     * Row window of the page, kept alongside newQFilterList as the query side of this object.
     */
    private final int start;
    private final int limit;
    /**
     * 不按报表（reportId 为 0）查询时要查的字段
     */
    private final List<FieldInfo> filterStoreFieldListByAno;

    /**
     * Arguments are stored by reference as given; with reportId 0,
     * ReportDataExtractQueryService.queryDetailData loads only the analysis object's calculated
     * fields.
     */
    public BatchQueryAndSaveDataBo(long anObjId, long reportId, HRBaseServiceHelper newServiceHelper,
                                   Map<String, RptMetaFieldMap> mappingFieldMap, FieldDataStoreBO dataStoreBO,
                                   Map<String, Map<Object, Integer>> customSortMap, List<QFilter> newQFilterList,
                                   ReportDataExtractQueryService queryService, int start, int limit,
                                   List<FieldInfo> filterStoreFieldListByAno, List<Object> idList) {
        this.anObjId = anObjId;
        this.reportId = reportId;
        this.newServiceHelper = newServiceHelper;
        this.mappingFieldMap = mappingFieldMap;
        this.dataStoreBO = dataStoreBO;
        this.customSortMap = customSortMap;
        this.newQFilterList = newQFilterList;
        this.queryService = queryService;
        this.start = start;
        this.limit = limit;
        this.filterStoreFieldListByAno = filterStoreFieldListByAno;
    }

    public long getAnObjId() {
        return anObjId;
    }

    public long getReportId() {
        return reportId;
    }

    public HRBaseServiceHelper getNewServiceHelper() {
        return newServiceHelper;
    }

    public Map<String, RptMetaFieldMap> getMappingFieldMap() {
        return mappingFieldMap;
    }

    public FieldDataStoreBO getDataStoreBO() {
        return dataStoreBO;
    }

    public Map<String, Map<Object, Integer>> getCustomSortMap() {
        return customSortMap;
    }

    public List<QFilter> getNewQFilterList() {
        return newQFilterList;
    }

    public ReportDataExtractQueryService getQueryService() {
        return queryService;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public List<FieldInfo> getFilterStoreFieldListByAno() {
        return filterStoreFieldListByAno;
    }
}
