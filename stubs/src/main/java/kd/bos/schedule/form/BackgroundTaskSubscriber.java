// Stand-in for the host's watcher of a task moved to the background (kd.bos.schedule.form.BackgroundTaskSubscriber):
// run on a pool thread, it follows the task until it ends, reports the outcome in the log and takes the task off the
// client register.
package kd.bos.schedule.form;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.LocalScheduler;

public class BackgroundTaskSubscriber implements Runnable {
    private static final Log LOGGER = LogFactory.getLog(BackgroundTaskSubscriber.class);
    private static final long POLL_MILLIS = 200L;

    private final RequestContext requestContext;
    private final JobFormInfo jobFormInfo;
    private final String taskId;

    public BackgroundTaskSubscriber(RequestContext requestContext, JobFormInfo jobFormInfo, String taskId) {
        this.requestContext = requestContext;
        this.jobFormInfo = jobFormInfo;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        RequestContext previous = RequestContext.get();
        RequestContext.set(requestContext);
        try {
            TaskInfo info = LocalScheduler.getTask(taskId);
            while (info != null && !info.isTaskEnd()) {
                Thread.sleep(POLL_MILLIS);
            }
            String name = jobFormInfo == null || jobFormInfo.getJobInfo() == null ? taskId
                    : jobFormInfo.getJobInfo().getName();
            if (info == null) {
                LOGGER.warn("Background task " + taskId + " is unknown");
            } else {
                LOGGER.info("Background task " + name + " ended " + info.getStatus() + ", data: " + info.getData());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            TaskClientProxy.removeTask(taskId);
            RequestContext.set(previous);
        }
    }
}
