/*
 * Drives a progress form for an export run as a real-time scheduled job. The first progress-bar
 * tick builds and dispatches the job, and later ticks poll the task's progress and counts until it
 * ends. The task id, start flag, finished flag and serialized job form info live in the page cache
 * so they survive between requests, and a task id passed in as a custom parameter overrides the
 * cached one. Closing is gated: the user may cancel the export, which writes a suspend marker to
 * the app cache, or move it to background monitoring. On completion the form returns the task to
 * the parent, downloads the file and closes.
 */
package kd.hr.hrptmc.formplugin.web.export;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.BackgroundTaskSubscriber;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPools;

public class HRExportProgressFormPlugin extends AbstractFormPlugin implements ProgresssListener  {
    /**
     * 表单传参时，普通上下文的KEY定义
     */
    private static final String CUSTPARAM_CONTEXT = "requestcontext";

    /**
     * Custom-parameter key for the display name, used in the job name and the title label and
     * copied into the job parameters.
     */
    private static final String CUSTPARAM_ENTITYNAME = "entityname";

    /**
     * Custom-parameter key for the required entity number, which is forwarded to the job and used
     * to find the app cache and build the suspend key.
     */
    private static final String CUSTPARAM_ENTITYNUMBER = "entitynumber";

    /**
     * 导出进度表单--任务开启时pagecache中key定义
     */
    private static final String CACHEKEY_HR_JOBFORMINFO = "hrexport_jobforminfo";

    /**
     * 导出进度表单--任务开启时pagecache中key定义
     */
    private static final String CACHEKEY_HR_TASKID = "hrexport_taskid";
    /**
     * 进度条是否已调用过start方法
     */
    private static final String CACHEKEY_ISSTART = "isstart";
    /**
     * 导出任务是否已完成
     */
    private static final String CACHEKEY_EXPORT_ISFINISHED = "export_isfinished";

    /**
     * Control keys of the progress bar and the title label on this form.
     */
    private static final String KEY_PROGRESSBAR = "progressbarap";
    private static final String KEY_BILLNAME = "listname";

    /**
     * Keys read from the task's JSON data, which are also the keys of the labels that display
     * those counts.
     */
    private static final String KEY_TOTAL = "total";
    private static final String KEY_COMPLETE = "complete";

    /**
     * Keys of the initial hint control, hidden once a total is known, and of the counts container.
     */
    private static final String KEY_INITTIPS = "inittips";
    private static final String KEY_PROGRESSDATAS = "progressdatas";

    private static Log LOGGER = LogFactory.getLog(HRExportProgressFormPlugin.class);

    /**
     * 标记表单是否可以关闭，由closeForm设置
     */
    private boolean canClose = false;

    /**
     * 检查自定义参数
     */
    private boolean checkCustParams() {
        // The number is checked before the name, so only the first missing parameter is reported;
        // buildJobFormInfo then returns null and no job is dispatched.
        if (StringUtils.isBlank(getEntityNumber())) {
            getView().showErrorNotification(
                    String.format(ResManager.loadKDString("请传入参数：%s", "HRExportProgressFormPlugin_0", "hrmp-hrptmc-formplugin", new Object[0]), CUSTPARAM_ENTITYNUMBER));
            return false;
        }
        if (StringUtils.isBlank(getEntityName())) {
            getView().showErrorNotification(
                    String.format(ResManager.loadKDString("请传入参数：%s", "HRExportProgressFormPlugin_0", "hrmp-hrptmc-formplugin", new Object[0]), CUSTPARAM_ENTITYNAME));
            return false;
        }
        return true;
    }

    /**
     * 获取实体编号
     */
    private String getEntityNumber() {
        return (String) getView().getFormShowParameter().getCustomParam(CUSTPARAM_ENTITYNUMBER);
    }

    /**
     * 获取实体名称
     */
    private String getEntityName() {
        return (String) getView().getFormShowParameter().getCustomParam(CUSTPARAM_ENTITYNAME);
    }

