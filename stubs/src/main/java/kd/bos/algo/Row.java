// Stand-in for the host platform's kd.bos.algo.Row: one row of a data set, values read by column index or name.
package kd.bos.algo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.StringJoiner;

import kd.bos.algo.impl.AlgoExpr;

public class Row implements Serializable {
    private static final long serialVersionUID = 1L;
    private final RowMeta rowMeta;
    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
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

    public Integer getInteger(int i) {
        BigDecimal d = AlgoExpr.toDecimal(values[i]);
        return d == null ? null : d.intValue();
    }

    public Integer getInteger(String field) {
        return getInteger(rowMeta.getFieldIndex(field));
    }

    public Long getLong(int i) {
        BigDecimal d = AlgoExpr.toDecimal(values[i]);
        return d == null ? null : d.longValue();
    }

    public Long getLong(String field) {
        return getLong(rowMeta.getFieldIndex(field));
    }

    public BigDecimal getBigDecimal(int i) {
        return AlgoExpr.toDecimal(values[i]);
    }

    public BigDecimal getBigDecimal(String field) {
        return getBigDecimal(rowMeta.getFieldIndex(field));
    }

    public Double getDouble(int i) {
        BigDecimal d = AlgoExpr.toDecimal(values[i]);
        return d == null ? null : d.doubleValue();
    }

    public Double getDouble(String field) {
        return getDouble(rowMeta.getFieldIndex(field));
    }

    public Boolean getBoolean(int i) {
        Object v = values[i];
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        return v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.valueOf("1".equals(v.toString()) || Boolean.parseBoolean(v.toString()));
    }

    public Boolean getBoolean(String field) {
        return getBoolean(rowMeta.getFieldIndex(field));
    }

    public Date getDate(int i) {
        return (Date) values[i];
    }

    public Date getDate(String field) {
        return getDate(rowMeta.getFieldIndex(field));
    }

    public java.sql.Timestamp getTimestamp(int i) {
        Object v = values[i];
        return v == null || v instanceof java.sql.Timestamp ? (java.sql.Timestamp) v : new java.sql.Timestamp(((Date) v).getTime());
    }

    public java.sql.Timestamp getTimestamp(String field) {
        return getTimestamp(rowMeta.getFieldIndex(field));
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
