/*
 * Serializable row entry that wraps a FieldInfo and a merge type string; the two
 * underscore-prefixed helpers derive whether the row is merged and which fields sit directly under
 * it.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 行配置：一个行字段，或一组合并字段(多层表头/汇总行)
 */
public class RowFieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 行字段；合并时为表头(组)，其子字段在 children 中
     */
    private FieldInfo groupName;

    /**
     * 合并类型: 空 普通行, 1 表头, 2 汇总行
     */
    private String mergeType;

    public FieldInfo getGroupName() {
        return groupName;
    }

    public void setGroupName(FieldInfo groupName) {
        this.groupName = groupName;
    }

    public String getMergeType() {
        return mergeType;
    }

    public void setMergeType(String mergeType) {
        this.mergeType = mergeType;
    }

    /**
     * Only the exact strings "1" and "2" count as merged; null, empty or any other value is
     * treated as an ordinary row.
     */
    public boolean _isMerge() {
        return "1".equals(mergeType) || "2".equals(mergeType);
    }

    /**
     * The group's direct children (never null); nested headers keep their own children.
     */
    public List<FieldInfo> _getChildFields() {
        // A missing group and a group without children both yield an immutable empty list, so
        // callers can iterate without null checks but must not add to the result.
        if (groupName == null || groupName.getChildren() == null) {
            return Collections.emptyList();
        }
        return groupName.getChildren();
    }
}
