// Stand-in for the HR base library's complex-object query: reads an HRComplexObjContext's main entity from the
// entity store (HRBaseServiceHelper), joins the related entities per the join relations (left/inner/right/full,
// on the relations' conditions and the context's join filters), reads each entity field by path under its alias,
// computes the calculated fields (report formulas) in order, applies the where filters, and returns the rows as a
// kd.bos.algo DataSet (no grouping: callers group with DataSet ops).
// Entry point: HRComplexObjQueryService.getInstance().queryDataSet(ctx, aliases, extraFilters).
// Filter properties are field aliases, "<entity alias>.<path>" (a reference path gives its id), or main-entity paths.
// "<date field alias>!<split key>" (fn_/sn_ year, year_quarter, year_month, year_month_day, quarter, month, day) can be
// selected and filtered: 2022, 2022-Q1, 2022-01, 2022-01-15, Q1, 01, 15; filters compare the splits with a year as
// the date itself, against the period bounds they are given.
package kd.hr.hbp.business.service.complexobj;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.impl.AlgoExpr;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.formula.excel.Expr;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.AlgoDataTypeTransUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionCommonBo;

public class HRComplexObjQueryService {
    private static final String MAIN = "\u0000main";
    private static final HRComplexObjQueryService INSTANCE = new HRComplexObjQueryService();

    public static HRComplexObjQueryService getInstance() {
        return INSTANCE;
    }

    /**
     * The given field aliases (null: all fields) of the rows that pass the context's where filters and the extra
     * filters.
     */
    public DataSet queryDataSet(HRComplexObjContext context, Collection<String> aliases, List<QFilter> extraFilters) {
        return new Query(context).run(aliases, extraFilters);
    }

    private static final class Query {
        private final HRComplexObjContext ctx;
        private final String mainAlias;
        private final Map<String, HRComplexObjFieldInfo> fields = new LinkedHashMap<>();
        /** entity alias -> paths to read */
        private final Map<String, Set<String>> paths = new LinkedHashMap<>();
        private final Map<String, String> numbers = new HashMap<>();

        Query(HRComplexObjContext ctx) {
            this.ctx = ctx;
            this.mainAlias = ctx.getEntityAlias() == null || ctx.isDataExtractQuery() ? MAIN : ctx.getEntityAlias();
            numbers.put(mainAlias, ctx.getEntityNumber());
            paths.put(mainAlias, new LinkedHashSet<>());
            if (!ctx.isDataExtractQuery()) {
                for (HRComplexObjJoinRelation rel : ctx.getJoinRelationList()) {
                    numbers.put(rel.getJoinEntityAlias(), rel.getJoinEntityNumber());
                    paths.put(rel.getJoinEntityAlias(), new LinkedHashSet<>());
                    for (JoinConditionCommonBo c : rel.getConditions()) {
                        need(c.getLeftProp(), rel.getEntityAlias());
                        if (!"value".equals(c.getRightPropType())) {
                            need(c.getRightProp(), rel.getJoinEntityAlias());
                        }
                    }
                }
            }
            for (HRComplexObjFieldInfo f : ctx.getComplexObjFieldInfoList()) {
                fields.put(f.getAlias(), f);
                if (!f.isCalculate()) {
                    paths.get(entityOf(f)).add(f.getFullPath());
                }
            }
        }

        private String entityOf(HRComplexObjFieldInfo f) {
            return f.getEntityAlias() != null && paths.containsKey(f.getEntityAlias()) ? f.getEntityAlias() : mainAlias;
        }

        /** [entity alias, path] of a property that is not a field alias. */
        private String[] locate(String prop, String defaultAlias) {
            for (String alias : paths.keySet()) {
                if (prop.startsWith(alias + ".") && !MAIN.equals(alias)) {
                    return new String[]{alias, prop.substring(alias.length() + 1)};
                }
            }
            int dot = prop.lastIndexOf('.');
            if (dot > 0) {
                String prefix = prop.substring(0, dot + 1);
                for (HRComplexObjFieldInfo f : fields.values()) {
                    String last = f.getAlias().substring(prefix.length() > f.getAlias().length() ? 0 : prefix.length());
                    if (!f.isCalculate() && f.getAlias().startsWith(prefix) && f.getFullPath().endsWith(last)) {
                        String base = f.getFullPath().substring(0, f.getFullPath().length() - last.length());
                        return new String[]{entityOf(f), base + prop.substring(dot + 1)};
                    }
                }
            }
            return new String[]{defaultAlias == null || !paths.containsKey(defaultAlias) ? mainAlias : defaultAlias, prop};
        }

        private String[] need(String prop, String defaultAlias) {
            if (prop == null || fields.containsKey(prop) && !fields.get(prop).isCalculate()) {
                return null;
            }
            String[] at = locate(prop, defaultAlias);
            paths.get(at[0]).add(at[1]);
            return at;
        }

