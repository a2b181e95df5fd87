/*
 * Builds and fills a physical cache table for one report. It creates metadata, a table, indexes
 * and field mappings from the report's chosen fields, registers a full-text DTS config on the
 * analyse object's main entity, and then copies rows in batches of main-entity ids. Shared state
 * lives in the report's parameter config row: schedulestatus is set to "1" by beforeExecute, "2"
 * by endSyn and "3" after a failed batch, while newentitynum and newtable name the current cache
 * entity and table. The calls run in this order: beforeExecute, execute, batchSynData once per id
 * batch, then endSyn.
 */
package kd.hr.hrptmc.business.repdesign.datastore;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dts.configoperator.DtsConfigOperator;
import kd.bos.dts.configoperator.DtsConfigOperatorFactory;
import kd.bos.dts.configoperator.DtsConfigOperatorInfo;
import kd.bos.dts.enmu.DtsDestTypeEnum;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.datastore.DataStoreLogService;
import kd.hr.hrptmc.business.datastore.IDataStoreService;
import kd.hr.hrptmc.business.datastore.metadata.model.RptFormMetadataContent;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetadataContentBaseMsg;
import kd.hr.hrptmc.business.datastore.metadata.service.RptMetadataService;
import kd.hr.hrptmc.business.datastore.model.BatchQueryAndSaveDataBo;
import kd.hr.hrptmc.business.datastore.physicaltable.PhysicalTableHandler;
import kd.hr.hrptmc.business.datastore.physicaltable.RptPhysicalTableHandlerCreator;
import kd.hr.hrptmc.business.datastore.queryservice.ReportDataExtractQueryService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.RepQueryConfigConstants;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

public class ReportDataStoreService implements IDataStoreService, RepQueryConfigConstants {

    private static final Log LOGGER = LogFactory.getLog(ReportDataStoreService.class);

    /**
     * Entity number of the join entity whose type is "main". If several match, the last one wins;
     * if none does, it stays null. It is the entity the DTS config is registered on.
     */
    private String mainEntityNum = null;

    private final DynamicObject reportDyn;
    /**
     * Parameter config row loaded by getParamConfigWithSchedule. Its status and cache names are
     * read and changed on this instance and persisted through CONFIG_SERVICE_HELPER.
     */
    private final DynamicObject config;
    private final ReportDataStoreFieldService dataStoreFieldService;
    private static final HRBaseServiceHelper CONFIG_SERVICE_HELPER = new HRBaseServiceHelper("hrptmc_paramconfig");
    private final DataStoreLogService dataStoreLogService;

    public DynamicObject getConfig() {
        return config;
    }

