/*
 * Rewrites a report's calculation parameters so that the report reads from a data-store entity
 * instead of its source model, when extraction is enabled and scheduled for the report or for its
 * subject object. convertReportQueryParam picks where the field mapping comes from: report
 * mappings first, subject-object mappings otherwise. It records the store entity number and
 * mapping list on the ReportCalculateInfo, then rewrites row, column, transpose, admin-org and
 * filter aliases through a map from alias to store field. convertComplexObjContext and
 * clearAnObjDataFilters read that recorded entity and mapping from the same ReportCalculateInfo,
 * so they do nothing unless it was set first. Every plain alias rewrite goes through
 * getConvertedFieldAlias, which leaves unmapped aliases unchanged.
 */
package kd.hr.hrptmc.business.datastore.metadata.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjDataExtractService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.AnalysisObjectPresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.BizServicePresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;

/**
 * Obtained only through getInstance and holds no per-call state; most methods change the passed
 * objects in place, while convertReportField and getFilterReportField may return new field objects
 * or lists.
 */
public class RptDataExtractQueryConverter {
    private static final Log LOGGER = LogFactory.getLog(RptDataExtractQueryConverter.class);
    /**
     * Lazily created single instance; volatile so that the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile RptDataExtractQueryConverter service = null;

    private RptDataExtractQueryConverter() {
    }

    /**
     * The unsynchronized first check avoids locking once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static RptDataExtractQueryConverter getInstance() {
        if (service == null) {
            synchronized (RptDataExtractQueryConverter.class) {
                if (service == null) {
                    service = new RptDataExtractQueryConverter();
                }
            }
        }
        return service;
    }


    /**
     * 对报表的运行参数进行转换
     *
     * @param calculateInfo 计算信息
     */
    public void convertReportQueryParam(ReportCalculateInfo calculateInfo) {
        // Report-level extraction takes priority: the subject-object mapping is tried only when
        // the report path did not run. Any exception from either path, including the lookups, is
        // logged and rethrown as a KDBizException with a localized message, so callers see one
        // error type.
        LOGGER.info("-----RptDataExtractQueryConverter convertReportQueryParam start-----");
        try {
            Long reportId = calculateInfo.getReportId();
            Long anObjRelId = calculateInfo.getAnObjRelId();
            boolean getReportDataStore = false;
            if (reportId != null) {
                // 查询数据模型是否开启
                DynamicObject config = ReportManageService.getParamConfigWithSchedule(reportId);
                // Both the enableextract flag and schedule status "2" must hold; a missing config
                // or any other status falls through to the subject-object check below.
                if (config != null && config.getBoolean("enableextract") && "2".equals(config.getString("schedulestatus"))) {
                    // 只有开启数据模型的定时抽取时才需要改变底表
                    LOGGER.info("RptDataExtractQueryConverter convertReportQueryParam report convert");
                    convertForReportDataExtract(calculateInfo);
                    getReportDataStore = true;
                }
            }
            if (!getReportDataStore && anObjRelId != null) {
                // 查询主体对象是否开启
                AnObjExtractConfigBo anObjExtractConfig = AnObjDataExtractService.getInstance().getAnObjExtractConfig(anObjRelId);
                // The same kind of gate applies to the subject object: extraction must be open and
                // the run status must be "2", otherwise calculateInfo is left untouched.
                if (anObjExtractConfig != null && anObjExtractConfig.isOpenExtract() && "2".equals(anObjExtractConfig.getRunStatus())) {
                    LOGGER.info("RptDataExtractQueryConverter convertReportQueryParam anObj convert");
                    convertForAnObjDataExtract(calculateInfo);
                }
            }
        } catch (Exception exception) {
            LOGGER.error("RptDataExtractQueryConverter convertReportQueryParam error: ", exception);
            throw new KDBizException(ResManager.loadKDString("报表查询参数转换异常", "RptDataExtractQueryConverter_1", "hrmp-hrptmc-business"));
        }
    }

    /**
     * 存在数据存储抽取配置时清空ComplexObjectContext的过滤信息
     *
     * @param calculateInfo   计算信息
     * @param complexObjectContext 报表数据存储抽取元数据上下文
     */
    public void clearAnObjDataFilters(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjectContext) {
        // The store entity number and mapping list are set by convertReportCalculateInfo, so if no
        // extraction conversion ran, this returns without touching the context.
        String storeEntityNumber = calculateInfo.getStoreEntityNumber();
        List<RptMetaFieldMap> storeFieldMapList = calculateInfo.getStoreFieldMapList();
        if (HRStringUtils.isEmpty(storeEntityNumber) || storeFieldMapList == null) {
            return;
        }
        LOGGER.info("-----RptDataExtractQueryConverter clearAnObjDataFilters start-----");
        // Removes every filter from the context's own filter list in place.
        complexObjectContext.getQfilterList().clear();
    }

