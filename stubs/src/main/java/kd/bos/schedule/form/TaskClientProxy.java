// Stand-in for the host's client-side register of background tasks (kd.bos.schedule.form.TaskClientProxy): the ids of
// the tasks moved to the background.
package kd.bos.schedule.form;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {
    private static final Set<String> TASKS = ConcurrentHashMap.newKeySet();

    public static void addTask(IFormView view, JobFormInfo jobFormInfo, TaskInfo taskInfo) {
        TASKS.add(taskInfo.getId());
    }

    public static boolean isExistTask(String taskId) {
        return taskId != null && TASKS.contains(taskId);
    }

    /** The host records the progress page of a task; nothing here reads it, so it is not kept. */
    public static void setProgressPageId(String taskId, String pageId) {
    }

    /** Takes a finished task off the register. */
    static void removeTask(String taskId) {
        TASKS.remove(taskId);
    }
}
