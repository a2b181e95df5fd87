// Stand-in for the host platform's kd.bos.algo.Row: one row of a data set, values read by column index or name.
package kd.bos.algo;

import java.io.Serializable;
import java.util.StringJoiner;

public class Row implements Serializable {
    private static final long serialVersionUID = 1L;
    private final RowMeta rowMeta;
    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public Object get(int i) {
        return values[i];
    }

    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field)];
    }

    /** All values, in column order (a copy). */
    public Object[] values() {
        return values.clone();
    }

    public String getString(int i) {
        return values[i] == null ? null : values[i].toString();
    }

    public String getString(String field) {
        return getString(rowMeta.getFieldIndex(field));
    }

    @Override
    public String toString() {
        StringJoiner sj = new StringJoiner(", ", "[", "]");
        for (int i = 0; i < values.length; i++) {
            sj.add(rowMeta.getField(i).getName() + "=" + values[i]);
        }
        return sj.toString();
    }
}