    /**
     * 获取任务ID，优先取自定义参数，否则取pageCache中记录的任务ID
     */
    private String getTaskId() {
        // A task id passed in by the caller wins over the cached one, so opening the form for a
        // running task tracks that task instead of dispatching a new one.
        if (getView().getFormShowParameter().getCustomParams().containsKey(CACHEKEY_HR_TASKID))
            return (String) getView().getFormShowParameter().getCustomParam(CACHEKEY_HR_TASKID);

        return getPageCache().get(CACHEKEY_HR_TASKID);
    }

    /**
     * 记录任务ID至当前表单的pageCache中
     */
    private void putTaskId(String taskId) {
        getPageCache().put(CACHEKEY_HR_TASKID, taskId);
    }

    /**
     * 判断进度条是否已调用过start方法
     */
    private boolean isStart() {
        // A missing value parses as false, so a fresh page counts as not started.
        String start = getPageCache().get(CACHEKEY_ISSTART);
        return Boolean.parseBoolean(start);
    }

    /**
     * 标记进度条已调用过start方法
     */
    private void setStart(boolean start) {
        getPageCache().put(CACHEKEY_ISSTART, String.valueOf(start));
    }

    /**
     * 判断任务是否已完成
     */
    private boolean isFinished() {
        String finished = getPageCache().get(CACHEKEY_EXPORT_ISFINISHED);
        return Boolean.parseBoolean(finished);
    }

    /**
     * 标记任务完成
     */
    private void setFinished(boolean finished) {
        getPageCache().put(CACHEKEY_EXPORT_ISFINISHED, String.valueOf(finished));
    }

