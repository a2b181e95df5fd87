/*
 * Callback with event key "showChildNode" carrying the child rows of an expanded node as
 * field-to-value maps, held by reference as given at construction.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import java.util.Map;

/**
 * 树形展示时某节点的下级数据
 */
public class RptShowChildNodeCallBackInfo extends OptCallBackInfo {

    private static final long serialVersionUID = 1L;

    private final List<Map<String, Object>> data;

    public RptShowChildNodeCallBackInfo(List<Map<String, Object>> data) {
        super("showChildNode");
        this.data = data;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }
}
