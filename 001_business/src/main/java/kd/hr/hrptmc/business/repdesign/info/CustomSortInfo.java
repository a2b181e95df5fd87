/*
 * Describes a fixed order for a field's values: the values in the wanted order plus their value
 * type. Both fields start null, and nothing here checks that the values match valueType.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义排序：字段值按给定顺序排列
 */
public class CustomSortInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 值类型(DataTypeEnum key)，long 时按ID排序
     */
    private String valueType;

    /**
     * 排好序的字段值
     */
    private List<Object> values;

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public List<Object> getValues() {
        return values;
    }

    /**
     * The list is kept as given, and its element order is the sort order.
     */
    public void setValues(List<Object> values) {
        this.values = values;
    }
}
