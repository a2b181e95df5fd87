/*
 * Tests that the custom-sort and common-sort sync tasks rewrite the stored sort index of a
 * department field in extracted report data. DataStoreFixture extracts the data first. Each
 * TaskExecuteUtil call then queues a LocalScheduler task under a job name ending in the report id,
 * and await() polls until that many tasks have ended. After each run the test reads the department
 * name and its index column back from the store entity. The last part stops the store and checks
 * that a further sync leaves the index as it was.
 */
package kd.hr.hrptmc.business.datastore.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.LocalScheduler;
import kd.hr.hrptmc.business.AnObjReportFixture;
import kd.hr.hrptmc.business.datastore.DataStoreFixture;
import kd.hr.hrptmc.business.repdesign.datastore.ReportDataStoreServiceHelper;
import kd.hr.hrptmc.business.task.TaskExecuteUtil;

class SortDataSyncTaskTest {

    @Test
    void sortDataTasksRefreshTheStoredSortIndex() throws InterruptedException {
        DataStoreFixture d = DataStoreFixture.build();
        AnObjReportFixture f = d.f;
        // The data must be extracted before any sort task runs, because the tasks rewrite rows
        // that already exist.
        d.extract();
        String entity = d.config().getString("newentitynum");
        // These are the store column keys for the department name and for the sort index stored
        // next to it.
        String[] deptAndIndex = {d.field("e0.dept.name"), d.field("e0.dept.nameιindex")};
        // Job names are made per report, and await() counts every task ever run under the name. So
        // the expected status lists grow by one with each run.
        String custom = "hrptmc_rptcustomsortdatasync_task_" + f.report;
        String common = "hrptmc_rptcommonsortdatasync_task_" + f.report;
        // Before any sort is applied, R&D is at index 1 and Sales at index 2.
        assertEquals("[R&D|1, R&D|1, Sales|2, Sales|2]", DataStoreFixture.rows(entity, deptAndIndex).toString());

        // This custom sort on report field 101 puts Sales first, so the indexes below flip: Sales
        // becomes 1 and R&D becomes 2.
        DataStoreFixture.customSort(f.report, "101", f.deptSales, f.deptRnd);
        TaskExecuteUtil.syncCustomSortData(f.report);
        assertEquals("[COMPLETED]", await(custom, 1).toString());
        assertEquals("[R&D|2, R&D|2, Sales|1, Sales|1]", DataStoreFixture.rows(entity, deptAndIndex).toString());
        assertEquals("2", d.config().getString("schedulestatus"));
        assertEquals("[1|4, 1|4]", DataStoreFixture.rows("hrptmc_datastorelog", "status", "count").toString());

        // the report's department field refers to a common sort: R&D first
        long commonSort = AnObjReportFixture.save("hrptmc_commonsort", "entitynumber", "tst_dept", "entityfield", "name",
                "valuetype", "long", "entryentity", new Object[][]{{"seq", 1, "long", f.deptRnd}, {"seq", 2, "long", f.deptSales}});
        // This links report field 101 to the common sort, so the common sync takes R&D-first as
        // its order.
        AnObjReportFixture.save("hrptmc_rptcomref", "rptmanage", f.report, "rptfieldid", "101", "commonsort", commonSort);
        TaskExecuteUtil.syncCommonSortData(f.report);
        assertEquals("[COMPLETED]", await(common, 1).toString());
        assertEquals("[101|long|1|" + f.deptRnd + ", 101|long|2|" + f.deptSales + "]", customSortEntries());
        assertEquals("[R&D|1, R&D|1, Sales|2, Sales|2]", DataStoreFixture.rows(entity, deptAndIndex).toString());

        // virtual-entity variants: the main ids come from the analysis object's query
        DataStoreFixture.customSort(f.report, "101", f.deptSales, f.deptRnd);
        TaskExecuteUtil.syncVirtualCustomSortData(f.report);
        assertEquals("[COMPLETED, COMPLETED]", await(custom, 2).toString());
        assertEquals("[R&D|2, R&D|2, Sales|1, Sales|1]", DataStoreFixture.rows(entity, deptAndIndex).toString());
        TaskExecuteUtil.syncVirtualCommonSortData(f.report);
        assertEquals("[COMPLETED, COMPLETED]", await(common, 2).toString());
        assertEquals("[R&D|1, R&D|1, Sales|2, Sales|2]", DataStoreFixture.rows(entity, deptAndIndex).toString());

        // a stopped store is left alone
        ReportDataStoreServiceHelper.stopSyn(f.report);
        DataStoreFixture.customSort(f.report, "101", f.deptSales, f.deptRnd);
        TaskExecuteUtil.syncCustomSortData(f.report);
        assertEquals("[COMPLETED, COMPLETED, COMPLETED]", await(custom, 3).toString());
        assertEquals("[R&D|1, R&D|1, Sales|2, Sales|2]", DataStoreFixture.rows(entity, deptAndIndex).toString());
        assertEquals("3", d.config().getString("schedulestatus"));
    }

    private static String customSortEntries() {
        // Only the first custom-sort record is read. The "101|long|" prefix is fixed text and is
        // not read from the entry.
        return new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("hrptmc_customsort").loadDynamicObjectArray(new kd.bos.orm.query.QFilter[0])[0]
                .getDynamicObjectCollection("entryentity").stream().map(e -> "101|long|" + e.getInt("seq") + "|" + e.getLong("long"))
                .sorted().collect(Collectors.toList()).toString();
    }

    /** Waits until n tasks of the job name have ended and gives their statuses. */
    private static List<String> await(String jobName, int n) throws InterruptedException {
        // The loop polls up to 200 times at 50 ms each, about 10 seconds in all. It returns once
        // at least n tasks exist and every one of them has ended.
        for (int i = 0; i < 200; i++) {
            List<TaskInfo> tasks = LocalScheduler.getTasksByJobName(jobName);
            if (tasks.size() >= n && tasks.stream().allMatch(TaskInfo::isTaskEnd)) {
                return tasks.stream().map(TaskInfo::getStatus).collect(Collectors.toList());
            }
            Thread.sleep(50);
        }
        // On timeout the current statuses are still returned, so the failing assertion shows how
        // far the tasks got.
        return LocalScheduler.getTasksByJobName(jobName).stream().map(TaskInfo::getStatus).collect(Collectors.toList());
    }
}
