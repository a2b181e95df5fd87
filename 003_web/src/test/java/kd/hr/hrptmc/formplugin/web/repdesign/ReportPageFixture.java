/*
 * Builds the shared test data for the report query page and keeps the ids of what it saves in
 * public fields. build sets the request context and clears the report and source entities. It then
 * registers metadata for the department and employee entities and saves an org tree, three
 * departments, five people, an analysis object with seven query fields and a report. Tests derive
 * report configs and panel filters from those ids with config, row and filter, open the page with
 * open, and read back what the report control received with sent, drawn and lines. save and date
 * are the low-level helpers that build, dock and the tests all rest on.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormRuntime;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptLazyLoadCallBackInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptAnObjUtil;

/**
 * Test input for the report query page: an analysis object over one entity (w1_emp e0, whose department w1_dept
 * belongs to an admin org of the tree Group -> {East, West}), five people, a stored report on it, and the page
 * opened on a report config through the form runtime.
 */
public final class ReportPageFixture {

    /**
     * Entity numbers for people, departments and orgs; build registers metadata for EMP and DEPT
     * only, while ORG rows are saved into the existing org entity.
     */
    public static final String EMP = "w1_emp";
    public static final String DEPT = "w1_dept";
    public static final String ORG = "haos_adminorghr";

    /**
     * Org tree ids: orgGroup is the root and orgEast and orgWest are its children; dock adds a
     * third level under orgEast.
     */
    public long orgGroup;
    public long orgEast;
    public long orgWest;
    /**
     * Department ids: Sales sits under East (Ann, Bob), R&D under West (Cid, Dee), and HR directly
     * under Group (Eve).
     */
    public long deptSales;
    public long deptRnd;
    public long deptHr;
    /**
     * Set by build and read by config, filter and the tests, for example as the report id in
     * scheme JSON and jump rules.
     */
    public long anObj;
    public long report;
    /** Query field ids by alias order: name, gender, salary, hiredate, dept.name, dept.org.name, dept.org.id. */
    public final List<Long> fields = new ArrayList<>();

    /**
     * Must run before any other helper, since the other helpers load query fields and the report
     * by the ids saved here.
     */
    public static ReportPageFixture build() {
        RequestContext context = new RequestContext();
        context.setUserId("21");
        // The current user becomes 21; display scheme rows that tests save with user 21 therefore
        // count as the current user's own.
        RequestContext.set(context);
        // Every row of each listed entity is deleted, so each build starts from empty tables and
        // rows a test added earlier, such as Fay, do not carry over.
        for (String entity : new String[]{EMP, DEPT, ORG, "hrptmc_analyseobject", "hrptmc_anobjjoinentity",
            "hrptmc_anobjqueryfield", "hrptmc_reportmanage", "hrptmc_rptdispscm", "hrptmc_userdispscm", "hrptmc_dispscmchg",
            "hrptmc_queryscheme", "hrptmc_share_filterscheme", "hrptmc_queryscmchg", "hrptmc_reportmark", "hrptmc_anobjpivot",
            "hrptmc_calculatefield", "hrptmc_rptqueryconfig"}) {
            new HRBaseServiceHelper(entity).deleteByFilter(new QFilter[0]);
        }
        // DEPT is registered before EMP, whose dept base-data property names DEPT as its base
        // entity; departments point at ORG the same way.
        register(DEPT, prop(new TextProp(), "name"), basedata("org", ORG));
        ComboProp gender = prop(new ComboProp(), "gender");
        // Gender is stored as M or F; the panel test reads these captions back from the combo
        // control in this order.
        gender.setComboItems(Arrays.asList(new ValueMapItem("", "M", new LocaleString("男")),
            new ValueMapItem("", "F", new LocaleString("女"))));
        register(EMP, prop(new TextProp(), "name"), gender, basedata("dept", DEPT), prop(new DecimalProp(), "salary"),
            prop(new DateProp(), "hiredate"));
        ReportPageFixture f = new ReportPageFixture();
        f.orgGroup = save(ORG, "name", "Group", "number", "G");
        f.orgEast = save(ORG, "name", "East", "number", "E", "parentorg", f.orgGroup);
        f.orgWest = save(ORG, "name", "West", "number", "W", "parentorg", f.orgGroup);
        f.deptSales = save(DEPT, "name", "Sales", "org", f.orgEast);
        f.deptRnd = save(DEPT, "name", "R&D", "org", f.orgWest);
        f.deptHr = save(DEPT, "name", "HR", "org", f.orgGroup);
        // Sums the tests expect: by department HR 7000 (Eve), R&D 12000+3000=15000, Sales
        // 5000+8000=13000, total 35000; by gender women 5000+3000+7000=15000, men
        // 8000+12000=20000.
        person("Ann", "F", f.deptSales, 5000, date(2019, 1, 10));
        person("Bob", "M", f.deptSales, 8000, date(2020, 3, 15));
        person("Cid", "M", f.deptRnd, 12000, date(2021, 7, 1));
        person("Dee", "F", f.deptRnd, 3000, date(2022, 2, 1));
        person("Eve", "F", f.deptHr, 7000, date(2018, 5, 5));
        f.anObj = save("hrptmc_analyseobject", "number", "w1_anobj", "name", "人员分析", "objecttype", "multientity");
        // The single main join entity has alias e0, which is why every query field alias and
        // report row number starts with "e0.".
        save("hrptmc_anobjjoinentity", "anobj", f.anObj, "index", 0, "longnumber", "0", "entitynumber", EMP,
            "entityname", "人员", "entityalias", "e0", "type", "main");
        // Each definition is field name, value type, complex type, control type and base-data
        // entity (null where there is none); their order fixes the positions 0 to 6 in fields that
        // filter(int) indexes.
        String[][] defs = {{"name", "string", "normal", "text", null}, {"gender", "string", "normal", "combo", null},
            {"salary", "bigdecimal", "normal", "decimal", null}, {"hiredate", "datetime", "normal", "date", null},
            {"dept.name", "string", "basedata", "basedata", DEPT}, {"dept.org.name", "string", "adminorg", "basedata", ORG},
            {"dept.org.id", "long", "normal", "bigint", null}};
        for (String[] d : defs) {
            // The index saved is fields.size() before the add, so each stored index equals the
            // field's position in fields.
            f.fields.add(save("hrptmc_anobjqueryfield", "anobj", f.anObj, "index", f.fields.size(), "entitynumber", EMP,
                "entityalias", "e0", "fieldname", d[0], "fieldnumber", d[0], "fieldalias", "e0." + d[0], "fieldpath", d[0],
                "valuetype", d[1], "complextype", d[2], "controltype", d[3], "basedatanum", d[4], "isselected", true));
        }
        f.report = save("hrptmc_reportmanage", "number", "w1_rpt", "name", "人员报表", "anobjid", f.anObj);
        return f;
    }

