// Stand-in for the host scheduler's job types (kd.bos.schedule.api.JobType): a realtime job runs once, right away.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
