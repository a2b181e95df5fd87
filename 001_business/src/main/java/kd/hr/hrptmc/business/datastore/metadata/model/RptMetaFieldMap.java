/*
 * Immutable, serializable value that links one report field to where it is stored. On one side are
 * the fetch alias and the report field key. On the other are the storage entity field, the table
 * column, the length, the control type and the physical column type.
 */
package kd.hr.hrptmc.business.datastore.metadata.model;

import java.io.Serializable;

/**
 * 报表字段与数据存储实体字段的映射（hrptmc_reportmapping 的一行）
 */
public class RptMetaFieldMap implements Serializable {

    private static final long serialVersionUID = 4651021985843071531L;
    /**
     * 取数别名（分析对象字段别名）
     */
    private final String fieldAlias;
    /**
     * 报表字段唯一键
     */
    private final String fieldNumberAlias;
    /**
     * 存储实体的字段标识
     */
    private final String metaFieldNumber;
    /**
     * 物理表列名
     */
    private final String tableFieldName;
    /**
     * Taken from the maximum length of the generated field content.
     */
    private final int fieldLength;
    /**
     * The report field's own control type, or the storage control type when the report field had
     * none.
     */
    private final String fieldControlType;
    /**
     * The name of the column type chosen by RptDataStoreUtil.getStoreType for the storage control
     * type.
     */
    private final String tableFieldType;

    public RptMetaFieldMap(String fieldAlias, String fieldNumberAlias, String metaFieldNumber, String tableFieldName,
                           int fieldLength, String fieldControlType, String tableFieldType) {
        this.fieldAlias = fieldAlias;
        this.fieldNumberAlias = fieldNumberAlias;
        this.metaFieldNumber = metaFieldNumber;
        this.tableFieldName = tableFieldName;
        this.fieldLength = fieldLength;
        this.fieldControlType = fieldControlType;
        this.tableFieldType = tableFieldType;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public String getFieldNumberAlias() {
        return fieldNumberAlias;
    }

    public String getMetaFieldNumber() {
        return metaFieldNumber;
    }

    public String getTableFieldName() {
        return tableFieldName;
    }

    public int getFieldLength() {
        return fieldLength;
    }

    public String getFieldControlType() {
        return fieldControlType;
    }

    public String getTableFieldType() {
        return tableFieldType;
    }

    @Override
    public String toString() {
        // Short alias-to-field form used in the generateMetaData log line. A base-data key field
        // shows its field number with ".id" appended.
        return fieldAlias + "->" + metaFieldNumber;
    }
}