        private List<Map<String, Object>> load(String alias) {
            List<Map<String, Object>> out = new ArrayList<>();
            if (numbers.get(alias) == null) {
                return out;
            }
            String select = String.join(",", paths.get(alias));
            for (DynamicObject dy : new HRBaseServiceHelper(numbers.get(alias)).queryOriginalCollection(select, null)) {
                Map<String, Object> row = new HashMap<>();
                for (String p : paths.get(alias)) {
                    row.put(p, plain(dy.get(p)));
                }
                out.add(row);
            }
            return out;
        }

        private static Object plain(Object v) {
            if (v instanceof Collection) {
                StringBuilder sb = new StringBuilder();
                for (Object o : (Collection<?>) v) {
                    sb.append(sb.length() == 0 ? "" : ",").append(o);
                }
                return sb.toString();
            }
            return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v instanceof Map ? v.toString() : v;
        }

        /** The joined rows (entity alias -> entity row) that pass the filters, with field values by alias. */
        List<Map<String, Object>> rows(List<QFilter> extraFilters) {
            List<QFilter> where = new ArrayList<>(ctx.getQfilterList());
            if (extraFilters != null) {
                where.addAll(extraFilters);
            }
            where.forEach(this::needAll);
            List<QFilter> onFilters = ctx.getJoinQFilterList();
            onFilters.forEach(this::needAll);
            List<Map<String, Map<String, Object>>> joined = new ArrayList<>();
            for (Map<String, Object> r : load(mainAlias)) {
                Map<String, Map<String, Object>> row = new HashMap<>();
                row.put(mainAlias, r);
                joined.add(row);
            }
            if (!ctx.isDataExtractQuery()) {
                for (HRComplexObjJoinRelation rel : ctx.getJoinRelationList()) {
                    joined = join(joined, rel, onFilters);
                }
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Map<String, Object>> row : joined) {
                Map<String, Object> values = values(row);
                Function<String, Object> reader = p -> read(row, values, p);
                if (where.stream().allMatch(f -> f.test(reader))) {
                    out.add(values);
                }
            }
            return out;
        }

        private boolean isSplit(String alias) {
            int i = alias == null ? -1 : alias.indexOf('!');
            return i > 0 && !fields.containsKey(alias) && fields.containsKey(alias.substring(0, i));
        }

        /** A date split ("<date alias>!fn_year_month" ...): 2022, 2022-Q1, 2022-01, 2022-01-15, Q1, 01 (month), 15 (day). */
        private static Object split(Object date, String key) {
            if (!(date instanceof java.util.Date)) {
                return null;
            }
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime((java.util.Date) date);
            String part = key.substring(key.indexOf('_') + 1);
            String y = String.valueOf(c.get(java.util.Calendar.YEAR));
            String q = "Q" + (c.get(java.util.Calendar.MONTH) / 3 + 1);
            String m = String.format("%02d", c.get(java.util.Calendar.MONTH) + 1);
            String d = String.format("%02d", c.get(java.util.Calendar.DAY_OF_MONTH));
            switch (part) {
                case "year": return y;
                case "year_quarter": return y + "-" + q;
                case "year_month": return y + "-" + m;
                case "year_month_day": return y + "-" + m + "-" + d;
                case "quarter": return q;
                case "month": return m;
                case "day": return d;
                default: return null;
            }
        }

        private void needAll(QFilter f) {
            if (!isSplit(f.getProperty())) {
                need(f.getProperty(), null);
            }
            f.getNests(true).forEach(n -> needAll(n.getFilter()));
        }

        private Object read(Map<String, Map<String, Object>> row, Map<String, Object> values, String prop) {
            if (values.containsKey(prop)) {
                return values.get(prop);
            }
            if (isSplit(prop)) {
                String key = prop.substring(prop.indexOf('!') + 1);
                Object date = values.get(prop.substring(0, prop.indexOf('!')));
                return key.contains("year") ? date : split(date, key);
            }
            String[] at = locate(prop, null);
            Map<String, Object> e = row.get(at[0]);
            return e == null ? null : e.get(at[1]);
        }

        private Map<String, Object> values(Map<String, Map<String, Object>> row) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (HRComplexObjFieldInfo f : fields.values()) {
                if (f.isCalculate()) {
                    values.put(f.getAlias(), new Expr(f.getFullPath()).evaluate(values));
                } else {
                    Map<String, Object> e = row.get(entityOf(f));
                    values.put(f.getAlias(), e == null ? null : e.get(f.getFullPath()));
                }
            }
            return values;
        }

