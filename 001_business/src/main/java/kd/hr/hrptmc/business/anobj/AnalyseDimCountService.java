/*
 * Computes and stores how many distinct values a field's database column holds, keyed by table and
 * column name. getDimensionParam resolves an analysis field to its physical table, column and
 * database route. For basedata fields it marks the parameters deferred and also collects a copy in
 * baseDataParamMap under table.column, so the caller can count each shared reference column once.
 * getDimensionCountDy then loads or creates the count record and, unless deferred, runs a distinct
 * count and saves it. getTableIdCount counts the rows of a table.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;

/**
 * 维度计数：字段所在表的列的不同取值个数，记在 hrptmc_dimcount(tablename, fieldname, dimcount)
 */
public class AnalyseDimCountService implements AnalyseObjectConstants {

    private static final String PARAM_ROUTE = "dbroute";

    /**
     * 延后计数：基础资料字段先只取计数记录，同一引用列在所有字段处理完后只计数一次
     */
    private static final String PARAM_DEFER = "defer";

    /**
     * @param entityNumber     字段所在实体
     * @param fieldPath        字段路径(虚拟字段以实体编码开头)
     * @param baseDataParamMap 基础资料引用列 -> 计数参数，收集后统一计数
     * @return 计数参数：表名、列名、数据库路由
     */
    public Map<String, String> getDimensionParam(String entityNumber, String fieldPath, String complexType,
                                                 Map<String, Map<String, String>> baseDataParamMap) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // A virtual path such as "ent.dept.name" loses its "ent." prefix. Only the first remaining
        // segment, "dept", is looked up, so nested paths count the owning table's reference
        // column.
        String path = fieldPath.startsWith(entityNumber + ".") ? fieldPath.substring(entityNumber.length() + 1) : fieldPath;
        String propName = path.split("\\.")[0];
        IDataEntityProperty property = entityType.findProperty(propName);
        // A property without a column alias cannot be counted, so this throws rather than
        // returning partial parameters.
        if (property == null || HRStringUtils.isEmpty(property.getAlias())) {
            throw new KDBizException(String.format("field %s of entity %s has no column", path, entityNumber));
        }
        Map<String, String> param = new HashMap<>(4);
        param.put(DIM_TABLE_NAME, entityType.getAlias());
        param.put(DIM_FIELD_NAME, property.getAlias());
        param.put(PARAM_ROUTE, entityType.getDBRouteKey());
        boolean isBaseData = property instanceof BasedataProp || FieldComplexType.BASE_DATA.getValue().equals(complexType)
                || FieldComplexType.HIS_BASE_DATA.getValue().equals(complexType)
                || FieldComplexType.ADMIN_ORG.getValue().equals(complexType);
        if (isBaseData) {
            // The copy is stored before the defer flag is set, so collected parameters are counted
            // for real when passed in later. putIfAbsent keeps the first entry for each
            // table.column.
            baseDataParamMap.putIfAbsent(entityType.getAlias() + "." + property.getAlias(), new HashMap<>(param));
            param.put(PARAM_DEFER, "true");
        }
        return param;
    }

    /**
     * 取(没有则新建)计数记录并计数后保存；延后计数的参数只取记录
     */
    public DynamicObject getDimensionCountDy(Map<String, String> param) {
        String tableName = param.get(DIM_TABLE_NAME);
        String fieldName = param.get(DIM_FIELD_NAME);
        if (HRStringUtils.isEmpty(tableName) || HRStringUtils.isEmpty(fieldName)) {
            throw new KDBizException("dimension count needs a table and a column");
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_DIM_COUNT);
        DynamicObject dimCountDy = helper.loadDynamicObject(new QFilter[]{new QFilter(DIM_TABLE_NAME, "=", tableName),
                new QFilter(DIM_FIELD_NAME, "=", fieldName)});
        boolean defer = "true".equals(param.get(PARAM_DEFER));
        // A deferred parameter with an existing record gets it back unsaved and unrecounted. A
        // deferred parameter with no record still creates and saves one with count 0.
        if (dimCountDy == null) {
            dimCountDy = helper.generateEmptyDynamicObject();
            dimCountDy.set(DIM_TABLE_NAME, tableName);
            dimCountDy.set(DIM_FIELD_NAME, fieldName);
            dimCountDy.set(DIM_DIM_COUNT, 0);
        } else if (defer) {
            return dimCountDy;
        }
        if (!defer) {
            // The distinct count runs on the parameters' route; an empty result set gives 0.
            dimCountDy.set(DIM_DIM_COUNT, HRDBUtil.query(new DBRoute(param.get(PARAM_ROUTE)),
                    "SELECT COUNT(DISTINCT " + fieldName + ") FROM " + tableName, new Object[0], rs -> rs.next() ? rs.getInt(1) : 0));
        }
        return (DynamicObject) helper.saveOne(dimCountDy);
    }

    /**
     * 表的行(主键)数
     */
    public int getTableIdCount(String tableName, String dbRoute) {
        // Counts every row on the given route; an empty result set gives 0.
        return HRDBUtil.query(new DBRoute(dbRoute), "SELECT COUNT(1) FROM " + tableName, new Object[0], rs -> rs.next() ? rs.getInt(1) : 0);
    }
}
