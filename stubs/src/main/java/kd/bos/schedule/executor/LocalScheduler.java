// Part of the stand-in for the host scheduler: runs each dispatched job's task class in this process on a daemon
// executor, under the dispatcher's request context, and keeps one TaskInfo per task (status, progress, data JSON).
package kd.bos.schedule.executor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.MessageHandler;
import kd.bos.schedule.api.TaskInfo;

public final class LocalScheduler {
    private static final Log LOGGER = LogFactory.getLog(LocalScheduler.class);
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private static final Map<String, AbstractTask> RUNNING = new ConcurrentHashMap<>();
    private static final Set<String> STOPS = ConcurrentHashMap.newKeySet();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "schedule-task");
        thread.setDaemon(true);
        return thread;
    });

    private LocalScheduler() {
    }

    /** Starts a task of the job and returns its id; the job gets an id if it has none. */
    public static String dispatch(JobInfo job) {
        if (job.getId() == null || job.getId().isEmpty()) {
            job.setId(UUID.randomUUID().toString());
        }
        TaskInfo info = new TaskInfo();
        info.setId(UUID.randomUUID().toString().replace("-", ""));
        info.setJobId(job.getId());
        info.setName(job.getName());
        TASKS.put(info.getId(), info);
        RequestContext context = RequestContext.get();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        EXECUTOR.execute(() -> run(job, info, context, loader));
        return info.getId();
    }

    private static void run(JobInfo job, TaskInfo info, RequestContext context, ClassLoader loader) {
        RequestContext previous = RequestContext.get();
        RequestContext.set(context);
        info.setStatus(TaskInfo.RUNNING);
        try {
            if (STOPS.contains(info.getId())) {
                info.setStatus(TaskInfo.STOPPED);
                return;
            }
            Class<?> clazz = Class.forName(job.getTaskClassname(), true,
                    loader != null ? loader : LocalScheduler.class.getClassLoader());
            AbstractTask task = (AbstractTask) clazz.getDeclaredConstructor().newInstance();
            task.taskId = info.getId();
            RUNNING.put(info.getId(), task);
            Map<String, Object> params = job.getParams() == null ? new HashMap<>() : new HashMap<>(job.getParams());
            task.execute(context, params);
            if (STOPS.contains(info.getId())) {
                info.setStatus(TaskInfo.STOPPED);
            } else {
                info.setProgress(100);
                info.setStatus(TaskInfo.COMPLETED);
            }
        } catch (Throwable e) {
            LOGGER.error("Task " + info.getId() + " of job " + job.getName() + " failed", e);
            info.setStatus(TaskInfo.FAILED);
        } finally {
            RUNNING.remove(info.getId());
            RequestContext.set(previous);
        }
    }

    public static TaskInfo getTask(String taskId) {
        return taskId == null ? null : TASKS.get(taskId);
    }

    /** The tasks of the jobs with that name, in no set order. */
    public static java.util.List<TaskInfo> getTasksByJobName(String jobName) {
        return TASKS.values().stream().filter(t -> jobName.equals(t.getName())).collect(java.util.stream.Collectors.toList());
    }

    /** Updates a task's progress where given and merges customData into its data JSON (desc is not kept). */
    public static void feedback(String taskId, Integer progress, String desc, Map<String, Object> customData) {
        TaskInfo info = getTask(taskId);
        if (info == null) {
            return;
        }
        synchronized (info) {
            if (progress != null) {
                info.setProgress(Math.max(0, Math.min(100, progress)));
            }
            if (customData != null) {
                JSONObject data = info.getData() == null ? new JSONObject() : JSON.parseObject(info.getData());
                data.putAll(customData);
                info.setData(data.toJSONString());
            }
        }
    }

    /** Asks a task to stop and tells its message handler; a task that has ended is left as it is. */
    public static void stop(String taskId) {
        TaskInfo info = getTask(taskId);
        if (info == null || info.isTaskEnd()) {
            return;
        }
        STOPS.add(taskId);
        AbstractTask task = RUNNING.get(taskId);
        MessageHandler handler = task == null ? null : task.getMessageHandle();
        if (handler != null) {
            handler.onMessage(taskId, "stop");
        }
    }

    /** Asks its unfinished tasks to stop. */
    public static void deleteJob(String jobId) {
        TASKS.values().stream().filter(t -> jobId.equals(t.getJobId())).forEach(t -> stop(t.getId()));
    }
}
