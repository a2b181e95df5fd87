/*
 * Declares the steps that a report data-store sync implementation must provide, and supplies
 * shared default helpers for them. The helpers build a unique entity number from a prefix plus an
 * eight-character random suffix and derive a table name from it. They also query the sync
 * configuration status and whether an entity number already exists. batchQueryAndSaveData copies
 * one page of report query results into store entities: isBaseData and convertValue decide how
 * each mapped value is taken, and the whole page is saved in one call. getEntityIdFieldList builds
 * field descriptions for the id columns of joined entities.
 */
package kd.hr.hrptmc.business.datastore;

import com.google.common.collect.Lists;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.report.DayTypeEnum;
import kd.hr.hbp.common.model.report.MonthTypeEnum;
import kd.hr.hbp.common.model.report.QuarterTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.business.datastore.metadata.util.RptDataStoreUtil;
import kd.hr.hrptmc.business.datastore.model.BatchQueryAndSaveDataBo;
import kd.hr.hrptmc.business.datastore.queryservice.ReportDataExtractQueryService;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repdesign.datastore.FieldDataStoreBO;
import kd.hr.hrptmc.business.repdesign.datastore.ReportDataStoreServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;

public interface IDataStoreService {
    Log LOGGER = LogFactory.getLog(IDataStoreService.class);

    /**
     * These are 36 symbols. genRandomSuffix draws 8 of them, so there are 36^8 = 2,821,109,907,456
     * possible suffixes.
     */
    char[] RANDOM_CHAR = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9'};
    /**
     * Interface fields are implicitly static and final, so every implementation shares this single
     * generator.
     */
    SecureRandom RANDOM = new SecureRandom();

    Integer MAX_SIZE = 100000;

    boolean beforeExecute();

    void execute();

    void endExecute();

    /**
     * 结束同步
     */
    void endSyn();

    void batchSynData(List<Object> dataIdList);

    String getMainEntityNumber();

    String generateEntityNumPre();

    /**
     * Each attempt costs one existence query against entity metadata. On a collision the method
     * calls itself with a fresh suffix, so the recursion depth grows by one for each collision.
     */
    default String generateEntityNum() {
        String entityNum = generateEntityNumPre() + genRandomSuffix();
        // 编码已存在则重新生成
        if (isEntityNumExist(entityNum)) {
            return generateEntityNum();
        }
        return entityNum;
    }

    /**
     * Example: entity number "abc" gives the table name "t_abc". The method does not check whether
     * that table exists.
     */
    default String generateTableName(String entityNum) {
        return "t_" + entityNum;
    }

    /**
     * Builds the suffix one character per loop pass and counts only appended characters, so the
     * result is always exactly eight characters drawn from RANDOM_CHAR. nextInt(36) returns 0 to
     * 35, which indexes the 36-element array directly.
     */
    default String genRandomSuffix() {
        int maxNum = 36;
        int count = 0;
        StringBuilder suffix = new StringBuilder();
        while (count < 8) {
            int i = Math.abs(RANDOM.nextInt(maxNum));
            if ((i >= 0) && (i < RANDOM_CHAR.length)) {
                suffix.append(RANDOM_CHAR[i]);
                count++;
            }
        }
        return suffix.toString();
    }

    /**
     * An existing user id is left untouched. Only a context with no user id gets "1", so later
     * code that reads the current user finds a value.
     */
    default void setUserId() {
        // 上下文中没有用户时使用默认账号1
        String userId = RequestContext.get().getUserId();
        if (null == userId) {
            RequestContext.get().setUserId("1");
        }
    }

