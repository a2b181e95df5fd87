package kd.hr.hrptmc.formplugin.web.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.export.ExportProgress;
import kd.bos.schedule.executor.LocalScheduler;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reports an export job's state into its schedule task, where the progress dialog reads it: the task progress is the
 * percentage, the task data holds "total", "complete" (rows or work sheets done), "downloadurl", "logid", and on an
 * end without a file "fail" with the export log's message as "failmessage".
 */
public class HRExportProgressImpl implements ExportProgress {
    private final String taskId;
    private Object logId;
    private boolean fileSent;

    public HRExportProgressImpl(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public void feedbackProgress(int total, int percent) {
        Map<String, Object> data = new HashMap<>(4);
        data.put("total", total);
        data.put("complete", Math.round(total * percent / 100.0f));
        LocalScheduler.feedback(taskId, percent, null, data);
    }

    @Override
    public void feedbackFileUrl(String url) {
        fileSent = true;
        feedback("downloadurl", url);
    }

    @Override
    public void feedbackLogId(Object logId) {
        this.logId = logId;
        feedback("logid", logId);
    }

    @Override
    public void complete() {
        if (fileSent) {
            return;
        }
        DynamicObject log = logId == null ? null : BusinessDataServiceHelper.loadSingle(logId, "bos_exportlog");
        Map<String, Object> data = new HashMap<>(4);
        data.put("fail", Boolean.TRUE);
        data.put("failmessage", log == null ? null : log.getString("logs"));
        LocalScheduler.feedback(taskId, null, null, data);
    }

    private void feedback(String key, Object value) {
        Map<String, Object> data = new HashMap<>(2);
        data.put(key, value);
        LocalScheduler.feedback(taskId, null, null, data);
    }
}
