// Stand-in for the host scheduler's client (kd.bos.schedule.executor.JobClient): dispatches a job to the in-process
// scheduler, which runs it at once.
package kd.bos.schedule.executor;

import kd.bos.schedule.api.JobInfo;

public class JobClient {

    public static void dispatch(JobInfo jobInfo) {
        LocalScheduler.dispatch(jobInfo);
    }
}
