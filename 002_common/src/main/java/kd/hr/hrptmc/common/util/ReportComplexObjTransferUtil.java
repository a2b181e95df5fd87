/*
 * Builds an HRComplexObjContext for a report from its analysis-object models: join entities, query
 * fields and entity relations are copied into their common counterparts and passed to
 * ComplexObjTransferUtil, and the calculated fields are then added to the returned context's field
 * list. Each copy is a JSON round trip, so only properties that serialize under matching names
 * reach the target type. Entity relations are first put in join-entity order before they are
 * copied.
 */
package kd.hr.hrptmc.common.util;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.SerializationUtils;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.EntityRelationCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.labelandreport.ComplexObjTransferUtil;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 复杂对象转换util类
 */
public class ReportComplexObjTransferUtil implements AnalyseObjectConstants {

    public static HRComplexObjContext transferToComplexObjContext(
            List<JoinEntityBo> joinEntities, List<QueryFieldBo> queryFields,
            List<EntityRelationBo> entityRelations, List<CalculateFieldBo> calculateFields,
            List<QFilter> qFilters) {

        // 将各相关要素对象转换为通用对象
        List<JoinEntityCommonBo> joinEntityCommonBos = transferJoinEntityBos(joinEntities);
        List<QueryFieldCommonBo> queryFieldCommonBos = transferQueryFieldBos(queryFields);
        // Relations are keyed by join entity alias, and Collectors.toMap throws
        // IllegalStateException if two relations share an alias.
        Map<String, EntityRelationBo> relationBoMap = entityRelations.stream().collect(Collectors.toMap(EntityRelationCommonBo::getJoinEntityAlias, Function.identity()));
        List<EntityRelationBo> sortedEntityRelations = Lists.newArrayListWithExpectedSize(10);
        // 按连接实体的顺序依次放入实体关系，长编码为0的实体跳过
        for (JoinEntityBo joinEntity : joinEntities) {
            String longNumber = joinEntity.getLongNumber();
            // An entity whose long number is "0" gets no relation. For example, entities A("0"),
            // B, C yield the relations of B then C, whatever order entityRelations had.
            if (HRStringUtils.equals(longNumber, "0")) {
                continue;
            }
            // A relation is found only through its entity's alias; relations whose alias matches
            // no join entity are dropped here.
            EntityRelationBo entityRelationBo = relationBoMap.get(joinEntity.getEntityAlias());
            sortedEntityRelations.add(entityRelationBo);
        }
        // 再将按顺序排列的实体关系转换为通用对象
        List<EntityRelationCommonBo> entityRelationCommonBos = transferEntityRelationBos(sortedEntityRelations);

        // 转换为复杂对象上下文
        HRComplexObjContext context = ComplexObjTransferUtil.transferToComplexObjContext(joinEntityCommonBos, queryFieldCommonBos, entityRelationCommonBos, qFilters);
        // When the shared utility yields no context, null is returned and no calculated fields are
        // processed.
        if (null == context) {
            return null;
        }

        // This is a stable ascending sort on order, so fields with equal order keep their input
        // order. It goes into a new list, so the caller's list is not reordered.
        calculateFields = calculateFields.stream().sorted(Comparator.comparingInt(CalculateFieldBo::getOrder)).collect(Collectors.toList());
        // 再将按顺序排列的计算字段加入到HRComplexObjContext中
        List<HRComplexObjFieldInfo> complexObjFieldInfoList = context.getComplexObjFieldInfoList();
        for (CalculateFieldBo calField : calculateFields) {
            // 简单计算字段类型为2，其他为3
            String type = HRStringUtils.equals("simple", calField.getType()) ? "2" : "3";
            HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo(
                    calField.getExpr(), type, calField.getFieldNumber()
            );
            fieldInfo.setDataType(DataTypeEnum.of(calField.getValueType()));
            // 引用的实体字段别名和计算字段别名
            List<String> refEntityFields = calField.getRefEntityFields();
            List<CalculateFieldBo> refCalculateFields = calField.getRefCalculateFields();
            // The set merges referenced entity-field aliases with the field numbers of referenced
            // calculated fields, so a name in both collapses. For example, entity fields [a, b]
            // plus a calculated field numbered b give {a, b}.
            Set<String> refFieldAliasSet = Sets.newHashSetWithExpectedSize(refEntityFields.size() + refCalculateFields.size());
            refFieldAliasSet.addAll(refEntityFields);
            refCalculateFields.forEach(field->refFieldAliasSet.add(field.getFieldNumber()));
            fieldInfo.setRefFieldAliasSet(refFieldAliasSet);
            // Calculated fields are appended after the entries already in the list the context
            // returns, in the sorted order.
            complexObjFieldInfoList.add(fieldInfo);
        }

        return context;
    }


    public static List<JoinEntityCommonBo> transferJoinEntityBos(List<JoinEntityBo> joinEntityBos) {
        // The list is serialized to JSON and parsed back as the common type, giving new objects
        // rather than the caller's instances.
        return JSON.parseArray(SerializationUtils.toJsonString(joinEntityBos), JoinEntityCommonBo.class);
    }

    public static List<QueryFieldCommonBo> transferQueryFieldBos(List<QueryFieldBo> queryFieldBos) {
        return JSON.parseArray(SerializationUtils.toJsonString(queryFieldBos), QueryFieldCommonBo.class);
    }

    public static List<EntityRelationCommonBo> transferEntityRelationBos(List<EntityRelationBo> entityRelationBos) {
        return JSON.parseArray(SerializationUtils.toJsonString(entityRelationBos), EntityRelationCommonBo.class);
    }

    /**
     * This is the reverse of transferEntityRelationBos, using the same JSON round trip.
     */
    public static List<EntityRelationBo> reverseEntityRelationBos(List<EntityRelationCommonBo> entityRelationBos) {
        return JSON.parseArray(SerializationUtils.toJsonString(entityRelationBos), EntityRelationBo.class);
    }

}