    /** A third org level: Dock under East, its department Ops, and Fay (F, 1000) in it. */
    public void dock() {
        // The saves run inside out: the org Dock is saved first, its id becomes the new
        // department's org, and that id becomes Fay's department; East's subtree salary then grows
        // from 13000 to 14000.
        person("Fay", "F", save(DEPT, "name", "Ops", "org", save(ORG, "name", "Dock", "number", "D", "parentorg", orgEast)), 1000, date(2023, 1, 1));
    }

    private static void person(String name, String gender, long dept, int salary, Date hireDate) {
        // The int salary is wrapped in a BigDecimal so the saved value matches the decimal salary
        // property.
        save(EMP, "name", name, "gender", gender, "dept", dept, "salary", new BigDecimal(salary), "hiredate", hireDate);
    }

    /** A summary report on the analysis object: rows dept name | sum of salary, with the given filters. */
    public ReportManageConfigInfo config(FilterBo... filters) {
        // Builds the two-row report config (department name, then salary sum) with the given panel
        // filters.
        ReportManageConfigInfo cfg = new ReportManageConfigInfo();
        cfg.setId(report);
        // The assign-object details come from the stored analysis object and report, so build must
        // have saved them first.
        cfg.setAssignObj(RptAnObjUtil.getAnObjDetail(anObj, report));
        // Rows and filters are wrapped in ArrayList because tests add or replace entries later,
        // and the fixed-size list from Arrays.asList would throw UnsupportedOperationException on
        // add.
        cfg.setRows(new ArrayList<>(Arrays.asList(row("e0.dept.name", "string"), row("e0.salary", "bigdecimal"))));
        cfg.setFilter(new ArrayList<>(Arrays.asList(filters)));
        return cfg;
    }

    /**
     * The number also serves as the alias; type and algorithm are left unset, and tests set them
     * afterwards to turn a row into a distinct-count index.
     */
    public static RowFieldInfo row(String number, String valueType) {
        FieldInfo field = new FieldInfo();
        field.setNumber(number);
        field.setNumberAlias(number);
        field.setValueType(valueType);
        RowFieldInfo row = new RowFieldInfo();
        row.setGroupName(field);
        return row;
    }

    /** A panel filter on a query field (index into {@link #fields}) of the given filter type. */
    public FilterBo filter(int field, String filterType, String controlType) {
        // Loads the stored query field so alias, number, path and base-data entity match what the
        // analysis object holds; an index outside 0 to 6 fails in fields.get.
        DynamicObject dy = new HRBaseServiceHelper("hrptmc_anobjqueryfield").loadSingle(fields.get(field));
        FilterBo bo = new FilterBo();
        bo.setFieldId(String.valueOf(fields.get(field)));
        bo.setFieldAlias(dy.getString("fieldalias"));
        bo.setFieldNumber(dy.getString("fieldnumber"));
        bo.setFieldPath(dy.getString("fieldpath"));
        bo.setEntityNumber(EMP);
        bo.setFilterType(filterType);
        bo.setControlType(controlType);
        bo.setBaseDataNum(dy.getString("basedatanum"));
        // The shown filter name is the field name, which is why the message for an empty required
        // name filter ends with "name".
        bo.setFilterAlias(new LocaleString(dy.getString("fieldname")));
        bo.setEnable(true);
        bo.setIndex(field);
        return bo;
    }

