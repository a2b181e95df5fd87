/*
 * Builds, in a cleared store, the data that the analysis object and report tests read. It sets the
 * request user and deletes every row of the listed entities. It registers runtime metadata for the
 * two test entities and saves departments and employees. Then it saves the analysis object with
 * its joins, query fields and calculated fields, and the report with its work sheet, config and
 * filter. The public fields keep the saved ids so tests can load or assert on them. The static
 * helpers do three jobs: save rows from key/value pairs, turn DataSets and values into comparable
 * text, and register entity types.
 */
package kd.hr.hrptmc.business;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Test input: an analysis object over two joined entities (tst_employee e0 -> tst_dept e1) with a handful of fields
 * and rows, its data filter and calculated fields, and a report "rpt_emp" defined on it. The extraction reads the data
 * filter (one condition is on a field the object does not have), the calculated fields (the report uses none) and the
 * report config (no drilling set).
 */
public final class AnObjReportFixture {

    /**
     * User id put into the RequestContext before any row is saved.
     */
    public static final String USER = "11";

    /**
     * Primary keys returned by save, filled in by build; fName to fBad are hrptmc_anobjqueryfield
     * ids.
     */
    public long deptSales;
    public long deptRnd;
    public long ann;
    public long bob;
    public long cid;
    public long dee;
    public long anObj;
    public long fName;
    public long fGender;
    public long fSalary;
    public long fDeptName;
    public long fHire;
    public long fDeptTitle;
    public long fBad;
    public long report;

    /**
     * Every entity whose rows build deletes first, so each build starts from the same empty state
     * whatever a previous test left.
     */
    private static final String[] ENTITIES = {"tst_employee", "tst_dept", "hrptmc_analyseobject", "hrptmc_anobjjoinentity",
        "hrptmc_anobjqueryfield", "hrptmc_dimcount", "hrptmc_calculatefield", "hrptmc_anobjgroupfield", "hrptmc_anobjpivot",
        "hrptmc_preindex", "hrptmc_reportpreindex", "hrptmc_anobjextract", "hrptmc_anobjfieldmap", "hrptmc_reportmanage",
        "hrptmc_workreport", "hrptmc_reportconfig", "hrptmc_paramconfig", "hrptmc_reportmapping", "hrptmc_rptdispscm",
        "hrptmc_splitdate", "hrptmc_filter", "hrptmc_reportmark", "hrptmc_dispscmchg", "hrptmc_userdispscm",
        "hrptmc_queryscheme", "hrptmc_share_filterscheme", "hrptmc_queryscmchg"};

