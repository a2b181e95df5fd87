/*
 * Builds the shared data for calculation tests and the ReportCalculateInfo inputs that read it.
 * build() sets a request context user on the current thread, clears the test entities and the
 * report's data-store config and mapping records, registers the entity properties, and then saves
 * the org tree, four departments and twelve people. It must run before a ReportCalculateInfo from
 * info() is calculated, because info() only names entities and fields that build() registers. The
 * static factories create row fields such as a dimension, an aggregate, a primitive or a formula,
 * in the shape the calculation tests pass to info().
 */
package kd.hr.hrptmc.business.repcalculate;

import static kd.hr.hrptmc.business.AnObjReportFixture.basedata;
import static kd.hr.hrptmc.business.AnObjReportFixture.prop;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionCommonBo;
import kd.hr.hrptmc.business.AnObjReportFixture;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * Test input for the calculation: an analysis object over people (tst_calc_person e0) joined to their department
 * (tst_calc_dept e1, which belongs to an admin org), 12 people in 4 departments of a 4-org tree
 * Group -> {East -> East-1, West}.
 */
public final class CalcFixture {

    static final String PERSON = "tst_calc_person";
    static final String DEPT = "tst_calc_dept";
    /**
     * Entity for a report's data store. build() clears it, and CalculateContextTest fills it.
     */
    static final String STORE = "tst_calc_store";

    /**
     * Org ids filled in by build(), so that tests can choose a root org to summarize from.
     */
    long orgGroup;
    long orgEast;
    long orgEast1;
    long orgWest;

    static CalcFixture build() {
        RequestContext context = new RequestContext();
        context.setUserId(AnObjReportFixture.USER);
        // Sets the request context on the current thread, with AnObjReportFixture.USER as the
        // user, before any rows are saved.
        RequestContext.set(context);
        // The config and mapping records are cleared along with the data. Otherwise a data-store
        // config left by an earlier test could make a calculation read STORE instead of the
        // entities.
        for (String entity : new String[]{PERSON, DEPT, STORE, AdminOrgCalHelper.ENTITY_ADMIN_ORG, "hrptmc_paramconfig",
            "hrptmc_reportmapping"}) {
            new HRBaseServiceHelper(entity).deleteByFilter(new QFilter[0]);
        }
        // A department's org is base data of the admin-org entity, which the e1.org.* query fields
        // go through.
        AnObjReportFixture.register(DEPT, prop(new TextProp(), "name"), basedata("org", AdminOrgCalHelper.ENTITY_ADMIN_ORG));
        AnObjReportFixture.register(PERSON, prop(new TextProp(), "name"), prop(new TextProp(), "grade"), basedata("dept", DEPT),
            prop(new DecimalProp(), "salary"), prop(new DateProp(), "hiredate"));
        CalcFixture f = new CalcFixture();
        // The tree is Group (no parent) with East and West under it, and East-1 under East.
        f.orgGroup = org("Group", "G", null);
        f.orgEast = org("East", "E", f.orgGroup);
        f.orgEast1 = org("East-1", "E1", f.orgEast);
        f.orgWest = org("West", "W", f.orgGroup);
        // Sales is under East, Support under East-1, R&D under West, and HR directly under Group.
        long sales = AnObjReportFixture.save(DEPT, "name", "Sales", "org", f.orgEast);
        long support = AnObjReportFixture.save(DEPT, "name", "Support", "org", f.orgEast1);
        long rnd = AnObjReportFixture.save(DEPT, "name", "R&D", "org", f.orgWest);
        long hr = AnObjReportFixture.save(DEPT, "name", "HR", "org", f.orgGroup);
        // Totals by department: Sales has Ann 5000, Bob 8000, Cat 6000 and Lee 8500, which is
        // 27500 for 4 people. Support has 4000 plus 7000, which is 11000. R&D has 37500 for 4
        // people. HR has 17500. Together that is 93500 for 12 people.
        person("Ann", sales, "G1", 5000, 2019, 1, 10);
        person("Bob", sales, "G2", 8000, 2020, 3, 15);
        person("Cat", sales, "G1", 6000, 2021, 5, 1);
        person("Dan", support, "G1", 4000, 2018, 7, 20);
        person("Eve", support, "G2", 7000, 2022, 2, 1);
        person("Fay", rnd, "G3", 12000, 2017, 9, 9);
        person("Gus", rnd, "G2", 9000, 2019, 11, 11);
        person("Hal", rnd, "G3", 11000, 2020, 12, 12);
        person("Ivy", rnd, "G1", 5500, 2023, 1, 3);
        person("Jay", hr, "G2", 7500, 2016, 4, 4);
        person("Kim", hr, "G3", 10000, 2015, 6, 6);
        person("Lee", sales, "G2", 8500, 2023, 8, 8);
        return f;
    }

