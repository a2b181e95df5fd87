/*
 * Tests that the report designer's configuration events, sent to the custom control of a designer
 * opened on the page fixture's report, change the cached configuration and answer the page. Each
 * test fires events through op or event. It then reads the outcome back from the cache service
 * bound to the view, from last() for the newest payload sent to the control, or from the view's
 * tip messages, child forms and confirm dialogs. JUnit creates a new instance for each test, so
 * each test starts from a freshly opened designer and its own cache.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import kd.hr.hrptmc.common.constant.ReportConstants;
import static kd.hr.hrptmc.formplugin.web.repdesign.DesignFixture.sent;
import static kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.MergeOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowStyleCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;
import kd.hr.hrptmc.formplugin.web.repdesign.DesignFixture;
import kd.hr.hrptmc.formplugin.web.repdesign.ReportPageFixture;

/** Job 2: the report designer's configuration events, on the designer opened on ReportPageFixture's report (sheet w1). */
class ReportConfigServiceTest {
    private final FormView view = DesignFixture.designer(ReportPageFixture.build().config());
    /**
     * The cache is built on this view, so reads here see exactly what the view's plug-in wrote
     * during an event.
     */
    private final ReportCacheService cache = DesignFixture.cache(view);

    /**
     * Wraps an operation as a setReportConfig event. A String value is passed as it is, and any
     * other value is first serialized to JSON, so the handler always gets value as a string:
     * op("setShowSeq", "true") sends value "true".
     */
    private void op(String type, Object value) {
        event("setReportConfig", JSON.toJSONString(Map.of("operateType", type,
            "value", value instanceof String ? value : SerializationUtils.toJsonString(value))));
    }

    /**
     * Raises a named custom event on the control with a raw JSON argument string. Used directly
     * for payloads that don't follow the operateType/value shape.
     */
    private void event(String name, String args) {
        view.customEvent("customcontrolap", name, args);
    }

    /**
     * The newest payload the fixture records as sent to the control; callers cast it to the
     * callback type they expect.
     */
    private Object last() {
        return ReportPageFixture.sent(view, "customcontrolap");
    }

    private ReportConfigInfo config() {
        return cache.get("reportConfigInfo", ReportConfigInfo.class, null);
    }