    /**
     * Steps run in order: context, clearing, metadata, then rows. Later rows refer to earlier ids
     * (employee to department, fields to the analysis object, report to the analysis object). So
     * the order of the save calls cannot be changed freely.
     */
    public static AnObjReportFixture build() {
        RequestContext context = new RequestContext();
        context.setUserId(USER);
        // Stored as the current context, so later calls that read the user get "11".
        RequestContext.set(context);
        for (String entity : ENTITIES) {
            new HRBaseServiceHelper(entity).deleteByFilter(new QFilter[0]);
        }
        // Must come after clearing and before the first save, since tst_dept and tst_employee rows
        // are built from the registered types.
        registerMetadata();
        AnObjReportFixture f = new AnObjReportFixture();
        f.deptSales = save("tst_dept", "name", "Sales");
        f.deptRnd = save("tst_dept", "name", "R&D");
        // Ann is hired today and Dee one day earlier (86,400,000 ms), so the hire dates depend on
        // when the test runs; only Bob's and Cid's are fixed.
        Date today = new Date();
        f.ann = save("tst_employee", "name", "Ann", "gender", "F", "dept", f.deptSales, "salary", 5000, "hiredate", today,
                "skills", ",java,sql,", "active", true);
        f.bob = save("tst_employee", "name", "Bob", "gender", "M", "dept", f.deptSales, "salary", 8000,
                "hiredate", date(2020, 3, 15), "skills", ",java,", "active", false);
        f.cid = save("tst_employee", "name", "Cid", "gender", "M", "dept", f.deptRnd, "salary", 12000,
                "hiredate", date(2021, 7, 1), "skills", ",go,", "active", true);
        // Dee has no gender, so gender-based results see a null for one employee.
        f.dee = save("tst_employee", "name", "Dee", "dept", f.deptRnd, "salary", 3000,
                "hiredate", new Date(today.getTime() - 86_400_000L), "active", false);

        // The data filter is stored as a JSON array of conditions; the first keeps salaries above
        // 1000, which all four employees pass.
        f.anObj = save("hrptmc_analyseobject", "number", "anobj_emp", "name", "员工分析", "objecttype", "multientity",
                "datafilter", "[{\"fieldAlias\":\"e0.salary\",\"compare\":\">\",\"value\":1000},"
                        + "{\"fieldAlias\":\"e0.gone\",\"compare\":\"=\",\"value\":1}]");
        // The department join (alias e1, index 1) is saved before the main employee join (alias
        // e0, index 0).
        save("hrptmc_anobjjoinentity", "anobj", f.anObj, "index", 1, "longnumber", "0.1", "entitynumber", "tst_dept",
                "entityname", "部门", "entityalias", "e1", "type", "sub");
        save("hrptmc_anobjjoinentity", "anobj", f.anObj, "index", 0, "longnumber", "0", "entitynumber", "tst_employee",
                "entityname", "员工", "entityalias", "e0", "type", "main");
        // Indexes 0 to 6 give the field order. The aliases come out as entity alias plus path, for
        // example "e0.dept.name".
        f.fName = field(f.anObj, 0, "tst_employee", "e0", "name", "string", "normal", "text", "姓名");
        f.fGender = field(f.anObj, 1, "tst_employee", "e0", "gender", "string", "normal", "combo", "性别");
        f.fSalary = field(f.anObj, 2, "tst_employee", "e0", "salary", "bigdecimal", "normal", "decimal", "薪资");
        f.fDeptName = field(f.anObj, 3, "tst_employee", "e0", "dept.name", "string", "basedata", "basedata", "部门");
        f.fHire = field(f.anObj, 4, "tst_employee", "e0", "hiredate", "datetime", "normal", "date", "入职日期");
        f.fDeptTitle = field(f.anObj, 5, "tst_dept", "e1", "name", "string", "normal", "text", "部门名称");
        // "nickname" is not among the properties registered for tst_employee, so this field has no
        // backing column.
        f.fBad = field(f.anObj, 6, "tst_employee", "e0", "nickname", "string", "normal", "text", "昵称");

        // The simple calculated field sums e0.salary through a single reference entry, given as an
        // Object[][] so that save adds it as an entry row.
        long calBonus = save("hrptmc_calculatefield", "anobj", f.anObj, "source", "anobj", "number", "bonus", "name", "奖金",
                "index", 0, "type", "simple", "valuetype", "bigdecimal", "expr", "e0.salary * 0.1", "isselected", true,
                "order", 1, "reffieldentry", entries(new Object[]{"reftype", "entityfield", "reffieldalias", "e0.salary",
                        "aggregation", "sum"}));
        // The complex field refers to the first calculated field by its saved id rather than by
        // number, so calBonus must be saved first.
        save("hrptmc_calculatefield", "anobj", f.anObj, "source", "anobj", "number", "bonus2", "name", "奖金2", "index", 1,
                "type", "complex", "valuetype", "bigdecimal", "expr", "bonus * 2", "calmethod", "summary",
                "reffieldentry", entries(new Object[]{"reftype", "calfield", "refcalfield", calBonus}));

        f.report = save("hrptmc_reportmanage", "number", "rpt_emp", "name", "员工报表", "anobjid", f.anObj, "publishstatus", "A");
        // The row layout has two groups: a department-name group tied to basedata tst_dept, and a
        // merged header "hdr" whose children are e0.salary and a nested group "g" holding "bonus".
        // The column is e0.gender.
        save("hrptmc_workreport", "rptmanage", f.report, "index", 1, "key", "w1",
                "row", "[{\"groupName\":{\"number\":\"e0.dept.name\",\"name\":{\"zh_CN\":\"部门\"},\"baseDataNum\":\"tst_dept\"}},"
                        + "{\"mergeType\":\"1\",\"groupName\":{\"number\":\"hdr\",\"children\":[{\"number\":\"e0.salary\"},"
                        + "{\"number\":\"g\",\"children\":[{\"number\":\"bonus\"}]}]}}]",
                "column", "[{\"number\":\"e0.gender\"}]");
        save("hrptmc_reportconfig", "rptmanage", f.report, "type", "1", "legend", "[]");
        // A report filter on the department-name query field.
        save("hrptmc_filter", "rptmanage", f.report, "anobjfield", f.fDeptName);
        return f;
    }

    /**
     * Only these properties exist at runtime. The combo maps M and F to display captions, and dept
     * is a basedata reference to tst_dept.
     */
    private static void registerMetadata() {
        register("tst_dept", prop(new TextProp(), "name"));
        ComboProp gender = prop(new ComboProp(), "gender");
        gender.setComboItems(Arrays.asList(new ValueMapItem("", "M", new LocaleString("男")),
                new ValueMapItem("", "F", new LocaleString("女"))));
        register("tst_employee", prop(new TextProp(), "name"), gender, basedata("dept", "tst_dept"),
                prop(new DecimalProp(), "salary"), prop(new DateProp(), "hiredate"));
    }