    /**
     * Returns true when no config row matches the entity number and mapping rule. Otherwise it
     * returns true only if the status of the last row read equals "working": one row with status
     * "working" gives true, and one row with any other status gives false. The data set is closed
     * on both paths.
     */
    default boolean isWarningDtsConfig(String entityNum, String mappingRule) {
        String sql = "SELECT FSTATUS,FENTITYNUMBER,FMAPPINGRULE FROM T_DTS_DATASYNCCONFIG WHERE FENTITYNUMBER = ? AND FMAPPINGRULE = ?";
        DataSet dataSet = HRDBUtil.queryDataSet("IDataStoreService#getDtsConfigStatus", new DBRoute("sys"), sql, new Object[]{entityNum, mappingRule});
        if (dataSet.isEmpty()) {
            dataSet.close();
            return true;
        } else {
            String status = null;
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                status = row.getString("FSTATUS");
            }
            dataSet.close();
            return HRStringUtils.equals("working", status);
        }
    }

    /**
     * Looks up entity metadata by number; generateEntityNum relies on this check to avoid reusing
     * a number.
     */
    default boolean isEntityNumExist(String entityNum) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_entitymeta");

        return serviceHelper.isExists(new QFilter("number", "=", entityNum));
    }

    /**
     * 批量查询报表数据并保存
     * @param bo 查询及保存参数
     * @return 本次查询总量
     */
    default int batchQueryAndSaveData(BatchQueryAndSaveDataBo bo) {
        long anObjId = bo.getAnObjId();
        long reportId = bo.getReportId();
        HRBaseServiceHelper newServiceHelper = bo.getNewServiceHelper();
        ReportDataExtractQueryService queryService = bo.getQueryService();
        FieldDataStoreBO dataStoreBO = bo.getDataStoreBO();
        int start = bo.getStart();
        int limit = bo.getLimit();
        List<QFilter> newQFilterList = bo.getNewQFilterList();
        long queryStartTime = System.currentTimeMillis();

        ReportResult reportResult;
        // A non-zero report id queries through the report's stored field list. Zero means there is
        // no report, so the query uses the field list filtered by the analysis object instead.
        if (reportId != 0) {
            reportResult = queryService.queryDetailData(anObjId, reportId, dataStoreBO.getStoreFieldInfoList(), start, limit, newQFilterList);
        } else {
            reportResult = queryService.queryDetailData(anObjId, bo.getFilterStoreFieldListByAno(), start, limit, newQFilterList);
        }
        long queryEndTime = System.currentTimeMillis();
        LOGGER.info("IDataStoreService_batchSynData_singleQuery_time:{},start:{},limit:{}", queryEndTime - queryStartTime, start, limit);
        List<CalResult> calResultList = reportResult.getCalResultList();
        List<FieldInfo> storeFieldList = dataStoreBO.getStoreFieldInfoList();
        // Keys the store fields by number alias so the sort-index branch below can find both the
        // index field and its origin field. Collectors.toMap throws IllegalStateException if two
        // fields share an alias.
        Map<String, FieldInfo> rep2AnoMapping = storeFieldList.stream().collect(Collectors.toMap(FieldInfo :: getNumberAlias, sf -> sf));
        DynamicObjectCollection saveCol = new DynamicObjectCollection();
        for (CalResult calResult : calResultList) {
            // Creates one new entity per result row, and each mapping entry writes one property on
            // it, so the page produces calResultList.size() rows.
            DynamicObject row = newServiceHelper.generateEmptyDynamicObject();
            Row rowData = calResult.getRowData();
            for (Map.Entry<String, RptMetaFieldMap> entry : bo.getMappingFieldMap().entrySet()) {
                String key = entry.getKey();
                RptMetaFieldMap value = entry.getValue();
                String fieldControlType = value.getFieldControlType();
                String metaFieldNumber = value.getMetaFieldNumber();
                String fieldAlias = value.getFieldAlias();
                Object newValue = null;
                // Base-data id columns keep the raw id. The metadata field number loses its
                // trailing ".id" so the id is set on the base-data property itself; for example,
                // "org.id" becomes "org".
                if (isBaseData(key, fieldControlType)) {
                    // 如果是基础资料则去掉字段后缀拿到主实体值
                    metaFieldNumber = metaFieldNumber.substring(0, metaFieldNumber.lastIndexOf(".id"));
                    newValue = rowData.get(key);
                } else if (key.endsWith("\u03b9index")) {
                    FieldInfo sortIndexField = rep2AnoMapping.get(key);
                    Map<Object, Integer> idMap = bo.getCustomSortMap().get(sortIndexField.getRowFieldId());
                    if (null != idMap) {
                        // Removes the six-character suffix tested above to reach the alias of the
                        // field being sorted.
                        String numberAliasKey = key.substring(0, key.length() - 6);
                        FieldInfo sortOriginField = rep2AnoMapping.get(numberAliasKey);
                        if (FieldComplexType.BASE_DATA.getValue().equals(sortOriginField.getComplexType())) {
                            // For a base-data origin field the sort map is keyed by id, so the
                            // last path segment is swapped for "id"; for example, "dept.name"
                            // becomes "dept.id".
                            numberAliasKey = numberAliasKey.substring(0, numberAliasKey.lastIndexOf(".")) + ".id";
                        }
                        newValue = idMap.get(rowData.get(numberAliasKey));
                    }
                } else {
                    // Every other column passes through convertValue, which changes only the
                    // values of split-date aliases.
                    newValue = convertValue(fieldAlias, rowData.get(key));
                }
                row.set(metaFieldNumber, newValue);
            }
            saveCol.add(row);
        }
        // The whole page is saved in a single call, after all its rows are built.
        newServiceHelper.save(saveCol);
        long saveEndTime = System.currentTimeMillis();
        LOGGER.info("IDataStoreService_batchSynData_singleSave_time:{}", saveEndTime - queryEndTime);
        // The count equals the number of rows built and saved for this page.
        return calResultList.size();
    }

    /**
     * Leaves the value unchanged unless the alias contains "!". In that case the segment after the
     * first "!" names a split-date type, and the value, which must be a String, becomes the
     * matching quarter, month or day value. Split types other than those three fall to default and
     * keep the original value.
     */
    default Object convertValue(String fieldAlias, Object value) {
        Object newValue = value;
        if (fieldAlias.contains("!")) {
            String[] dateSplit = fieldAlias.split("!");
            SplitDateTypeEnum splitDateType = SplitDateTypeEnum.getEnum(dateSplit[1]);
            String valueStr = (String)value;
            switch (splitDateType) {
                case FN_QUARTER:
                    newValue = QuarterTypeEnum.getValue(valueStr);
                    break;
                case FN_MONTH:
                    newValue = MonthTypeEnum.getValue(valueStr);
                    break;
                case FN_DAY:
                    newValue = DayTypeEnum.getValue(valueStr);
                    break;
                default:
            }
        }
        return newValue;
    }

    /**
     * True only when the control type is one of the seven listed types and the alias is "id" or
     * ends with ".id". Example: alias "org.id" with ORG gives true, while "org.name" with ORG
     * gives false.
     */
    static boolean isBaseData(String fieldAlias, String controlType) {
        boolean isBaseData = false;
        switch (FieldControlType.getFieldControlTypeByValue(controlType)) {
            // 基础资料类型——id
            case BASE_DATA:
            case ORG:
            case HIS_BASE_DATA:
            case USER:
            case HR_USER:
            case ADDRESS:
            case ADMIN_DIVISION:
                if ("id".equals(fieldAlias) || fieldAlias.endsWith(".id")) {
                    isBaseData = true;
                }
                break;
            default:
        }
        return isBaseData;
    }

    /**
     * Creates one FieldInfo per join-entity id mapping returned by RptDataStoreUtil. Each uses its
     * field alias as number, alias, name, display name and path.
     */
    default List<FieldInfo> getEntityIdFieldList(long anoId, List<RptMetaFieldMap> rptMetaFieldMapList, String mainEntityNum) {
        List<RptMetaFieldMap> joinEntityIdFieldMap = RptDataStoreUtil.getJoinEntityIdFieldMap(anoId, rptMetaFieldMapList);
        // Capacity is sized from the full mapping list, which is at least as large as the filtered
        // join list.
        List<FieldInfo> entityIdFieldList = Lists.newArrayListWithExpectedSize(rptMetaFieldMapList.size());
        for (RptMetaFieldMap rptMetaFieldMap : joinEntityIdFieldMap) {
            String fieldAlias = rptMetaFieldMap.getFieldAlias();
            FieldInfo fieldInfo = new FieldInfo();
            fieldInfo.setNumber(fieldAlias);
            fieldInfo.setNumberAlias(fieldInfo.getNumber());
            fieldInfo.setName(new LocaleString(fieldAlias));
            fieldInfo.setDisplayName(fieldInfo.getName());
            String tableFieldType = rptMetaFieldMap.getTableFieldType();
            // BIGINT columns map to the long value type; every other table field type is treated
            // as a string.
            if (kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreType.BIGINT.getType().equals(tableFieldType)) {
                fieldInfo.setValueType(DataTypeEnum.LONG.getDataTypeKey());
            } else {
                fieldInfo.setValueType(DataTypeEnum.STRING.getDataTypeKey());
            }
            fieldInfo.setFieldPath(fieldAlias);
            ReportDataStoreServiceHelper.setType(fieldInfo);
            // The entity number is the text before the last ".id": "dept.id" gives "dept", while a
            // bare "id" contains no ".id" and falls back to the main entity number.
            int index = fieldAlias.lastIndexOf(".id");
            String entityNum;
            if (index == -1) {
                entityNum = mainEntityNum;
            } else {
                entityNum = fieldAlias.substring(0, index);
            }
            fieldInfo.setEntityNumber(entityNum);
            entityIdFieldList.add(fieldInfo);
        }
        return entityIdFieldList;
    }
}
