/*
 * Carries one dimension field of a report design between layers, adding to the AnObjFieldInfo base
 * whether it may be dragged, its value type as a string, how many enumerated values it has, a raw
 * data string and group membership. A set of split-date fields describes a date field broken into
 * parts: the flag, a sub-node flag, the source field path, the split type and the position within
 * its batch. All members are plain getters and setters with no validation, so callers keep these
 * values consistent.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

import kd.hr.hbp.common.model.report.SplitDateTypeEnum;

/**
 * 维度字段 DTO
 *
 */
public class DimensionFieldInfo extends AnObjFieldInfo implements Serializable {
    private static final long serialVersionUID = 5805860781444455027L;
    /**
     * 是否可拖拽
     */
    private boolean canDrag;
    /**
     * 值类型
     */
    private String complexType;
    /**
     * 维度枚举值个数
     */
    private int dimQuantity;
    /**
     * 数据
     */
    protected String data;
    /**
     * 拆分日期
     */
    private boolean splitDate;
    /**
     * 拆分日期选择子节点
     */
    private boolean splitDateSub;
    /**
     * 拆分日期原始字段路径
     */
    private String splitDateOriFieldPath;
    /**
     * 拆分日期类型
     */
    private SplitDateTypeEnum splitDateType;

    /**
     * 同一批次拆分日期排序
     */
    private int splitDateIndex;

    /**
     * 是否为分组字段
     */
    private boolean groupField = false;

    /**
     * 分组字段ID
     */
    private String groupFieldId;

    public boolean getCanDrag() {
        return canDrag;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public int getDimQuantity() {
        return dimQuantity;
    }

    public void setDimQuantity(int dimQuantity) {
        this.dimQuantity = dimQuantity;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * No check ties the split type, sub-node flag, source path or index to this flag; a field may
     * have splitDate false while those still hold values.
     */
    public boolean getSplitDate() {
        return splitDate;
    }

    public void setSplitDate(boolean splitDate) {
        this.splitDate = splitDate;
    }


    public SplitDateTypeEnum getSplitDateType() {
        return splitDateType;
    }

    public void setSplitDateType(SplitDateTypeEnum splitDateType) {
        this.splitDateType = splitDateType;
    }

    public String getSplitDateOriFieldPath() {
        return splitDateOriFieldPath;
    }

    public void setSplitDateOriFieldPath(String splitDateOriFieldPath) {
        this.splitDateOriFieldPath = splitDateOriFieldPath;
    }

    public boolean getSplitDateSub() {
        return splitDateSub;
    }

    public void setSplitDateSub(boolean splitDateSub) {
        this.splitDateSub = splitDateSub;
    }

    public boolean isGroupField() {
        return groupField;
    }

    /**
     * groupField starts false, so a field counts as a group field only after this is called with
     * true; groupFieldId is set separately.
     */
    public void setGroupField(boolean groupField) {
        this.groupField = groupField;
    }

    public String getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(String groupFieldId) {
        this.groupFieldId = groupFieldId;
    }

    public int getSplitDateIndex() {
        return splitDateIndex;
    }

    public void setSplitDateIndex(int splitDateIndex) {
        this.splitDateIndex = splitDateIndex;
    }

    /**
     * Delegates to the parent, so none of the fields declared in this class appear in the text.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
