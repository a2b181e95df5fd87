/*
 * Drives the report designer's report control through its custom events and checks what each event
 * sends back and what it leaves in the page cache. The first test opens the designer on a config
 * that holds page 3. It expects the opening draw to reset to page 1 with drilling off, then drills
 * into Sales through queryTotal, queryTotalRow and updateData, and finally leaves the drill. The
 * second test covers lazy loading from a start index, the children of an org tree node, and a
 * stale preset index that blocks a redraw. Each test assigns its own view, and last() reads
 * whatever that view sent most recently.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import static kd.hr.hrptmc.formplugin.web.repdesign.DesignFixture.sent;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.lines;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptLazyLoadCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeCallBackInfo;
import kd.hr.hrptmc.formplugin.web.repdesign.DesignFixture;
import kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture;

/**
 * Job 3: the designer's queries through its report control's events, on the designer opened on ReportPageFixture's
 * report (rows dept | sum of salary: Sales 5000 + 8000 = 13000, R&D 12000 + 3000 = 15000, HR 7000; orgs East {Sales},
 * West {R&D}, Group {HR}).
 */
class ReportQueryServiceTest {
    /**
     * Drill argument whose data object maps the row field alias e0.dept.name to Sales; queryTotal
     * with it narrows the report to that one department.
     */
    private static final String SALES = "{\"data\":{\"e0.dept.name\":\"Sales\"}}";
    /**
     * JUnit Jupiter's default per-method lifecycle gives each test a fresh instance, so each test
     * gets its own fixture store.
     */
    private final ReportPageFixture f = ReportPageFixture.build();
    /**
     * Assigned at the start of each test, because last() and event() both dereference it.
     */
    private FormView view;

    /**
     * The newest object the view sent to its control; when nothing has been sent, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private Object last() {
        List<Object> sent = sent(view);
        return sent.get(sent.size() - 1);
    }

    /**
     * The raw argument string is passed through unparsed to the control keyed customcontrolap.
     */
    private void event(String name, String args) {
        view.customEvent("customcontrolap", name, args);
    }

    @Test
    void queriesFollowTheDrilling() {
        ReportManageConfigInfo cfg = f.config();
        // Page 3 is set before opening so the test can show that the draw uses page 1 while the
        // cached old config keeps 3.
        cfg.getReportConfig().setCurrentPage(3);
        view = DesignFixture.designer(cfg);
        ReportCacheService cache = DesignFixture.cache(view);
        // the open's draw: page 1, whatever page the config held
        RptDrawOptCallBackInfo draw = (RptDrawOptCallBackInfo) last();
        assertEquals(Arrays.asList(false, 1), Arrays.asList(draw.getDrilling(), draw.getConfig().getReportConfig().getCurrentPage()));
        // The report drawn on open is also what the cache holds under reportInfo.
        assertEquals(lines(draw.getData()), lines(cache.get("reportInfo", ReportInfo.class, null)));
        assertEquals(3, cache.get("oldReportManageConfigInfo", ReportManageConfigInfo.class, null).getReportConfig().getCurrentPage());
        assertFalse(view.isLoading());

        // drilling into Sales: one row of 5000 + 8000
        event("queryTotal", SALES);
        RptDrawOptCallBackInfo total = (RptDrawOptCallBackInfo) last();
        assertEquals(Arrays.asList("drawTotal", 1L), Arrays.asList(total.getEventKey(), total.getData().getTotal()));
        // The empty argument relies on the drill that queryTotal just set: the totals row has a
        // null dept cell and 5000 + 8000 = 13000 for salary.
        event("queryTotalRow", "");
        RptDrawOptCallBackInfo totalRow = (RptDrawOptCallBackInfo) last();
        assertEquals("drawTotalRow", totalRow.getEventKey());
        assertEquals(Collections.singletonList("null|13000"), lines(totalRow.getData().getTotalRow()));
        // With argument "true" the redraw keeps the drill, giving one Sales row and the drilling
        // flag set.
        event("updateData", "true");
        assertEquals(Collections.singletonList("Sales|13000"), lines(((RptDrawOptCallBackInfo) last()).getData()));
        assertTrue(((RptDrawOptCallBackInfo) last()).getDrilling());

        // without drilling: the three departments again
        event("updateData", "");
        assertEquals(Arrays.asList("HR|7000", "R&D|15000", "Sales|13000"), lines(((RptDrawOptCallBackInfo) last()).getData()));
        // The count follows the undrilled state again: 3 rows, not 1.
        event("queryTotal", "");
        assertEquals(3L, ((RptDrawOptCallBackInfo) last()).getData().getTotal());
    }

    @Test
    void lazyLoadTreeChildrenAndAnInvalidPresetIndex() {
        view = DesignFixture.designer(f.config());
        ReportCacheService cache = DesignFixture.cache(view);
        // from row 1 on: R&D and Sales
        event("getMoreData", "{\"startIndex\":1}");
        ReportInfo batch = ((RptLazyLoadCallBackInfo) last()).getData();
        assertEquals(Arrays.asList("R&D|15000", "Sales|13000"), lines(batch));
        // The lazily loaded batch replaces the cached reportInfo.
        assertEquals(lines(batch), lines(cache.get("reportInfo", ReportInfo.class, null)));

        // the org tree: Group's children East (Sales 13000) and West (R&D 15000)
        ReportManageConfigInfo tree = f.config();
        // The dept row is swapped for the org name shown as a tree, so child-node queries group by
        // dept.org.name.
        tree.getRows().set(0, row("e0.dept.org.name", "string"));
        tree.getRows().get(0).getGroupName().setDisplayMode("tree");
        tree.getRows().get(0).getGroupName().setFieldPath("dept.org.name");
        // The event reads this cached config rather than the one the designer was opened with.
        cache.put("reportManageConfigInfo", tree);
        // Children of the Group org at level 0; HR, which sits directly under Group, is not among
        // them.
        event("getChildNodes", "{\"parentId\":\"0\",\"parentOrgId\":" + f.orgGroup + ",\"currentLevel\":0}");
        // stripTrailingZeros().toPlainString() turns a stored 13000.00 into "13000" whatever the
        // scale.
        assertEquals(Arrays.asList("East 13000", "West 15000"), ((RptShowChildNodeCallBackInfo) last()).getData().stream()
            .map(child -> child.get("e0.dept.org.name") + " " + ((BigDecimal) child.get("e0.salary")).stripTrailingZeros().toPlainString()).collect(Collectors.toList()));

        ReportManageConfigInfo stale = f.config();
        // A third row named gone, marked with fieldSrc "2", which the designer treats as a preset
        // index.
        stale.getRows().add(row("gone", "bigdecimal"));
        stale.getRows().get(2).getGroupName().setFieldSrc("2");
        cache.put("reportManageConfigInfo", stale);
        // The send count is taken before the event, so an unchanged count proves no redraw was
        // sent.
        int sentBefore = sent(view).size();
        event("updateData", "");
        assertEquals(sentBefore, sent(view).size());
        // The only tip names gone as a preset index that is no longer valid.
        assertEquals(Collections.singletonList("预置指标gone已失效，请调整报表配置。"), view.getMessages("tip"));
    }
}