    /** Registers an entity's metadata with the given properties. */
    public static void register(String number, DynamicProperty... props) {
        // The type is created empty, gets each property in argument order, and is then put into
        // the shared metadata cache under the given number.
        MainEntityType type = new MainEntityType(number);
        Arrays.stream(props).forEach(type::registerSimpleProperty);
        EntityMetadataCache.register(type);
    }

    /** A property named name in column "f" + name. */
    public static <T extends DynamicProperty> T prop(T prop, String name) {
        // The column alias is "f" plus the name, so "salary" is stored in "fsalary"; the dim count
        // test looks up "fname" for this reason.
        prop.setName(name);
        prop.setAlias("f" + name);
        return prop;
    }

    /**
     * Same naming as prop, plus the number of the entity the reference points to.
     */
    public static BasedataProp basedata(String name, String baseEntity) {
        BasedataProp prop = prop(new BasedataProp(), name);
        prop.setBaseEntityId(baseEntity);
        return prop;
    }

    /**
     * Only a complexType of "basedata" sets basedatanum, always to "tst_dept"; other fields save a
     * null there. The field alias joins entity alias and path with a dot.
     */
    private static long field(long anObj, int index, String entity, String entityAlias, String path, String valueType,
                              String complexType, String controlType, String name) {
        return save("hrptmc_anobjqueryfield", "anobj", anObj, "index", index, "entitynumber", entity,
                "entityalias", entityAlias, "fieldname", name, "fieldnumber", path, "fieldalias", entityAlias + "." + path,
                "fieldpath", path, "valuetype", valueType, "complextype", complexType, "controltype", controlType,
                "basedatanum", "basedata".equals(complexType) ? "tst_dept" : null, "isselected", true);
    }

    /** Saves one row of the entity from property/value pairs and gives its id. */
    public static long save(String entity, Object... kv) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        for (int i = 0; i < kv.length; i += 2) {
            // An Object[][] value is an entry collection. Each inner array becomes a new row of
            // the collection named by the key, itself given as name/value pairs. For example,
            // {{"seq", 1, "long", 7}} adds one row with seq=1 and long=7.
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
        // The primary key is read from the saved object and parsed through its string form, so it
        // must be numeric.
        return Long.parseLong(String.valueOf(((DynamicObject) helper.saveOne(dy)).getPkValue()));
    }

    /**
     * The varargs gather the rows into the Object[][] shape that save treats as an entry
     * collection.
     */
    private static Object[][] entries(Object[]... rows) {
        return rows;
    }

    /**
     * Month is 1-based, as in the yyyy-MM-dd text. For example, date(2020, 3, 15) formats
     * "2020-03-15", which is parsed at local midnight and returned as a plain java.util.Date.
     */
    public static Date date(int year, int month, int day) {
        return new Date(java.sql.Date.valueOf(String.format("%04d-%02d-%02d", year, month, day)).getTime());
    }

    /** Names of the employees a filter selects, sorted. */
    public static List<String> employees(QFilter filter) {
        return Arrays.stream(new HRBaseServiceHelper("tst_employee").loadDynamicObjectArray(new QFilter[]{filter}))
                .map(dy -> dy.getString("name")).sorted().collect(Collectors.toList());
    }

    public static DynamicObject load(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadDynamicObject(new QFilter[]{new QFilter("id", "=", id)});
    }

    /** The header line, then one line per row: values joined by "|" (see text). */
    public static List<String> lines(DataSet dataSet) {
        List<String> lines = new ArrayList<>();
        // The first line is the row meta field names joined by "|". The DataSet is consumed by the
        // loop, so it can be read only once here.
        lines.add(String.join("|", dataSet.getRowMeta().getFieldNames()));
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            StringJoiner line = new StringJoiner("|");
            for (int i = 0; i < dataSet.getRowMeta().getFieldCount(); i++) {
                line.add(text(row.get(i)));
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** A value as text: a reference by its id, numbers without trailing zeros, dates as yyyy-MM-dd. */
    public static String text(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        // Going through BigDecimal of the number's text makes 5000, 5000.00 and 5000L all print
        // "5000". stripTrailingZeros alone would give 5E+3, which toPlainString turns back into
        // plain digits.
        return value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString()
                : value instanceof Date ? String.format("%tF", value) : String.valueOf(value);
    }

    /**
     * Pairs go into a HashMap, so a repeated key keeps its last value, and kv must have an even
     * length.
     */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }
}
