// Stand-in for the host platform's kd.bos.algo.JoinDataSet: joins two data sets on equal key fields (hash join;
// null keys never match), with inner/left/right/full semantics; select() picks the columns ("f" or "f as a").
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String> leftKeys = new ArrayList<>();
    private final List<String> rightKeys = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type == null ? JoinType.INNER : type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        leftKeys.add(leftField);
        rightKeys.add(rightField);
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public JoinDataSet select(String[] leftFields) {
        return select(leftFields, new String[0]);
    }

    public DataSet finish() {
        List<Function<Object[], Object>> lk = new ArrayList<>();
        List<Function<Object[], Object>> rk = new ArrayList<>();
        leftKeys.forEach(k -> lk.add(left.evaluator(k, null)));
        rightKeys.forEach(k -> rk.add(right.evaluator(k, null)));
        Map<List<Object>, List<Integer>> index = new HashMap<>();
        for (int i = 0; i < right.rows.size(); i++) {
            List<Object> key = right.keyOf(right.rows.get(i), rk);
            if (!key.contains(null)) {
                index.computeIfAbsent(key, x -> new ArrayList<>()).add(i);
            }
        }
        int lw = left.rowMeta.getFieldCount();
        int rw = right.rowMeta.getFieldCount();
        List<Object[]> joined = new ArrayList<>();
        Set<Integer> matchedRight = new HashSet<>();
        for (Object[] l : left.rows) {
            List<Object> key = left.keyOf(l, lk);
            List<Integer> hits = key.contains(null) ? null : index.get(key);
            if (hits != null) {
                for (int i : hits) {
                    matchedRight.add(i);
                    joined.add(concat(l, right.rows.get(i), lw, rw));
                }
            } else if (type == JoinType.LEFT || type == JoinType.FULL) {
                joined.add(concat(l, null, lw, rw));
            }
        }
        if (type == JoinType.RIGHT || type == JoinType.FULL) {
            for (int i = 0; i < right.rows.size(); i++) {
                if (!matchedRight.contains(i)) {
                    joined.add(concat(null, right.rows.get(i), lw, rw));
                }
            }
        }
        // the combined meta keeps both sides' names; the projection below picks them by side
        Field[] all = new Field[lw + rw];
        for (int i = 0; i < lw; i++) {
            all[i] = left.rowMeta.getField(i);
        }
        for (int i = 0; i < rw; i++) {
            all[lw + i] = new Field("\u0001r." + right.rowMeta.getField(i).getName(), right.rowMeta.getField(i).getDataType());
        }
        DataSet combined = new DataSet(new RowMeta(all), joined);
        List<String> items = new ArrayList<>();
        String[] lf = leftFields == null ? left.rowMeta.getFieldNames() : leftFields;
        Set<String> taken = new HashSet<>();
        for (String f : lf) {
            items.add(f);
            taken.add(alias(f));
        }
        String[] rf = rightFields;
        if (rf == null) {
            List<String> rest = new ArrayList<>();
            for (String n : right.rowMeta.getFieldNames()) {
                if (!taken.contains(n)) {
                    rest.add(n);
                }
            }
            rf = rest.toArray(new String[0]);
        }
        for (String f : rf) {
            String a = alias(f);
            String name = f.trim().split("(?i)\\s+as\\s+")[0].trim();
            items.add("[\u0001r." + name + "] as " + a);
        }
        return combined.select(items.toArray(new String[0]));
    }

    private static String alias(String item) {
        String[] parts = item.trim().split("(?i)\\s+as\\s+");
        return parts[parts.length - 1].trim();
    }

    private static Object[] concat(Object[] l, Object[] r, int lw, int rw) {
        Object[] row = new Object[lw + rw];
        if (l != null) {
            System.arraycopy(l, 0, row, 0, lw);
        }
        if (r != null) {
            System.arraycopy(r, 0, row, lw, rw);
        }
        return row;
    }
}