    /**
     * 对ComplexObjectContext进行转化
     *
     * @param calculateInfo   计算信息
     * @param complexObjectContext 报表数据存储抽取元数据上下文
     */
    public void convertComplexObjContext(ReportCalculateInfo calculateInfo, HRComplexObjContext complexObjectContext) {
        String storeEntityNumber = calculateInfo.getStoreEntityNumber();
        List<RptMetaFieldMap> storeFieldMapList = calculateInfo.getStoreFieldMapList();
        // Same guard as clearAnObjDataFilters: without a recorded store entity and mapping list,
        // the context keeps its original entity and aliases.
        if (HRStringUtils.isEmpty(storeEntityNumber) || storeFieldMapList == null) {
            return;
        }
        LOGGER.info("-----RptDataExtractQueryConverter convertComplexObjContext convert start-----");
        try {
            // Keyed by source alias; when two mappings share an alias the first one wins, so
            // duplicate aliases do not throw here.
            Map<String, RptMetaFieldMap> fieldMap = storeFieldMapList.stream().collect(Collectors.toMap(RptMetaFieldMap::getFieldAlias, Function.identity(), (k1, k2) -> k1));
            complexObjectContext.setEntityNumber(storeEntityNumber);
            // The store entity's metadata supplies the alias that becomes the context's entity
            // table; any failure while loading it is wrapped by the catch below.
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(storeEntityNumber);
            complexObjectContext.setEntityTable(dataEntityType.getAlias());
            List<HRComplexObjFieldInfo> groupFieldList = complexObjectContext.getGroupFieldList();
            for (HRComplexObjFieldInfo groupFieldInfo : groupFieldList) {
                // The full path is set to the already converted alias, so group fields point
                // straight at the store field. For example, alias emp.name mapped to f01 ends with
                // both alias and full path f01.
                groupFieldInfo.setAlias(getConvertedFieldAlias(groupFieldInfo.getAlias(), fieldMap));
                groupFieldInfo.setFullPath(groupFieldInfo.getAlias());
            }
            List<HRComplexObjFieldInfo> complexObjFieldInfoList = complexObjectContext.getComplexObjFieldInfoList();
            for (HRComplexObjFieldInfo hrComplexObjFieldInfo : complexObjFieldInfoList) {
                hrComplexObjFieldInfo.setAlias(getConvertedFieldAlias(hrComplexObjFieldInfo.getAlias(), fieldMap));
                // Only field infos whose type is "1" get their full path replaced; the others keep
                // their original full path while their alias is still converted.
                if (HRStringUtils.equals(hrComplexObjFieldInfo.getFieldType(), "1")) {
                    hrComplexObjFieldInfo.setFullPath(hrComplexObjFieldInfo.getAlias());
                }
            }
            // Row and column sort lists are converted the same way; sort aliases with no mapping
            // stay unchanged.
            List<SortFieldInfo> sortFieldInfoList = complexObjectContext.getSortFieldInfoList();
            for (SortFieldInfo sortFieldInfo : sortFieldInfoList) {
                sortFieldInfo.setFieldAlias(getConvertedFieldAlias(sortFieldInfo.getFieldAlias(), fieldMap));
            }
            List<SortFieldInfo> columnSortFieldInfoList = complexObjectContext.getColumnSortFieldInfoList();
            for (SortFieldInfo sortFieldInfo : columnSortFieldInfoList) {
                sortFieldInfo.setFieldAlias(getConvertedFieldAlias(sortFieldInfo.getFieldAlias(), fieldMap));
            }
            List<QFilter> qFilterList = complexObjectContext.getQfilterList();
            // Each filter is rewritten in place, including its nested filters, through
            // convertQFilter.
            for (QFilter qFilter : qFilterList) {
                convertQFilter(qFilter, fieldMap);
            }
            // Join relations are emptied in place and the context is flagged as a data-extract
            // query; this happens only after every alias above was converted without error.
            List<HRComplexObjJoinRelation> joinRelationList = complexObjectContext.getJoinRelationList();
            joinRelationList.clear();
            complexObjectContext.setDataExtractQuery(true);
        } catch (Exception exception) {
            LOGGER.error("RptDataExtractQueryConverter convertComplexObjContext error: ", exception);
            throw new KDBizException(ResManager.loadKDString("报表查询参数转换异常", "RptDataExtractQueryConverter_1", "hrmp-hrptmc-business"));
        }
    }

