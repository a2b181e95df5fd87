// Stand-in for the host platform's kd.bos.mvc.export.ExportProgress: how an export job reports its
// progress, file URL, log id and end.
package kd.bos.mvc.export;

public interface ExportProgress {
    void feedbackProgress(int total, int percent);

    void feedbackFileUrl(String url);

    void feedbackLogId(Object logId);

    void complete();
}
