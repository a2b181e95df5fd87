// Stand-in for the host platform's kd.bos.algo.RowMeta: the ordered columns of a data set.
package kd.bos.algo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RowMeta implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Field[] fields;
    private final Map<String, Integer> index = new HashMap<>();

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
        for (int i = fields.length - 1; i >= 0; i--) {
            index.put(fields[i].getName(), i);
        }
        for (int i = fields.length - 1; i >= 0; i--) {
            index.putIfAbsent(fields[i].getName().toLowerCase(), i);
        }
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    public int getFieldCount() {
        return fields.length;
    }

    public Field getField(int i) {
        return fields[i];
    }

    /** Index of a column by name (exact, else ignoring case); throws for an unknown name. */
    public int getFieldIndex(String name) {
        int i = getFieldIndex(name, false);
        if (i < 0) {
            throw new IllegalArgumentException("field not found: " + name + " in " + Arrays.toString(getFieldNames()));
        }
        return i;
    }

    /** Index of a column by name, or -1 when absent and not required. */
    public int getFieldIndex(String name, boolean required) {
        Integer i = index.get(name);
        if (i == null && name != null) {
            i = index.get(name.toLowerCase());
        }
        if (i == null && required) {
            return getFieldIndex(name);
        }
        return i == null ? -1 : i;
    }

    @Override
    public String toString() {
        return Arrays.toString(fields);
    }
}