    private static long org(String name, String number, Long parent) {
        return AnObjReportFixture.save(AdminOrgCalHelper.ENTITY_ADMIN_ORG, "name", name, "number", number,
            AdminOrgCalHelper.PARENT_ORG, parent);
    }

    private static void person(String name, long dept, String grade, int salary, int year, int month, int day) {
        AnObjReportFixture.save(PERSON, "name", name, "dept", dept, "grade", grade, "salary", new BigDecimal(salary),
            "hiredate", AnObjReportFixture.date(year, month, day));
    }

    /**
     * A report on the analysis object with the given row fields and where filters.
     */
    static ReportCalculateInfo info(List<QFilter> filters, ReportField... rowFields) {
        ReportCalculateInfo info = new ReportCalculateInfo();
        // e0 is the main entity with long number "0". e1 is a sub entity whose long number "0!1"
        // places it under e0.
        info.setJoinEntities(Arrays.asList(entity("e0", PERSON, "0", "main"), entity("e1", DEPT, "0!1", "sub")));
        info.setEntityRelations(new ArrayList<>(Arrays.asList(deptRelation(DEPT))));
        info.setQueryFields(Arrays.asList(field("e0.id", "id", "long"), field("e0.name", "name", "string"),
            field("e0.grade", "grade", "string"), field("e0.salary", "salary", "bigdecimal"),
            field("e0.hiredate", "hiredate", "datetime"), field("e1.name", "name", "string"),
            field("e1.org.id", "org.id", "long"), field("e1.org.name", "org.name", "string")));
        // The filters and row fields are copied into new ArrayLists, so the info never shares a
        // list with its caller.
        info.setqFilterList(new ArrayList<>(filters));
        info.setRowFieldList(new ArrayList<>(Arrays.asList(rowFields)));
        return info;
    }

    /** The person (e0) joined to their department (e1) by e0.dept.id = e1.id. */
    private static EntityRelationBo deptRelation(String deptEntity) {
        EntityRelationBo relation = new EntityRelationBo();
        relation.setEntityAlias("e0");
        relation.setJoinEntityAlias("e1");
        relation.setJoinEntityNumber(deptEntity);
        // A left join keeps people whose department finds no match, with their e1 fields empty.
        relation.setJoinType("left");
        JoinConditionCommonBo condition = new JoinConditionCommonBo();
        condition.setLeftProp("e0.dept.id");
        condition.setCompareType("=");
        condition.setRightProp("e1.id");
        relation.getJoinConditions().add(condition);
        return relation;
    }

    private static JoinEntityBo entity(String alias, String number, String longNumber, String type) {
        JoinEntityBo bo = new JoinEntityBo();
        bo.setEntityAlias(alias);
        bo.setEntityNumber(number);
        bo.setLongNumber(longNumber);
        bo.setType(type);
        return bo;
    }

    private static QueryFieldBo field(String alias, String path, String valueType) {
        QueryFieldBo bo = new QueryFieldBo();
        bo.setFieldAlias(alias);
        // The entity alias is the first two characters of the field alias: "e1.org.name" gives
        // "e1". Every alias passed here must start with a two-character entity alias.
        bo.setEntityAlias(alias.substring(0, 2));
        bo.setFieldPath(path);
        bo.setValueType(valueType);
        return bo;
    }

    public static LatitudeField latitude(String alias, String key, boolean depend) {
        LatitudeField field = new LatitudeField();
        field.setFieldAlias(alias);
        field.setUniqueKey(key);
        // The property path is set to the field alias itself, such as "e1.org.name".
        field.setPropFullPath(alias);
        field.setDependField(depend);
        return field;
    }

    public static AggregateIndexField index(String alias, String key, String function, boolean depend) {
        AggregateIndexField field = new AggregateIndexField();
        field.setFieldAlias(alias);
        field.setUniqueKey(key);
        field.setCalcFunction(function);
        // The field type is always bigdecimal, even for a count aggregate.
        field.setFieldType("bigdecimal");
        field.setDependField(depend);
        return field;
    }

    static EntityPrimitiveIndexField primitive(String alias, String key, String function) {
        EntityPrimitiveIndexField field = new EntityPrimitiveIndexField();
        field.setFieldAlias(alias);
        field.setUniqueKey(key);
        field.setCalcFunction(function);
        return field;
    }

    static NonAggregateIndexField formula(String alias, String key, String formula, String... dependencies) {
        NonAggregateIndexField field = new NonAggregateIndexField();
        field.setFieldAlias(alias);
        field.setUniqueKey(key);
        field.setFieldType("bigdecimal");
        field.setCalcFormulaInfo(formula);
        // Dependencies go into a HashSet, so repeated names count once and their order is lost.
        field.setDependentFieldSet(new HashSet<>(Arrays.asList(dependencies)));
        return field;
    }
}
