/*
 * Lets a field be ordered by another field's values: the other field's number, the direction, and
 * the data type of the values compared. All three fields start null.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 按字段排序：以另一个字段(number)的值排序
 */
public class FieldSortInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 排序依据字段
     */
    private String number;

    /**
     * asc/desc
     */
    private String sort;

    /**
     * 排序依据字段的数据类型
     */
    private String fieldType;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSort() {
        return sort;
    }

    /**
     * The direction is held as text. Nothing here rejects a value other than asc or desc.
     */
    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
