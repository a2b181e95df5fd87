/*
 * Base total settings shared by the row and column subclasses. They hold a dimension field code
 * and a list of index summary attributes, each entry a string-to-string map. Because dimField
 * starts as "" and the list as an empty ArrayList, a new instance returns neither as null unless a
 * setter passes null.
 */
package kd.hr.hrptmc.common.model.repdesign.total;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * hr-hrptmc-common 报表统计设置
 *
 */
public class ReportTotalConfigBo implements Serializable {

    /**
     * Fixed so that serialized instances, including subclasses, stay compatible while this value
     * is unchanged.
     */
    private static final long serialVersionUID = -4666194402818005069L;

    /**
     * 字段编号
     */
    private String dimField = "";

    /**
     * 指标汇总属性
     */
    private List<Map<String, String>> indexAlgorithmList = Lists.newArrayListWithCapacity(10);

    public String getDimField() {
        return dimField;
    }

    public void setDimField(String dimField) {
        this.dimField = dimField;
    }

    /**
     * Returns the stored list itself, so changes the caller makes are changes to this object's
     * state.
     */
    public List<Map<String, String>> getIndexAlgorithmList() {
        return indexAlgorithmList;
    }

    /**
     * Keeps the given reference without copying; passing null replaces the empty default list.
     */
    public void setIndexAlgorithmList(List<Map<String, String>> indexAlgorithmList) {
        this.indexAlgorithmList = indexAlgorithmList;
    }
}