    /**
     * 报表数据存储抽取场景情况下对ReportCalculateInfo进行转化
     * @param calculateInfo 计算信息
     */
    private void convertForReportDataExtract(ReportCalculateInfo calculateInfo) {
        // 获取主数据实体
        Long reportId = calculateInfo.getReportId();
        // Reads the config again instead of reusing the one checked in convertReportQueryParam;
        // its newentitynum value names the store entity.
        DynamicObject config = ReportManageService.getParamConfigWithSchedule(reportId);
        String entityNumber = config.getString("newentitynum");
        DynamicObject[] reportMappings = ReportManageService.getReportMappings(reportId);
        // Each report mapping row becomes one RptMetaFieldMap built from that row's columns, with
        // null as the fourth constructor argument.
        List<RptMetaFieldMap> rptMetaFieldMapList = Arrays.stream(reportMappings).map(rm -> {
            String numberAlias = rm.getString("numberalias");
            // 取数别名
            String fieldAlias = rm.getString("fieldalias");
            // 实体字段
            String metaDataFieldKey = rm.getString("metadatafieldkey");
            // 实体字段所在父级控件的key
            String metaDataControlKey = rm.getString("metadatacontrolkey");
            // 业务实际存储字段类型
            String tableFieldType = rm.getString("tablefieldtype");
            // 存储字段长度
            int tableFieldLength = rm.getInt("tablefieldlength");
            return new RptMetaFieldMap(fieldAlias, numberAlias, metaDataFieldKey, null, tableFieldLength, metaDataControlKey, tableFieldType);
        }).collect(Collectors.toList());
        // 将计算信息转化为对应存储抽取的计算信息
        convertReportCalculateInfo(calculateInfo, entityNumber, rptMetaFieldMapList, true);
    }

    /**
     * 主体对象数据存储抽取时对ReportCalculateInfo进行转化
     * @param calculateInfo 计算信息
     */
    private void convertForAnObjDataExtract(ReportCalculateInfo calculateInfo) {
        // 获取主数据实体
        String entityNumber = AnObjDataExtractService.getInstance().getStoreMetadataNumber(calculateInfo.getAnObjRelId());
        // In the subject-object path, the store entity number and the field mappings both come
        // from AnObjDataExtractService keyed by anObjRelId. Conversion then runs with
        // isReportDataExtract false, which changes how date-split and custom-sorted fields are
        // handled.
        List<RptMetaFieldMap> fieldMaps = AnObjDataExtractService.getInstance().queryFieldMapList(calculateInfo.getAnObjRelId());
        // 将计算信息转化为对应存储抽取的计算信息
        convertReportCalculateInfo(calculateInfo, entityNumber, fieldMaps, false);
    }

