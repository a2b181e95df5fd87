// Stand-in for the host platform's kd.bos.dataentity.entity.DynamicObject: a schemaless entity row. Any property may be
// set by name; dotted paths ("report.name", "anobjid.id") walk references, and a reference kept as a plain id answers
// "<ref>.id" with that id. Entry rows live in DynamicObjectCollections under their entry name.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType() : type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The property names set on this object, in the order they were first set. */
    public Map<String, Object> getValues() {
        return values;
    }

    private String pkName() {
        return type.getPrimaryKey() == null ? "id" : type.getPrimaryKey().getName();
    }

    public Object getPkValue() {
        return get(pkName());
    }

    private String key(String name) {
        if (values.containsKey(name)) {
            return name;
        }
        for (String k : values.keySet()) {
            if (k.equalsIgnoreCase(name)) {
                return k;
            }
        }
        return null;
    }

    public boolean containsProperty(String name) {
        return key(name) != null;
    }

    /**
     * A name the object does not hold gives null in this stub, after the case-insensitive and
     * dotted-path tries; the platform's DynamicObject instead throws when the name is not a
     * property its type declares.
     */
    public Object get(String name) {
        String k = key(name);
        if (k != null) {
            return values.get(k);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object row : (Collection<?>) head) {
                list.add(row instanceof DynamicObject ? ((DynamicObject) row).get(rest) : null);
            }
            return list;
        }
        return head != null && "id".equalsIgnoreCase(rest) ? head : null;
    }

    /** By ordinal: the primary key (when set) is property 0, then the others in the order they were first set. */
    public Object get(int index) {
        List<Object> ordered = new ArrayList<>();
        String pk = key(pkName());
        if (pk != null) {
            ordered.add(values.get(pk));
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!e.getKey().equals(pk)) {
                ordered.add(e.getValue());
            }
        }
        return index < ordered.size() ? ordered.get(index) : null;
    }

    private Object value(Object name) {
        return name instanceof Number ? get(((Number) name).intValue()) : get(String.valueOf(name));
    }

    /**
     * Any name is accepted and added on first set in this stub, and dotted paths build or reuse
     * the referenced object; on the platform, setting a property the type does not declare throws.
     */
    public void set(String name, Object value) {
        String k = key(name);
        int dot = name.indexOf('.');
        if (k == null && dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object cur = get(head);
            if ("id".equalsIgnoreCase(rest) && !(cur instanceof DynamicObject)) {
                set(head, value);
            } else if (cur instanceof DynamicObject) {
                ((DynamicObject) cur).set(rest, value);
            } else {
                DynamicObject ref = new DynamicObject(new DynamicObjectType(head));
                if (cur != null) {
                    ref.set("id", cur);
                }
                ref.set(rest, value);
                set(head, ref);
            }
            return;
        }
        values.put(k == null ? name : k, value);
    }

    public String getString(String name) {
        return ORM.text(get(name));
    }

    static BigDecimal toNumber(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String s = ORM.text(v).trim();
        if (s.isEmpty()) {
            return null;
        }
        if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
            return Boolean.parseBoolean(s) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return new BigDecimal(s);
    }

    public long getLong(Object name) {
        BigDecimal n = toNumber(value(name));
        return n == null ? 0L : n.longValue();
    }

    public int getInt(Object name) {
        BigDecimal n = toNumber(value(name));
        return n == null ? 0 : n.intValue();
    }

    public boolean getBoolean(Object name) {
        Object v = value(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = ORM.text(v);
        return s != null && ("1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim()));
    }

    public Date getDate(Object name) {
        Object v = value(name);
        if (v instanceof Date || v == null) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        if (v instanceof java.time.LocalDateTime) {
            return java.sql.Timestamp.valueOf((java.time.LocalDateTime) v);
        }
        if (v instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf((java.time.LocalDate) v);
        }
        throw new ClassCastException(v.getClass().getName() + " is not a date");
    }

    public LocaleString getLocaleString(Object name) {
        Object v = value(name);
        if (v == null || v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(ORM.text(v));
    }

    /** A reference kept as a plain id comes back as an object holding just that id; an empty id gives null. */
    public DynamicObject getDynamicObject(Object name) {
        Object v = value(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        String s = ORM.text(v).trim();
        if (s.isEmpty() || (v instanceof Number && ((Number) v).longValue() == 0L)) {
            return null;
        }
        DynamicObject ref = new DynamicObject(new DynamicObjectType(name instanceof String ? (String) name : ""));
        ref.set("id", v);
        return ref;
    }

    /** An entry collection is created (empty) on first use. */
    public DynamicObjectCollection getDynamicObjectCollection(Object name) {
        Object v = value(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        String prop = name instanceof String ? (String) name : String.valueOf(name);
        DynamicObjectCollection col = new DynamicObjectCollection(new DynamicObjectType(prop));
        if (v instanceof Collection) {
            for (Object row : (Collection<?>) v) {
                col.add((DynamicObject) row);
            }
        }
        set(prop, col);
        return col;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
