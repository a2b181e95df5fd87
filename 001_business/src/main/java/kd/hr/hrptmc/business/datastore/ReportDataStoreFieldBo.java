/*
 * Describes one column of a report data-store table and renders it, through toString, as a column
 * definition that ReportCreateTableService joins into CREATE TABLE. The storage type also decides
 * the control type and value type handed to the report layer. Types with no matching case fall
 * back to OTHER and STRING.
 */
package kd.hr.hrptmc.business.datastore;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreType;

public class ReportDataStoreFieldBo implements Serializable {
    private static final long serialVersionUID = -963704442254507868L;
    private String fieldDisplayName;
    private String fieldName;
    /**
     * Defaults to VARCHAR, so a field with no type set becomes a text column.
     */
    private ReportDataStoreType type = ReportDataStoreType.VARCHAR;
    /**
     * Used only for CHAR, VARCHAR and NVARCHAR. If left at 0 it renders as "(0)".
     */
    private int length;
    private Object defaultVal;
    /**
     * False by default, so every column is NOT NULL unless this is set.
     */
    private boolean allowNull;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public ReportDataStoreType getType() {
        return type;
    }

    public void setType(ReportDataStoreType type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public Object getDefaultVal() {
        return defaultVal;
    }

    public void setDefaultVal(Object defaultVal) {
        this.defaultVal = defaultVal;
    }

    public boolean isAllowNull() {
        return allowNull;
    }

    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    public String getFieldDisplayName() {
        return fieldDisplayName;
    }

    public void setFieldDisplayName(String fieldDisplayName) {
        this.fieldDisplayName = fieldDisplayName;
    }

    /**
     * The four text-like storage types share TEXT, and any type with no case keeps OTHER.
     */
    public String getDefaultControlType() {
        String controlType = FieldControlType.OTHER.getValue();
        switch (type) {
            case INT:
                controlType = FieldControlType.INTEGER.getValue();
                break;
            case BIGINT:
                controlType = FieldControlType.BIGINT.getValue();
                break;
            case DECIMAL:
                controlType = FieldControlType.DECIMAL.getValue();
                break;
            case CHAR:
            case VARCHAR:
            case NVARCHAR:
            case TEXT:
                controlType = FieldControlType.TEXT.getValue();
                break;
            case DATETIME:
                controlType = FieldControlType.DATE.getValue();
                break;
            default:
        }
        return controlType;
    }

    /**
     * Parallel mapping to value types: DECIMAL becomes big decimal and DATETIME becomes datetime,
     * while types with no case stay string.
     */
    public String getValueType() {
        String valueType = DataTypeEnum.STRING.getDataTypeKey();
        switch (type) {
            case INT:
                valueType = DataTypeEnum.INTEGER.getDataTypeKey();
                break;
            case BIGINT:
                valueType = DataTypeEnum.LONG.getDataTypeKey();
                break;
            case DECIMAL:
                valueType = DataTypeEnum.BIGDECIMAL.getDataTypeKey();
                break;
            case CHAR:
            case VARCHAR:
            case NVARCHAR:
            case TEXT:
                valueType = DataTypeEnum.STRING.getDataTypeKey();
                break;
            case DATETIME:
                valueType = DataTypeEnum.DATETIME.getDataTypeKey();
                break;
            default:
        }
        return valueType;
    }

    @Override
    public String toString() {
        // Example: fieldName FNAME, type VARCHAR, length 50, no default and allowNull false yields
        // FNAME, the type text, "(50) " and then "NOT NULL".
        String result = fieldName + " " + type.getType();
        if (type == ReportDataStoreType.CHAR || type == ReportDataStoreType.VARCHAR || type == ReportDataStoreType.NVARCHAR) {
            result += "(" + length + ") ";
        } else if (this.getType() == ReportDataStoreType.DECIMAL) {
            // DECIMAL ignores length and always uses precision 23 and scale 10.
            result += "(23,10) ";
        } else {
            result += " ";
        }
        if (defaultVal != null) {
            // The default is concatenated into the definition as-is, so a text default must
            // already carry its SQL quotes.
            result += ("DEFAULT " + defaultVal + " ");
        }
        if (!allowNull) {
            result += "NOT NULL";
        }

        return result;
    }
}
