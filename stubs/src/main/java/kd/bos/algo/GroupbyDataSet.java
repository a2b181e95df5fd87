// Stand-in for the host platform's kd.bos.algo.GroupbyDataSet: groups a data set's rows by the given fields and
// adds one aggregate column per sum/avg/max/min/count call; finish() gives the grouped data set (groups in
// first-seen order; with no group field one row over all rows, as SQL aggregates do).
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.impl.AlgoExpr;

public class GroupbyDataSet {
    private enum Agg { SUM, AVG, MAX, MIN, COUNT, COUNT_DISTINCT }

    private final DataSet source;
    private final String[] groupFields;
    private final List<Object[]> aggs = new ArrayList<>(); // {Agg, field, alias}

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    private GroupbyDataSet add(Agg agg, String field, String alias) {
        aggs.add(new Object[]{agg, field, alias});
        return this;
    }

    public GroupbyDataSet sum(String field, String alias) { return add(Agg.SUM, field, alias); }
    public GroupbyDataSet avg(String field, String alias) { return add(Agg.AVG, field, alias); }
    public GroupbyDataSet max(String field, String alias) { return add(Agg.MAX, field, alias); }
    public GroupbyDataSet min(String field, String alias) { return add(Agg.MIN, field, alias); }
    /** Number of rows where the field is not null. */
    public GroupbyDataSet count(String field, String alias) { return add(Agg.COUNT, field, alias); }
    /** Number of distinct non-null values of the field. */
    public GroupbyDataSet countDistinct(String field, String alias) { return add(Agg.COUNT_DISTINCT, field, alias); }

    public DataSet finish() {
        RowMeta meta = source.rowMeta;
        List<Function<Object[], Object>> keys = new ArrayList<>();
        for (String f : groupFields) {
            keys.add(source.evaluator(f));
        }
        Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] r : source.rows) {
            groups.computeIfAbsent(source.keyOf(r, keys), k -> new ArrayList<>()).add(r);
        }
        if (groups.isEmpty() && groupFields.length == 0) {
            groups.put(new ArrayList<>(), new ArrayList<>());
        }
        List<String> names = new ArrayList<>();
        List<DataType> types = new ArrayList<>();
        for (String f : groupFields) {
            int i = meta.getFieldIndex(f.trim(), false);
            names.add(i >= 0 ? meta.getField(i).getName() : f);
            types.add(i >= 0 ? meta.getField(i).getDataType() : null);
        }
        List<Function<Object[], Object>> getters = new ArrayList<>();
        for (Object[] a : aggs) {
            String field = (String) a[1];
            getters.add(source.evaluator(field));
            names.add((String) a[2]);
            int i = meta.getFieldIndex(field.trim(), false);
            DataType ft = i >= 0 ? meta.getField(i).getDataType() : null;
            switch ((Agg) a[0]) {
                case COUNT:
                case COUNT_DISTINCT:
                    types.add(DataType.LongType);
                    break;
                case AVG:
                    types.add(DataType.BigDecimalType);
                    break;
                case SUM:
                    types.add(ft == DataType.IntegerType || ft == DataType.LongType ? DataType.LongType
                            : ft == null || ft == DataType.AnyType ? null : DataType.BigDecimalType);
                    break;
                default:
                    types.add(ft);
            }
        }
        List<Object[]> out = new ArrayList<>(groups.size());
        for (List<Object[]> group : groups.values()) {
            Object[] row = new Object[names.size()];
            Object[] first = group.isEmpty() ? null : group.get(0);
            for (int i = 0; i < keys.size(); i++) {
                row[i] = first == null ? null : keys.get(i).apply(first);
            }
            for (int j = 0; j < aggs.size(); j++) {
                row[keys.size() + j] = aggregate((Agg) aggs.get(j)[0], getters.get(j), group);
            }
            out.add(row);
        }
        return new DataSet(DataSet.meta(names, types, out), out);
    }

    private static Object aggregate(Agg agg, Function<Object[], Object> get, List<Object[]> group) {
        List<Object> values = new ArrayList<>(group.size());
        for (Object[] r : group) {
            Object v = get.apply(r);
            if (v != null) {
                values.add(v);
            }
        }
        switch (agg) {
            case COUNT:
                return (long) values.size();
            case COUNT_DISTINCT:
                Set<Object> distinct = new HashSet<>();
                values.forEach(v -> distinct.add(AlgoExpr.key(v)));
                return (long) distinct.size();
            case MAX:
                return values.stream().max(AlgoExpr::compare).orElse(null);
            case MIN:
                return values.stream().min(AlgoExpr::compare).orElse(null);
            default:
        }
        if (values.isEmpty()) {
            return null;
        }
        boolean integral = values.stream().allMatch(v -> v instanceof Integer || v instanceof Long || v instanceof Short);
        BigDecimal sum = values.stream().map(AlgoExpr::toDecimal).reduce(BigDecimal.ZERO, BigDecimal::add);
        if (agg == Agg.AVG) {
            return sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
        }
        return integral ? (Object) sum.longValue() : sum;
    }
}
