/*
 * Serializable row/column transposition setting with two ReportField lists, each starting empty.
 * One holds the dimensions that are transposed, the other the indicators whose values are spread
 * across them. getTransposeFieldUniKeyList derives a key list from the dimensions on demand.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * 行列转置配置：转置维度与被转置的指标
 */
public class TransposeConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 转置维度
     */
    private List<ReportField> transposeFieldList = new ArrayList<>(4);

    /**
     * 转置的指标
     */
    private List<ReportField> transposeValueFieldList = new ArrayList<>(4);

    public List<ReportField> getTransposeFieldList() {
        return transposeFieldList;
    }

    public void setTransposeFieldList(List<ReportField> transposeFieldList) {
        this.transposeFieldList = transposeFieldList;
    }

    public List<ReportField> getTransposeValueFieldList() {
        return transposeValueFieldList;
    }

    public void setTransposeValueFieldList(List<ReportField> transposeValueFieldList) {
        this.transposeValueFieldList = transposeValueFieldList;
    }

    /**
     * Unique keys of the transposed dimensions, in list order.
     */
    public List<String> getTransposeFieldUniKeyList() {
        // Builds a new list on each call, and a null dimension list gives an empty list. Duplicate
        // fields give duplicate keys, e.g. fields with keys a, b, a yield [a, b, a].
        List<String> keys = new ArrayList<>();
        if (transposeFieldList != null) {
            transposeFieldList.forEach(field -> keys.add(field.getUniqueKey()));
        }
        return keys;
    }
}
