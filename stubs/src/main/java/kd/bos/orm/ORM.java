// Stand-in for the host platform's ORM layer (kd.bos.orm.ORM): the one in-memory entity store that every service
// helper reads and writes. An entity number names a table of schemaless DynamicObjects keyed by primary key "id".
// Reads come from memory (copies; references resolved against the store); every save and delete is also written
// through to the entity's table in the H2 database (see kd.bos.db.DB), table = the entity's alias, FID plus a column per
// simple property and per reference id (the registered property alias, else "F"+NAME, "F"+NAME+"ID" for a reference),
// columns added on demand.
package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;

public final class ORM {
    /**
     * The rows live in this static map, shared by every caller in the process, and only
     * tableDropped empties a table; on the host, the rows live in the database.
     */
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000L);
    private static final Pattern SELECT_ALIAS = Pattern.compile("(.+?)\\s+(?i:as\\s+)?([\\w.]+)");
    /** Text that is a long id. */
    private static final Pattern LONG_TEXT = Pattern.compile("-?\\d{1,18}");
    private static final int MAX_DEPTH = 3;

    private ORM() {
    }

    public static long genLongId() {
        return IDS.incrementAndGet();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = IDS.incrementAndGet();
        }
        return ids;
    }

    // ---------------------------------------------------------------- reads

    /** Full copies of the matching rows, references resolved, sorted by orderBy ("a asc, b desc"), at most top (<= 0: all). */
    public static synchronized DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = select(entity, filters, orderBy, top);
        DynamicObject[] out = new DynamicObject[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = copyOut(rows.get(i), 0);
        }
        return out;
    }

    public static synchronized DynamicObject loadByPk(String entity, Object pk) {
        DynamicObject row = find(entity, pk);
        return row == null ? null : copyOut(row, 0);
    }

    /** Rows holding their primary key and the selected properties ("id,name,org.name"; "" or "*" = all), dotted paths as nested references. */
    public static synchronized DynamicObject[] query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = select(entity, filters, orderBy, top);
        List<String[]> selected = parseFields(fields);
        DynamicObject[] out = new DynamicObject[rows.size()];
        String pk = EntityMetadataCache.getDataEntityType(entity).getPrimaryKey().getName();
        for (int i = 0; i < out.length; i++) {
            DynamicObject row = rows.get(i);
            if (selected.isEmpty()) {
                out[i] = copyOut(row, 0);
                continue;
            }
            DynamicObject r = new DynamicObject(row.getDynamicObjectType());
            r.set(pk, row.get(pk));
            for (String[] f : selected) {
                putPath(r, f[1], outValue(entity, f[0], value(row, f[0]), 1));
            }
            out[i] = r;
        }
        return out;
    }

    /** Plain rows keyed by the selected paths as written ("anobjid.id"); a reference gives its id. */
    public static synchronized DynamicObjectCollection queryOriginal(String entity, String fields, QFilter[] filters,
                                                                     String orderBy, int top) {
        List<DynamicObject> rows = select(entity, filters, orderBy, top);
        List<String[]> selected = parseFields(fields);
        DynamicObjectType type = new DynamicObjectType(entity);
        DynamicObjectCollection out = new DynamicObjectCollection(type);
        for (DynamicObject row : rows) {
            DynamicObject r = new DynamicObject(type);
            if (selected.isEmpty()) {
                for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
                    if (!(e.getValue() instanceof Collection)) {
                        r.getValues().put(e.getKey(), plain(e.getValue()));
                    }
                }
            }
            for (String[] f : selected) {
                r.getValues().put(f[1], plain(value(row, f[0])));
            }
            out.add(r);
        }
        return out;
    }

    public static synchronized int count(String entity, QFilter[] filters) {
        return select(entity, filters, null, 0).size();
    }

    /** The stored rows matching all filters (null filters skipped); not copies. */
    private static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy, int top) {
        // Reads scan only the in-memory rows and never the H2 table, so rows written to that table
        // by plain SQL are not seen here, unlike the host's ORM, which reads the database.
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (matches(row, filters)) {
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(comparator(orderBy));
        }
        return top > 0 && rows.size() > top ? new ArrayList<>(rows.subList(0, top)) : rows;
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> c = (a, b) -> compareNullFirst(value(a, field), value(b, field));
            if (desc) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result == null ? (a, b) -> 0 : result;
    }

    private static int compareNullFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }

    private static List<String[]> parseFields(String fields) {
        List<String[]> list = new ArrayList<>();
        if (fields == null) {
            return list;
        }
        for (String f : fields.split(",")) {
            String t = f.trim();
            if (t.isEmpty() || "*".equals(t)) {
                continue;
            }
            Matcher m = SELECT_ALIAS.matcher(t);
            list.add(m.matches() ? new String[]{m.group(1).trim(), m.group(2)} : new String[]{t, t});
        }
        return list;
    }

    private static void putPath(DynamicObject target, String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            target.getValues().put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        Object child = target.getValues().get(head);
        if (!(child instanceof DynamicObject)) {
            String ref = refEntity(target.getDynamicObjectType().getName(), head);
            child = new DynamicObject(ref == null ? new DynamicObjectType(head) : EntityMetadataCache.getDataEntityType(ref));
            target.getValues().put(head, child);
        }
        putPath((DynamicObject) child, path.substring(dot + 1), value);
    }

    /**
     * The value at a property path of a row: dotted paths walk references (a reference kept as an id is resolved
     * through the store when its entity is known; "<ref>.id" is the id itself) and entry collections (giving a list).
     */
    public static Object value(DynamicObject row, String path) {
        if (row == null) {
            return null;
        }
        if (row.containsProperty(path)) {
            return row.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return null;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object h = row.get(head);
        if (h instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) h) {
                list.add(o instanceof DynamicObject ? value((DynamicObject) o, rest) : null);
            }
            return list;
        }
        if (h == null) {
            return null;
        }
        DynamicObject ref = h instanceof DynamicObject ? (DynamicObject) h : null;
        if (ref == null && "id".equalsIgnoreCase(rest)) {
            return h;
        }
        Object pk = ref == null ? h : ref.getPkValue();
        String entity = ref != null && hasTable(ref.getDynamicObjectType().getName())
                ? ref.getDynamicObjectType().getName() : refEntity(row.getDynamicObjectType().getName(), head);
        DynamicObject stored = entity == null || isEmpty(pk) ? null : find(entity, pk);
        DynamicObject target = stored != null ? stored : ref;
        return target == null ? null : value(target, rest);
    }

    /** The entity a property of an entity refers to, from its metadata (declared or learned on save). */
    private static String refEntity(String entity, String property) {
        if (entity == null || entity.isEmpty()) {
            return null;
        }
        IDataEntityProperty p = EntityMetadataCache.getDataEntityType(entity).getProperty(property);
        return p instanceof BasedataProp ? ((BasedataProp) p).getBaseEntityId() : null;
    }

    private static boolean hasTable(String entity) {
        return entity != null && TABLES.containsKey(entity.toLowerCase(Locale.ROOT));
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>());
    }

    private static synchronized DynamicObject find(String entity, Object pk) {
        Map<Object, DynamicObject> t = TABLES.get(entity.toLowerCase(Locale.ROOT));
        return t == null ? null : t.get(key(pk));
    }

    /** Primary keys compare by value: 5, 5L and "5" are one key. */
    private static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && LONG_TEXT.matcher(((String) pk).trim()).matches()) {
            return Long.parseLong(((String) pk).trim());
        }
        return pk;
    }

    private static DynamicObject copyOut(DynamicObject src, int depth) {
        DynamicObject c = new DynamicObject(src.getDynamicObjectType());
        String entity = src.getDynamicObjectType().getName();
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            c.getValues().put(e.getKey(), outValue(entity, e.getKey(), e.getValue(), depth));
        }
        return c;
    }

    private static Object outValue(String entity, String property, Object v, int depth) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection col = emptyLike(src);
            for (DynamicObject row : src) {
                col.add(copyOut(row, depth));
            }
            return col;
        }
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            if (depth >= MAX_DEPTH) {
                return copy(ref);
            }
            String refName = ref.getDynamicObjectType().getName();
            DynamicObject stored = hasTable(refName) ? find(refName, ref.getPkValue()) : null;
            return copyOut(stored != null ? stored : ref, depth + 1);
        }
        if (v != null && depth < MAX_DEPTH && !(v instanceof Collection) && property.indexOf('.') < 0) {
            String ref = refEntity(entity, property);
            DynamicObject stored = ref == null || isEmpty(v) ? null : find(ref, v);
            if (stored != null) {
                return copyOut(stored, depth + 1);
            }
        }
        return v instanceof Date ? ((Date) v).clone() : v;
    }

    private static DynamicObjectCollection emptyLike(DynamicObjectCollection s) {
        return s instanceof MulBasedataDynamicObjectCollection ? new MulBasedataDynamicObjectCollection(s.getDynamicObjectType())
                : new DynamicObjectCollection(s.getDynamicObjectType());
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return text(v);
        }
        return v instanceof Date ? ((Date) v).clone() : v;
    }

    private static DynamicObject copy(DynamicObject src) {
        return copy(src, src.getDynamicObjectType());
    }

    private static DynamicObject copy(DynamicObject src, DynamicObjectType type) {
        DynamicObject c = new DynamicObject(type);
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection s = (DynamicObjectCollection) v;
                DynamicObjectCollection col = emptyLike(s);
                for (DynamicObject row : s) {
                    col.add(copy(row));
                }
                v = col;
            } else if (v instanceof DynamicObject) {
                v = copy((DynamicObject) v);
            } else if (v instanceof Date) {
                v = ((Date) v).clone();
            }
            c.getValues().put(e.getKey(), v);
        }
        return c;
    }

    // ---------------------------------------------------------------- writes

    /**
     * Saves the objects into the entity's table: an object without an id gets one (entry rows too); the properties it
     * holds overwrite the stored row's (others are kept). Written through to H2. Returns the objects given.
     */
    public static synchronized DynamicObject[] save(String entity, DynamicObject[] objects) {
        MainEntityType meta = EntityMetadataCache.getDataEntityType(entity);
        Map<Object, DynamicObject> table = table(entity);
        String pkName = meta.getPrimaryKey().getName();
        for (DynamicObject obj : objects) {
            if (isEmpty(obj.get(pkName))) {
                obj.set(pkName, genLongId());
            }
            learnReferences(meta, obj);
            DynamicObject stored = copy(obj, meta);
            assignEntryIds(stored);
            DynamicObject old = table.get(key(obj.get(pkName)));
            if (old != null) {
                old.getValues().putAll(stored.getValues());
            } else {
                table.put(key(obj.get(pkName)), stored);
            }
            copyEntryIds(stored, obj);
        }
        writeThrough(meta, objects);
        return objects;
    }

    private static void assignEntryIds(DynamicObject obj) {
        for (Object v : obj.getValues().values()) {
            if (v instanceof DynamicObjectCollection && !(v instanceof MulBasedataDynamicObjectCollection)) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (isEmpty(row.get("id"))) {
                        row.set("id", genLongId());
                    }
                    assignEntryIds(row);
                }
            }
        }
    }

    /** Gives the caller's entry rows the ids their stored copies got. */
    private static void copyEntryIds(DynamicObject stored, DynamicObject obj) {
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object s = stored.getValues().get(e.getKey());
            if (e.getValue() instanceof DynamicObjectCollection && s instanceof DynamicObjectCollection
                    && !(s instanceof MulBasedataDynamicObjectCollection)) {
                List<DynamicObject> mine = (DynamicObjectCollection) e.getValue();
                List<DynamicObject> theirs = (DynamicObjectCollection) s;
                for (int i = 0; i < mine.size() && i < theirs.size(); i++) {
                    mine.get(i).set("id", theirs.get(i).get("id"));
                    copyEntryIds(theirs.get(i), mine.get(i));
                }
            }
        }
    }

    /** A reference set as an object of a stored entity declares that property a reference to that entity. */
    private static void learnReferences(MainEntityType meta, DynamicObject obj) {
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            if (e.getValue() instanceof DynamicObject && meta.getProperty(e.getKey()) == null) {
                String refName = ((DynamicObject) e.getValue()).getDynamicObjectType().getName();
                if (hasTable(refName) || refName != null && EntityMetadataCache.isRegistered(refName)) {
                    BasedataProp p = new BasedataProp();
                    p.setName(e.getKey());
                    p.setBaseEntityId(refName);
                    meta.registerSimpleProperty(p);
                }
            }
        }
    }

    /** The rows of every entity stored in that table are gone (the table was dropped by SQL). */
    public static synchronized void tableDropped(String tableName) {
        for (String entity : new ArrayList<>(TABLES.keySet())) {
            if (EntityMetadataCache.getDataEntityType(entity).getAlias().equalsIgnoreCase(tableName)) {
                TABLES.get(entity).clear();
            }
        }
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : select(entity, filters, null, 0)) {
            pks.add(row.getPkValue());
        }
        return deleteByPks(entity, pks.toArray());
    }

    public static synchronized int deleteByPks(String entity, Object[] pks) {
        Map<Object, DynamicObject> table = table(entity);
        List<Object> removed = new ArrayList<>();
        for (Object pk : pks) {
            if (table.remove(key(pk)) != null) {
                removed.add(pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : pk);
            }
        }
        MainEntityType meta = EntityMetadataCache.getDataEntityType(entity);
        if (!removed.isEmpty() && DB.exitsTable(null, meta.getAlias())) {
            try (Connection c = DB.getConnection();
                 PreparedStatement ps = c.prepareStatement("DELETE FROM " + quote(meta.getAlias()) + " WHERE FID = ?")) {
                for (Object pk : removed) {
                    ps.setObject(1, jdbcValue(pk));
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                throw new IllegalStateException("delete from " + meta.getAlias() + " failed: " + e.getMessage(), e);
            }
        }
        return removed.size();
    }

    private static void writeThrough(MainEntityType meta, DynamicObject[] objects) {
        String table = meta.getAlias();
        String pkName = meta.getPrimaryKey().getName();
        try (Connection c = DB.getConnection()) {
            if (!DB.exitsTable(null, table)) {
                Object pk = objects.length == 0 ? null : objects[0].get(pkName);
                try (PreparedStatement ps = c.prepareStatement("CREATE TABLE IF NOT EXISTS " + quote(table) + " (FID "
                        + (key(pk) instanceof Long ? "BIGINT" : "VARCHAR(255)") + " NOT NULL PRIMARY KEY)")) {
                    ps.execute();
                }
            }
            Map<String, String[]> columns = columns(c, table);
            boolean own = !EntityMetadataCache.isRegistered(meta.getName());
            for (DynamicObject obj : objects) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("FID", jdbcValue(key(obj.get(pkName))));
                for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
                    String name = e.getKey();
                    Object v = e.getValue();
                    IDataEntityProperty p = meta.getProperty(name);
                    if (name.equalsIgnoreCase(pkName) || name.indexOf('.') >= 0 || v instanceof Collection
                            || p != null && p.isDbIgnore()) {
                        continue;
                    }
                    boolean ref = v instanceof DynamicObject || p instanceof BasedataProp;
                    String col = columnName(p, name, ref);
                    Object jv = jdbcValue(v instanceof DynamicObject ? key(((DynamicObject) v).getPkValue()) : v);
                    String[] existing = columns.get(col.toUpperCase(Locale.ROOT));
                    if (existing == null) {
                        if (jv == null) {
                            continue;
                        }
                        alter(c, table, "ADD COLUMN IF NOT EXISTS " + quote(col) + " " + sqlType(jv));
                        existing = new String[]{col, sqlType(jv)};
                        columns.put(col.toUpperCase(Locale.ROOT), existing);
                    } else if (own && jv != null && !fits(existing[1], jv)) {
                        // a column this store typed from an earlier value widens to take the new one
                        String type = existing[1].startsWith("BIGINT") && jv instanceof Number ? "DECIMAL(38,10)" : "VARCHAR";
                        alter(c, table, "ALTER COLUMN " + quote(existing[0]) + " " + type);
                        existing[1] = type;
                    }
                    row.put(existing[0], jv);
                }
                StringBuilder cols = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                for (String col : row.keySet()) {
                    cols.append(cols.length() == 0 ? "" : ",").append(quote(col));
                    marks.append(marks.length() == 0 ? "?" : ",?");
                }
                try (PreparedStatement ps = c.prepareStatement("MERGE INTO " + quote(table) + " (" + cols + ") KEY ("
                        + quote(columns.containsKey("FID") ? columns.get("FID")[0] : "FID") + ") VALUES (" + marks + ")")) {
                    int i = 1;
                    for (Object v : row.values()) {
                        ps.setObject(i++, v);
                    }
                    ps.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("write to " + table + " failed: " + e.getMessage(), e);
        }
    }

    /** The column of a property: its registered alias, else "F"+NAME (+"ID" for a reference). */
    public static String columnName(IDataEntityProperty p, String name, boolean reference) {
        if (p != null && p.getAlias() != null && !p.getAlias().trim().isEmpty()) {
            return p.getAlias().trim();
        }
        return "F" + name.toUpperCase(Locale.ROOT) + (reference ? "ID" : "");
    }

    /** Column name (upper case) -> {name as stored, data type}. */
    private static Map<String, String[]> columns(Connection c, String table) throws SQLException {
        Map<String, String[]> cols = new HashMap<>();
        try (PreparedStatement ps = c.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS "
                + "WHERE UPPER(TABLE_NAME) = UPPER(?) AND UPPER(TABLE_SCHEMA) = 'PUBLIC'")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    cols.put(rs.getString(1).toUpperCase(Locale.ROOT), new String[]{rs.getString(1), rs.getString(2)});
                }
            }
        }
        return cols;
    }

    private static void alter(Connection c, String table, String change) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("ALTER TABLE " + quote(table) + " " + change)) {
            ps.execute();
        }
    }

    /** Whether a value can be stored in a column of that SQL type without losing anything. */
    private static boolean fits(String sqlType, Object v) {
        String t = sqlType.toUpperCase(Locale.ROOT);
        if (t.startsWith("BIGINT") || t.startsWith("INT")) {
            return v instanceof Long || v instanceof Integer || v instanceof Short
                    || v instanceof String && LONG_TEXT.matcher(((String) v).trim()).matches();
        }
        if (t.startsWith("DECIMAL") || t.startsWith("NUMERIC")) {
            return v instanceof Number || v instanceof String && number(v) != null;
        }
        if (t.startsWith("TIMESTAMP") || t.startsWith("DATE")) {
            return v instanceof Timestamp;
        }
        return true;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static Object jdbcValue(Object v) {
        if (v == null || v instanceof String || v instanceof Number) {
            return v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Date) {
            return new Timestamp(((Date) v).getTime());
        }
        return text(v);
    }

    private static String sqlType(Object v) {
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return "BIGINT";
        }
        if (v instanceof Number) {
            return "DECIMAL(38,10)";
        }
        if (v instanceof Timestamp) {
            return "TIMESTAMP";
        }
        return "VARCHAR";
    }

    // ---------------------------------------------------------------- values

    /** Empty as a stored field: null, blank text, a zero number or id, an empty collection, QEmptyValue. */
    public static boolean isEmpty(Object v) {
        if (v == null || v instanceof QEmptyValue) {
            return true;
        }
        if (v instanceof DynamicObject) {
            return isEmpty(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).signum() == 0;
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).isEmpty();
        }
        String s = text(v);
        return s == null || s.trim().isEmpty();
    }

    public static String text(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof LocaleString) {
            Object lv = ((LocaleString) v).getLocaleValue();
            return lv == null ? null : lv.toString();
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof DynamicObject) {
            return text(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    /**
     * Compares two field values the way the database would: references by primary key, numbers (and booleans, and
     * numeric text met with a number) by value, dates by time (text met with a date is parsed), else as text.
     */
    public static int compare(Object a, Object b) {
        a = unwrap(a);
        b = unwrap(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Long ta = time(a);
            Long tb = time(b);
            if (ta != null && tb != null) {
                return Long.compare(ta, tb);
            }
        }
        if (numeric(a) || numeric(b)) {
            BigDecimal na = number(a);
            BigDecimal nb = number(b);
            if (na != null && nb != null) {
                return na.compareTo(nb);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object unwrap(Object v) {
        if (v instanceof DynamicObject) {
            return unwrap(((DynamicObject) v).getPkValue());
        }
        if (v instanceof LocaleString || v instanceof Enum || v instanceof Character) {
            return text(v);
        }
        return v;
    }

    private static boolean numeric(Object v) {
        return v instanceof Number || v instanceof Boolean;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String s = v.toString().trim();
        if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
            return Boolean.parseBoolean(s) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long time(Object v) {
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        String s = v.toString().trim();
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                f.setLenient(false);
                return f.parse(s).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
