/*
 * Records one drill-down click: the drill key, the clicked column, and the dimension values of the
 * clicked row. ReportConfigInfo carries it, and all three fields start null.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.Map;

/**
 * 下钻：点击的下钻列及所在行的维度值
 */
public class DrillingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 下钻的key(表头行 drillingKey)
     */
    private String drillingKey;

    /**
     * 点击的字段别名
     */
    private String fieldAlias;

    /**
     * 所在行的维度值: 字段别名 -> 值
     */
    private Map<String, Object> data;

    public String getDrillingKey() {
        return drillingKey;
    }

    public void setDrillingKey(String drillingKey) {
        this.drillingKey = drillingKey;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * The map is kept as given, not copied. Its keys are field aliases, the same kind of name as
     * fieldAlias.
     */
    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