    private List<RowFieldInfo> cachedRows() {
        return cache.get("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, null).getRows();
    }

    /**
     * Joins group numbers with commas so a whole row order is asserted as one string, e.g.
     * "e0.dept.name,pay".
     */
    private static String numbers(List<RowFieldInfo> rows) {
        return rows.stream().map(r -> r.getGroupName().getNumber()).collect(Collectors.joining(","));
    }

    /**
     * Builds a multi-header row: merge type "1", with the given fields as the children of its
     * group. The children sit in a fresh ArrayList so handlers can add or remove them.
     */
    private static RowFieldInfo header(String number, FieldInfo... children) {
        RowFieldInfo row = row(number, null);
        row.setMergeType("1");
        row.getGroupName().setChildren(new ArrayList<>(Arrays.asList(children)));
        return row;
    }

    /**
     * Reuses the group field of a fresh fixture row and sets its source; these tests pass "0" for
     * ordinary fields.
     */
    private static FieldInfo field(String number, String valueType, String fieldSrc) {
        FieldInfo field = row(number, valueType).getGroupName();
        field.setFieldSrc(fieldSrc);
        return field;
    }

    /**
     * Replaces the whole cached row-and-column config, so the checks behind the pop-ups see
     * exactly these dimensions and indexes.
     */
    private void putRowsAndColumns(List<RowFieldInfo> rows, List<FieldInfo> columns) {
        ReportHeadRowAndColCfgInfo cfg = new ReportHeadRowAndColCfgInfo();
        cfg.setRows(rows);
        cfg.setColumns(columns);
        cache.put("rowAndColumnCfgInfo", cfg);
    }

    @Test
    void plainSettingsChangeTheCachedConfig() {
        // String values such as "true" are expected to end up as booleans in the cached config.
        op("setShowSeq", "true");
        op("setMergeCell", "true");
        op("setFreezeCol", Map.of("freeze", true, "col", 2));
        op("setHeadStyle", Map.of("bg", "#111", "c", "#222"));
        // Two head-style changes: the current background ends at #333 and the history keeps #333
        // then #111, newest first. The colour #222, sent twice, is listed only once.
        op("setHeadStyle", Map.of("bg", "#333", "c", "#222"));
        // Paging fields sit beside operateType rather than under value, so this payload is sent
        // raw.
        event("setReportConfig", "{\"operateType\":\"setPage\",\"isShowPage\":\"true\",\"currentPage\":3,\"pageSize\":20}");
        ReportConfigInfo cfg = config();
        assertEquals(Arrays.asList(true, true, true, 2, true, 3, 20), Arrays.asList(cfg.getShowSeq(), cfg.getMergeCell(),
            cfg.getFreezeCol().getFreeze(), cfg.getFreezeCol().getCol(), cfg.getPage(), cfg.getCurrentPage(), cfg.getPageSize()));
        assertEquals("#333", cfg.getHs().getBg());
        assertEquals(Arrays.asList("#333", "#111"), cfg.getHls().getBg());
        assertEquals(Collections.singletonList("#222"), cfg.getHls().getCs());
        // Turning paging off is expected to reset currentPage to 1 and pageSize to 100, although 3
        // and 20 are sent.
        event("setReportConfig", "{\"operateType\":\"setPage\",\"isShowPage\":\"false\",\"currentPage\":3,\"pageSize\":20}");
        assertEquals(Arrays.asList(false, 1, 100), Arrays.asList(config().getPage(), config().getCurrentPage(), config().getPageSize()));

        // legends have no event on the page; the service is driven on the page's plug-in
        ReportConfigService service = new ReportConfigService(view.getPlugins().get(0), cache);
        // Each of the two legend fields is expected to get its own non-null row field id.
        service.addLegend("[{\"number\":\"e0.gender\"},{\"number\":\"e0.name\"}]");
        List<FieldInfo> legend = config().getLegend();
        assertEquals(2, legend.size());
        assertNotNull(legend.get(0).getRowFieldId());
        assertNotEquals(legend.get(0).getRowFieldId(), legend.get(1).getRowFieldId());
        service.delLegend();
        assertEquals(0, config().getLegend().size());
        // The count is still one after all these settings and legend changes.
        assertEquals(1, sent(view).size());
    }

    @Test
    void multiHeaderAndTransposition() {
        RowFieldInfo dept = row("e0.dept.name", "string");
        // A known id on the dept row, used later to check that the transposition keeps it.
        dept.getGroupName().setRowFieldId("r-dept");
        RowFieldInfo pay = header("pay", field("e0.salary", "bigdecimal", "0"));
        // Rows are cached in the order sent. Only pay, the row with merge type "1", becomes a
        // header of the header merge.
        op("setMulHead", Arrays.asList(dept, pay));
        assertEquals("e0.dept.name,pay", numbers(cachedRows()));
        assertEquals("pay", numbers(config().getHeaderMerge().getHeaders()));
        MergeOptCallBackInfo merged = (MergeOptCallBackInfo) last();
        assertEquals("updateMerge", merged.getEventKey());
        assertEquals("e0.dept.name,pay", numbers(merged.getRows()));

        // transposition: its plain reference rows, the other cached header rows, then its headers; ids kept by number
        MergeInfo transposition = new MergeInfo();
        // The header row "skip" among the reference fields is dropped: the expected rows have dept
        // and gender but not skip.
        transposition.setRefFields(Arrays.asList(row("e0.dept.name", "string"), row("e0.gender", "string"), header("skip")));
        transposition.setHeaders(Collections.singletonList(header("by", field("e0.name", "string", "0"))));
        // Expected order: plain reference rows dept and gender, then pay from the cached headers,
        // then the transposition header by. Dept keeps r-dept because rows are matched by number,
        // and gender gets a new id.
        op("setRowColTransposition", transposition);
        assertEquals("e0.dept.name,e0.gender,pay,by", numbers(cachedRows()));
        assertEquals("r-dept", cachedRows().get(0).getGroupName().getRowFieldId());
        assertNotNull(cachedRows().get(1).getGroupName().getRowFieldId());
        assertEquals("by", numbers(config().getRowColTransposition().getHeaders()));
        assertEquals("e0.dept.name,e0.gender,pay,by", numbers(((MergeOptCallBackInfo) last()).getRows()));
    }

    @Test
    void popUpsOpenOnlyOnAUsableConfig() {
        ReportManageConfigInfo rmc = new ReportManageConfigInfo();
        rmc.setId(7L);
        cache.put("reportManageConfigInfo", rmc);
        // Only a dimension row and no columns, so there is no index to total.
        putRowsAndColumns(new ArrayList<>(Collections.singletonList(row("e0.dept.name", "string"))), new ArrayList<>());
        op("sumRow", "");
        // Both total pop-ups refuse, each with its own tip, and open no child form.
        op("sumCol", "");
        assertEquals(Arrays.asList("\u5f53\u524d\u62a5\u8868\u914d\u7f6e\u4e0d\u652f\u6301\u914d\u7f6e\u6c47\u603b\u884c\uff0c\u8bf7\u8865\u5145\u884c\u7ef4\u5ea6\u548c\u6307\u6807\u540e\u91cd\u8bd5\u3002",
            "\u5f53\u524d\u62a5\u8868\u914d\u7f6e\u4e0d\u652f\u6301\u914d\u7f6e\u6c47\u603b\u5217\uff0c\u8bf7\u8865\u5145\u5217\u7ef4\u5ea6\u548c\u6307\u6807\u540e\u91cd\u8bd5\u3002"),
            view.getMessages("tip"));
        // Now the rows hold dept plus header pay over salary and gender, and the columns hold
        // hiredate.
        putRowsAndColumns(new ArrayList<>(Arrays.asList(row("e0.dept.name", "string"),
            header("pay", field("e0.salary", "bigdecimal", "0"), field("e0.gender", "string", "0")))),
            new ArrayList<>(Collections.singletonList(field("e0.hiredate", "datetime", "0"))));
        op("sumRow", "");
        op("sumCol", "");
        op("setDisplayScheme", "");
        // Each of the three operations opens its own child form, in call order.
        assertEquals(Arrays.asList("hrptmc_totalrow", "hrptmc_totalcolumn", "hrptmc_setdisplayscheme"),
            view.getChildren().stream().map(FormView::getEntityId).collect(Collectors.toList()));
        Map<String, Object> rowParams = view.getChildren().get(0).getFormShowParameter().getCustomParams();
        // The row pop-up's dimensions are dept plus gender taken from under the header; the
        // bigdecimal salary goes to indexFields.
        assertEquals("e0.dept.name,e0.gender", fieldNumbers(rowParams.get("dimFields")));
        assertEquals("e0.salary", fieldNumbers(rowParams.get("indexFields")));
        assertEquals("row", rowParams.get("type"));
        // The column pop-up gets the datetime column hiredate as its dimension.
        assertEquals("e0.hiredate", fieldNumbers(view.getChildren().get(1).getFormShowParameter().getCustomParam("dimFields")));

        // no display scheme with a preset index in the rows, nor with a transposition
        RowFieldInfo preIndex = row("headcount", "integer");
        // Source "2" is what makes this row a preset index here.
        preIndex.getGroupName().setFieldSrc("2");
        putRowsAndColumns(new ArrayList<>(Collections.singletonList(preIndex)), new ArrayList<>());
        op("setDisplayScheme", "");
        MergeInfo transposition = new MergeInfo();
        transposition.setHeaders(Collections.singletonList(header("by")));
        ReportConfigInfo cfg = new ReportConfigInfo();
        cfg.setRowColTransposition(transposition);
        cache.put("reportConfigInfo", cfg);
        // The transposition is put in a fresh config that replaces the cached one.
        op("setDisplayScheme", "");
        // Neither refusal opens a form, so the three children from before are still the only ones;
        // the two refusals are tips 3 and 4.
        assertEquals(3, view.getChildren().size());
        assertEquals(Arrays.asList("\u5df2\u914d\u7f6e\u9884\u7f6e\u6307\u6807\uff0c\u65e0\u6cd5\u4f7f\u7528\u663e\u793a\u65b9\u6848\u8bbe\u7f6e\u529f\u80fd",
            "\u5df2\u914d\u7f6e\u884c\u5217\u8f6c\u7f6e\uff0c\u65e0\u6cd5\u4f7f\u7528\u663e\u793a\u65b9\u6848\u8bbe\u7f6e\u529f\u80fd"),
            view.getMessages("tip").subList(2, 4));
    }

    /**
     * Custom params carry the field lists as JSON strings; this parses one and joins its field
     * numbers.
     */
    private static String fieldNumbers(Object json) {
        return SerializationUtils.fromJsonStringToList((String) json, FieldInfo.class).stream().map(FieldInfo::getNumber)
            .collect(Collectors.joining(","));
    }

    @Test
    void chartTypeAsksFirstWhenConfiguredThenResetsTheSheet() {
        // the opened report has rows, so the change asks first; a report calculated field on a preset index goes with it
        ReportManageConfigInfo rmc = cache.get("reportManageConfigInfo", ReportManageConfigInfo.class, null);
        CalculateFieldBo usesPreIndex = new CalculateFieldBo();
        usesPreIndex.setFieldNumber("perHead");
        // This calculated field refers to a preset index, so the type change is expected to remove
        // it, while rate stays.
        usesPreIndex.getRefPreIndexes().add(new PreIndexBo());
        CalculateFieldBo plain = new CalculateFieldBo();
        plain.setFieldNumber("rate");
        rmc.getAssignObj().setReportCalFields(new ArrayList<>(Arrays.asList(usesPreIndex, plain)));
        cache.put("reportManageConfigInfo", rmc);
        op("setType", "3");
        // Cancelling leaves the type unchanged and clears that dialog, so the next confirm is at
        // index 0.
        view.answerConfirm(MessageBoxResult.Cancel);
        op("setType", "2");
        // The callback id ends with the requested type.
        assertEquals("isChangeChartType_2", view.getOpenConfirms().get(0).listener().getCallBackId());
        // Nothing more is sent before the answer.
        assertEquals(1, sent(view).size());
        // Yes resets the sheet: an init callback with status ADDNEW, type 2 and no rows. The
        // cached sheet matches it, and the analysis detail keeps only rate.
        view.answerConfirm(MessageBoxResult.Yes);
        InitCallBackInfo init = (InitCallBackInfo) last();
        assertEquals(Arrays.asList("init", "ADDNEW", "2", 0), Arrays.asList(init.getEventKey(), init.getStatus(),
            init.getData().getWorkRpt().get(0).getReportConfig().getType(), init.getData().getWorkRpt().get(0).getRows().size()));
        WorkRptInfo cachedSheet = SerializationUtils.fromJsonStringToList(cache.get("workRptInfo"), WorkRptInfo.class).get(0);
        assertEquals("2", cachedSheet.getReportConfig().getType());
        assertTrue(cachedSheet.getRows().isEmpty());
        assertEquals(Collections.singletonList("rate"), cache.get("anObjDetailInfo", AnObjDetailInfo.class, null)
            .getReportCalFields().stream().map(CalculateFieldBo::getFieldNumber).collect(Collectors.toList()));

        // nothing configured: the type changes at once
        rmc.setRows(new ArrayList<>());
        rmc.getAssignObj().setReportCalFields(null);
        cache.put("reportManageConfigInfo", rmc);
        op("setType", "4");
        assertEquals(0, view.getOpenConfirms().size());
        assertEquals("4", ((InitCallBackInfo) last()).getData().getWorkRpt().get(0).getReportConfig().getType());
    }

    @Test
    void rowStyleRestylesTheCachedPage() {
        ReportInfo page = new ReportInfo();
        // A data row whose salary cell key is "Mβe0.salary", not the bare field number; the
        // expected body still styles it.
        page.getBody().add(bodyRow(null, "e0.dept.name", "Sales", "Mβe0.salary", 8000));
        // A total row: each of its cells carries the total mark as its style.
        page.getBody().add(bodyRow(ReportConstants.KINGDEE_TOTAL_MARK, "e0.dept.name", null, "e0.salary", 8000));
        cache.put("reportInfo", page);
        // the opened report's rows dept | salary are cached; the query copy of the config takes the style too
        event("setRowStyle", "{\"fieldStyleMap\":{\"e0.salary\":[{\"value\":\"8000\",\"s\":\"hot\"}]},\"lastStyle\":{\"bg\":[\"#f00\"]}}");
        // lastStyle's background goes into the body style history.
        assertEquals(Collections.singletonList("#f00"), config().getBls().getBg());
        assertEquals("hot", cachedRows().get(1).getGroupName().getStyleMaps().get(0).getS());
        // The query copy of the manage config gets the same style map on its salary row.
        assertEquals("hot", cache.get("oldReportManageConfigInfo", ReportManageConfigInfo.class, null).getRows().get(1)
            .getGroupName().getStyleMaps().get(0).getS());
        // The dept row has no rule, so its style maps stay null.
        assertNull(cachedRows().get(0).getGroupName().getStyleMaps());
        List<ReportBodyRowInfo> body = ((RowStyleCallBackInfo) last()).getBody();
        assertEquals(Arrays.asList(null, "hot", ReportConstants.KINGDEE_TOTAL_MARK, ReportConstants.KINGDEE_TOTAL_MARK), body.stream()
            .flatMap(r -> r.getR().stream()).map(ReportBodyCellInfo::getS).collect(Collectors.toList()));
        // The loading state is expected to end once the restyle is sent.
        assertFalse(view.isLoading());
    }

    /**
     * Needs an even number of arguments, alternating key and value, because kv[i + 1] is read for
     * every key. Every cell gets the mark as its style, null for a data row.
     */
    private static ReportBodyRowInfo bodyRow(String mark, Object... kv) {
        ReportBodyRowInfo row = new ReportBodyRowInfo();
        for (int i = 0; i < kv.length; i += 2) {
            ReportBodyCellInfo cell = new ReportBodyCellInfo();
            cell.setK((String) kv[i]);
            cell.setV(kv[i + 1]);
            cell.setS(mark);
            row.getR().add(cell);
        }
        return row;
    }

    @Test
    void pageChangeQueriesThePage() {
        // the opened report's query copy, rows HR 7000, R&D 15000, Sales 13000: page 2 of size 2 is Sales alone
        event("changePagination", "{\"isShowPage\":\"true\",\"currentPage\":2,\"pageSize\":2}");
        RptDrawOptCallBackInfo draw = (RptDrawOptCallBackInfo) last();
        assertTrue(draw.getPage());
        assertEquals(Collections.singletonList("Sales|13000"), ReportPageFixture.lines(draw.getData()));
        // The pagination event also records the page settings in the cached config.
        assertEquals(Arrays.asList(true, 2, 2), Arrays.asList(config().getPage(), config().getCurrentPage(), config().getPageSize()));
        assertFalse(view.isLoading());
    }
}
