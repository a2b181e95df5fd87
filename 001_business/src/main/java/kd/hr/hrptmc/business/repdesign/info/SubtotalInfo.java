/*
 * Serializable subtotal switch with its display name. subtotal defaults to false and subtotalName
 * to null, and nothing here ties the name to the flag being on.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * 小计设置
 */
public class SubtotalInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean subtotal;

    private String subtotalName;

    public boolean getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(boolean subtotal) {
        this.subtotal = subtotal;
    }

    public String getSubtotalName() {
        return subtotalName;
    }

    public void setSubtotalName(String subtotalName) {
        this.subtotalName = subtotalName;
    }
}
