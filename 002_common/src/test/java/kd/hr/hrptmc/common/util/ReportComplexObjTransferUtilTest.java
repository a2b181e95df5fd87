/*
 * Feeds join entities, join relations, query fields, calculated fields and filters into
 * ReportComplexObjTransferUtil.transferToComplexObjContext and checks the context it returns. The
 * checks cover the main entity number, the order of the join relations, the order of the field
 * infos, how calculated fields map to field type, data type and referenced aliases, and that the
 * filters pass through. The inputs are listed out of order on purpose, so the checks show which
 * order the conversion imposes.
 */
package kd.hr.hrptmc.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

class ReportComplexObjTransferUtilTest {

    /**
     * The type is "main" or "join", and the long number gives the entity's path from the main
     * entity: "0!2" is child 2 of "0".
     */
    private static JoinEntityBo entity(String alias, String number, String longNumber, String type) {
        JoinEntityBo bo = new JoinEntityBo();
        bo.setEntityAlias(alias);
        bo.setEntityNumber(number);
        bo.setLongNumber(longNumber);
        bo.setType(type);
        return bo;
    }

    /**
     * Every relation built here uses the "inner" join type and analysis object id "1", so only the
     * aliases and the joined entity number vary.
     */
    private static EntityRelationBo relation(String left, String right, String rightNumber) {
        EntityRelationBo bo = new EntityRelationBo();
        bo.setEntityAlias(left);
        bo.setJoinEntityAlias(right);
        bo.setJoinEntityNumber(rightNumber);
        bo.setJoinType("inner");
        bo.setAnObjId("1");
        return bo;
    }

    private static QueryFieldBo field(String alias, String path, String valueType) {
        QueryFieldBo bo = new QueryFieldBo();
        bo.setFieldAlias(alias);
        bo.setFieldPath(path);
        bo.setValueType(valueType);
        return bo;
    }

    /**
     * The number serves as both the display name and the field number. The varargs become the list
     * of calculated fields this one references.
     */
    private static CalculateFieldBo calField(String number, int order, String type, String valueType, String expr,
                                             List<String> refFields, CalculateFieldBo... refCalFields) {
        CalculateFieldBo bo = new CalculateFieldBo(new LocaleString(number), number);
        bo.setOrder(order);
        bo.setType(type);
        bo.setValueType(valueType);
        bo.setExpr(expr);
        bo.setRefEntityFields(refFields);
        bo.setRefCalculateFields(Arrays.asList(refCalFields));
        return bo;
    }

    @Test
    void buildsContext() {
        // e2 is listed before e1 on purpose, so the join order can be traced back to this list.
        List<JoinEntityBo> entities = Arrays.asList(entity("e0", "hrpi_employee", "0", "main"),
                entity("e2", "hrpi_empposorgrel", "0!2", "join"), entity("e1", "hrpi_person", "0!1", "join"));
        // The relations name e1 first, the reverse of the entities list.
        List<EntityRelationBo> relations = Arrays.asList(relation("e0", "e1", "hrpi_person"), relation("e0", "e2", "hrpi_empposorgrel"));
        List<QueryFieldBo> fields = Arrays.asList(field("e0.name", "name", "string"), field("e2.salary", "salary", "bigdecimal"));
        // c1 is "simple", refers to entity field e0.age and has order 1. c2 is "complex", refers
        // to e2.salary and also to c1 through the varargs.
        CalculateFieldBo c1 = calField("c1", 1, "simple", "integer", "e0.age + 1", Collections.singletonList("e0.age"));
        CalculateFieldBo c2 = calField("c2", 2, "complex", "bigdecimal", "SUM(e2.salary) / c1",
                Collections.singletonList("e2.salary"), c1);
        QFilter filter = new QFilter("e0.name", "=", "a");

        // c2 is passed ahead of c1, although c2 depends on c1 and has the higher order.
        HRComplexObjContext context = ReportComplexObjTransferUtil.transferToComplexObjContext(entities, fields, relations,
                Arrays.asList(c2, c1), Collections.singletonList(filter));

        assertEquals("hrpi_employee", context.getEntityNumber());
        // The expected order e2, e1 follows the entities list, not the relations list. The main
        // entity e0 gets no join relation.
        assertEquals(Arrays.asList("e2", "e1"), context.getJoinRelationList().stream()
                .map(HRComplexObjJoinRelation::getJoinEntityAlias).collect(Collectors.toList()));
        assertEquals("inner", context.getJoinRelationList().get(0).getJoinType());
        List<HRComplexObjFieldInfo> infos = context.getComplexObjFieldInfoList();
        // The query fields keep their given order. The calculated fields follow them as c1 then
        // c2, which reverses the order they were passed in and matches their order values 1 and 2.
        assertEquals(Arrays.asList("e0.name", "e2.salary", "c1", "c2"),
                infos.stream().map(HRComplexObjFieldInfo::getAlias).collect(Collectors.toList()));
        HRComplexObjFieldInfo f1 = infos.get(2);
        HRComplexObjFieldInfo f2 = infos.get(3);
        // A "simple" calculated field becomes field type "2", and its expression becomes the full
        // path.
        assertEquals("2", f1.getFieldType());
        assertEquals("e0.age + 1", f1.getFullPath());
        assertEquals(DataTypeEnum.INTEGER, f1.getDataType());
        assertEquals(new HashSet<>(Collections.singletonList("e0.age")), f1.getRefFieldAliasSet());
        // A "complex" calculated field becomes field type "3".
        assertEquals("3", f2.getFieldType());
        assertEquals(DataTypeEnum.BIGDECIMAL, f2.getDataType());
        // The referenced aliases join the entity field refs with the numbers of the referenced
        // calculated fields, so e2.salary plus c1.
        assertEquals(new HashSet<>(Arrays.asList("e2.salary", "c1")), f2.getRefFieldAliasSet());
        assertEquals(Collections.singletonList(filter), context.getQfilterList());
    }
}
