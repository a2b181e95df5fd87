// Stand-in for the host scheduler's task base class (kd.bos.schedule.executor.AbstractTask): the scheduler creates the
// subclass named in a job by reflection, sets its task id and calls execute with the dispatcher's request context and
// the job's parameters. Progress and custom data reported here show in the task's TaskInfo.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.MessageHandler;

public abstract class AbstractTask {
    protected String taskId;

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    /** Told about messages sent to this task (a stop request); none by default. */
    public MessageHandler getMessageHandle() {
        return null;
    }

    public String getTaskId() {
        return taskId;
    }

    /** Sets the progress (0-100) and description, and merges customData into the task's data. */
    public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        LocalScheduler.feedback(taskId, progress, desc, customData);
    }

    /** Merges customData into the task's data. */
    public void feedbackCustomdata(Map<String, Object> customData) {
        LocalScheduler.feedback(taskId, null, null, customData);
    }

    /** True once a stop of this task has been asked for. */
    public boolean isStop() {
        return LocalScheduler.isStop(taskId);
    }

    /** Asks this task to stop; the task ends as stopped when execute returns. */
    public void stop() {
        LocalScheduler.stop(taskId);
    }
}
