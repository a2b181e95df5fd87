// Stand-in for the host platform's kd.bos.orm.query.QFilter: a filter "property cp value" with nested and/or filters,
// evaluated in memory against entity rows (dotted paths walk references). Operators: =, !=, <>, >, >=, <, <=, in,
// not in, like, not like (% and _), is null, is not null. A filter has a JSON serialized form that keeps value types.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.reader.ObjectReader;
import com.alibaba.fastjson2.writer.ObjectWriter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

@JSONType(serializer = QFilter.JsonWriter.class, deserializer = QFilter.JsonReader.class)
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Pattern EXPR = Pattern.compile(
            "^\\s*([\\w.]+)\\s*(>=|<=|<>|!=|=|>|<|(?i:not\\s+like|like|not\\s+in|in|is\\s+not\\s+null|is\\s+null))\\s*(.*?)\\s*$");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private String property;
    private final String cp;
    /** cp trimmed, lower-cased, inner blanks collapsed ("=" for null): what a row is tested with. */
    private final String op;
    private final Object value;
    /** The LIKE value as a regex, built on the first like test. */
    private transient Pattern likePattern;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.op = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        this.value = value;
    }

    /** Parses "property cp value" (the value a literal or "?" taken from params), e.g. of("1=1"), of("name = ?", x). */
    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPR.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        String rhs = m.group(3);
        Object v;
        if ("?".equals(rhs)) {
            v = params[0];
        } else if (rhs.length() >= 2 && rhs.startsWith("'") && rhs.endsWith("'")) {
            v = rhs.substring(1, rhs.length() - 1).replace("''", "'");
        } else if (NUMBER.matcher(rhs).matches()) {
            v = new BigDecimal(rhs);
        } else {
            v = rhs.isEmpty() ? null : rhs;
        }
        return new QFilter(m.group(1), m.group(2).replaceAll("\\s+", " "), v);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(filter, "AND"));
        }
        return this;
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(filter, "OR"));
        }
        return this;
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    /** The filters joined to this one by and/or, in order. */
    public List<QFilterNest> getNests(boolean copy) {
        return copy ? new ArrayList<>(nests) : nests;
    }

    /** Evaluates against a stored or loaded row; references kept as ids are resolved through the entity store. */
    public boolean test(DynamicObject row) {
        return test(path -> ORM.value(row, path));
    }

    /** Evaluates with the given reader of a property path; nested filters apply left to right. */
    public boolean test(Function<String, Object> reader) {
        boolean result = testSelf(reader);
        for (QFilterNest nest : nests) {
            result = nest.isAnd() ? result && nest.filter.test(reader) : result || nest.filter.test(reader);
        }
        return result;
    }

    private boolean testSelf(Function<String, Object> reader) {
        Object left = NUMBER.matcher(property).matches() ? new BigDecimal(property) : reader.apply(property);
        if (left instanceof List && !op.startsWith("is")) {
            for (Object one : (List<?>) left) {
                if (compareOne(one)) {
                    return true;
                }
            }
            return false;
        }
        return compareOne(left);
    }

    private boolean compareOne(Object left) {
        switch (op) {
            case "=":
            case "==":
                return eq(left, value);
            case "!=":
            case "<>":
                return left != null && !eq(left, value);
            case ">":
                return left != null && ORM.compare(left, value) > 0;
            case ">=":
                return left != null && ORM.compare(left, value) >= 0;
            case "<":
                return left != null && ORM.compare(left, value) < 0;
            case "<=":
                return left != null && ORM.compare(left, value) <= 0;
            case "in":
                return in(left);
            case "not in":
                return left != null && !in(left);
            case "like":
                return like(left);
            case "not like":
                return !like(left);
            case "is null":
                return left == null || left instanceof Collection && ((Collection<?>) left).isEmpty();
            case "is not null":
                return !(left == null || left instanceof Collection && ((Collection<?>) left).isEmpty());
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private static boolean eq(Object left, Object right) {
        if (right instanceof QEmptyValue || right == null) {
            return ORM.isEmpty(left);
        }
        if (left == null) {
            return ORM.isEmpty(right);
        }
        return ORM.compare(left, right) == 0;
    }

    private boolean in(Object left) {
        Collection<?> values;
        if (value instanceof Collection) {
            values = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            values = java.util.Arrays.asList((Object[]) value);
        } else if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            values = list;
        } else {
            values = java.util.Collections.singletonList(value);
        }
        for (Object v : values) {
            if (v != null && left != null && ORM.compare(left, v) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object left) {
        if (left == null || value == null) {
            return false;
        }
        if (likePattern == null) {
            StringBuilder regex = new StringBuilder();
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '%') {
                    regex.append(".*");
                } else if (c == '_') {
                    regex.append('.');
                } else {
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            likePattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }
        String text = left instanceof DynamicObject ? String.valueOf(((DynamicObject) left).getPkValue()) : ORM.text(left);
        return likePattern.matcher(text).matches();
    }

    public String toSerializedString() {
        return JSON.toJSONString(toMap());
    }

    public static QFilter fromSerializedString(String serialized) {
        return fromMap(JSON.parseObject(serialized));
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("p", property);
        map.put("cp", cp);
        map.put("v", encode(value));
        List<Object> list = new ArrayList<>();
        for (QFilterNest nest : nests) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("op", nest.op);
            n.put("f", nest.filter.toMap());
            list.add(n);
        }
        map.put("n", list);
        return map;
    }

    private static QFilter fromMap(Map<?, ?> map) {
        QFilter f = new QFilter((String) map.get("p"), (String) map.get("cp"), decode((List<?>) map.get("v")));
        List<?> list = (List<?>) map.get("n");
        if (list != null) {
            for (Object o : list) {
                Map<?, ?> n = (Map<?, ?>) o;
                f.nests.add(new QFilterNest(fromMap((Map<?, ?>) n.get("f")), (String) n.get("op")));
            }
        }
        return f;
    }

    /** A value as [type tag, value] so its type survives JSON. */
    private static List<Object> encode(Object v) {
        if (v instanceof DynamicObject) {
            return encode(((DynamicObject) v).getPkValue());
        }
        List<Object> a = new ArrayList<>();
        if (v == null) {
            a.add("n");
        } else if (v instanceof QEmptyValue) {
            a.add("e");
        } else if (v instanceof Long) {
            a.add("l");
            a.add(String.valueOf(v));
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            a.add("i");
            a.add(((Number) v).intValue());
        } else if (v instanceof Number) {
            a.add("b");
            a.add(new BigDecimal(v.toString()).toPlainString());
        } else if (v instanceof Boolean) {
            a.add("z");
            a.add(v);
        } else if (v instanceof Date) {
            a.add("d");
            a.add(String.valueOf(((Date) v).getTime()));
        } else if (v instanceof Collection || v instanceof Object[]) {
            a.add("c");
            List<Object> items = new ArrayList<>();
            for (Object o : v instanceof Collection ? (Collection<?>) v : java.util.Arrays.asList((Object[]) v)) {
                items.add(encode(o));
            }
            a.add(items);
        } else {
            a.add("s");
            a.add(ORM.text(v));
        }
        return a;
    }

    private static Object decode(List<?> a) {
        if (a == null || a.isEmpty()) {
            return null;
        }
        switch (String.valueOf(a.get(0))) {
            case "e":
                return QEmptyValue.value;
            case "l":
                return Long.valueOf(String.valueOf(a.get(1)));
            case "i":
                return ((Number) a.get(1)).intValue();
            case "b":
                return new BigDecimal(String.valueOf(a.get(1)));
            case "z":
                return a.get(1);
            case "d":
                return new Date(Long.parseLong(String.valueOf(a.get(1))));
            case "s":
                return a.get(1);
            case "c":
                List<Object> list = new ArrayList<>();
                for (Object o : (List<?>) a.get(1)) {
                    list.add(decode((List<?>) o));
                }
                return list;
            default:
                return null;
        }
    }

    /** Writes a filter inside JSON beans (e.g. a query's filter list) in its serialized form. */
    public static class JsonWriter implements ObjectWriter<QFilter> {
        @Override
        public void write(JSONWriter writer, Object object, Object fieldName, Type fieldType, long features) {
            if (object == null) {
                writer.writeNull();
            } else {
                writer.write(((QFilter) object).toMap());
            }
        }
    }

    /** Reads a filter written by JsonWriter. */
    public static class JsonReader implements ObjectReader<QFilter> {
        @Override
        public QFilter readObject(JSONReader reader, Type fieldType, Object fieldName, long features) {
            return reader.nextIfNull() ? null : fromMap(reader.readObject());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp).append(' ');
        sb.append(value instanceof String ? "'" + value + "'" : value);
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.op).append(" (").append(nest.filter).append(')');
        }
        return sb.toString();
    }

    /** A filter joined to another by AND or OR. */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final QFilter filter;
        private final String op;

        public QFilterNest(QFilter filter, String op) {
            this.filter = filter;
            this.op = op;
        }

        public QFilter getFilter() {
            return filter;
        }

        public String getOp() {
            return op;
        }

        public boolean isAnd() {
            return "AND".equalsIgnoreCase(op);
        }
    }
}