    /**
     * 构造任务表单实体
     */
    private JobFormInfo buildJobFormInfo() {
        if (!this.checkCustParams())
        {
            return null;
        }

        JobInfo jobInfo = new JobInfo();
        jobInfo.setName(String.format(ResManager.loadKDString("导出 - %s", "HRExportProgressFormPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]), getEntityName()));
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setAppId(getView().getFormShowParameter().getServiceAppId());
        jobInfo.setTaskClassname((String) getView().getFormShowParameter().getCustomParam("taskClassName"));
        // Fixed keys go in first and all custom parameters of the form are merged in afterwards,
        // so a custom parameter with the same key overrides them.
        Map<String, Object> params = new HashMap<>();
        params.put(CUSTPARAM_CONTEXT, RequestContext.get());
        params.put(CUSTPARAM_ENTITYNUMBER, getEntityNumber());
        params.put(CUSTPARAM_ENTITYNAME, getEntityName());
        jobInfo.setParams(params);
        jobInfo.getParams().putAll(getView().getFormShowParameter().getCustomParams());

        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setParentPageId(getView().getFormShowParameter().getParentPageId());
        jobFormInfo.setRootPageId(getView().getFormShowParameter().getRootPageId());
        // Background switching and stopping are turned off in the job form; moving to background
        // is handled by this form's own toBackground.
        jobFormInfo.setCanBackground(false);
        jobFormInfo.setCanStop(false);
        jobFormInfo.getParams().putAll(getView().getFormShowParameter().getCustomParams());
        // The caller's close callback is reused when present; otherwise a default export callback
        // with the action id background_actionid is set.
        if (getView().getFormShowParameter().getCloseCallBack() != null) {
            jobFormInfo.setCloseCallBack(getView().getFormShowParameter().getCloseCallBack());
        } else {
            CloseCallBack closeCallBack = new CloseCallBack("kd.bos.form.plugin.expt.ExportCallBack", "background_actionid");
            jobFormInfo.setCloseCallBack(closeCallBack);
        }

        jobFormInfo.setClickClassName("kd.bos.form.plugin.expt.ExportTaskClick");
        return jobFormInfo;
    }

    private void putJobFormInfo(JobFormInfo jobFormInfo) {
        if (jobFormInfo == null) {
            getPageCache().remove(CACHEKEY_HR_JOBFORMINFO);
        } else {
            // Stored as a JSON string because the page cache holds strings; getJobFormInfo reads
            // it back for toBackground.
            String str = SerializationUtils.toJsonString(jobFormInfo);
            getPageCache().put(CACHEKEY_HR_JOBFORMINFO, str);
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        // Registering as progress listener makes onProgress run on each bar tick, which is what
        // dispatches and polls the task.
        ProgressBar progressbar = getControl(KEY_PROGRESSBAR);
        progressbar.addProgressListener(this);
        this.addClickListeners(new String[] { "btncancel", "btnok" });
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);

        Label title = getControl(KEY_BILLNAME);
        String text = String.format(ResManager.loadKDString("正在引出%s，完成后将自动下载", "HRExportProgressFormPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]), getEntityName());
        title.setText(text);
        // Starting the bar leads to onProgress ticks, the first of which dispatches the job when
        // no task id exists.
        this.startBar();

        // TaskId不为空时，加载已有任务的进度
        String taskId = this.getTaskId();
        // With a known task id, the current progress and counts are shown at once instead of
        // waiting for the first tick.
        if (StringUtils.isNotBlank(taskId)) {
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            int progress = taskInfo.getProgress();
            // Capped at 99 so the bar only reaches 100 in complete, after the result is returned
            // and the file downloaded; a reported 100 shows as 99.
            if (progress >= 100)
            {
                progress = 99;
            }
            ProgressBar bar = getView().getControl("progressbarap");
            bar.setPercent(progress);
            this.showExportDetails(taskInfo);
        }
    }

    @Override
    public void onProgress(ProgressEvent evt) {
        String taskId = getTaskId();
        // The flag is read before being set, so only the very first tick sees false and
        // dispatches.
        boolean start = isStart();
        setStart(true);
        if (!start && StringUtils.isBlank(taskId)) {
            dispatchTask();
            return;
        }
        // Reached when dispatch produced no task id, for example because a required parameter was
        // missing; later ticks then do nothing.
        if (StringUtils.isBlank(taskId)) {
            return;
        }

        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // An ended task goes through complete, which needs two ticks to finish the form.
        if (taskInfo.isTaskEnd()) {
            complete(taskInfo, evt);
        } else {
            int progress = taskInfo.getProgress();
            if (progress >= 100)
            {
                progress = 99;
            }
            evt.setProgress(progress);
            showExportDetails(taskInfo);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        boolean suspending = isSuspending();

        // Closing is refused before the first tick, or while the suspend flag is set in the page
        // cache.
        if (!isStart() || suspending) {
            event.setCancel(true);
        } else if (canClose || this.isFinished() || StringUtils.isBlank(this.getTaskId())) {
            return;
        } else {
            // Otherwise the user is asked whether to switch to background; the bar is stopped
            // while the dialog is open, the close is cancelled, and the answer is handled in
            // confirmCallBack.
            getView().showConfirm(ResManager.loadKDString("您确认要把引出转为后台执行？", "HRExportProgressFormPlugin_3", "hrmp-hrptmc-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("MULTISHEET_CLOSE_CONFIRMED", this));
            this.stopBar();
            event.setCancel(true);
        }
    }

    private boolean isSuspending() {
        String suspending = getPageCache().get(getCurrentAppCacheKey());
        // True only when the page cache holds a value under the suspend key that parses as true.
        return !StringUtils.isBlank(suspending) && Boolean.parseBoolean(suspending);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Any other result restarts the bar that beforeClosed stopped, so polling resumes.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            toBackground();
        } else {
            ProgressBar bar = getControl(KEY_PROGRESSBAR);
            bar.start();
        }
    }

    private void toBackground() {
        // The form is closed first, and canClose lets the resulting beforeClosed pass without
        // asking again.
        this.closeForm();
        String taskId = this.getTaskId();
        if (StringUtils.isBlank(taskId)) {
            return;
        }

        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // The task is registered with the client proxy, and a monitor thread started, only when
        // the proxy does not already hold this task id.
        if (!TaskClientProxy.isExistTask(taskId)) {
            JobFormInfo jobFormInfo = this.getJobFormInfo();
            TaskClientProxy.addTask(getView(), jobFormInfo, taskInfo);
            BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(RequestContext.get(), jobFormInfo, taskId);
            ThreadPools.executeOnce("task-background-monitor", subscriber);
        }
    }

    private JobFormInfo getJobFormInfo() {
        String str;
        // A serialized job form info passed by the caller wins over the one cached by
        // dispatchTask; null is returned when neither is present.
        if (this.getView().getFormShowParameter().getCustomParams().containsKey(CACHEKEY_HR_JOBFORMINFO))
            str = (String) this.getView().getFormShowParameter().getCustomParam(CACHEKEY_HR_JOBFORMINFO);
        else
            str = this.getPageCache().get(CACHEKEY_HR_JOBFORMINFO);
        if (StringUtils.isBlank(str))
            return null;
        return SerializationUtils.fromJsonString(str, JobFormInfo.class);
    }

    private void startBar() {
        ProgressBar bar = this.getView().getControl(KEY_PROGRESSBAR);
        bar.start();
    }

    private void stopBar() {
        ProgressBar bar = this.getView().getControl(KEY_PROGRESSBAR);
        bar.stop();
    }

    private void closeForm() {
        // Set before closing so beforeClosed lets this close through; the task's progress page id
        // is cleared so it is no longer tied to this page.
        canClose = true;
        TaskClientProxy.setProgressPageId(this.getTaskId(), "");
        this.getView().close();
    }

    private void dispatchTask() {
        JobFormInfo jobFormInfo = this.buildJobFormInfo();
        if (jobFormInfo == null) {
            return;
        }

        // The task id and job form info are cached so later ticks can poll the task and
        // toBackground can register it.
        String taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
        this.putTaskId(taskId);
        this.putJobFormInfo(jobFormInfo);
    }

    private void showExportDetails(TaskInfo taskInfo) {
        String strData = taskInfo.getData();
        // With no data yet, the labels are left as they were.
        if (StringUtils.isBlank(strData)) {
            return;
        }
        Map<String, Object> data = (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);
        // Missing counts show a localized unknown text; data holding only total 500 shows 500 and
        // unknown.
        String totalCount = data.containsKey(KEY_TOTAL) ? String.valueOf(data.get(KEY_TOTAL)) : ResManager.loadKDString("未知", "HRExportProgressFormPlugin_4", "hrmp-hrptmc-formplugin", new Object[0]);
        String completeCount = data.containsKey(KEY_COMPLETE) ? String.valueOf(data.get(KEY_COMPLETE)) : ResManager.loadKDString("未知", "HRExportProgressFormPlugin_4", "hrmp-hrptmc-formplugin", new Object[0]);

        Label totalLabel = getControl(KEY_TOTAL);
        totalLabel.setText(totalCount);

        Label completeLabel = getControl(KEY_COMPLETE);
        completeLabel.setText(completeCount);

        // Once a total is known, the initial hint is hidden and a metadata update with gr set to 1
        // is sent for the counts container.
        if (data.containsKey(KEY_TOTAL)) {
            getView().setVisible(false, KEY_INITTIPS);
            Map<String, Object> notHidden = new HashMap<String, Object>();
            notHidden.put("gr", 1);
            getView().updateControlMetadata(KEY_PROGRESSDATAS, notHidden);
        }
    }

    private Map<String, String> packageReturnResult(TaskInfo taskInfo) {
        if (taskInfo == null) {
            return null;
        }
        Map<String, String> result = Maps.newHashMapWithExpectedSize(2);
        // The parent receives the whole task serialized as JSON and its end flag as the string
        // true or false.
        String taskInfoStr = SerializationUtils.toJsonString(taskInfo);
        result.put("taskinfo", taskInfoStr);
        result.put("taskend", String.valueOf(taskInfo.isTaskEnd()));
        return result;
    }

    private void complete(TaskInfo taskInfo, ProgressEvent progressEvent) {
        // The old flag is read before being set, so the first tick after the task ends only shows
        // 99 and the details, and the next tick returns the result, downloads and closes.
        boolean isFinished = this.isFinished();
        this.setFinished(true);
        Map<String, Object> taskData = this.getTaskCustData(taskInfo);
        // A FAILED status, or task data with fail true and a non-blank failmessage, stops the bar
        // with an error; the finished flag is already set, so the form may then close directly.
        if (StringUtils.equalsIgnoreCase("FAILED", taskInfo.getStatus())) {
            String errMsg = ResManager.loadKDString("引出失败，请查日志分析", "HRExportProgressFormPlugin_5", "hrmp-hrptmc-formplugin", new Object[0]);
            getView().showErrorNotification(errMsg);
            this.stopBar();
            return;
        } else if (taskData.containsKey("fail")) {
            boolean fail = (boolean)taskData.get("fail");
            String failmessage = (String)taskData.get("failmessage");
            if (fail && StringUtils.isNotBlank(failmessage)) {
                getView().showErrorNotification(failmessage);
                this.stopBar();
                return;
            }
        }

        if (!isFinished) {
            progressEvent.setProgress(99);
            this.showExportDetails(taskInfo);
        } else {
            getView().returnDataToParent(packageReturnResult(taskInfo));

            // The download runs only when the task data holds a non-blank downloadurl.
            if (taskData.containsKey("downloadurl")) {
                String url = (String)taskData.get("downloadurl");
                if (StringUtils.isNotBlank(url))
                    getView().download(url);
            }

            progressEvent.setProgress(100);
            this.stopBar();
            this.closeForm();

            // 清除当前业务实体的终止标记缓存
            getCurrentAppCache().remove(getCurrentAppCacheKey());
        }
    }

    /**
     * Blank data yields an empty map, so callers can use containsKey without a null check.
     */
    private Map<String, Object> getTaskCustData(TaskInfo taskInfo) {
        String strData = taskInfo.getData();
        if (StringUtils.isBlank(strData)) {
            return new HashMap<>();
        }
        return (Map<String, Object>) SerializationUtils.fromJsonString(strData, Map.class);
    }

    @Override
    public void click(EventObject evt) {
        String controlKey = ((Control) evt.getSource()).getKey();
        // Cancel stores the suspend key as its own value in the app cache of the entity's app and
        // notifies the parent view, then sets the start flag so beforeClosed does not refuse the
        // close.
        if ("btncancel".equals(controlKey)) {
            getCurrentAppCache().put(getCurrentAppCacheKey(), getCurrentAppCacheKey());
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                parentView.showSuccessNotification(ResManager.loadKDString("引出数据已被终止。", "HRExportProgressFormPlugin_6", "hrmp-hrptmc-formplugin", new Object[0]));
                this.getView().sendFormAction(parentView);
            }
            this.setStart(true);
            this.closeForm();
        } else if ("btnok".equals(controlKey)) {
            this.toBackground();
        }
    }

    private IAppCache getCurrentAppCache() {
        // The app cache is chosen by the app id in the entity's metadata, so the entity number
        // must name a known entity.
        return AppCache.get(EntityMetadataCache.getDataEntityType(getEntityNumber()).getAppId());
    }

    private String getCurrentAppCacheKey() {
        // Entity number abc with task id 123 gives EXPT_SUSPEND_abc_123; without a task id the key
        // is EXPT_SUSPEND_abc.
        String taskIdSuffix = StringUtils.isNotBlank(getTaskId()) ? "_" + getTaskId() : "";
        return "EXPT_SUSPEND_" + this.getEntityNumber() + taskIdSuffix;
    }
}
