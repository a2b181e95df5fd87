/*
 * Keeps a report's trusted-field control record, held by the hrcs dynamic form control service
 * under the report number, in step with the report's filter and referenced fields.
 * addDynamicFormControl loads a published report and merges its two field maps. It then fetches
 * the control record, or builds a new one with its entity type and app filled in through setAppId.
 * Finally it rebuilds the record's entry rows from the merged map and either saves or removes the
 * record remotely. removeDynamicFormControl removes the record by number. Outcomes are only logged
 * and never thrown or returned.
 */
package kd.hr.hrptmc.business.publish;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;

/**
 * 报表表单控制
 */
public class HRReportPublishDyFormControlService {

    private static final Log log = LogFactory.getLog(HRReportPublishDyFormControlService.class);

    /**
     * 添加报表引用到的信任字段
     *
     * @param reportManageId
     */
    public void addDynamicFormControl(long reportManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        // The report is looked up by primary key; an unknown id ends the method with no remote
        // call.
        DynamicObject reportDy = helper.queryOne("id,name,number,publishstatus", reportManageId);
        if (reportDy == null) {
            return;
        }
        String publishStatus = reportDy.getString("publishstatus");
        // Only status "A" goes on; any other status leaves the existing control record untouched.
        if (!HRStringUtils.equals(publishStatus, "A")) {
            return;
        }
        String number = reportDy.getString("number");
        // 报表引用的信任字段
        Map<String, Map<String, String>> reportRefField = ReportManageService.getReportRefField(reportManageId);
        // 过滤条件字段
        Map<String, Map<String, String>> filter = ReportManageService.getFilter(reportManageId);
        // 合并报表引用的信任字段
        filter.putAll(reportRefField);
        HRBaseServiceHelper serviceHelper;
        HRBaseServiceHelper entityObject;
        // Because the reference fields were put into filter last, a key present in both maps keeps
        // the reference-field value. A null result means no record exists yet for this number, so
        // a new one is built.
        DynamicObject dynFormCtrl = (DynamicObject) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDynamicFormControlService", "get", new Object[]{number});
        if (dynFormCtrl == null) {
            serviceHelper = new HRBaseServiceHelper("hrcs_dynaformctrl");
            dynFormCtrl = serviceHelper.generateEmptyDynamicObject();
            entityObject = new HRBaseServiceHelper("bos_entityobject");
            // The number is used as the primary key of the entity object, and the empty field list
            // still loads the object to store as the entity type.
            DynamicObject dynamicObject = entityObject.queryOne("", number);
            dynFormCtrl.set("entitytype", dynamicObject);
            setAppId(dynFormCtrl, number);
        }

        // Only entries that carry a base data number are collected, so fields without base data
        // get no type lookup.
        List<String> numberList = Lists.newArrayListWithExpectedSize(filter.size());
        for (Map<String, String> value : filter.values()) {
            if (value.get("baseDataNum") != null) {
                numberList.add(value.get("baseDataNum"));
            }
        }

        entityObject = new HRBaseServiceHelper("bos_entityobject");
        DynamicObject[] dynamicObjectArray = entityObject.query("id", new QFilter[]{new QFilter("id", "in", numberList)});
        // Maps each found entity id to its object; a base data number with no matching entity
        // later yields a null bdtype.
        Map<String, DynamicObject> boMap = Arrays.stream(dynamicObjectArray).collect(Collectors.toMap(
                dy -> dy.getString("id"), dy -> dy));

        // 初始化动态表单实体明细集合
        DynamicObjectCollection entryEntity = dynFormCtrl.getDynamicObjectCollection("entryentity");
        // Clearing first makes the entry rows mirror the current fields exactly, so fields no
        // longer used do not linger.
        entryEntity.clear();
        DynamicObjectType dynamicObjectType = entryEntity.getDynamicObjectType();
        for (Map.Entry<String, Map<String, String>> stringMapEntry : filter.entrySet()) {
            String key = stringMapEntry.getKey();
            Map<String, String> value = stringMapEntry.getValue();
            DynamicObject entryDyna = new DynamicObject(dynamicObjectType);
            entryDyna.set("propkey", key);
            entryDyna.set("propname", value.get("name"));
            if (value.get("baseDataNum") != null) {
                entryDyna.set("bdtype", boMap.get(value.get("baseDataNum")));
                String baseDataNum = value.get("baseDataNum");
                // The bucafunc value is copied only when the base data type is bos_org.
                if (HRStringUtils.equals(baseDataNum, "bos_org")) {
                    entryDyna.set("bucafunc", value.get("bucafunc"));
                }
            }
            // Each rebuilt row is marked as not system-preset.
            entryDyna.set("issyspreset", "0");
            entryEntity.add(entryDyna);
        }

        OperationResult result;
        // An empty merged map removes the record instead of saving one with no rows. A newly built
        // record is never saved on this path.
        if (filter.size() == 0) {
            result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDynamicFormControlService", "remove", new Object[]{number});
        } else {
            result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDynamicFormControlService", "save", new Object[]{dynFormCtrl});
        }
        if (result.isSuccess()) {
            log.info("removeDynamicFormControl success,number:{} ", reportManageId);
        } else {
            log.error("removeDynamicFormControl fail,{}", result.toString());
        }
    }

    /**
     * 设置所属应用
     *
     * @param dynFormCtrl
     * @param number
     */
    private void setAppId(DynamicObject dynFormCtrl, String number) {
        //根据number查询到元数据
        Map<String, Object> latestMetadata = MetadataDao.loadDesignerMetadata(GenMetaDataHelper.getMetaIdByNumber(number));
        // Walks the designer metadata path entitymeta, then Items[0], then PermissionDimension,
        // then PublishApps. The method returns at the first missing node and leaves app unset.
        if (latestMetadata == null) return;
        //获取EntityMeta节点
        Map<String, Object> entitymeta = (Map<String, Object>) latestMetadata.get("entitymeta");
        if (entitymeta == null) return;
        //获取items节点
        ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) entitymeta.get("Items");
        if (items != null && items.size() > 0) {
            //获取PermissionDimension节点
            Map<String, Object> map = items.get(0);
            if (map != null) {
                Map<String, Object> permissionDimension = (Map<String, Object>) map.get("PermissionDimension");
                //获取PublishApps节点
                if(permissionDimension == null || permissionDimension.get("PublishApps") == null)return;
                String publishApps = (String) permissionDimension.get("PublishApps");
                // PublishApps is stored as a JSON string list. For example, a list holding "x" and
                // "y" sets app to "x".
                List<String> objects = SerializationUtils.fromJsonStringToList(publishApps, String.class);
                if (CollectionUtils.isEmpty(objects)) return;
                String appId = objects.get(0);
                dynFormCtrl.set("app", appId);
            }
        }
    }

    /**
     * 删除添加的信任字段
     *
     * @param reportManageId
     */
    public void removeDynamicFormControl(Long reportManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        // Unlike the add path, publish status is not checked here, so the record is removed
        // whatever state the report is in.
        DynamicObject reportDy = helper.queryOne("id,name,number", reportManageId);
        String number = reportDy.getString("number");
        OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDynamicFormControlService", "remove", new Object[]{number});
        if (result.isSuccess()) {
            log.info("removeDynamicFormControl success,number:{} ", number);
        } else {
            log.error("removeDynamicFormControl fail,number:{} ", number);
        }
    }
}