    /**
     * Shared by both extraction paths. It records the store entity and mappings on calculateInfo
     * first, because convertComplexObjContext relies on them later. It then rewrites the row and
     * column fields, the admin-org summary, the transpose configs and the three filter lists, and
     * finally switches off subject-object pivoting. The flag selects report-mapping rules (true)
     * or subject-object rules (false) for date splits and custom sorts.
     */
    private void convertReportCalculateInfo(ReportCalculateInfo calculateInfo, String entityNumber, List<RptMetaFieldMap> fieldMaps, boolean isReportDataExtract) {
        LOGGER.info("RptDataExtractQueryConverter convertReportCalculateInfo entityNumber:{}, fieldMaps: {}", entityNumber, fieldMaps);
        calculateInfo.setStoreEntityNumber(entityNumber);
        calculateInfo.setStoreFieldMapList(fieldMaps);

        // Source alias to mapping; duplicate aliases keep the first entry. A null fieldMaps list
        // throws here, and convertReportQueryParam wraps that exception.
        Map<String, RptMetaFieldMap> fieldMap = fieldMaps.stream().collect(Collectors.toMap(RptMetaFieldMap::getFieldAlias, Function.identity(), (k1, k2) -> k1));

        // 处理行维度字段的管理组织问题
        List<ReportField> rowFieldList = calculateInfo.getRowFieldList();
        // Only for report type "0": finds the first row field that is an admin-org EntityPropField
        // shown by name or number, counting its position so an id field can be inserted just
        // before it.
        if ("0".equals(calculateInfo.getReportType())) {
            ReportField adminOrgField = null;
            // 管理组织下标
            int adminFieldIndex = 0;
            for (ReportField reportField : rowFieldList) {
                // 配置的管理组织字段
                if (reportField instanceof EntityPropField && (reportField.getFieldAlias().endsWith(".name") || reportField.getFieldAlias().endsWith(".number")) && ((EntityPropField) reportField).getFieldComplexType() == FieldComplexType.ADMIN_ORG) {
                    adminOrgField = reportField;
                    break;
                }
                // The index advances only past fields that do not match, so after the break it
                // equals the position of the matching field.
                adminFieldIndex = adminFieldIndex + 1;
            }
            // 如果配置了管理组织字段则需要在行维度上添加管理组织的ID字段
            if (adminOrgField != null) {
                LatitudeField adminOrgIdField = new LatitudeField();
                // Example: for rows [emp.number, org.name] with org.name an admin-org field, the
                // index is 1 and the prefix is org, so org.id is inserted at index 1, giving
                // [emp.number, org.id, org.name].
                String prefix = adminOrgField.getFieldAlias().substring(0, adminOrgField.getFieldAlias().lastIndexOf("."));
                // 增加管理组织ID字段的别名
                adminOrgIdField.setFieldAlias(prefix + ".id");
                adminOrgIdField.setPropFullPath(adminOrgIdField.getFieldAlias());
                adminOrgIdField.setFieldType(DataTypeEnum.LONG.getDataTypeKey());
                // Inserts into the list returned by calculateInfo, so that list must accept
                // additions; the new field then passes through the same filtering as the other row
                // fields.
                rowFieldList.add(adminFieldIndex, adminOrgIdField);
            }
        }

        // 行维度
        calculateInfo.setRowFieldList(getFilterReportField(rowFieldList, fieldMap, isReportDataExtract));
        // 列维度
        List<ReportField> columnFieldList = calculateInfo.getColumnFieldList();
        calculateInfo.setColumnFieldList(getFilterReportField(columnFieldList, fieldMap, isReportDataExtract));
        // 管理组织的维度计算实例
        AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        // A report without an admin-org summary passes null, and the method skips it.
        convertAdminOrgSummaryInfo(adminOrgSummaryInfo, fieldMap);
        // 转置维度
        List<TransposeConfigInfo> transposeConfigInfoList = calculateInfo.getTransposeConfigInfoList();
        convertTransposeConfigInfo(transposeConfigInfoList, fieldMap, isReportDataExtract);
        // 过滤条件
        List<QFilter> originFilters = calculateInfo.getOriginFilters();
        // All three filter lists are rewritten in place; a null list is skipped by
        // convertQFilters.
        convertQFilters(originFilters, fieldMap);
        List<QFilter> joinQFilterList = calculateInfo.getJoinQFilterList();
        convertQFilters(joinQFilterList, fieldMap);
        List<QFilter> qFilters = calculateInfo.getqFilterList();
        convertQFilters(qFilters, fieldMap);
        // 关闭主体对象透视
        calculateInfo.setAnObjPivot(false);
        calculateInfo.setAnObjPivotService(null);
    }

