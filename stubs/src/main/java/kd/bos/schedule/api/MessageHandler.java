// Stand-in for the host scheduler's task message handler (kd.bos.schedule.api.MessageHandler): told about messages
// sent to a running task, such as a stop request.
package kd.bos.schedule.api;

public interface MessageHandler {

    void onMessage(String taskId, String message);
}
