// Stand-in for the host scheduler's job administration (kd.bos.schedule.server.JobDispatcherProxy): deletes jobs and
// their plans. Job and plan records live in the entity store (sch_job, sch_schedule); deleting a job also stops its
// unfinished tasks in the in-process scheduler.
package kd.bos.schedule.server;

import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.LocalScheduler;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class JobDispatcherProxy {

    public void deleteJob(String jobId) {
        LocalScheduler.deleteJob(jobId);
        delete("sch_job", jobId);
    }

    public void deletePlan(String planId) {
        delete("sch_schedule", planId);
    }

    private static void delete(String entity, String id) {
        Object pk = id != null && id.matches("\\d{1,18}") ? (Object) Long.valueOf(id) : id;
        new HRBaseServiceHelper(entity).deleteByFilter(new QFilter[]{new QFilter("id", "=", pk)});
    }
}
