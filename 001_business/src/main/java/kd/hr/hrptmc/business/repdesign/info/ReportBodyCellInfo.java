/*
 * One body cell with short field names. A cell's style is found by looking up k + "_" + s in the
 * map built by ReportHeadInfo._getStyleMap.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 表体单元格：列key(k)、值(v)、样式key(s)、基础资料ID(id)
 */
public class ReportBodyCellInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String k;

    /**
     * v is typed Object, so a value keeps its own type here instead of being turned into text.
     */
    private Object v;

    private String s;

    private String id;

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public Object getV() {
        return v;
    }

    public void setV(Object v) {
        this.v = v;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
