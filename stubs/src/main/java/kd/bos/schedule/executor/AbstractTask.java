// Stand-in for the host scheduler's task base class (kd.bos.schedule.executor.AbstractTask): the scheduler creates the
// subclass named in a job by reflection, sets its task id and calls execute with the dispatcher's request context and
// the job's parameters.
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
}
