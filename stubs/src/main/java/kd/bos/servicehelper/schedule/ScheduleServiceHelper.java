// Stand-in for the host's schedule service (kd.bos.servicehelper.schedule.ScheduleServiceHelper): dispatches a job to
// the in-process scheduler and answers the state of its task.
package kd.bos.servicehelper.schedule;

import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.LocalScheduler;

public class ScheduleServiceHelper {

    /** Runs the job's task class at once in this process and returns the task id. */
    public static String dispatch(JobInfo jobInfo) {
        return LocalScheduler.dispatch(jobInfo);
    }

    /** The task's current state, or null for an unknown id. */
    public static TaskInfo queryTask(String taskId) {
        return LocalScheduler.getTask(taskId);
    }
}
