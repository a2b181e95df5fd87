/*
 * Sort modes other than plain ascending or descending. Each holds the lowercase text used in a
 * field's sort setting.
 */
package kd.hr.hrptmc.business.repdesign.enums;

/**
 * 字段排序方式
 */
public enum SortEnum {
    /**
     * 按另一字段排序(FieldSortInfo)
     */
    FIELD("field"),
    /**
     * 自定义顺序(CustomSortInfo)
     */
    CUSTOM("custom");

    /**
     * Returned by getValue; for example CUSTOM gives custom.
     */
    private final String value;

    SortEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
