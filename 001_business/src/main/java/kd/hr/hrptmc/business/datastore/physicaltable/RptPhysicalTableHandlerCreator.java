/*
 * Builds a PhysicalTableHandler from report form metadata. The table name and DB route come from
 * the base message. Each metadata field becomes one store column, in the same order, with its
 * store type mapped from the control type and its length taken from the max length. Callers use
 * the static getHandler; the constructor is private, so no instances are made.
 */
package kd.hr.hrptmc.business.datastore.physicaltable;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DBRoute;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.business.datastore.metadata.model.RptEntityMetaFieldContent;
import kd.hr.hrptmc.business.datastore.metadata.model.RptFormMetadataContent;
import kd.hr.hrptmc.business.datastore.metadata.util.RptDataStoreUtil;
import kd.hr.hrptmc.business.datastore.physicaltable.model.DataStoreTableBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;

/**
 * 由元数据模型参数创建物理表处理器：表名与路由取自基本信息，每个元数据字段一列
 */
public class RptPhysicalTableHandlerCreator {

    private RptPhysicalTableHandlerCreator() {
    }

    public static PhysicalTableHandler getHandler(RptFormMetadataContent content) {
        DataStoreTableBo tableBo = new DataStoreTableBo();
        tableBo.setTableName(content.getBaseMsg().getTableName());
        tableBo.setDbRoute(new DBRoute(content.getBaseMsg().getDbRoute()));
        // Sized to the field count; column order follows content.getFields() one to one.
        List<ReportDataStoreFieldBo> storeFields = new ArrayList<>(content.getFields().size());
        for (RptEntityMetaFieldContent field : content.getFields()) {
            ReportDataStoreFieldBo storeField = new ReportDataStoreFieldBo();
            storeField.setFieldName(field.getFieldName());
            storeField.setFieldDisplayName(field.getName());
            storeField.setType(RptDataStoreUtil.getStoreType(field.getControlType()));
            storeField.setLength(field.getMaxLength());
            // 存储行的空值写为 NULL
            storeField.setAllowNull(true);
            // The split table suffix is copied from the field as is.
            storeField.setSplitTableSuffix(field.getSuffix());
            // Only a control type equal to the MUL_LANG_TEXT value marks the column multilingual;
            // every other control type gives false.
            storeField.setMulLanField(FieldControlType.MUL_LANG_TEXT.getValue().equals(field.getControlType()));
            storeFields.add(storeField);
        }
        tableBo.setStoreFields(storeFields);
        return new PhysicalTableHandler(tableBo);
    }
}
