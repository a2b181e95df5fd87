/*
 * Pauses and tears down a report's data sync, and maps field value types to report field settings.
 * stopSyn and deleteReportSchedule both mark the report's param config record stopped and save it
 * through the shared CONFIG_SERVICE_HELPER, which is bound to hrptmc_paramconfig.
 * deleteReportSchedule removes the schedule plans before the job. When the config names a
 * generated entity, it then saves the stopped status, hands DTS config, metadata and physical
 * table removal to a one-off pool thread, and deletes the report mappings on the calling thread.
 * setType and getDefaultControlType are separate lookups keyed on DataTypeEnum.of of a value type
 * string.
 */
package kd.hr.hrptmc.business.repdesign.datastore;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dts.configoperator.DtsConfigOperator;
import kd.bos.dts.configoperator.DtsConfigOperatorFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.datastore.DataStoreLogService;
import kd.hr.hrptmc.business.datastore.metadata.model.RptFormMetadataContent;
import kd.hr.hrptmc.business.datastore.metadata.model.RptMetadataContentBaseMsg;
import kd.hr.hrptmc.business.datastore.metadata.service.RptMetadataService;
import kd.hr.hrptmc.business.datastore.physicaltable.PhysicalTableHandler;
import kd.hr.hrptmc.business.datastore.physicaltable.RptPhysicalTableHandlerCreator;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.RepQueryConfigConstants;

/**
 * @description 同步配置相关实用方法
 */
public class ReportDataStoreServiceHelper implements RepQueryConfigConstants {
    private static final Log LOGGER = LogFactory.getLog(ReportDataStoreServiceHelper.class);
    /**
     * 报表同步配置对应表
     */
    private final static HRBaseServiceHelper CONFIG_SERVICE_HELPER = new HRBaseServiceHelper("hrptmc_paramconfig");

    /**
     * @description 暂停报表同步
     * @param reportId
     * @return void
     */
    public static void stopSyn(Long reportId){
        // 标记同步状态为已停止
        DynamicObject config = ReportManageService.getParamConfigWithSchedule(reportId);
        // When no config is returned, neither the status nor the sync log is touched.
        if (config != null){
            config.set("schedulestatus","3");
            CONFIG_SERVICE_HELPER.saveOne(config);

            // The report's sync log is stopped only after the stopped status has been saved.
            DataStoreLogService dataStoreLogService = new DataStoreLogService(reportId,true);
            dataStoreLogService.stop();
        }
    }

    /**
     * @description 删除元数据与物理表
     *
     * @param entityNum
     * @param tableName
     */
    public static void deleteMetadataAndTable(String entityNum, String tableName){

        // 1. 组装数据
        RptMetadataContentBaseMsg contentBaseMsg = new RptMetadataContentBaseMsg(entityNum, null,
            "3+JJD4IUAS56", "hros", tableName);

        // 2. 删除物理表
        RptFormMetadataContent rptFormMetadataContent = new RptFormMetadataContent(contentBaseMsg, Collections.emptyList());
        // The physical table is dropped before the metadata. Each step runs only when its own name
        // is non-empty, so either one can be skipped on its own; the content object is built even
        // when tableName is empty.
        if (!HRStringUtils.isEmpty(tableName)) {
            deleteTable(rptFormMetadataContent);
        }
        // 3. 删除元数据
        if (!HRStringUtils.isEmpty(entityNum)) {
            deleteMetadata(entityNum);
        }
        // The success line is logged even when both names were empty and nothing was deleted.
        LOGGER.info("ReportDataStoreServiceHelper_deleteMetadataAndTable_success,entityNum:{},tableName:{}",entityNum, tableName);

    }

    /**
     * @description 删除dts配置
     * @param reportId
     * @param entityNum
     * @return void
     */
    public static void deleteDtsConfig(long reportId, String entityNum){
        DtsConfigOperator dtsConfigOperator = DtsConfigOperatorFactory.getDefault();

        // Deletion is keyed on four values together: the entity number, the report DTS business
        // type code, "hr" and this rule string.
        String mappingRule = getMappingRule(reportId);

        String businessType = new ReportDtsBusinessType().getBusinessTypeCode();

        dtsConfigOperator.deleteDtsConfig(entityNum,businessType,
                "hr",mappingRule);
    }

    public static String getMappingRule(long reportId){
        // Builds the per-report rule string; for example, reportId 42 gives
        // "reportmapping#reportId=42".
        return "reportmapping#reportId="+reportId;
    }

    /**
     * @description 删除报表的定时任务
     * @param reportId
     * @return void
     */
    public static void deleteReportSchedule(long reportId){
        DynamicObject config = ReportManageService.getParamConfigWithSchedule(reportId);

        if (config != null){
            String jobId = config.getString("job.id");
            // A config with no job id goes no further, so no plan, job, DTS config, metadata,
            // table or mapping is deleted for it.
            if (!HRStringUtils.isEmpty(jobId)){
                deleteReportSchedule(config,jobId);
            }
        }
    }

