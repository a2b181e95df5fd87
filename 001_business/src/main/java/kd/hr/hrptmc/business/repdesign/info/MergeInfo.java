/*
 * Holds one merge setup, used both for multi-level headers and for row-column transposition: the
 * header rows the merge produces and the row fields they refer to. Both lists start empty rather
 * than null, but the setters accept null.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 合并配置(多层表头、行列转置)：合并出的表头行及其引用的行字段
 */
public class MergeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<RowFieldInfo> headers = new ArrayList<>(4);

    private List<RowFieldInfo> refFields = new ArrayList<>(4);

    public List<RowFieldInfo> getHeaders() {
        return headers;
    }

    /**
     * The given list itself is stored, not a copy.
     */
    public void setHeaders(List<RowFieldInfo> headers) {
        this.headers = headers;
    }

    public List<RowFieldInfo> getRefFields() {
        return refFields;
    }

    public void setRefFields(List<RowFieldInfo> refFields) {
        this.refFields = refFields;
    }
}
