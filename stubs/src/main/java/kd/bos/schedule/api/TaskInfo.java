// Stand-in for the host scheduler's task record (kd.bos.schedule.api.TaskInfo): the state of one run of a job
// (status, progress 0-100, custom data as a JSON object text).
package kd.bos.schedule.api;

public class TaskInfo {
    public static final String SCHEDULED = "SCHEDULED";
    public static final String RUNNING = "RUNNING";
    public static final String COMPLETED = "COMPLETED";
    public static final String FAILED = "FAILED";
    public static final String STOPPED = "STOPPED";

    private String id;
    private String jobId;
    private String name;
    private volatile String status = SCHEDULED;
    private volatile int progress;
    private volatile String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** True once the task has completed, failed or been stopped. */
    public boolean isTaskEnd() {
        String s = status;
        return COMPLETED.equals(s) || FAILED.equals(s) || STOPPED.equals(s);
    }
}