    /**
     * @description 删除定时任务/计划/同步信息
     * @param config
     * @param jobId
     * @return void
     */
    public static void deleteReportSchedule(DynamicObject config,String jobId){
        DynamicObjectCollection dynamicObjectCollection = config.getDynamicObjectCollection("mulschedule");
        // Each mulschedule row holds a base data reference in fbasedataid, and that reference's id
        // is the plan id passed to deletePlan.
        List<String> scheduleIdList = dynamicObjectCollection.stream()
                .map(dc -> dc.getDynamicObject("fbasedataid").getString("id"))
                .collect(Collectors.toList());

        // Every plan is deleted first, then the job.
        JobDispatcherProxy proxy = new JobDispatcherProxy();
        // 1. 删除定时计划
        for (String scheduleId : scheduleIdList) {
            proxy.deletePlan(scheduleId);
        }
        // 2. 删除定时任务
        proxy.deleteJob(jobId);

        // 3. 删除dts配置/元数据/物理表/引用关系
        String entityNum = config.getString("newentitynum");
        String table = config.getString("newtable");
        // Without a generated entity number, only the plans and the job are removed; the status is
        // not changed and no mappings are deleted.
        if (!HRStringUtils.isEmpty(entityNum)){
            // 保存dts配置所需数据
            long reportId = config.getLong("report.id");
            // The DTS config is deleted under the report's main entity number, while newentitynum
            // names the metadata to drop.
            String mainEntityNum = new ReportDataStoreService(reportId).getMainEntityNumber();
            // 标记同步状态为已停止
            config.set("schedulestatus","3");
            // The status is saved before the async work is submitted, so it stays stopped whatever
            // happens on that thread.
            CONFIG_SERVICE_HELPER.saveOne(config);
            // 线程异步删除
            ThreadPools.executeOnce("ReportParConfSchService.handleSchedule.delete",()-> {
                // This runs on another thread after the method returns. It uses the local copies
                // of reportId, mainEntityNum, entityNum and table, not config or the report. It may
                // finish after the mappings below are deleted.
                deleteDtsConfig(reportId, mainEntityNum);
                deleteMetadataAndTable(entityNum,table);
            });

            // 删除引用关系
            ReportManageService.deleteReportMappings(reportId);
        }

    }

    /**
     * 设置类型(1：分析字段 2：指标字段（数值型）3：指标字段（非数值型）)
     *
     * @param fieldInfo
     */
    public static void setType(FieldInfo fieldInfo) {
        String type;
        // Only BIGDECIMAL, INTEGER and LONG give type "2"; every other value type, BOOLEAN and
        // DATETIME included, gives "1".
        switch (DataTypeEnum.of(fieldInfo.getValueType())) {
            case BIGDECIMAL:
            case INTEGER:
            case LONG:
                type = "2";
                break;
            default:
                type = "1";
        }
        fieldInfo.setType(type);
    }

    /**
     * 根据字段的类型设置默认控件类型
     * 不够全面的默认为其它
     *
     * @param valueType
     * @return
     */
    public static String getDefaultControlType(String valueType) {
        // Starts as OTHER, so any value type without a case below keeps it.
        String controlType = FieldControlType.OTHER.getValue();
        switch (DataTypeEnum.of(valueType)) {
            case LONG:
                controlType = FieldControlType.BIGINT.getValue();
                break;
            case INTEGER:
                controlType = FieldControlType.INTEGER.getValue();
                break;
            case BIGDECIMAL:
                controlType = FieldControlType.DECIMAL.getValue();
                break;
            // BOOLEAN shares the plain text control with STRING, while LOCALESTRING gets the
            // multi-language text control.
            case BOOLEAN:
            case STRING:
                controlType = FieldControlType.TEXT.getValue();
                break;
            case LOCALESTRING:
                controlType = FieldControlType.MUL_LANG_TEXT.getValue();
                break;
            case DATETIME:
                controlType = FieldControlType.DATE.getValue();
                break;
            default:
                // 其它类型默认为 其它
                break;
        }
        return controlType;
    }

    /**
     * 删除元数据
     *
     * @param entityNum
     */
    private static void deleteMetadata(String entityNum) {
        RptMetadataService service = RptMetadataService.getInstance();
        // Removes the metadata by entity number through the RptMetadataService instance returned
        // by getInstance.
        service.deleteMetaData(entityNum);
    }

    /**
     * 删除数据表
     *
     * @param content
     */
    private static void deleteTable(RptFormMetadataContent content) {
        //物理表处理器
        PhysicalTableHandler handler = RptPhysicalTableHandlerCreator.getHandler(content);
        //删除表
        handler.deleteTable('a');
    }
}
