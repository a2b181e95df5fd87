/*
 * Drives the export progress dialog of a one-sheet report page through its three exits: the OK
 * button, the cancel button and closing the window. started opens the page, runs hrptexport and
 * ticks the progress bar once so the task is dispatched. ended polls the scheduled task whose id
 * the dialog keeps in its page cache.
 */
package kd.hr.hrptmc.formplugin.web.export;

import static kd.hr.hrptmc.formplugin.web.export.HRSheetExportDataTaskTest.sheet;
import static kd.hr.hrptmc.formplugin.web.export.HRSheetExportDataTaskTest.sheets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.fileservice.LocalFileStore;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.ProgressBar;
import kd.bos.mvc.form.FormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture;

class HRExportProgressFormPluginTest {

    /** The page's export dialog after its first tick, which dispatched the export task. */
    private static FormView started(ReportPageFixture f) {
        FormView page = ReportPageFixture.open(sheets(f.config(), sheet("w1", "0", false, f.config().getRows())), false);
        page.invokeOperation("hrptexport");
        FormView dialog = page.getChildren().get(0);
        dialog.tickProgress("progressbarap");
        return dialog;
    }

    private static TaskInfo ended(FormView dialog) throws InterruptedException {
        TaskInfo task = ScheduleServiceHelper.queryTask(dialog.getPageCache().get("hrexport_taskid"));
        // Polls every 20 ms for at most 1500 rounds, about 30 seconds, then returns the task
        // whether or not it ended.
        for (int i = 0; i < 1500 && !task.isTaskEnd(); i++) {
            Thread.sleep(20);
        }
        return task;
    }

    /**
     * btnok moves the export to the background (the file is made, not downloaded); btncancel stops waiting and
     * tells the page; closing before the end asks first, and only "yes" closes.
     */
    @Test
    void buttonsAndClosing() throws Exception {
        ReportPageFixture f = ReportPageFixture.build();
        FormView background = started(f);
        background.click("btnok");
        assertTrue(background.isClosed());
        // The finished task's JSON data holds downloadurl, which LocalFileStore resolves to the
        // written file.
        Map<?, ?> data = SerializationUtils.fromJsonString(ended(background).getData(), Map.class);
        assertTrue(LocalFileStore.resolve((String) data.get("downloadurl")).isFile());
        assertTrue(background.getDownloads().isEmpty());

        FormView cancelled = started(f);
        cancelled.click("btncancel");
        assertTrue(cancelled.isClosed());
        // The cancel notice goes to the parent page, not the dialog.
        assertEquals(Arrays.asList("引出数据已被终止。"), ((FormView) cancelled.getParentView()).getMessages("success"));
        // Lets the cancelled task finish before the next scenario starts its own export.
        ended(cancelled);

        FormView page = ReportPageFixture.open(sheets(f.config(), sheet("w1", "0", false, f.config().getRows())), false);
        page.invokeOperation("hrptexport");
        FormView closing = page.getChildren().get(0);
        closing.close();
        // Before the first tick nothing has been dispatched, and close neither closes the dialog
        // nor asks anything.
        assertFalse(closing.isClosed());
        assertTrue(closing.getOpenConfirms().isEmpty());
        closing.tickProgress("progressbarap");
        // With the task running, close stops the bar and opens the confirm, leaving the dialog
        // open.
        closing.close();
        ProgressBar bar = closing.getControl("progressbarap");
        assertEquals("您确认要把引出转为后台执行？|false|false", closing.getOpenConfirms().get(0).message() + "|"
            + bar.isStarted() + "|" + closing.isClosed());
        // Cancel restarts the bar; only a later Yes closes the dialog.
        closing.answerConfirm(MessageBoxResult.Cancel);
        assertTrue(bar.isStarted());
        closing.close();
        closing.answerConfirm(MessageBoxResult.Yes);
        assertTrue(closing.isClosed());
        ended(closing);
    }
}