    private void convertAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo, Map<String, RptMetaFieldMap> fieldMap) {
        // Example: for adminOrgFieldAlias "org.name", with "org.id" mapped to "f01.id", the full
        // path becomes "f01.id" and the alias becomes "f01.name". When the name or number alias
        // or its id alias has no mapping, the info is left as it was.
        if (adminOrgSummaryInfo != null) {// 这里如果报表是管理组织维度字段为null，则不需要转换
            // 通过adminOrgFieldAlias获取到新的存储模型中对应的管理组织字段
            RptMetaFieldMap rptMetaFieldMap = fieldMap.get(adminOrgSummaryInfo.getAdminOrgFieldAlias());
            // Returns early when the name or number alias itself is unmapped, even if its id alias
            // has a mapping.
            if (rptMetaFieldMap == null) {
                return;
            }
            // 管理组织ID字段的别名
            String idField = adminOrgSummaryInfo.getAdminOrgFieldAlias().substring(0, adminOrgSummaryInfo.getAdminOrgFieldAlias().lastIndexOf(".")) + ".id";
            // adminOrgFieldFullPath重设为管理组织ID字段
            rptMetaFieldMap =fieldMap.get(idField);
            if (rptMetaFieldMap == null) {
                return;
            }
            String idNum = rptMetaFieldMap.getMetaFieldNumber();
            // The store id number is cut at its last dot and .id is reattached, so the mapped
            // number must contain a dot as well.
            idNum = idNum.substring(0, idNum.lastIndexOf("."));
            adminOrgSummaryInfo.setAdminOrgFieldFullPath(idNum + ".id");
            // adminOrgFieldAlias会被修改为新的存储模型中的管理组织字段
            String newNum = idNum + adminOrgSummaryInfo.getAdminOrgFieldAlias().substring(adminOrgSummaryInfo.getAdminOrgFieldAlias().lastIndexOf("."));
            adminOrgSummaryInfo.setAdminOrgFieldAlias(newNum);
        }
    }

    private void convertTransposeConfigInfo(List<TransposeConfigInfo> transposeConfigInfoList, Map<String, RptMetaFieldMap> fieldMap, boolean isReportDataExtract) {
        // A null list is skipped; each transpose config's field and value lists are replaced by
        // filtered, converted copies using the same rules as the row and column fields.
        if (transposeConfigInfoList != null) {
            for (TransposeConfigInfo transposeConfigInfo : transposeConfigInfoList) {
                // 行维度
                transposeConfigInfo.setTransposeFieldList(getFilterReportField(transposeConfigInfo.getTransposeFieldList(), fieldMap,isReportDataExtract));
                // 列维度
                transposeConfigInfo.setTransposeValueFieldList(getFilterReportField(transposeConfigInfo.getTransposeValueFieldList(), fieldMap, isReportDataExtract));
            }
        }
    }

    /**
     * 转换报表维度字段，将原来的实体数据模型的字段那名称转换为数据存储的字段别名
     *
     * @param reportField reportField
     * @param fieldMap    fieldMap
     * @return ReportField
     */
    private ReportField convertReportField(ReportField reportField, Map<String, RptMetaFieldMap> fieldMap, boolean isReportDataExtract) {
        // 判断是否为日期类型拆分字段SplitDateTypeEnum
        convertDateReportField(reportField, fieldMap, isReportDataExtract);
        // Read after convertDateReportField, so a date-split alias may already carry its store
        // prefix, but before the store mapping below; the mapping lookup near the end of the
        // method uses this value.
        String fieldAlias = reportField.getFieldAlias();
        // 改造前
        String uniqueKey = reportField.getUniqueKey();
        // Report mappings convert by plain alias lookup. Subject-object mappings go through
        // getConvertedBaseDataFieldAlias, which handles custom-sorted base-data fields through
        // their id mapping.
        if (isReportDataExtract) {
            reportField.setFieldAlias(getConvertedFieldAlias(fieldAlias, fieldMap));
        } else {
            reportField.setFieldAlias(getConvertedBaseDataFieldAlias(reportField, fieldMap));
        }
        // An existing field sort's number is mapped through the same alias map; unmapped numbers
        // stay as they are.
        FieldSortInfo fieldSort = reportField.getFieldSort();
        if (fieldSort != null) {
            fieldSort.setNumber(getConvertedFieldAlias(fieldSort.getNumber(), fieldMap));
        }
        if (HRStringUtils.equals("custom", reportField.getSortord())) {
            CustomSortInfo customSort = reportField.getCustomSort();
            if (customSort != null) {
                // For report extraction only, a custom sort is replaced by a descending integer
                // field sort on the store field mapped from the alias plus the index suffix, and
                // sortord becomes the FIELD value. This needs that index alias to be present in
                // fieldMap. In subject-object mode the custom sort stays as it is.
                if (isReportDataExtract) {
                    fieldSort = new FieldSortInfo();
                    fieldSort.setNumber(fieldMap.get(fieldAlias + "\u03b9index").getMetaFieldNumber());
                    fieldSort.setSort("desc");
                    fieldSort.setFieldType(DataTypeEnum.INTEGER.getDataTypeKey());
                    reportField.setFieldSort(fieldSort);
                    reportField.setCustomSort(null);
                    reportField.setSortord(SortEnum.FIELD.getValue());
                }
            }
        }
        // 获取RptMetaFieldMap
        RptMetaFieldMap rptMetaFieldMap = fieldMap.get(fieldAlias);
        if (rptMetaFieldMap != null) {
            // Entity property fields are updated in place and the method then returns null, which
            // getFilterReportField takes as keeping the same object.
            if (reportField instanceof EntityPropField) {
                ((EntityPropField) reportField).setFieldControlType(FieldControlType.getFieldControlTypeByValue(rptMetaFieldMap.getFieldControlType()));
                ((EntityPropField) reportField).setPropName(rptMetaFieldMap.getMetaFieldNumber());
                ((EntityPropField) reportField).setPropFullPath(reportField.getFieldAlias());
            } else if (reportField instanceof AggregateIndexField) {
                // 字段类型为指标类型时转换为实体原始指标字段
                if (AnalyseObjectService.getInstance().isIndexField(reportField.getFieldType())) {
                    EntityPrimitiveIndexField field = new EntityPrimitiveIndexField();
                    AggregateIndexField aggregateIndexField = (AggregateIndexField) reportField;
                    // 指标改造前的唯一键
                    aggregateIndexField.setUniqueKey(uniqueKey);
                    copyProperties(aggregateIndexField, field);
                    return field;
                }
                // 其余聚合指标按普通维度字段处理
                LatitudeField field = new LatitudeField();
                field.setPropName(reportField.getFieldAlias());
                field.setFieldType(reportField.getFieldType());
                field.setFieldAlias(reportField.getFieldAlias());
                field.setFieldSort(reportField.getFieldSort());
                field.setCustomSort(reportField.getCustomSort());
                // 指标改造前的唯一键
                field.setUniqueKey(uniqueKey);
                field.setPropFullPath(reportField.getFieldAlias());
                return field;
            }
        }
        return null;
    }

    /**
     * Example: a custom-sorted alias dept.name, with dept.id mapped to f07.id, returns f07.name.
     * Without that id mapping, or for any other field, the plain alias mapping is used.
     */
    private String getConvertedBaseDataFieldAlias(ReportField reportField, Map<String, RptMetaFieldMap> fieldMap) {
        // 自定义排序的基础资料字段需通过其ID字段的映射转换别名
        String fieldAlias = reportField.getFieldAlias();
        if (HRStringUtils.equals("custom", reportField.getSortord())
                && reportField.getCustomSort() != null
                && (fieldAlias.endsWith(".name") || fieldAlias.endsWith(".number"))) {
            // 取.name和.number前的字符串
            String idFieldAlias = fieldAlias.substring(0, fieldAlias.lastIndexOf(".")) + ".id";
            // 取.name和.number
            String suffixFieldNumber = fieldAlias.substring(fieldAlias.lastIndexOf("."));
            RptMetaFieldMap rptMetaFieldMap = fieldMap.get(idFieldAlias);
            if (rptMetaFieldMap != null) {
                String metaFieldNumber = rptMetaFieldMap.getMetaFieldNumber();
                // Expects the mapped id number to contain a dot; the part before it becomes the
                // new prefix.
                int index = metaFieldNumber.lastIndexOf(".");
                return metaFieldNumber.substring(0, index) + suffixFieldNumber;
            }

        }
        return getConvertedFieldAlias(fieldAlias, fieldMap);
    }

    /**
     * Null lists are ignored; each filter is changed in place.
     */
    private void convertQFilters(List<QFilter> qFilters, Map<String, RptMetaFieldMap> fieldMap) {
        if (qFilters != null) {
            for (QFilter qFilter : qFilters) {
                convertQFilter(qFilter, fieldMap);
            }
        }
    }

    /**
     * Rewrites the filter's property through the alias map, then recurses into each nested filter,
     * so a whole filter tree is converted. Example: property emp.age mapped to f02 becomes f02,
     * while an unmapped property keeps its text.
     */
    private void convertQFilter(QFilter qFilter, Map<String, RptMetaFieldMap> fieldMap) {
        qFilter.__setProperty(getConvertedFieldAlias(qFilter.getProperty(), fieldMap));
        List<QFilter.QFilterNest> nests = qFilter.getNests(true);
        for (QFilter.QFilterNest nest : nests) {
            QFilter filter = nest.getFilter();
            convertQFilter(filter, fieldMap);
        }
    }

    /**
     * 获取新的字段名称
     * @param fieldAlias fieldAlias
     * @param fieldMap fieldMap
     * @return 新的字段名称
     */
    private String getConvertedFieldAlias(String fieldAlias, Map<String, RptMetaFieldMap> fieldMap) {
        // Falls back to the input alias when no mapping exists, which lets callers pass every
        // alias through without checking it first.
        RptMetaFieldMap rptMetaFieldMap = fieldMap.get(fieldAlias);
        if (rptMetaFieldMap == null) {
            return fieldAlias;
        }
        return rptMetaFieldMap.getMetaFieldNumber();
    }

    /**
     * 过滤掉不在fieldMap里面的报表字段
     *
     * @param reportFieldList reportFieldList
     * @param fieldMap        fieldMap
     * @return List<ReportField>
     */
    private List<ReportField> getFilterReportField(List<ReportField> reportFieldList,
                                                   Map<String, RptMetaFieldMap> fieldMap, boolean isReportDataExtract) {
        // Builds a new list. A field is converted when its alias is mapped or is a date split
        // accepted by isDateSplitWithDate. Otherwise it is kept unconverted only if it is a
        // preset, non-aggregate or aggregate index field; any other unmapped field is left out.
        List<ReportField> filterRowFieldList = Lists.newArrayListWithExpectedSize(reportFieldList.size());
        for (ReportField reportField : reportFieldList) {
            if (fieldMap.containsKey(reportField.getFieldAlias())
                    || isDateSplitWithDate(reportField.getFieldAlias(), isReportDataExtract)) {
                ReportField newReportField = convertReportField(reportField, fieldMap, isReportDataExtract);
                // A null from convertReportField means the field was edited in place or needs no
                // replacement, so the original object is added.
                if (newReportField != null) {
                    filterRowFieldList.add(newReportField);
                } else {
                    filterRowFieldList.add(reportField);
                }
            } else {
                // 预设指标字段直接添加
                if (reportField instanceof AnalysisObjectPresetIndexField || reportField instanceof BizServicePresetIndexField) {
                    filterRowFieldList.add(reportField);
                } else if (reportField instanceof NonAggregateIndexField) {
                    filterRowFieldList.add(reportField);
                } else if (reportField instanceof AggregateIndexField) {
                    // Aggregate fields with dependencies get their dependency names and formula
                    // text rewritten to store field numbers.
                    Set<String> dependentFieldSet = ((AggregateIndexField) reportField).getDependentFieldSet();
                    if (dependentFieldSet != null && !dependentFieldSet.isEmpty()) {
                        // 把底层指标依赖指标公式中的别名修改成底表字段名称
                        String calcFormula = ((AggregateIndexField) reportField).getCalcFormulaInfo();
                        Set<String> mapDependFieldSet = Sets.newHashSetWithExpectedSize(dependentFieldSet.size());
                        for (String dependField : dependentFieldSet) {
                            RptMetaFieldMap dependRptMetaFieldMap = fieldMap.get(dependField);
                            if (dependRptMetaFieldMap != null) {
                                mapDependFieldSet.add(dependRptMetaFieldMap.getMetaFieldNumber());
                                // Example: dependency a.sal mapped to f03 turns the formula
                                // a.sal*2 into f03*2; String.replace swaps every literal
                                // occurrence in the formula.
                                calcFormula = calcFormula.replace(dependField, dependRptMetaFieldMap.getMetaFieldNumber());
                            } else {
                                // An unmapped dependency keeps its original name in the new set.
                                mapDependFieldSet.add(dependField);
                            }
                        }
                        ((AggregateIndexField) reportField).setDependentFieldSet(mapDependFieldSet);
                        ((AggregateIndexField) reportField).setCalcFormulaInfo(calcFormula);
                    }
                    filterRowFieldList.add(reportField);
                }
            }
        }
        return filterRowFieldList;
    }


    /**
     * Rewrites dimension numbers in a preset index field's dimension map with the same date-split
     * rules as convertDateReportField; a null map is skipped.
     */
    private void convertPreIndexDimMapFields(PresetIndexField preIndexField, Map<String, RptMetaFieldMap> fieldMap, boolean isReportDataExtract) {
        DimMapBo dimMap = preIndexField.getDimMap();
        if (dimMap == null) {
            return;
        }
        List<DimMapEntryBo> dimMapEntryBos = dimMap.getDimMapEntryBos();
        for (DimMapEntryBo dimMapEntryBo : dimMapEntryBos) {
            String dimNumber = dimMapEntryBo.getDimNumber();
            // 将日历字段的别名进行替换
            if (dimNumber.contains("!")) {
                // In report extraction with a quarter, month or day split key, the whole dimension
                // number is mapped as one alias.
                if (isReportDataExtract
                        && (dimNumber.contains(SplitDateTypeEnum.SN_QUARTER.getKey()) || dimNumber.contains(SplitDateTypeEnum.FN_QUARTER.getKey())
                        || dimNumber.contains(SplitDateTypeEnum.SN_MONTH.getKey()) || dimNumber.contains(SplitDateTypeEnum.FN_MONTH.getKey())
                        || dimNumber.contains(SplitDateTypeEnum.SN_DAY.getKey()) || dimNumber.contains(SplitDateTypeEnum.FN_DAY.getKey()))) {
                    dimMapEntryBo.setDimNumber(getConvertedFieldAlias(dimNumber, fieldMap));
                    continue;
                }
                // Otherwise only the text before the first ! is mapped and the split suffix is
                // kept. For example, d!k with d mapped to f05 becomes f05!k; with no mapping the
                // number stays as it is.
                int index = dimNumber.indexOf("!");
                String dateFieldAlias = dimNumber.substring(0, index);
                RptMetaFieldMap rptMetaFieldMap = fieldMap.get(dateFieldAlias);
                if (rptMetaFieldMap != null) {
                    dimMapEntryBo.setDimNumber(rptMetaFieldMap.getMetaFieldNumber() + dimNumber.substring(index));
                }
            } else {
                // 普通维度直接替换别名
                dimMapEntryBo.setDimNumber(getConvertedFieldAlias(dimNumber, fieldMap));
            }
        }
    }

    private boolean isDateSplitWithDate(String fieldAlias, boolean isReportDataExtract) {
        // In subject-object mode any alias containing ! counts as a date split. In report mode
        // only aliases containing one of the listed year-based split keys qualify; other split
        // aliases must then be mapped directly to be converted.
        if (fieldAlias.contains("!")) {
            if (isReportDataExtract) {
                // 数据抽取时只有按年相关类型拆分的日期字段需要转换
                return fieldAlias.contains(SplitDateTypeEnum.SN_YEAR.getKey()) || fieldAlias.contains(SplitDateTypeEnum.FN_YEAR.getKey())
                        || fieldAlias.contains(SplitDateTypeEnum.SN_YEAR_QUARTER.getKey()) || fieldAlias.contains(SplitDateTypeEnum.FN_YEAR_QUARTER.getKey())
                        || fieldAlias.contains(SplitDateTypeEnum.SN_YEAR_MONTH.getKey()) || fieldAlias.contains(SplitDateTypeEnum.FN_YEAR_MONTH.getKey())
                        || fieldAlias.contains(SplitDateTypeEnum.FN_YEAR_MONTH_DAY.getKey());
            }
            return true;
        }
        return false;
    }

    private void convertDateReportField(ReportField reportField, Map<String, RptMetaFieldMap> fieldMap, boolean isReportDataExtract) {
        if (reportField.getFieldAlias().contains("!")) {
            // In report mode with a quarter, month or day split key, only the field type is set to
            // string, and the alias is left for the plain mapping in convertReportField.
            if (isReportDataExtract
                    && (reportField.getFieldAlias().contains(SplitDateTypeEnum.SN_QUARTER.getKey()) || reportField.getFieldAlias().contains(SplitDateTypeEnum.FN_QUARTER.getKey())
                    || reportField.getFieldAlias().contains(SplitDateTypeEnum.SN_MONTH.getKey()) || reportField.getFieldAlias().contains(SplitDateTypeEnum.FN_MONTH.getKey())
                    || reportField.getFieldAlias().contains(SplitDateTypeEnum.SN_DAY.getKey()) || reportField.getFieldAlias().contains(SplitDateTypeEnum.FN_DAY.getKey()))) {
                reportField.setFieldType(DataTypeEnum.STRING.getDataTypeKey());
                return;
            }
            // For other split aliases, the date part before the first ! is replaced by its store
            // field number and the suffix is kept; with no mapping, the alias is unchanged.
            String fieldAlias = reportField.getFieldAlias();
            int index = fieldAlias.indexOf("!");
            String dateFieldAlias = fieldAlias.substring(0, index);
            RptMetaFieldMap rptMetaFieldMap = fieldMap.get(dateFieldAlias);
            if (rptMetaFieldMap != null) {
                reportField.setFieldAlias(rptMetaFieldMap.getMetaFieldNumber() + fieldAlias.substring(index));
            }
        }
    }


    /**
     * 拷贝
     *
     * @param aggregateIndexField aggregateIndexField
     * @param field               field
     */
    private void copyProperties(AggregateIndexField aggregateIndexField, EntityPrimitiveIndexField field) {
        // Copies only these eight values; anything else on the new EntityPrimitiveIndexField keeps
        // its default.
        field.setFieldAlias(aggregateIndexField.getFieldAlias());
        field.setFieldType(aggregateIndexField.getFieldType());
        field.setSortord(aggregateIndexField.getSortord());
        field.setFieldSort(aggregateIndexField.getFieldSort());
        field.setCustomSort(aggregateIndexField.getCustomSort());
        field.setUniqueKey(aggregateIndexField.getUniqueKey());
        field.setFieldId(aggregateIndexField.getFieldId());
        field.setCalcFunction(aggregateIndexField.getCalcFunction());
    }

}