    /** Opens the report query page on the config ("query on open" as given). */
    public static FormView open(ReportManageConfigInfo cfg, boolean queryOnOpen, Object... params) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("hrptmc_report_preview");
        fsp.setCaption("人员报表");
        fsp.setCustomParam("reportManageConfigInfo", SerializationUtils.toJsonString(cfg));
        // The flag travels as the string "true" or "false".
        fsp.setCustomParam("openPageQueryData", String.valueOf(queryOnOpen));
        // Extra params are read as key/value pairs, so an odd-length array throws
        // ArrayIndexOutOfBoundsException on its last key.
        for (int i = 0; i < params.length; i += 2) {
            fsp.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormRuntime.open(fsp);
    }

    /** The body rows of a report as "v1|v2|..." (numbers without trailing zeros). */
    public static List<String> lines(ReportInfo reportInfo) {
        return lines(reportInfo.getBody());
    }

    public static List<String> lines(List<ReportBodyRowInfo> rows) {
        // Builds one string per body row from that row's cells.
        List<String> lines = new ArrayList<>();
        for (ReportBodyRowInfo row : rows) {
            StringJoiner line = new StringJoiner("|");
            for (ReportBodyCellInfo cell : row.getR()) {
                Object v = cell.getV();
                // Numbers pass through their string form into BigDecimal and lose trailing zeros,
                // so 7000.00 or a Double 7000.0 both print as "7000"; a null cell prints as
                // "null".
                line.add(v instanceof Number ? new BigDecimal(v.toString()).stripTrailingZeros().toPlainString() : String.valueOf(v));
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** What a custom control of the page was last sent. */
    @SuppressWarnings("unchecked")
    public static <T> T sent(FormView view, String key) {
        // The cast to T is unchecked, so asking for the wrong type fails only where the caller
        // uses the result.
        return (T) ((CustomControl) view.getControl(key)).getData();
    }

    /** The report last drawn into the report control (first page of an init, a draw, or a lazy-loaded batch). */
    public static ReportInfo drawn(FormView view) {
        Object data = sent(view, "customcontrolap");
        // An init callback gives its first-page report detail, which stays null when the page did
        // not query on open; any other data is taken as a draw callback.
        return data instanceof InitCallBackInfo ? ((InitCallBackInfo) data).getData().getReportDetail()
            : data instanceof RptLazyLoadCallBackInfo ? ((RptLazyLoadCallBackInfo) data).getData()
            : ((RptDrawOptCallBackInfo) data).getData();
    }

    private static void register(String number, DynamicProperty... props) {
        // Each property is added as a simple property of a new main entity type, which the
        // metadata cache then returns for that number.
        MainEntityType type = new MainEntityType(number);
        Arrays.stream(props).forEach(type::registerSimpleProperty);
        EntityMetadataCache.register(type);
    }

    private static <T extends DynamicProperty> T prop(T prop, String name) {
        prop.setName(name);
        // The alias is the name prefixed with "f", for example salary becomes fsalary.
        prop.setAlias("f" + name);
        return prop;
    }

    private static BasedataProp basedata(String name, String baseEntity) {
        BasedataProp prop = prop(new BasedataProp(), name);
        // The base-data property points at the base entity's number, which lets dotted paths such
        // as dept.org.name reach through it.
        prop.setBaseEntityId(baseEntity);
        return prop;
    }

    /** Saves one row of the entity from property/value pairs and gives its id; an Object[][] value adds entry rows. */
    public static long save(String entity, Object... kv) {
        // Starts from an empty object of the entity and applies the pairs in order, so a later
        // pair for the same key overwrites an earlier one.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        for (int i = 0; i < kv.length; i += 2) {
            // An Object[][] value fills the entry collection named by the key, one new row per
            // inner array of name/value pairs, as in the jump rule entries saved by the link test.
            if (kv[i + 1] instanceof Object[][]) {
                for (Object[] entry : (Object[][]) kv[i + 1]) {
                    DynamicObject row = dy.getDynamicObjectCollection((String) kv[i]).addNew();
                    for (int j = 0; j < entry.length; j += 2) {
                        row.set((String) entry[j], entry[j + 1]);
                    }
                }
            } else {
                dy.set((String) kv[i], kv[i + 1]);
            }
        }
        // The primary key comes back as Object and is converted through its string form into a
        // long id.
        return Long.parseLong(String.valueOf(((DynamicObject) helper.saveOne(dy)).getPkValue()));
    }

    public static Date date(int year, int month, int day) {
        // The zero-padded text, for example "2019-01-10", is what java.sql.Date.valueOf accepts;
        // the result is midnight of that day in the JVM's time zone, returned as a plain
        // java.util.Date with the same milliseconds.
        return new Date(java.sql.Date.valueOf(String.format("%04d-%02d-%02d", year, month, day)).getTime());
    }
}
