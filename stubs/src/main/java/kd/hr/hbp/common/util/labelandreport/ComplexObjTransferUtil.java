// Stand-in for the HR base library's ComplexObjTransferUtil: builds an HRComplexObjContext (main entity, joins,
// fields by alias, where filters) from an analysis object's join entities, query fields and relations.
package kd.hr.hbp.common.util.labelandreport;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.model.complexobj.labelandreport.EntityRelationCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

public class ComplexObjTransferUtil {

    /** Returns null when there is no join entity. Relations come in join order; null entries are skipped. */
    public static HRComplexObjContext transferToComplexObjContext(List<JoinEntityCommonBo> joinEntities,
            List<QueryFieldCommonBo> queryFields, List<EntityRelationCommonBo> relations, List<QFilter> qFilters) {
        if (joinEntities == null || joinEntities.isEmpty()) {
            return null;
        }
        JoinEntityCommonBo main = joinEntities.stream()
                .filter(je -> "main".equals(je.getType()) || "0".equals(je.getLongNumber()))
                .findFirst().orElse(joinEntities.get(0));
        HRComplexObjContext context = new HRComplexObjContext();
        context.setEntityNumber(main.getEntityNumber());
        context.setEntityAlias(main.getEntityAlias());
        if (relations != null) {
            for (EntityRelationCommonBo rel : relations) {
                if (rel == null) {
                    continue;
                }
                JoinEntityCommonBo joined = findByAlias(joinEntities, rel.getJoinEntityAlias());
                HRComplexObjJoinRelation join = new HRComplexObjJoinRelation();
                join.setJoinEntityAlias(rel.getJoinEntityAlias());
                join.setJoinEntityNumber(rel.getJoinEntityNumber() != null ? rel.getJoinEntityNumber()
                        : joined == null ? null : joined.getEntityNumber());
                JoinEntityCommonBo left = joinEntities.stream()
                        .filter(je -> rel.getEntityId() != null && rel.getEntityId().equals(je.getId())).findFirst().orElse(null);
                join.setEntityAlias(rel.getEntityAlias() != null ? rel.getEntityAlias()
                        : left != null ? left.getEntityAlias() : parentAlias(joinEntities, joined, main));
                if (rel.getJoinType() != null && !rel.getJoinType().isEmpty()) {
                    join.setJoinType(rel.getJoinType());
                }
                if (rel.getJoinConditions() != null) {
                    join.getConditions().addAll(rel.getJoinConditions());
                }
                context.getJoinRelationList().add(join);
            }
        }
        if (queryFields != null) {
            for (QueryFieldCommonBo qf : queryFields) {
                String entityAlias = fieldEntityAlias(qf, joinEntities, main);
                String path = qf.getFieldPath();
                if (path == null || path.isEmpty()) {
                    String alias = qf.getFieldAlias();
                    path = entityAlias != null && alias.startsWith(entityAlias + ".") ? alias.substring(entityAlias.length() + 1) : alias;
                }
                HRComplexObjFieldInfo info = new HRComplexObjFieldInfo(path, "1", qf.getFieldAlias());
                info.setEntityAlias(entityAlias);
                info.setDataType(DataTypeEnum.of(qf.getValueType()));
                context.getComplexObjFieldInfoList().add(info);
            }
        }
        if (qFilters != null) {
            qFilters.stream().filter(Objects::nonNull).forEach(context.getQfilterList()::add);
        }
        return context;
    }

    private static JoinEntityCommonBo findByAlias(List<JoinEntityCommonBo> joinEntities, String alias) {
        return joinEntities.stream().filter(je -> alias != null && alias.equals(je.getEntityAlias())).findFirst().orElse(null);
    }

    /** The entity one level up the long number ("0!1!2" -> "0!1"), else the main entity. */
    private static String parentAlias(List<JoinEntityCommonBo> joinEntities, JoinEntityCommonBo joined, JoinEntityCommonBo main) {
        String longNumber = joined == null ? null : joined.getLongNumber();
        if (longNumber != null && longNumber.lastIndexOf('!') > 0) {
            String parent = longNumber.substring(0, longNumber.lastIndexOf('!'));
            for (JoinEntityCommonBo je : joinEntities) {
                if (parent.equals(je.getLongNumber())) {
                    return je.getEntityAlias();
                }
            }
        }
        return main.getEntityAlias();
    }

    /** The field's own entity alias, else the join entity whose alias prefixes the field alias, else the first with its entity number. */
    private static String fieldEntityAlias(QueryFieldCommonBo qf, List<JoinEntityCommonBo> joinEntities, JoinEntityCommonBo main) {
        if (qf.getEntityAlias() != null && !qf.getEntityAlias().isEmpty()) {
            return qf.getEntityAlias();
        }
        List<JoinEntityCommonBo> byPrefix = new ArrayList<>();
        for (JoinEntityCommonBo je : joinEntities) {
            if (je.getEntityAlias() != null && qf.getFieldAlias() != null && qf.getFieldAlias().startsWith(je.getEntityAlias() + ".")) {
                byPrefix.add(je);
            }
        }
        if (!byPrefix.isEmpty()) {
            byPrefix.sort((a, b) -> b.getEntityAlias().length() - a.getEntityAlias().length());
            return byPrefix.get(0).getEntityAlias();
        }
        for (JoinEntityCommonBo je : joinEntities) {
            if (je.getEntityNumber() != null && je.getEntityNumber().equals(qf.getEntityNumber())) {
                return je.getEntityAlias();
            }
        }
        return main.getEntityAlias();
    }
}
