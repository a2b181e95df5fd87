/*
 * Queues background jobs that sync sort data for one report through the scheduler. Each of the
 * four public methods puts the report id into a parameter map and passes a job name built from
 * that id, plus a task class name, to execute. execute wraps these in a real-time JobInfo and
 * dispatches it.
 */
package kd.hr.hrptmc.business.task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;

public class TaskExecuteUtil {

    /**
     * 同步自定义排序数据
     */
    public static void syncCustomSortData(Long rptManage) {
        Map<String, Object> params = new HashMap<>(16);
        // A null rptManage is stored as a null value and shows up as "null" in the job name.
        params.put("rptmanage", rptManage);
        TaskExecuteUtil.execute(
                "hrptmc",
                "hrptmc_rptcustomsortdatasync_task_" + rptManage,
                "kd.hr.hrptmc.business.task.ReportCustomSortDataSyncTask",
                params
        );
    }

    /**
     * 同步通用排序数据
     */
    public static void syncCommonSortData(Long rptManage) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("rptmanage", rptManage);
        TaskExecuteUtil.execute(
                "hrptmc",
                "hrptmc_rptcommonsortdatasync_task_" + rptManage,
                "kd.hr.hrptmc.business.task.ReportCommonSortDataSyncTask",
                params
        );
    }

    /**
     * 同步虚拟实体自定义排序数据
     */
    public static void syncVirtualCustomSortData(Long rptManage) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("rptmanage", rptManage);
        // The job name here matches syncCustomSortData's name for the same report, and likewise
        // the virtual common name matches the common one. Only the task class tells the two jobs
        // apart.
        TaskExecuteUtil.execute(
                "hrptmc",
                "hrptmc_rptcustomsortdatasync_task_" + rptManage,
                "kd.hr.hrptmc.business.task.RptVirEtyCustSortDataSyncTask",
                params
        );
    }

    /**
     * 同步虚拟实体通用排序数据
     */
    public static void syncVirtualCommonSortData(Long rptManage) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("rptmanage", rptManage);
        TaskExecuteUtil.execute(
                "hrptmc",
                "hrptmc_rptcommonsortdatasync_task_" + rptManage,
                "kd.hr.hrptmc.business.task.RptVirEtyComSortDataSyncTask",
                params
        );
    }

    /**
     * Each call gets a fresh random UUID as its id, so repeated calls for the same report create
     * separate jobs even though their names are identical.
     */
    public static void execute(String appId, String jobName, String taskClazzName, Map<String, Object> params) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId(appId);
        //选择定时任务为实时任务
        jobInfo.setJobType(JobType.REALTIME);
        //定时任务名称
        jobInfo.setName(jobName);
        //定时任务的唯一Id
        jobInfo.setId(UUID.randomUUID().toString());
        //实时任务执行类
        jobInfo.setTaskClassname(taskClazzName);
        //参数名 & 参数值
        jobInfo.setParams(params);
        JobClient.dispatch(jobInfo);
    }
}
