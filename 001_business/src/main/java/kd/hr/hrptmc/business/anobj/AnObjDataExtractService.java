/*
 * Reads an analysis object's data-extraction settings and its field-to-storage mapping from two
 * entities, each looked up by the analysis object id. getAnObjExtractConfig and
 * getStoreMetadataNumber both go through getConfigDy, so each call loads the config record again.
 * queryFieldMapList turns every mapping row into an RptMetaFieldMap. The singleton holds no state.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetaFieldMap;
import kd.hr.hrptmc.common.constant.dataextract.AnObjExtractConstants;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;

/**
 * 分析对象数据抽取：抽取配置(hrptmc_anobjextract)与分析字段到存储字段的映射(hrptmc_anobjfieldmap)
 */
public class AnObjDataExtractService implements AnObjExtractConstants {

    private static final AnObjDataExtractService INSTANCE = new AnObjDataExtractService();

    public static AnObjDataExtractService getInstance() {
        return INSTANCE;
    }

    /**
     * @return 分析对象未配置抽取时为 null
     */
    public AnObjExtractConfigBo getAnObjExtractConfig(Long anObjId) {
        // No caching: calling getAnObjExtractConfig and then getStoreMetadataNumber loads the same
        // record twice.
        DynamicObject dy = getConfigDy(anObjId);
        if (dy == null) {
            return null;
        }
        AnObjExtractConfigBo bo = new AnObjExtractConfigBo();
        // The primary key is read as text and parsed, so a non-numeric key would throw
        // NumberFormatException.
        bo.setId(Long.valueOf(dy.getPkValue().toString()));
        bo.setAnObjId(anObjId);
        bo.setOpenExtract(dy.getBoolean(OPEN_EXTRACT));
        bo.setExecuteNow(dy.getBoolean(EXECUTE_NOW));
        bo.setCycle(dy.getString(CYCLE));
        bo.setCronExpr(dy.getString(CRON_EXPR));
        bo.setSchedulePlanId(dy.getString(SCHEDULE_PLAN));
        bo.setSchedulePlanLastId(dy.getString(SCHEDULE_PLAN_L));
        bo.setScheduleJobId(dy.getString(SCHEDULE_JOB));
        bo.setMetadataNum(dy.getString(METADATA_NUMBER));
        bo.setRunStatus(dy.getString(RUN_STATUS));
        return bo;
    }

    /**
     * 分析对象数据的存储实体编码
     */
    public String getStoreMetadataNumber(Long anObjId) {
        DynamicObject dy = getConfigDy(anObjId);
        return dy == null ? null : dy.getString(METADATA_NUMBER);
    }

    /**
     * 分析字段别名 -> 存储实体字段；分析对象抽取没有报表的取数别名，别名即字段别名
     */
    public List<RptMetaFieldMap> queryFieldMapList(Long anObjId) {
        DynamicObject[] dys = new HRBaseServiceHelper(StoreFieldMapConstants.ENTITY_AN_OBJ_FIELD_MAP)
                .loadDynamicObjectArray(new QFilter[]{new QFilter("anobj", "=", anObjId)});
        // The alias fills both of the first two arguments, following the alias rule above; the
        // fourth argument is left null. An object with no mapping rows gives an empty list.
        return Arrays.stream(dys).map(dy -> new RptMetaFieldMap(dy.getString(StoreFieldMapConstants.FIELD_ALIAS),
                dy.getString(StoreFieldMapConstants.FIELD_ALIAS), dy.getString(StoreFieldMapConstants.FIELD_NUMBER), null,
                dy.getInt(StoreFieldMapConstants.FIELD_LENGTH), dy.getString(StoreFieldMapConstants.CONTROL_TYPE),
                dy.getString(StoreFieldMapConstants.TABLE_FIELD_TYPE))).collect(Collectors.toList());
    }

    private DynamicObject getConfigDy(Long anObjId) {
        // The filter is on the anobj reference alone; when no config row exists this returns null,
        // and both public getters pass that on as null.
        return new HRBaseServiceHelper(ENTITY_AN_OBJ_EXTRACT).loadDynamicObject(new QFilter[]{new QFilter("anobj", "=", anObjId)});
    }
}
