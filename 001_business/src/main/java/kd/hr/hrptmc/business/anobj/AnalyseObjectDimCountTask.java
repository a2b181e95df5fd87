/*
 * Refreshes stored dimension counts for analysis-object query fields and ID counts for the entity
 * tables joined to those objects. execute reads the optional "anObjId" from the task map, queries
 * query fields whose value type is not integer, long or decimal, and asks AnalyseDimCountService
 * for a dimension-count record per field. A shared base-data map fills during that loop and is
 * processed in a second pass. updateAnObjEntityIdCount then refreshes per-table ID counts in
 * hrptmc_dimcount, and the query fields are saved last. Each field, base-data entry and table has
 * its own try/catch, so one failure is logged and the rest continue.
 */
package kd.hr.hrptmc.business.anobj;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.MessageHandler;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;

/**
 * hrptmc-业务分析对象定时任务
 *
 */
public class AnalyseObjectDimCountTask extends AbstractTask implements AnalyseObjectConstants {

    private static final Log LOGGER = LogFactory.getLog(AnalyseObjectDimCountTask.class);

    @Override
    public MessageHandler getMessageHandle() {
        return null;
    }

    /**
     * "anObjId" in the map, when present, must be a String holding a long; otherwise the cast or
     * Long.valueOf throws before anything is queried. When it is absent, every analysis object is
     * processed.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        HRBaseServiceHelper queryFieldHelper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
        QFilter qFilter = new QFilter("valuetype", "not in",
                Stream.of(DataTypeEnum.INTEGER.getDataTypeKey(), DataTypeEnum.LONG.getDataTypeKey(),
                        DataTypeEnum.BIGDECIMAL.getDataTypeKey()).collect(Collectors.toSet()));
        // value字段仅查询非int，非Long，非decimal类型的数据
        String props = "id, entitynumber, fieldalias, fieldpath, complextype, "
                + "dimcount, isvirtualfield";
        String anObjId = (String) map.get("anObjId");
        DynamicObject[] queryFields;
        if (anObjId == null) {
            queryFields = queryFieldHelper.query(props, new QFilter[]{qFilter});
        } else {
            queryFields = queryFieldHelper.query(props,
                    new QFilter[]{new QFilter("anobj", "=", Long.valueOf(anObjId)), qFilter});
        }
        // With no matching query fields the method returns here, so the entity ID counts are not
        // refreshed either.
        if (queryFields.length == 0) {
            return;
        }
        AnalyseDimCountService dimService = new AnalyseDimCountService();
        // 基础资料一次查询分析
        Map<String, Map<String, String>> baseDataParamMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject queryFieldDy : queryFields) {
            DynamicObject dimensionCountDy = null;
            // A run for a single object only fills fields that have no dimcount yet; a run over
            // all objects recomputes every field.
            if (anObjId == null || queryFieldDy.getDynamicObject("dimcount") == null) {
                // A virtual field with an empty path keeps this empty map, and it is still passed
                // to getDimensionCountDy.
                Map<String, String> dimensionParam = Maps.newHashMapWithExpectedSize(16);
                try {
                    // 虚拟字段需要进行特殊处理
                    if (queryFieldDy.getBoolean("isvirtualfield")) {
                        String fieldPath = queryFieldDy.getString("fieldpath");
                        if (!HRStringUtils.isEmpty(fieldPath)) {
                            // For virtual fields the entity number comes from the path's first
                            // dot-separated segment (for path "a.b.c" it is "a") rather than from
                            // the entitynumber column.
                            String entityNumber = fieldPath.split("\\.")[0];
                            dimensionParam = dimService.getDimensionParam(entityNumber,
                                    fieldPath, queryFieldDy.getString("complextype"), baseDataParamMap);
                        }
                    } else {
                        dimensionParam = dimService.getDimensionParam(queryFieldDy.getString("entitynumber"),
                                queryFieldDy.getString("fieldpath"), queryFieldDy.getString("complextype"), baseDataParamMap);
                    }
                    dimensionCountDy = dimService.getDimensionCountDy(dimensionParam);
                    // Only the in-memory object changes here; it is persisted by the save at the
                    // end of execute. If an exception occurs, dimcount keeps its previous value.
                    queryFieldDy.set("dimcount", dimensionCountDy);
                } catch (Exception ex) {
                    LOGGER.error("AnalyseObjectDimCountTask DimCount Error: ", ex);
                }
            }
        }
        // Runs only after every field has been visited. A failure is logged together with the
        // parameter map that caused it.
        for (Map.Entry<String, Map<String, String>> baseDataEntry : baseDataParamMap.entrySet()) {
            try {
                dimService.getDimensionCountDy(baseDataEntry.getValue());
            } catch (Exception ex) {
                LOGGER.error("AnalyseObjectDimCountTask BaseData Error basedata:{}", baseDataEntry.getValue(), ex);
            }
        }
        // The ID-count refresh has its own try/catch, so a failure there still lets the query
        // fields be saved below.
        try {
            //更新业务分析对象关联实体的ID字段
            updateAnObjEntityIdCount(anObjId);
        } catch (Exception ex) {
            LOGGER.error("AnalyseObjectDimCountTask ID Count Error: ", ex);
        }
        // All queried fields are saved, including those skipped or whose count failed.
        queryFieldHelper.save(queryFields);
    }

    /**
     * 更新业务分析对象关联实体的ID字段
     */
    private void updateAnObjEntityIdCount(String anObjId) {
        // Collects each joined entity's table name, primary-key column and DB route, then updates
        // or creates one hrptmc_dimcount row per table with that table's ID count. A null anObjId
        // uses an empty filter, covering every analysis object.
        HRBaseServiceHelper joinEntityHelper = new HRBaseServiceHelper("hrptmc_anobjjoinentity");
        String props = "id, entitynumber, anobj";
        DynamicObjectCollection entityDys;
        if (anObjId == null) {
            entityDys = joinEntityHelper.queryOriginalCollection(props, new QFilter[]{});
        } else {
            QFilter qFilter = new QFilter("anobj", "=", Long.valueOf(anObjId));
            entityDys = joinEntityHelper.queryOriginalCollection(props, new QFilter[]{qFilter});
        }
        //获取实体列表对应的表名和ID字段名称
        Set<String> entityNumbers = entityDys.stream()
                .map(dy -> dy.getString("entitynumber")).collect(Collectors.<String>toSet());
        Map<String, String> tableToIdMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> tableToDbRouteMap = Maps.newHashMapWithExpectedSize(16);
        Set<String> tableNames = Sets.newHashSetWithExpectedSize(16);
        Set<String> idNames = Sets.newHashSetWithExpectedSize(16);
        // An entity whose metadata lookup fails is left out of all four collections. If two
        // entities share a table alias, the last one put wins in both maps.
        for (String entityNumber : entityNumbers) {
            try {
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                String tableName = dataEntityType.getAlias();
                tableNames.add(tableName);
                String idName = dataEntityType.getPrimaryKey().getAlias();
                idNames.add(idName);
                tableToIdMap.put(tableName, idName);
                tableToDbRouteMap.put(tableName, dataEntityType.getDBRouteKey());
            } catch (Exception ex) {
                LOGGER.error("AnalyseObjectDimCountTask updateAnObjEntityIdCount Error: ", ex);
            }
        }
        AnalyseDimCountService dimService = new AnalyseDimCountService();
        HRBaseServiceHelper dimCountHelper = new HRBaseServiceHelper("hrptmc_dimcount");
        // These two filters match any table with any ID name, so this query can return extra rows.
        // The exact table/field pairing is checked per table below.
        QFilter tableQFilter = new QFilter("tablename", "in", tableNames);
        QFilter fieldQFilter = new QFilter("fieldname", "in", idNames);
        DynamicObject[] dynamicObjects = dimCountHelper.query(
                "tablename, fieldname, dimcount, isbigdatatable",
                new QFilter[]{tableQFilter, fieldQFilter});
        DynamicObjectCollection dimCountCol = Arrays.stream(dynamicObjects)
                .collect(Collectors.toCollection(DynamicObjectCollection::new));
        DynamicObjectCollection newDimCountCol = new DynamicObjectCollection();
        // An existing row with the same table and ID field is updated in place; otherwise a new
        // row is built. Both paths use getTableIdCount with that table's DB route key.
        tableToIdMap.forEach((tableName, idName) -> {
            try {
                Optional<DynamicObject> dimCountOp = dimCountCol.stream().
                        filter(dy -> HRStringUtils.equals(tableName, dy.getString("tablename")) &&
                                HRStringUtils.equals(idName, dy.getString("fieldname"))
                        ).findAny();
                String dbRoute = tableToDbRouteMap.get(tableName);
                if (dimCountOp.isPresent()) {
                    dimCountOp.get().set("dimcount", dimService.getTableIdCount(tableName, dbRoute));
                } else {
                    DynamicObject newDy = dimCountHelper.generateEmptyDynamicObject();
                    newDy.set("tablename", tableName);
                    newDy.set("fieldname", idName);
                    newDy.set("dimcount", dimService.getTableIdCount(tableName, dbRoute));
                    newDimCountCol.add(newDy);
                }
            } catch (Exception ex) {
                LOGGER.error("AnalyseObjectDimCountTask getTableIdCount Error: ", ex);
            }
        });
        // Existing rows are saved first, then the new ones. An existing row whose count failed is
        // saved unchanged.
        dimCountHelper.save(dimCountCol);
        dimCountHelper.save(newDimCountCol);
    }
}
