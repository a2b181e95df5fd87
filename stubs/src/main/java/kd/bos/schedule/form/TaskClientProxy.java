// Stand-in for the host's client-side register of background tasks (kd.bos.schedule.form.TaskClientProxy): the tasks
// moved to the background with their job form, and the progress page shown for each.
package kd.bos.schedule.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {
    private static final Map<String, JobFormInfo> TASKS = new ConcurrentHashMap<>();
    private static final Map<String, String> PROGRESS_PAGES = new ConcurrentHashMap<>();

    public static void addTask(IFormView view, JobFormInfo jobFormInfo, TaskInfo taskInfo) {
        TASKS.put(taskInfo.getId(), jobFormInfo == null ? new JobFormInfo() : jobFormInfo);
    }

    public static boolean isExistTask(String taskId) {
        return taskId != null && TASKS.containsKey(taskId);
    }

    /** Records the progress page of a task; an empty id clears it. */
    public static void setProgressPageId(String taskId, String pageId) {
        if (taskId == null) {
            return;
        }
        if (pageId == null || pageId.isEmpty()) {
            PROGRESS_PAGES.remove(taskId);
        } else {
            PROGRESS_PAGES.put(taskId, pageId);
        }
    }

    /** Takes a finished task off the register. */
    static void removeTask(String taskId) {
        TASKS.remove(taskId);
        PROGRESS_PAGES.remove(taskId);
    }
}
