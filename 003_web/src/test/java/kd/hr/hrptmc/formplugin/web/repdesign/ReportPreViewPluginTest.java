/*
 * Drives the report query page end to end over the data of ReportPageFixture, rebuilt before each
 * test. Each test saves extra rows or shapes a config, opens the page or the designer, fires
 * operations and custom control events as the client would send them, and reads the outcome
 * through drawn, lines and sent. Expected rows follow from the five fixture people: by department
 * HR 7000, R&D 15000 and Sales 13000; by gender women 15000 and men 20000. Background sheet
 * computation is awaited by polling the work sheet cache.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.drawn;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.lines;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.open;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.WorkRptCacheService;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import kd.hr.hrptmc.business.repdesign.display.UserDisplayRow;
import kd.hr.hrptmc.business.repdesign.display.UserDisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeCallBackInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;

class ReportPreViewPluginTest {

    private ReportPageFixture f;

    @BeforeEach
    void setUp() {
        // build clears the tables first, so rows that one test adds, such as Fay, never reach
        // another test.
        f = ReportPageFixture.build();
    }

    @SuppressWarnings("unchecked")
    private static List<String> keys(Map<String, Object> panel) {
        // Returns the item keys of a filter panel meta in their order.
        return ((List<Map<String, Object>>) panel.get("items")).stream().map(item -> (String) item.get("key")).collect(Collectors.toList());
    }

    /** Op preview of the report designer opens this page in preview mode on its report; the query draws the same rows. */
    @Test
    void previewFromTheDesigner() {
        FormView designer = DesignFixture.designer(f.config());
        designer.invokeOperation("preview");
        // The preview page is the designer's first child view.
        FormView preview = designer.getChildren().get(0);
        assertEquals(Arrays.asList("hrptmc_report_preview", "true"), Arrays.asList(preview.getFormShowParameter().getFormId(),
            preview.getFormShowParameter().getCustomParam("mark_is_report_preview")));
        assertFalse(preview.isVisible("displayset"));
        preview.invokeOperation("query");
        // Rows come sorted by department name: Eve alone in HR, Cid and Dee in R&D, Ann and Bob in
        // Sales.
        assertEquals(Arrays.asList("HR|7000", "R&D|15000", "Sales|13000"), lines(drawn(preview)));
        assertEquals(lines(drawn(designer)), lines(drawn(preview)));
    }

    /**
     * The filter panel comes from the report's filters; the first page is drawn only with "query on open".
     */
    @Test
    void openBuildsThePanelAndDrawsTheFirstPageOnlyWhenAsked() {
        FilterBo gender = f.filter(1, "enum", "combo");
        gender.setTextFilterRange("M,F");
        FormView waiting = open(f.config(f.filter(0, "string", "text"), gender, f.filter(2, "number", "decimal")), false);
        Map<String, Object> panel = waiting.getCustomControlMetas().get(0);
        assertEquals("filterflexpanelap", panel.get("id"));
        // The text and combo filters give one key each, while the number filter gives three: its
        // operator, its value and its default-value control.
        assertEquals(Arrays.asList("e0.name", "e0.gender", "e0.salary_opt", "e0.salary", "e0.salary_filternumberdefvalueap"), keys(panel));
        List<ComboItem> items = ((ComboEdit) waiting.getControl("e0.gender")).getComboItems();
        assertEquals("男,女", items.stream().map(item -> item.getCaption().getLocaleValue()).collect(Collectors.joining(",")));
        assertTrue(sent(waiting, "customcontrolap") instanceof InitCallBackInfo);
        assertNull(drawn(waiting));
        // Without query on open an init callback is still sent, but no report detail is drawn and
        // no operation runs.
        assertTrue(waiting.getOperations().isEmpty());

        FormView queried = open(f.config(gender), true);
        // With query on open the page runs the query operation exactly once.
        assertEquals(Arrays.asList("query"), queried.getOperations());
        assertTrue(((InitCallBackInfo) sent(queried, "customcontrolap")).getPublish());
        assertEquals(Arrays.asList("HR|7000", "R&D|15000", "Sales|13000"), lines(drawn(queried)));
    }

    /**
     * Values set on the panel narrow the report; a required filter left empty stops the query with its message.
     */
    @Test
    void panelValuesNarrowTheReportAndAnEmptyRequiredFilterStopsTheQuery() {
        FilterBo name = f.filter(0, "string", "text");
        // A required name filter with nothing entered stops the query before drawing; the message
        // names the filter by its alias.
        name.setMustInput(true);
        FormView required = open(f.config(name), true);
        required.invokeOperation("query");
        assertEquals(Arrays.asList("请选择必填筛选条件name"), required.getMessages("tip"));
        assertNull(drawn(required));

        FilterBo date = f.filter(3, "date", "date");
        date.setDateType("1");
        FilterBo org = f.filter(5, "adminorg", "basedata");
        org.setContainSub("2");
        FormView view = open(f.config(f.filter(0, "string", "text"), f.filter(1, "enum", "combo"), f.filter(2, "number", "decimal"),
            date, f.filter(4, "basedata", "basedata"), org), false);
        // Each case sets its key/value pairs, queries, records the drawn lines and clears the same
        // keys. Traced: name "A" leaves Ann (Sales 5000); F leaves three women; salary between
        // 4000 and 7500 keeps Ann 5000 and Eve 7000; the hire date picks Bob (Sales 8000); R&D
        // keeps 15000; East keeps Sales 13000; Group with containsub keeps all three departments.
        Object[][] cases = {{"e0.name", "A"}, {"e0.gender", "F"}, {"e0.salary_opt", "between", "e0.salary_beginnumber", 4000,
            "e0.salary_endnumber", 7500}, {"e0.hiredate", ReportPageFixture.date(2020, 3, 15)}, {"e0.dept.name", f.deptRnd},
            {"e0.dept.org.name", f.orgEast}, {"e0.dept.org.name", f.orgGroup, "containsub", true}};
        StringBuilder results = new StringBuilder();
        for (Object[] values : cases) {
            for (int i = 0; i < values.length; i += 2) {
                view.getModel().setValue((String) values[i], values[i + 1]);
            }
            view.invokeOperation("query");
            results.append(lines(drawn(view))).append(';');
            // Setting each key back to null makes every case start from an empty panel.
            for (int i = 0; i < values.length; i += 2) {
                view.getModel().setValue((String) values[i], null);
            }
        }
        // Rows filtered by org carry four more cells after the salary; in the containsub case
        // Group's own row is the one ending in true.
        assertEquals("[Sales|5000];[HR|7000, R&D|3000, Sales|5000];[HR|7000, Sales|5000];[Sales|8000];[R&D|15000];"
            + "[Sales|13000|0|" + f.orgEast + "|0|false];[HR|7000|0|" + f.orgGroup + "|0|true, R&D|15000|1|" + f.orgWest
            + "|1|false, Sales|13000|2|" + f.orgEast + "|1|false];", results.toString());
    }

    /**
     * Paging, lazy loading, totals and refresh; a tree report loads the children of a node.
     */
    @Test
    void pagingLoadingTotalsAndTreeChildren() {
        FormView view = open(f.config(), true);
        // Page 2 with page size 1 over the sorted rows HR, R&D, Sales is the single row R&D.
        view.customEvent("customcontrolap", "changePagination", "{\"isShowPage\":\"true\",\"currentPage\":2,\"pageSize\":1}");
        assertEquals(Arrays.asList("R&D|15000"), lines(drawn(view)));
        // Lazy loading from index 1 returns the rows from there on, R&D and Sales.
        view.customEvent("customcontrolap", "getMoreData", "{\"startIndex\":1}");
        assertEquals(Arrays.asList("R&D|15000", "Sales|13000"), lines(drawn(view)));
        view.customEvent("customcontrolap", "queryTotal", "");
        assertEquals(3L, ((RptDrawOptCallBackInfo) sent(view, "customcontrolap")).getData().getTotal());
        view.customEvent("customcontrolap", "queryTotalRow", "");
        RptDrawOptCallBackInfo totalRow = sent(view, "customcontrolap");
        assertEquals("drawTotalRow", totalRow.getEventKey());
        // The totals row leaves the department cell null and sums the salary:
        // 7000+15000+13000=35000.
        assertEquals(Arrays.asList("null|35000"), lines(totalRow.getData().getTotalRow()));
        view.invokeOperation("refreshreport");
        assertTrue(((RptDrawOptCallBackInfo) sent(view, "customcontrolap")).getRefresh());

        f.dock();
        ReportManageConfigInfo byOrg = f.config(f.filter(5, "adminorg", "basedata"), f.filter(1, "enum", "combo"));
        byOrg.setRows(Arrays.asList(ReportPageFixture.row("e0.dept.org.name", "string"), ReportPageFixture.row("e0.salary", "bigdecimal"),
            ReportPageFixture.row("e0.gender", "string")));
        // Type 2 with algorithm decount makes the gender row a distinct count per group instead of
        // a grouping row.
        byOrg.getRows().get(2).getGroupName().setType("2");
        byOrg.getRows().get(2).getGroupName().setAlgorithm("decount");
        byOrg.getFilter().get(0).setContainSub("2");
        FormView tree = open(byOrg, false);
        tree.getModel().setValue("e0.dept.org.name", f.orgGroup);
        tree.getModel().setValue("containsub", true);
        // Group is chosen with sub-orgs included, so each org's row takes the rows of its whole
        // subtree.
        tree.invokeOperation("query");
        // with sub-orgs the sub-org rows are summed at the next level under the chosen org (Dock's Fay under East),
        // Group's row over its whole tree; the genders are counted once over each merged group
        assertEquals(Arrays.asList("East|14000|2", "Group|36000|2", "West|15000|2"), lines(drawn(tree)).stream()
            .map(line -> String.join("|", Arrays.asList(line.split("\\|")).subList(0, 3))).collect(Collectors.toList()));
        // the children of a node are computed under the panel's filters (women only)
        tree.getModel().setValue("e0.gender", "F");
        tree.invokeOperation("query");
        // Asks for the child nodes of row 0 under Group at level 1 while the panel holds gender F.
        tree.customEvent("customcontrolap", "getChildNodes", "{\"parentId\":\"0\",\"parentOrgId\":" + f.orgGroup + ",\"currentLevel\":1}");
        // Women only: East is Ann 5000 plus Fay 1000 = 6000 and West is Dee 3000, both under
        // parent 0.
        assertEquals(Arrays.asList("East|6000|0", "West|3000|0"), ((RptShowChildNodeCallBackInfo) sent(tree, "customcontrolap"))
            .getData().stream().map(child -> child.get("e0.dept.org.name") + "|" + child.get("e0.salary") + "|" + child.get("parentId"))
            .collect(Collectors.toList()));
    }

    /**
     * With the analysis object's store extracted (status "2") the page reads the store's rows; a distinct count over
     * a text field stays an index: per department the number of genders.
     */
    @Test
    void distinctCountOnTheDataStore() {
        // The extract row with run status 2 points at the store entity w1_store, and the field
        // maps give each alias its store column.
        ReportPageFixture.save("hrptmc_anobjextract", "anobj", f.anObj, "openextract", true, "runstatus", "2", "metadatanum", "w1_store");
        ReportPageFixture.save("hrptmc_anobjfieldmap", "anobj", f.anObj, "fieldalias", "e0.dept.name", "fieldnum", "fdept");
        ReportPageFixture.save("hrptmc_anobjfieldmap", "anobj", f.anObj, "fieldalias", "e0.gender", "fieldnum", "fgender");
        // These store rows differ from the fixture people (no R&D, two Sales women), so the result
        // shows the store was read: Sales has F and M, giving 2, and HR has only F, giving 1.
        for (String row : new String[]{"Sales,F", "Sales,M", "Sales,F", "HR,F"}) {
            ReportPageFixture.save("w1_store", "fdept", row.split(",")[0], "fgender", row.split(",")[1]);
        }
        ReportManageConfigInfo cfg = f.config();
        cfg.getRows().set(1, ReportPageFixture.row("e0.gender", "string"));
        cfg.getRows().get(1).getGroupName().setType("2");
        cfg.getRows().get(1).getGroupName().setAlgorithm("decount");
        assertEquals(Arrays.asList("HR|1", "Sales|2"), lines(drawn(open(cfg, true))));
    }

    /**
     * A date range filter draws its default year; deleting its value resets the date control and drops the range.
     * Drilling re-queries under the clicked row's values. Deleting a value also opens the filter panel again.
     */
    @Test
    void deletingAFilterValueAndDrilling() {
        FilterBo hired = f.filter(3, "date", "date");
        hired.setDateType("0");
        hired.setDateFilterType("year");
        // The default year 2020 keeps only Bob, hired in March 2020.
        hired.setDateFilterText("2020");
        FormView view = open(f.config(hired), true);
        assertEquals(Arrays.asList("Sales|8000"), lines(drawn(view)));
        // The filter panel is folded first, so the later visibility checks show that deleting a
        // value opens it again.
        view.click("labelap");
        view.customEvent("customcontrolap", "deleteFilterValue", "{\"fieldAlias\":\"e0.hiredate\"}");
        // Deleting the value resets the date control's picker type to empty.
        assertEquals("", ((VestDate) view.getControl("e0.hiredate")).getControlValues().get(0).get("datePickerType"));
        assertTrue(view.isVisible("flexpanelap"));
        assertFalse(view.isVisible("filtervalueflexpanelap"));
        assertEquals("1", view.getPageCache().get("vectorap"));
        view.invokeOperation("query");
        // With the date range dropped the query again returns all three departments.
        assertEquals(Arrays.asList("HR|7000", "R&D|15000", "Sales|13000"), lines(drawn(view)));

        // Drilling the Sales row re-queries under dept name Sales, giving Sales 5000+8000=13000
        // with the drilling flag set.
        view.customEvent("customcontrolap", "drilling", "{\"fieldAlias\":\"e0.dept.name\",\"data\":{\"e0.dept.name\":\"Sales\"}}");
        RptDrawOptCallBackInfo drilled = sent(view, "customcontrolap");
        assertTrue(drilled.getDrilling());
        assertEquals(Arrays.asList("Sales|13000"), lines(drilled.getData()));
    }

    /**
     * A saved scheme is listed, made default, shared and deleted; clicking it queries by its conditions.
     */
    @Test
    @SuppressWarnings("unchecked")
    void querySchemes() {
        FormView view = open(f.config(f.filter(1, "enum", "combo")), true);
        assertEquals(Arrays.asList(), ((Map<String, Object>) sent(view, "schemecontrolap")).get("schemes"));
        // A scheme with one condition, gender equal to F, for this report.
        String scheme = "{\"schemeName\":{\"zh_CN\":\"女员工\"},\"reportManageId\":\"" + f.report + "\",\"querySchemeList\":"
            + "[{\"querySchemeFieldBo\":{\"fieldAlias\":\"e0.gender\",\"controlType\":\"combo\",\"complexType\":\"normal\"},"
            + "\"compare\":\"==\",\"value\":\"F\"}]}";
        view.customEvent("schemecontrolap", "saveScheme", scheme);
        // The id of the saved scheme comes back to the scheme control.
        String id = (String) ((Map<String, Object>) sent(view, "schemecontrolap")).get("id");
        view.customEvent("schemecontrolap", "setDefaultScheme", "{\"id\":\"" + id + "\"}");
        assertTrue(scheme(id).getBoolean("defaultscheme"));
        // Clicking the scheme queries by its condition, giving the three women's rows.
        view.customEvent("schemecontrolap", "clickQuery", scheme);
        assertEquals(Arrays.asList("HR|7000", "R&D|3000", "Sales|5000"), lines(drawn(view)));

        view.customEvent("schemecontrolap", "shareScheme", "{\"id\":\"" + id + "\"}");
        FormView share = view.getChildren().get(0);
        assertEquals("hrptmc_share_filterscheme", share.getFormShowParameter().getFormId());
        // The share form returns the scheme id and the users, and the return data reaches the page
        // when the form closes.
        share.returnDataToParent(new HashMap<>(Map.of("id", id, "users", "22")));
        share.close();
        assertEquals("sharescheme", ((Map<String, Object>) sent(view, "schemecontrolap")).get("type"));
        // A page opened later lists the saved scheme by name with its default flag set.
        List<QuerySchemeBo> listed = (List<QuerySchemeBo>) ((Map<String, Object>) sent(open(f.config(), false), "schemecontrolap")).get("schemes");
        assertEquals("女员工|true", listed.get(0).getSchemeName().getLocaleValue() + "|" + listed.get(0).isDefaultScm());
        view.customEvent("schemecontrolap", "deleteScheme", id);
        assertNull(scheme(id));
        // A condition on a group field carries the group field id "g1", and the query fails with
        // the number parse message of "g1" after the query-failed prefix.
        KDBizException failed = assertThrows(KDBizException.class, () -> view.customEvent("schemecontrolap", "clickQuery",
            "{\"querySchemeList\":[{\"querySchemeFieldBo\":{\"fieldAlias\":\"e0.gender\",\"groupField\":true,"
                + "\"groupFieldId\":\"g1\"},\"compare\":\"==\",\"value\":\"F\"}]}"));
        assertEquals("查询失败：For input string: \"g1\"", failed.getMessage());
    }

    /**
     * A report with a display scheme: the user's default scheme is preselected, the change notice is confirmed, the
     * scheme field's F7 lists only the user's own schemes of this report, displayset opens the user's schemes and a
     * deleted selection is cleared. The injected scheme filter keeps later queries to the panel's current values; the
     * chosen scheme's hidden row is not drawn.
     */
    @Test
    void displaySchemes() {
        ReportPageFixture.save("hrptmc_rptdispscm", "rptmanage", f.report, "name", "默认显示");
        // Of the three user schemes, user 21 (the fixture's current user) owns mine, which is the
        // default, and other; user 99 owns the third.
        long mine = ReportPageFixture.save("hrptmc_userdispscm", "user", 21L, "rptmanage", f.report, "name", "我的", "defaultscheme", true);
        long other = ReportPageFixture.save("hrptmc_userdispscm", "user", 21L, "rptmanage", f.report, "name", "我的2");
        ReportPageFixture.save("hrptmc_userdispscm", "user", 99L, "rptmanage", f.report, "name", "别人的");
        // This change record for the current user, state 1 and not yet known, makes the page ask
        // for confirmation on open.
        ReportPageFixture.save("hrptmc_dispscmchg", "user", 21L, "rptmanage", f.report, "state", "1", "known", false);
        FormView view = open(f.config(f.filter(0, "string", "text")), false);
        assertEquals(mine, ((DynamicObject) view.getModel().getValue("hrptmc_userdispscm")).getLong("id"));
        assertEquals(Arrays.asList("管理员已调整本张报表可显示信息，请检查并调整已保存的显示方案。"), view.getMessages("confirm"));
        view.answerConfirm(MessageBoxResult.Yes);
        // Answering Yes clears the user's change state for the report.
        assertNull(ReportManageService.getUserDispScmChgState(f.report));
        assertTrue(view.isVisible("displayset"));

        FormView f7 = view.openF7("hrptmc_userdispscm");
        QFilter listFilter = ((ListShowParameter) f7.getFormShowParameter()).getListFilterParameter().getFilter();
        // Loading the scheme table through the F7's list filter yields only the current user's two
        // schemes of this report.
        assertEquals(Arrays.asList("我的", "我的2"), Arrays.stream(new HRBaseServiceHelper("hrptmc_userdispscm")
            .loadDynamicObjectArray(new QFilter[]{listFilter})).map(dy -> dy.getString("name")).sorted().collect(Collectors.toList()));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(other));
        // Picking other in the F7 makes it the page's chosen display scheme.
        f7.returnDataToParent(rows);
        f7.close();
        assertEquals(other, ((DynamicObject) view.getModel().getValue("hrptmc_userdispscm")).getLong("id"));

        // the chosen scheme, saved as the scheme form saves it, hides the department row
        UserDisplayRow hideDept = new UserDisplayRow();
        hideDept.setRowField("e0.dept.name");
        hideDept.setRowHide(true);
        UserDisplaySchemeInfo entries = new UserDisplaySchemeInfo();
        entries.getRow().add(hideDept);
        // Saving the hidden department row onto other makes later queries leave that row out.
        ReportDisplayHelper.updateDisplaySchemeEntry("hrptmc_userdispscm", String.valueOf(other), entries, false);
        view.getModel().setValue("e0.name", "A");
        view.invokeOperation("query");
        view.getModel().setValue("e0.name", "B");
        view.invokeOperation("query");
        // After querying "A" and then "B" only Bob's salary is drawn, without the department cell,
        // so the scheme filter follows the panel's current value.
        assertEquals(Arrays.asList("8000"), lines(drawn(view)));

        view.invokeOperation("displayset");
        // The second child, since the F7 list is the first.
        FormView list = view.getChildren().get(1);
        assertEquals("hrptmc_userdispscm", list.getFormShowParameter().getFormId());
        // Returning the chosen scheme's id from the display scheme list clears the page's
        // selection.
        list.returnDataToParent(Arrays.asList(String.valueOf(other)));
        list.close();
        assertNull(view.getModel().getValue("hrptmc_userdispscm"));
    }

    /** Two work sheets: w1 by department (shown), w2 by gender. */
    private ReportManageConfigInfo twoSheets() {
        // Both sheets share the fixture rows: w1 groups by department, w2 by gender.
        ReportManageConfigInfo cfg = f.config();
        WorkRptInfo w1 = new WorkRptInfo();
        w1.setWorkRptId("w1");
        w1.setShow(true);
        w1.setRows(cfg.getRows());
        WorkRptInfo w2 = new WorkRptInfo();
        w2.setWorkRptId("w2");
        w2.setRows(Arrays.asList(ReportPageFixture.row("e0.gender", "string"), ReportPageFixture.row("e0.salary", "bigdecimal")));
        cfg.setWorkRpt(Arrays.asList(w1, w2));
        cfg.setCurWorkRpt(w1);
        return cfg;
    }

    private static ReportInfo cached(FormView view, String workRptId) throws InterruptedException {
        // Polls the sheet's cache for key "0" every 50 ms, 600 times at most (about 30 seconds),
        // and returns null if nothing arrives.
        for (int i = 0; i < 600 && WorkRptCacheService.getMulWork4DbCache(workRptId, "0", view.getPageId()) == null; i++) {
            Thread.sleep(50);
        }
        return WorkRptCacheService.getMulWork4DbCache(workRptId, "0", view.getPageId());
    }

    /**
     * The hidden sheet is computed in the background and reused when switched to; a sheet queried on a miss does not
     * take the drilling of the sheet left.
     */
    @Test
    void switchingWorkSheets() throws InterruptedException {
        FormView view = open(twoSheets(), true);
        assertEquals(Arrays.asList("HR|7000", "R&D|15000", "Sales|13000"), lines(drawn(view)));
        // w2 is computed in the background right after opening: women 15000, men 20000.
        assertEquals(Arrays.asList("女|15000", "男|20000"), lines(cached(view, "w2")));
        // Fay is added after w2 was cached, so switching to w2 still shows 15000 for women, the
        // cached result.
        ReportPageFixture.save(ReportPageFixture.EMP, "name", "Fay", "gender", "F", "dept", f.deptHr, "salary", new BigDecimal(1000));
        view.customEvent("customcontrolap", "updateWorkRptInfo", "{\"workRptId\":\"w2\"}");
        assertEquals(Arrays.asList("女|15000", "男|20000"), lines(drawn(view)));

        // Drilling men on w2 keeps 8000+12000=20000.
        view.customEvent("customcontrolap", "drilling", "{\"data\":{\"e0.gender\":\"M\"}}");
        assertEquals(Arrays.asList("男|20000"), lines(drawn(view)));
        // Dropping w1's cache forces a fresh query on the switch back.
        WorkRptCacheService.clearMulWorkDbCache(Arrays.asList("w1"), view.getPageId());
        view.customEvent("customcontrolap", "updateWorkRptInfo", "{\"workRptId\":\"w1\"}");
        // The fresh w1 includes Fay (HR 7000+1000=8000) and still shows R&D and Sales, so the
        // drilling on men left with w2 does not apply.
        assertEquals(Arrays.asList("HR|8000", "R&D|15000", "Sales|13000"), lines(drawn(view)));
    }

    /**
     * A linked cell opens the configured target report with the row's value as its filter (a cell without a rule
     * tells the user); a base-data field of a scheme condition opens its list, and the selection comes back to the
     * scheme control.
     */
    @Test
    @SuppressWarnings("unchecked")
    void clickLinkAndClickBaseData() {
        long target = ReportPageFixture.save("hrptmc_reportmanage", "number", "w1_target", "name", "部门明细");
        // The jump rule sends the department name of the clicked row to the target report's same
        // field.
        ReportPageFixture.save("hrptmc_reportjump", "report", f.report, "rulegroup", "e0.dept.name", "jumpreport", target,
            "jumpruleentry", new Object[][]{{"type", "field", "sourcefield", "e0.dept.name", "targetfield", "e0.dept.name"}});
        FormView view = open(f.config(), true);
        view.customEvent("customcontrolap", "clickLink", "{\"field\":\"e0.dept.name\",\"value\":[{\"e0.dept.name\":\"Sales\"}]}");
        FormView opened = view.getChildren().get(0);
        // The child opens the target report's number as its form, marked as a jump view, with the
        // clicked value as its only filter.
        assertEquals("w1_target|true|[e0.dept.name = 'Sales']", opened.getFormShowParameter().getFormId() + "|"
            + opened.getFormShowParameter().getCustomParam("mark_is_report_jump_view") + "|" + JSON.parseArray((String) opened
            .getFormShowParameter().getCustomParam("jumpQFilters"), String.class).stream().map(QFilter::fromSerializedString)
            .map(QFilter::toString).collect(Collectors.toList()));
        // A link on a field without a rule opens nothing and shows the tip.
        view.customEvent("customcontrolap", "clickLink", "{\"field\":\"e0.salary\",\"value\":[]}");
        assertEquals(Arrays.asList("目标报表被删除或调整，跳转功能失效，请联系报表管理员处理。"), view.getMessages("tip"));

        view.customEvent("schemecontrolap", "clickBaseData", "{\"baseDataNum\":\"w1_dept\",\"fieldAlias\":\"e0.dept.name\","
            + "\"mul\":false,\"index\":2,\"complexType\":\"basedata\",\"baseDataId\":\"" + f.deptRnd + "\"}");
        FormView list = view.getChildren().get(1);
        assertEquals(Arrays.asList((Object) f.deptRnd), Arrays.asList(((ListShowParameter) list.getFormShowParameter()).getSelectedRows()));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        ListSelectedRow row = new ListSelectedRow(f.deptSales);
        row.setNumber("S");
        row.setName("Sales");
        rows.add(row);
        list.returnDataToParent(rows);
        list.close();
        Map<String, Object> back = sent(view, "schemecontrolap");
        // The selection comes back to the scheme control as id, number and name, tagged with the
        // index the click carried.
        assertEquals("callback_basedata|2|[{id=" + f.deptSales + ", number=S, name=Sales}]",
            back.get("type") + "|" + back.get("index") + "|" + back.get("data"));
    }

    /**
     * The label folds and unfolds the filter panel; help opens the report's help; releasing the page drops the
     * sheets computed for it.
     */
    @Test
    @SuppressWarnings("unchecked")
    void collapseHelpAndRelease() throws InterruptedException {
        // A shown report mark makes the help label visible.
        ReportPageFixture.save("hrptmc_reportmark", "rptmanage", f.report, "show", true);
        FormView view = open(twoSheets(), true);
        assertTrue(view.isVisible("lb_help"));
        // Clicking the label folds the filter panel and tells the scheme control "pack"; clicking
        // the vector unfolds it again.
        view.click("labelap");
        assertEquals("展开过滤|false|pack", ((Label) view.getControl("labelap")).getText() + "|" + view.isVisible("flexpanelap")
            + "|" + ((Map<String, Object>) sent(view, "schemecontrolap")).get("status"));
        view.click("vectorap");
        assertEquals("收起过滤|true|expand", ((Label) view.getControl("labelap")).getText() + "|" + view.isVisible("flexpanelap")
            + "|" + ((Map<String, Object>) sent(view, "schemecontrolap")).get("status"));

        view.invokeOperation("help");
        assertEquals("hrptmc_reporthelp|" + f.report, view.getChildren().get(0).getFormShowParameter().getFormId() + "|"
            + view.getChildren().get(0).getFormShowParameter().getCustomParam("rptManageId"));

        // Waits until w2's background result is cached so the close below has something to drop.
        assertTrue(cached(view, "w2") != null);
        view.close();
        // Closing the page removes the cached results of both sheets.
        assertNull(WorkRptCacheService.getMulWork4DbCache("w1", "0", view.getPageId()));
        assertNull(WorkRptCacheService.getMulWork4DbCache("w2", "0", view.getPageId()));
    }

    /**
     * Pivot of salary by gender (columns e0.salaryδM, e0.salaryδF) per department, and a report field M - F over them,
     * also on the totals row.
     */
    @Test
    void pivotIndexesAndAReportFieldOverThem() {
        // Pivoting salary by the gender values M and F adds the columns e0.salaryδM and
        // e0.salaryδF.
        ReportPageFixture.save("hrptmc_anobjpivot", "anobj", f.anObj, "pivotdim", "e0.gender", "pivotdimval", "M,F", "pivotindex", "e0.salary");
        ReportPageFixture.save("hrptmc_calculatefield", "anobj", f.anObj, "report", f.report, "source", "report", "number", "mf",
            "name", "差额", "valuetype", "bigdecimal", "expr", "e0.salaryδM - e0.salaryδF", "reffieldentry", new Object[][]{
                {"reftype", "entityfield", "reffieldalias", "e0.salaryδM"}, {"reftype", "entityfield", "reffieldalias", "e0.salaryδF"}});
        ReportManageConfigInfo cfg = f.config();
        cfg.setRows(Arrays.asList(ReportPageFixture.row("e0.dept.name", "string"), ReportPageFixture.row("e0.salaryδM", "bigdecimal"),
            ReportPageFixture.row("e0.salaryδF", "bigdecimal"), ReportPageFixture.row("mf", "bigdecimal")));
        FormView view = open(cfg, true);
        // HR has no men, so its M cell is null and the difference comes out as -7000; R&D gives
        // 12000-3000=9000 and Sales 8000-5000=3000.
        assertEquals(Arrays.asList("HR|null|7000|-7000", "R&D|12000|3000|9000", "Sales|8000|5000|3000"), lines(drawn(view)));
        view.customEvent("customcontrolap", "queryTotalRow", "");
        // Totals: men 20000, women 15000 and the difference 5000.
        assertEquals(Arrays.asList("null|20000|15000|5000"), lines(((RptDrawOptCallBackInfo) sent(view, "customcontrolap")).getData().getTotalRow()));
    }

    /**
     * A paged report with the query cache on (batches of 2) serves pages from the page cache until a refresh clears it;
     * a page across two batches takes rows of both.
     */
    @Test
    void cachedPagingUntilRefresh() {
        // Query cache on, filled in batches of 2 rows.
        ReportPageFixture.save("hrptmc_rptqueryconfig", "report", f.report, "enablecache", true, "cachebatch", 2);
        ReportManageConfigInfo cfg = f.config();
        cfg.getReportConfig().setPage(true);
        FormView view = open(cfg, true);
        view.customEvent("customcontrolap", "changePagination", "{\"isShowPage\":\"true\",\"currentPage\":2,\"pageSize\":1}");
        assertEquals(Arrays.asList("R&D|15000"), lines(drawn(view)));
        ReportPageFixture.save(ReportPageFixture.EMP, "name", "Fay", "gender", "F", "dept", f.deptRnd, "salary", new BigDecimal(1000));
        view.customEvent("customcontrolap", "changePagination", "{\"isShowPage\":\"true\",\"currentPage\":2,\"pageSize\":1}");
        // Fay joins R&D, yet page 2 still shows 15000, because it is served from the page cache.
        assertEquals(Arrays.asList("R&D|15000"), lines(drawn(view)));
        view.invokeOperation("refreshreport");
        view.customEvent("customcontrolap", "getMoreData", "{\"startIndex\":1}");
        // After the refresh the cache is rebuilt, so R&D now sums 12000+3000+1000=16000.
        assertEquals(Arrays.asList("R&D|16000", "Sales|13000"), lines(drawn(view)));
    }

    /**
     * Subtotals on: after each gender group a row named by the setting, summing the salaries, with the subtotal marks.
     */
    @Test
    void subtotalRows() {
        ReportManageConfigInfo cfg = f.config();
        // Gender goes first, so subtotals close each gender group.
        cfg.getRows().add(0, ReportPageFixture.row("e0.gender", "string"));
        cfg.getReportConfig().getSubtotal().setSubtotal(true);
        cfg.getReportConfig().getSubtotal().setSubtotalName("sub");
        ReportInfo drawn = drawn(open(cfg, true));
        // Women HR 7000, R&D 3000 and Sales 5000 sum to 15000; men R&D 12000 and Sales 8000 sum to
        // 20000; each subtotal row takes the configured name and no department.
        assertEquals(Arrays.asList("女|HR|7000", "女|R&D|3000", "女|Sales|5000", "sub|null|15000|true", "男|R&D|12000", "男|Sales|8000",
            "sub|null|20000|true"), lines(drawn));
        // The subtotal row marks its cells with kingdeeSubtotalMark, in S on one cell and in K on
        // the next.
        assertEquals("kingdeeSubtotalMark|kingdeeSubtotalMark", drawn.getBody().get(3).getR().get(2).getS() + "|"
            + drawn.getBody().get(3).getR().get(3).getK());
    }

    private static DynamicObject scheme(String id) {
        // Returns null once the scheme row is deleted, which the delete check relies on.
        return new HRBaseServiceHelper("hrptmc_queryscheme").loadSingle(Long.valueOf(id));
    }
}
