// Stand-in for the host platform's kd.bos.algo.DataSet: an in-memory table (column meta + rows) read once through
// hasNext/next, with the relational operations the report code uses (select with SQL-like expressions, groupBy,
// orderBy, range, map, remove fields, copy). Operations return new data sets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.impl.AlgoExpr;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private static final Pattern AS = Pattern.compile("(?is)^(.*\\S)\\s+as\\s+(\\S+)$");
    private static final Pattern SORT = Pattern.compile("(?is)^(.*\\S)\\s+(asc|desc)$");
    final RowMeta rowMeta;
    final List<Object[]> rows;
    private int cursor;

    DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Row(rowMeta, rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return DataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return DataSet.this.next();
            }
        };
    }

    /** True when no row is left to read. */
    public boolean isEmpty() {
        return !hasNext();
    }

    @Override
    public void close() {
        cursor = rows.size();
    }

    /** An independent data set over the same rows, read from the start. */
    public DataSet copy() {
        return new DataSet(rowMeta, rows);
    }

    // ---------- columns ----------

    public DataSet select(String[] fields) {
        List<Function<Object[], Object>> getters = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<DataType> types = new ArrayList<>();
        for (String item : fields) {
            String expr = item.trim();
            String alias = null;
            Matcher m = AS.matcher(expr);
            if (rowMeta.getFieldIndex(expr, false) < 0 && m.matches()) {
                expr = m.group(1).trim();
                alias = m.group(2).trim();
            }
            if (expr.startsWith("[") && expr.endsWith("]") && rowMeta.getFieldIndex(expr.substring(1, expr.length() - 1), false) >= 0) {
                expr = expr.substring(1, expr.length() - 1);
            }
            int idx = rowMeta.getFieldIndex(expr, false);
            if (idx >= 0) {
                getters.add(r -> r[idx]);
                types.add(rowMeta.getField(idx).getDataType());
                names.add(alias == null ? rowMeta.getField(idx).getName() : alias);
            } else {
                getters.add(evaluator(expr));
                types.add(null);
                names.add(alias == null ? expr : alias);
            }
        }
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            Object[] nr = new Object[getters.size()];
            for (int i = 0; i < nr.length; i++) {
                nr[i] = getters.get(i).apply(r);
            }
            out.add(nr);
        }
        return new DataSet(meta(names, types, out), out);
    }

    public DataSet removeFields(String... fields) {
        Set<Integer> drop = new LinkedHashSet<>();
        for (String f : fields) {
            int i = rowMeta.getFieldIndex(f, false);
            if (i >= 0) {
                drop.add(i);
            }
        }
        List<Field> keep = new ArrayList<>();
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < rowMeta.getFieldCount(); i++) {
            if (!drop.contains(i)) {
                keep.add(rowMeta.getField(i));
                idx.add(i);
            }
        }
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            out.add(idx.stream().map(i -> r[i]).toArray());
        }
        return new DataSet(new RowMeta(keep.toArray(new Field[0])), out);
    }

    public DataSet map(MapFunction function) {
        RowMeta meta = function.getResultRowMeta();
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            out.add(function.map(new Row(rowMeta, r)));
        }
        return new DataSet(meta, out);
    }

    // ---------- rows ----------

    /** Sort items "field", "field asc", "field desc"; nulls come first in ascending order. */
    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> cmp = (a, b) -> 0;
        for (String item : fields) {
            Matcher m = SORT.matcher(item.trim());
            String f = m.matches() ? m.group(1).trim() : item.trim();
            boolean desc = m.matches() && "desc".equalsIgnoreCase(m.group(2));
            Function<Object[], Object> get = evaluator(f);
            Comparator<Object[]> one = (a, b) -> AlgoExpr.compare(get.apply(a), get.apply(b));
            cmp = cmp.thenComparing(desc ? one.reversed() : one);
        }
        List<Object[]> out = new ArrayList<>(rows);
        out.sort(cmp);
        return new DataSet(rowMeta, out);
    }

    /** The rows from index {@code from} (0-based), at most {@code length} of them. */
    public DataSet range(int from, int length) {
        int start = Math.max(0, Math.min(from, rows.size()));
        int end = (int) Math.min(rows.size(), (long) start + Math.max(0, length));
        return new DataSet(rowMeta, new ArrayList<>(rows.subList(start, end)));
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields == null ? new String[0] : fields);
    }

    @Override
    public String toString() {
        return "DataSet" + rowMeta + " rows=" + rows.size();
    }

    // ---------- helpers ----------

    /** A column reader: the column itself, or the expression evaluated over the row. */
    Function<Object[], Object> evaluator(String expr) {
        int idx = rowMeta.getFieldIndex(expr.trim(), false);
        if (idx >= 0) {
            return r -> r[idx];
        }
        AlgoExpr e = AlgoExpr.of(expr);
        return r -> e.eval(name -> r[rowMeta.getFieldIndex(name)]);
    }

    List<Object> keyOf(Object[] r, List<Function<Object[], Object>> getters) {
        List<Object> key = new ArrayList<>();
        getters.forEach(g -> key.add(AlgoExpr.key(g.apply(r))));
        return key;
    }

    /** Builds column meta; a null type is taken from the first non-null value of the column. */
    static RowMeta meta(List<String> names, List<DataType> types, List<Object[]> rows) {
        Field[] fields = new Field[names.size()];
        for (int i = 0; i < fields.length; i++) {
            DataType t = types.get(i);
            for (int r = 0; t == null && r < rows.size(); r++) {
                if (rows.get(r)[i] != null) {
                    t = DataType.of(rows.get(r)[i]);
                }
            }
            fields[i] = new Field(names.get(i), t);
        }
        return new RowMeta(fields);
    }
}