    public ReportDataStoreService(Long reportId) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_reportmanage");
        reportDyn = serviceHelper.loadDynamicObject(new QFilter("id", "=", reportId));
        config = ReportManageService.getParamConfigWithSchedule(reportId);
        // The report's analyse object supplies the join entities, and the same list feeds both the
        // main-entity search and the field service.
        long anObjId = reportDyn.getLong("anobjid.id");
        AnalyseObjectService instance = AnalyseObjectService.getInstance();
        List<JoinEntityBo> joinEntityBos = instance.queryAndAssembleJoinEntities(anObjId);
        for (JoinEntityBo joinEntityBo : joinEntityBos) {
            if ("main".equals(joinEntityBo.getType())) {
                this.mainEntityNum = joinEntityBo.getEntityNumber();
            }
        }
        dataStoreFieldService = new ReportDataStoreFieldService(reportDyn, joinEntityBos);
        this.dataStoreLogService = new DataStoreLogService(reportId, true);
    }

    /**
     * 判断是否有其他的任务在做
     */
    @Override
    public boolean beforeExecute() {
        // When the status is already "1", nothing is written and the answer comes from
        // isDirtyData. Otherwise the status is set to "1" and saved before returning true.
        String status = config.getString("schedulestatus");
        if ("1".equals(status)) {
            return isDirtyData(reportDyn.getLong("id"));
        }
        config.set("schedulestatus", "1");
        CONFIG_SERVICE_HELPER.saveOne(config);
        return true;
    }

    @Override
    public void execute() {
        // 之前有过任务就得删除元数据、缓存表，重新执行一遍
        String newEntityNum = config.getString("newentitynum");
        String newTable = config.getString("newtable");
        // The old names must be read before generateMetadata, because its handleConfig overwrites
        // them with the new ones. The old metadata and table are dropped only after the new ones
        // exist, and the log call below rereads the config, so it records the new names.
        FieldDataStoreBO dataStoreBO = dataStoreFieldService.getField();
        this.generateMetadata(dataStoreBO);
        if (!HRStringUtils.isEmpty(newEntityNum)) {
            ReportDataStoreServiceHelper.deleteMetadataAndTable(newEntityNum, newTable);
        }
        saveDTSConfig();
        LOGGER.info("ReportDataStoreService_execute_finish");
        dataStoreLogService.insertLog(config.getString("newentitynum"), config.getString("newtable"));
    }

    @Override
    public void endExecute() {
    }

    @Override
    public void endSyn() {
        // Marks the run finished with status "2", closes the log and removes the DTS config that
        // saveDTSConfig registered for the main entity.
        config.set("schedulestatus", "2");
        CONFIG_SERVICE_HELPER.saveOne(config);
        dataStoreLogService.end();
        long reportId = reportDyn.getLong("id");
        ReportDataStoreServiceHelper.deleteDtsConfig(reportId, mainEntityNum);
    }

    /**
     * 生成元数据
     */
    private void generateMetadata(FieldDataStoreBO dataStoreBO) {
        // When the store list is empty, nothing is created and the config keeps its previous
        // names.
        List<FieldInfo> storeFieldList = dataStoreBO.getStoreFieldInfoList();
        if (storeFieldList.isEmpty()) {
            LOGGER.info("ReportDataStoreService_execute_fieldIsEmpty!");
            return;
        }
        RptMetadataService service = RptMetadataService.getInstance();
        String entityNum = generateEntityNum();
        String tableName = generateTableName(entityNum);
        // The entity number is used as both the first and second base-message argument, and the
        // table name is derived from it.
        RptMetadataContentBaseMsg contentBaseMsg = new RptMetadataContentBaseMsg(entityNum, entityNum, "3+JJD4IUAS56", "hros", tableName);
        long anObjId = reportDyn.getDynamicObject("anobjid").getLong("id");
        RptFormMetadataContent rptFormMetadataContent = service.generateMetaData(contentBaseMsg, anObjId, storeFieldList);
        // The order matters: the table must exist before indexes are added, and the config and
        // mapping rows are written only after the table is bound to the metadata.
        PhysicalTableHandler handler = RptPhysicalTableHandlerCreator.getHandler(rptFormMetadataContent);
        handler.createTable();
        List<RptMetaFieldMap> metaFieldList = getMetaFieldList(rptFormMetadataContent);
        this.createIndex(dataStoreBO, metaFieldList, handler, entityNum, tableName);
        service.bindTable(rptFormMetadataContent);
        handleConfig(entityNum, tableName);
        generateMapping(metaFieldList);
        LOGGER.info("ReportDataStoreService_generateMetadata_success,entityNum:{},tableName:{}", entityNum, tableName);
    }

    private List<RptMetaFieldMap> getMetaFieldList(RptFormMetadataContent rptFormMetadataContent) {
        List<RptMetaFieldMap> metaFieldMapList = rptFormMetadataContent.getMetaFieldMapList();
        LOGGER.info("ReportDataStoreService_generateMapping:{}", metaFieldMapList);
        return metaFieldMapList;
    }

    /**
     * Creates one composite index on the sort columns, plus one single-column index for each
     * admin-org filter field whose number ends in ".number" or ".name". Each name is IDX_ plus the
     * upper-cased entity number plus a suffix. For entity number "abc" the sort index is
     * IDX_ABC_SORT and the org filter indexes are IDX_ABC_FILTERORG0, IDX_ABC_FILTERORG1 and so
     * on.
     */
    private void createIndex(FieldDataStoreBO dataStoreBO, List<RptMetaFieldMap> metaFieldList, PhysicalTableHandler handler, String entityNum, String tableName) {
        List<FieldInfo> filterFieldInfoList = dataStoreBO.getFilterFieldInfoList();
        List<FieldInfo> filterExtFieldInfoList = dataStoreBO.getFilterExtFieldInfoList();
        List<FieldInfo> sortFieldInfoList = dataStoreBO.getSortFieldInfoList();
        Set<String> sortFieldNumSet = Sets.newLinkedHashSetWithExpectedSize(sortFieldInfoList.size());
        // Metadata fields are keyed by field alias, which matches a FieldInfo number. When an
        // alias repeats, the first entry is kept.
        Map<String, RptMetaFieldMap> metaFieldMap = metaFieldList.stream()
                .collect(Collectors.toMap(RptMetaFieldMap::getFieldAlias, mf -> mf, (k1, k2) -> k1));
        addIdxField(sortFieldInfoList, sortFieldNumSet, metaFieldMap);
        String idxPre = "IDX_";
        if (!sortFieldNumSet.isEmpty()) {
            // One composite index covers all sort columns. The set drops repeated columns and keeps
            // the sort fields' order, which sets the column order in the index.
            handler.createIndex(idxPre + entityNum.toUpperCase(Locale.ROOT) + "_SORT", tableName, sortFieldNumSet.toArray(new String[0]));
        }
        int orgCount = 0;
        for (FieldInfo fieldInfo : filterFieldInfoList) {
            if (FieldComplexType.ADMIN_ORG.getValue().equals(fieldInfo.getComplexType())
                    && (fieldInfo.getNumber().endsWith(".number") || fieldInfo.getNumber().endsWith(".name"))
            ) {
                handler.createIndex(idxPre + entityNum.toUpperCase(Locale.ROOT) + "_FILTERORG" + orgCount, tableName,
                        metaFieldMap.get(fieldInfo.getNumber()).getTableFieldName());
                orgCount++;
            }
        }
        // The counter restarts for extended filter fields. The distinct FILTEREXTORG suffix keeps
        // these index names apart from the FILTERORG ones.
        orgCount = 0;
        for (FieldInfo fieldInfo : filterExtFieldInfoList) {
            if (FieldComplexType.ADMIN_ORG.getValue().equals(fieldInfo.getComplexType())
                    && (fieldInfo.getNumber().endsWith(".number") || fieldInfo.getNumber().endsWith(".name"))
            ) {
                handler.createIndex(idxPre + entityNum.toUpperCase(Locale.ROOT) + "_FILTEREXTORG" + orgCount, tableName,
                        metaFieldMap.get(fieldInfo.getNumber()).getTableFieldName());
                orgCount++;
            }
        }
    }

    /**
     * Saves the new cache entity and table names at once, so later batches, which read
     * newentitynum from the config, write to the new entity.
     */
    private void handleConfig(String entityNum, String tableName) {
        // 配置
        config.set("newentitynum", entityNum);
        config.set("newtable", tableName);
        CONFIG_SERVICE_HELPER.saveOne(config);
    }

    private void generateMapping(List<RptMetaFieldMap> metaFieldList) {
        // Replaces the report's mapping rows. The old rows are deleted first so a rerun leaves one
        // row per metadata field, then all new rows are saved in one call. queryFieldMapList reads
        // these rows back in each batch.
        long reportId = reportDyn.getLong("id");
        ReportManageService.deleteReportMappings(reportId);
        DynamicObjectCollection col = new DynamicObjectCollection();
        // 保存映射
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_reportmapping");
        for (RptMetaFieldMap rptMetaFieldMap : metaFieldList) {
            String metaFieldNumber = rptMetaFieldMap.getMetaFieldNumber();
            String fieldControlType = rptMetaFieldMap.getFieldControlType();
            String tableFieldType = rptMetaFieldMap.getTableFieldType();
            int fieldLength = rptMetaFieldMap.getFieldLength();
            String fieldAlias = rptMetaFieldMap.getFieldAlias();
            String fieldNumberAlias = rptMetaFieldMap.getFieldNumberAlias();
            DynamicObject mappingDyn = serviceHelper.generateEmptyDynamicObject();
            mappingDyn.set("report", reportId);
            mappingDyn.set("numberalias", fieldNumberAlias);
            mappingDyn.set("fieldalias", fieldAlias);
            mappingDyn.set("metadatafieldkey", metaFieldNumber);
            mappingDyn.set("metadatacontrolkey", fieldControlType);
            mappingDyn.set("tablefieldtype", tableFieldType);
            mappingDyn.set("tablefieldlength", fieldLength);
            col.add(mappingDyn);
        }
        serviceHelper.save(col);
    }

    @Override
    public void batchSynData(List<Object> idList) {
        // Status "3" means an earlier batch failed, so later batches return without doing any
        // work.
        if (isTermination()) {
            return;
        }
        try {
            executeBatchSynData(idList);
        } catch (Exception e) {
            LOGGER.error(e);
            this.dataStoreLogService.error(e.toString());
            long reportId = reportDyn.getLong("id");
            // On failure the error is logged and recorded. A separate thread then removes the DTS
            // config and saves status "3" on the shared config, which stops later batches. The
            // exception is rethrown carrying only its message.
            ThreadPools.executeOnce("ReportDataStoreService_batchSynData_error", () -> {
                ReportDataStoreServiceHelper.deleteDtsConfig(reportId, mainEntityNum);
                config.set("schedulestatus", "3");
                CONFIG_SERVICE_HELPER.saveOne(config);
            });
            throw new KDBizException(e.getMessage());
        }
    }

    private void executeBatchSynData(List<Object> idList) {
        this.setUserId();
        long startTime = System.currentTimeMillis();
        long reportId = reportDyn.getLong("id");
        long anObjId = reportDyn.getLong("anobjid.id");
        AnalyseObjectService instance = AnalyseObjectService.getInstance();
        List<QueryFieldBo> allQueryFieldBoList = instance.queryAndAssembleQueryFields(anObjId);
        // Rows are read for the given main-entity ids combined with the analyse object's own query
        // filters.
        List<QFilter> newQFilterList = Lists.newArrayList(new QFilter("id", "in", idList));
        List<QFilter> qFilters = instance.getQueryQFilter(anObjId, allQueryFieldBoList);
        newQFilterList.addAll(qFilters);
        List<RptMetaFieldMap> rptMetaFieldMapList = queryFieldMapList(reportId);
        FieldDataStoreBO dataStoreBO = dataStoreFieldService.getField();
        List<FieldInfo> entityIdFieldList = getEntityIdFieldList(anObjId, rptMetaFieldMapList, mainEntityNum);
        // The entity id fields are appended to the store list so they are queried and stored, and
        // they count toward fieldSize below.
        dataStoreBO.getStoreFieldInfoList().addAll(entityIdFieldList);
        // Keyed by number alias. Collectors.toMap without a merge function throws
        // IllegalStateException when two mapping rows share an alias.
        Map<String, RptMetaFieldMap> mappingFieldMap = rptMetaFieldMapList.stream()
                .collect(Collectors.toMap(RptMetaFieldMap::getFieldNumberAlias, mi -> mi));
        Map<String, Map<Object, Integer>> customSortMap = getCustomSortMap(reportId);
        String newEntityNum = config.getString("newentitynum");
        HRBaseServiceHelper newServiceHelper = new HRBaseServiceHelper(newEntityNum);
        // 按照主表id删除记录，防止数据重复写入
        RptMetaFieldMap idRptMetaFieldMap = mappingFieldMap.get("id");
        // When no mapping exists for "id", no rows are deleted before saving.
        if (idRptMetaFieldMap != null) {
            newServiceHelper.deleteByFilter(new QFilter[]{new QFilter(idRptMetaFieldMap.getMetaFieldNumber(), "in", idList)});
        }
        long prepareEndTime = System.currentTimeMillis();
        LOGGER.info("ReportDataStoreService_batchSynData_prepare_time:{}", prepareEndTime - startTime);
        int fieldSize = dataStoreBO.getStoreFieldInfoList().size();
        // The batch row count shrinks as the field count grows, so rows times fields stays within
        // MAX_SIZE. For instance, if MAX_SIZE were 10000, 40 fields would give 250 rows per batch.
        int queryCount = MAX_SIZE / fieldSize;
        ReportDataExtractQueryService queryService = new ReportDataExtractQueryService();
        int start = 0;
        // Each pass reads and saves one page beginning at start. A full page may have more rows
        // behind it, so start moves by queryCount and the loop continues; a short page ends it.
        // With 250 rows per page and pages of 250, 250 and 120, start ends at 620, which is
        // recorded as the count. An exactly full last page costs one more pass that returns 0.
        while (true) {
            BatchQueryAndSaveDataBo bo = new BatchQueryAndSaveDataBo(anObjId, reportId, newServiceHelper, mappingFieldMap, dataStoreBO,
                    customSortMap, newQFilterList, queryService, start, queryCount, null, idList);
            int querySize = batchQueryAndSaveData(bo);
            if (querySize < queryCount) {
                start += querySize;
                break;
            } else {
                start += queryCount;
            }
        }
        long endTime = System.currentTimeMillis();
        LOGGER.info("ReportDataStoreService_batchSynData_queryAndSave_time:{}", endTime - prepareEndTime);
        LOGGER.info("ReportDataStoreService_batchSynData_time:{}", endTime - startTime);
        this.dataStoreLogService.updateCount(start);
    }

    @Override
    public String getMainEntityNumber() {
        return this.mainEntityNum;
    }

    /**
     * Builds, for each report field id, a map from sort value to its seq. Values are stored as
     * Long when valuetype equals the LONG type key and as String otherwise, so lookups must use
     * the matching type. Records for the same field id are merged into one map, and a value seen
     * again takes the later seq.
     */
    private Map<String, Map<Object, Integer>> getCustomSortMap(long rptId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrptmc_customsort");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("rptmanage", "=", rptId)});
        Map<String, Map<Object, Integer>> customSortMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dyn : dynamicObjects) {
            String rptFieldId = dyn.getString("rptfieldid");
            DynamicObjectCollection dynamicObjectCollection = dyn.getDynamicObjectCollection("entryentity");
            Map<Object, Integer> idMap = customSortMap.getOrDefault(rptFieldId, Maps.newHashMapWithExpectedSize(dynamicObjectCollection.size()));
            String valueType = dyn.getString("valuetype");
            for (DynamicObject row : dynamicObjectCollection) {
                int seq = row.getInt("seq");
                if (DataTypeEnum.LONG.getDataTypeKey().equals(valueType)) {
                    idMap.put(row.getLong("long"), seq);
                } else {
                    idMap.put(row.getString("string"), seq);
                }
            }
            customSortMap.put(rptFieldId, idMap);
        }
        return customSortMap;
    }

    @Override
    public String generateEntityNumPre() {
        return "hrom_re_";
    }

    private void saveDTSConfig() {
        long reportId = reportDyn.getLong("id");
        // Any existing config for this report and main entity is removed before the new one is
        // saved.
        ReportDataStoreServiceHelper.deleteDtsConfig(reportId, this.mainEntityNum);
        String mappingRule = ReportDataStoreServiceHelper.getMappingRule(reportId);
        String businessType = new ReportDtsBusinessType().getBusinessTypeCode();
        // The config points the main entity at a full-text destination in region "hr", using the
        // report's mapping rule and business type. It is enabled and lists only the id field.
        DtsConfigOperatorInfo dtsConfigOperatorInfo = new DtsConfigOperatorInfo();
        dtsConfigOperatorInfo.setEntityNumber(mainEntityNum);
        dtsConfigOperatorInfo.setDtsDestType(DtsDestTypeEnum.FULLTEXT);
        dtsConfigOperatorInfo.setRegion("hr");
        dtsConfigOperatorInfo.setMappingRule(mappingRule);
        dtsConfigOperatorInfo.setBusinessType(businessType);
        dtsConfigOperatorInfo.setEnable("1");
        // 要更新的字段基本上就是这些
        String[] entityFields = {"id"};
        dtsConfigOperatorInfo.setEntityFields(entityFields);
        DtsConfigOperator dtsConfigOperator = DtsConfigOperatorFactory.getDefault();
        dtsConfigOperator.saveDtsConfig(dtsConfigOperatorInfo);
    }

    private boolean isDirtyData(long reportId) {
        // Delegates to isWarningDtsConfig with the main entity and the report's mapping rule.
        // beforeExecute returns this result when another run is already marked "1".
        return isWarningDtsConfig(mainEntityNum, ReportDataStoreServiceHelper.getMappingRule(reportId));
    }

    private boolean isTermination() {
        return HRStringUtils.equals("3", this.config.getString("schedulestatus"));
    }

    private void addIdxField(List<FieldInfo> fieldInfoList, Set<String> fieldNumSet, Map<String, RptMetaFieldMap> metaFieldMap) {
        // Turns each field number into its table column name through the alias map. The set keeps
        // each column at its first position.
        for (FieldInfo fieldInfo : fieldInfoList) {
            String fieldAlias = fieldInfo.getNumber();
            RptMetaFieldMap rptMetaFieldMap = metaFieldMap.get(fieldAlias);
            fieldNumSet.add(rptMetaFieldMap.getTableFieldName());
        }
    }

    private List<RptMetaFieldMap> queryFieldMapList(long reportId) {
        // Rebuilds RptMetaFieldMap objects from the mapping rows saved by generateMapping, passing
        // null as the fourth constructor argument.
        DynamicObject[] reportMappings = ReportManageService.getReportMappings(reportId);
        List<RptMetaFieldMap> fieldMaps = Lists.newArrayListWithCapacity(reportMappings.length);
        for (DynamicObject fieldMapDy : reportMappings) {
            String numberAlias = fieldMapDy.getString("numberalias");
            String fieldAlias = fieldMapDy.getString("fieldalias");
            String metaFieldNumber = fieldMapDy.getString("metadatafieldkey");
            int fieldLength = fieldMapDy.getInt("tablefieldlength");
            String fieldControlType = fieldMapDy.getString("metadatacontrolkey");
            String tableFieldType = fieldMapDy.getString("tablefieldtype");
            RptMetaFieldMap rptMetaFieldMapBo = new RptMetaFieldMap(fieldAlias, numberAlias,
                    metaFieldNumber, null,
                    fieldLength, fieldControlType, tableFieldType);
            fieldMaps.add(rptMetaFieldMapBo);
        }
        return fieldMaps;
    }
}
