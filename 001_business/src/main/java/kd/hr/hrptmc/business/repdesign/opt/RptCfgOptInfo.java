/*
 * Serializable designer operation request pairing an operation type with one string value. Both
 * start null, and the value is kept as text, leaving any parsing to whoever handles that operation
 * type.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

/**
 * 设计器的报表配置操作：操作类型与值
 */
public class RptCfgOptInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String operateType;

    private String value;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
