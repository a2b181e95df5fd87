// Stand-in for the host platform's kd.bos.algo.DataSetBuilder: collects rows, then builds an in-memory DataSet.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {
    private final RowMeta rowMeta;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    /** Appends one row; values beyond the columns are dropped, missing ones are null. */
    public DataSetBuilder append(Object[] values) {
        Object[] row = new Object[rowMeta.getFieldCount()];
        System.arraycopy(values, 0, row, 0, Math.min(values.length, row.length));
        rows.add(row);
        return this;
    }

    public DataSet build() {
        return new DataSet(rowMeta, new ArrayList<>(rows));
    }
}