        private List<Map<String, Map<String, Object>>> join(List<Map<String, Map<String, Object>>> left,
                HRComplexObjJoinRelation rel, List<QFilter> onFilters) {
            String alias = rel.getJoinEntityAlias();
            List<QFilter> mine = new ArrayList<>();
            for (QFilter f : onFilters) {
                if (allOn(f, alias)) {
                    mine.add(f);
                }
            }
            List<Map<String, Object>> right = new ArrayList<>();
            for (Map<String, Object> r : load(alias)) {
                Map<String, Map<String, Object>> only = new HashMap<>();
                only.put(alias, r);
                if (mine.stream().allMatch(f -> f.test(p -> read(only, new HashMap<>(), p)))) {
                    right.add(r);
                }
            }
            String type = rel.getJoinType() == null ? "left" : rel.getJoinType().toLowerCase();
            List<Map<String, Map<String, Object>>> out = new ArrayList<>();
            Set<Integer> matched = new HashSet<>();
            for (Map<String, Map<String, Object>> l : left) {
                boolean any = false;
                for (int i = 0; i < right.size(); i++) {
                    Map<String, Map<String, Object>> row = new HashMap<>(l);
                    row.put(alias, right.get(i));
                    if (matches(rel, row)) {
                        out.add(row);
                        matched.add(i);
                        any = true;
                    }
                }
                if (!any && (type.startsWith("left") || type.startsWith("full"))) {
                    out.add(new HashMap<>(l));
                }
            }
            if (type.startsWith("right") || type.startsWith("full")) {
                for (int i = 0; i < right.size(); i++) {
                    if (!matched.contains(i)) {
                        Map<String, Map<String, Object>> row = new HashMap<>();
                        row.put(alias, right.get(i));
                        out.add(row);
                    }
                }
            }
            return out;
        }

        private boolean allOn(QFilter f, String alias) {
            String p = f.getProperty();
            boolean mine = p != null && !fields.containsKey(p) && alias.equals(locate(p, null)[0])
                    || fields.containsKey(p) && alias.equals(entityOf(fields.get(p)));
            return mine && f.getNests(true).stream().allMatch(n -> allOn(n.getFilter(), alias));
        }

        private boolean matches(HRComplexObjJoinRelation rel, Map<String, Map<String, Object>> row) {
            Boolean result = null;
            for (JoinConditionCommonBo c : rel.getConditions()) {
                Object l = side(row, c.getLeftProp(), rel.getEntityAlias());
                Object r = "value".equals(c.getRightPropType()) ? c.getRightPropVal() : side(row, c.getRightProp(), rel.getJoinEntityAlias());
                boolean one = compare(l, r, c.getCompareType());
                result = result == null ? one : "or".equalsIgnoreCase(c.getLogicType()) ? result || one : result && one;
            }
            return result == null || result;
        }

        private Object side(Map<String, Map<String, Object>> row, String prop, String defaultAlias) {
            if (fields.containsKey(prop) && !fields.get(prop).isCalculate()) {
                HRComplexObjFieldInfo f = fields.get(prop);
                Map<String, Object> e = row.get(entityOf(f));
                return e == null ? null : e.get(f.getFullPath());
            }
            String[] at = locate(prop, defaultAlias);
            Map<String, Object> e = row.get(at[0]);
            return e == null ? null : e.get(at[1]);
        }

        private static boolean compare(Object l, Object r, String op) {
            if (l == null || r == null) {
                return false;
            }
            if (l instanceof Number && !(r instanceof Number) || r instanceof Number && !(l instanceof Number)) {
                l = l.toString();
                r = r instanceof java.math.BigDecimal ? ((java.math.BigDecimal) r).toPlainString() : r.toString();
            }
            int c = AlgoExpr.compare(l, r);
            switch (op == null ? "=" : op.trim()) {
                case "!=":
                case "<>":
                    return c != 0;
                case ">":
                    return c > 0;
                case ">=":
                    return c >= 0;
                case "<":
                    return c < 0;
                case "<=":
                    return c <= 0;
                default:
                    return c == 0;
            }
        }

        DataSet run(Collection<String> aliases, List<QFilter> extraFilters) {
            List<Map<String, Object>> rows = rows(extraFilters);
            List<String> names = new ArrayList<>(aliases == null ? fields.keySet() : aliases);
            Field[] cols = new Field[names.size()];
            for (int i = 0; i < cols.length; i++) {
                HRComplexObjFieldInfo f = fields.get(names.get(i));
                if (f == null && isSplit(names.get(i))) {
                    cols[i] = new Field(names.get(i), DataType.StringType);
                    continue;
                }
                if (f == null) {
                    throw new IllegalArgumentException("no such field in the complex object: " + names.get(i));
                }
                DataType t = f.getDataType() == null ? null : AlgoDataTypeTransUtil.getDataType(f.getDataType().getDataTypeKey());
                for (int r = 0; t == null && r < rows.size(); r++) {
                    Object v = rows.get(r).get(names.get(i));
                    t = v == null ? null : DataType.of(v);
                }
                cols[i] = new Field(names.get(i), t == null ? DataType.StringType : t);
            }
            DataSetBuilder builder = Algo.create("HRComplexObjQueryService").createDataSetBuilder(new RowMeta(cols));
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    String n = names.get(i);
                    values[i] = isSplit(n) ? split(row.get(n.substring(0, n.indexOf('!'))), n.substring(n.indexOf('!') + 1)) : row.get(n);
                }
                builder.append(values);
            }
            return builder.build();
        }
    }
}
