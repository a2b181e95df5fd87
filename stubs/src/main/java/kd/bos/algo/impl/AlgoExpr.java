// Stand-in helper behind the host's data-set expressions (kd.bos.algo select/groupBy/orderBy) and report
// formulas (kd.bos.formula.excel.Expr): translates an SQL- or Excel-like expression into commons-jexl3 and
// evaluates it against values looked up by field name.
package kd.bos.algo.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.commons.jexl3.JexlArithmetic;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

public final class AlgoExpr {
    private static final JexlEngine SQL = engine(false);
    private static final JexlEngine EXCEL = engine(true);
    private static final Map<String, AlgoExpr> CACHE = new ConcurrentHashMap<>();
    private static final Set<String> KEYWORDS = Set.of("and", "or", "not", "null", "true", "false", "is", "in", "like");

    private final String source;
    private final JexlScript script;
    /** variable name in the script -> field name in the source */
    private final Map<String, String> vars = new LinkedHashMap<>();

    private AlgoExpr(String source, boolean excel) {
        this.source = source;
        this.script = (excel ? EXCEL : SQL).createScript(translate(source.trim()));
    }

    private static JexlEngine engine(boolean nullAsZero) {
        return new JexlBuilder().arithmetic(new Arith(false, nullAsZero)).strict(false).silent(false)
                .permissions(JexlPermissions.UNRESTRICTED).namespaces(Map.of("f", Funcs.class)).cache(512).create();
    }

    /** A data-set expression: arithmetic with a null operand gives null, as in SQL. */
    public static AlgoExpr of(String source) {
        return CACHE.computeIfAbsent("S" + source, k -> new AlgoExpr(source, false));
    }

    /** A report formula: a null (blank) operand counts as 0, as in a spreadsheet. */
    public static AlgoExpr formula(String source) {
        return CACHE.computeIfAbsent("E" + source, k -> new AlgoExpr(source, true));
    }

    public Object eval(Function<String, Object> values) {
        JexlContext ctx = new MapContext();
        vars.forEach((v, name) -> ctx.set(v, values.apply(name)));
        return script.execute(ctx);
    }

    @Override
    public String toString() {
        return source;
    }

    private String translate(String s) {
        StringBuilder out = new StringBuilder();
        int n = s.length();
        int depth = 0;
        int inDepth = -1; // depth at which an "in (...)" list opens
        boolean operand = false; // the last token ends an operand
        String prev = null; // the last keyword, if the last token was one
        for (int i = 0; i < n; ) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                out.append(c);
                i++;
                continue;
            }
            String kw = null;
            boolean isOperand = false;
            if (c == '\'' || c == '"') {
                int j = i + 1;
                StringBuilder lit = new StringBuilder();
                while (j < n && !(s.charAt(j) == c && !(j + 1 < n && s.charAt(j + 1) == c))) {
                    lit.append(s.charAt(j));
                    j += s.charAt(j) == c ? 2 : 1;
                }
                String text = lit.toString();
                if ("like".equals(prev)) {
                    text = "^" + java.util.regex.Pattern.quote(text).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "$";
                }
                out.append('\'').append(text.replace("\\", "\\\\").replace("'", "\\'")).append('\'');
                i = j + 1;
                isOperand = true;
            } else if (c == '[' || c == '{' || c == '`') {
                int j = s.indexOf(c == '[' ? ']' : c == '{' ? '}' : '`', i + 1);
                out.append(var(s.substring(i + 1, j).trim()));
                i = j + 1;
                isOperand = true;
            } else if (Character.isDigit(c)) {
                int j = i;
                while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) {
                    j++;
                }
                out.append(s, i, j);
                i = j;
                isOperand = true;
            } else if (isIdStart(c)) {
                int j = i + 1;
                while (j < n && (isIdPart(s.charAt(j)) || (s.charAt(j) == '!' && j + 1 < n && isIdPart(s.charAt(j + 1))))) {
                    j++;
                }
                String id = s.substring(i, j);
                String lower = id.toLowerCase();
                int k = j;
                while (k < n && Character.isWhitespace(s.charAt(k))) {
                    k++;
                }
                boolean call = k < n && s.charAt(k) == '(';
                i = j;
                if (call && !(KEYWORDS.contains(lower) && (operand || "not".equals(lower) || "in".equals(lower)))) {
                    if (Arrays.stream(Funcs.class.getMethods()).noneMatch(fm -> fm.getName().equals("x_" + lower))) {
                        throw new IllegalArgumentException("unknown function " + id + " in: " + s);
                    }
                    out.append("f:x_").append(lower);
                } else if (KEYWORDS.contains(lower)) {
                    kw = lower;
                    String next = nextWord(s, j);
                    if ("is".equals(lower)) {
                        out.append("not".equals(next) ? " != " : " == ");
                    } else if ("not".equals(lower) && ("in".equals(next) || "like".equals(next))) {
                        out.append(" !~ ");
                        kw = next;
                        i = s.toLowerCase().indexOf(next, j) + next.length();
                    } else if ("not".equals(lower)) {
                        out.append("is".equals(prev) ? " " : " !");
                    } else if ("in".equals(lower) || "like".equals(lower)) {
                        out.append(" =~ ");
                    } else {
                        out.append(' ').append(lower).append(' ');
                        isOperand = "null".equals(lower) || "true".equals(lower) || "false".equals(lower);
                    }
                    if ("in".equals(kw)) {
                        inDepth = depth;
                    }
                } else {
                    out.append(var(id));
                    isOperand = true;
                }
            } else if (c == '(') {
                out.append(inDepth == depth ? '[' : '(');
                depth++;
                i++;
            } else if (c == ')') {
                depth--;
                out.append(inDepth == depth ? ']' : ')');
                if (inDepth == depth) {
                    inDepth = -1;
                }
                i++;
                isOperand = true;
            } else if (c == '<' && i + 1 < n && s.charAt(i + 1) == '>') {
                out.append("!=");
                i += 2;
            } else if (c == '=') {
                boolean afterOp = i > 0 && "<>!=".indexOf(s.charAt(i - 1)) >= 0;
                boolean nextEq = i + 1 < n && s.charAt(i + 1) == '=';
                out.append(afterOp ? "=" : "==");
                i += nextEq ? 2 : 1;
            } else if (c == '&' && !(i + 1 < n && s.charAt(i + 1) == '&') && !(i > 0 && s.charAt(i - 1) == '&')) {
                out.append(" + '' + ");
                i++;
            } else {
                out.append(c);
                i++;
            }
            operand = isOperand;
            prev = kw;
        }
        return out.toString();
    }

    private static String nextWord(String s, int from) {
        int k = from;
        while (k < s.length() && Character.isWhitespace(s.charAt(k))) {
            k++;
        }
        int j = k;
        while (j < s.length() && Character.isLetter(s.charAt(j))) {
            j++;
        }
        return s.substring(k, j).toLowerCase();
    }

    private String var(String name) {
        for (Map.Entry<String, String> e : vars.entrySet()) {
            if (e.getValue().equals(name)) {
                return e.getKey();
            }
        }
        String v = "__v" + vars.size();
        vars.put(v, name);
        return v;
    }

    private static boolean isIdStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '$';
    }

    private static boolean isIdPart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$';
    }

    // ---- values ----
    public static BigDecimal toDecimal(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof BigInteger) {
            return new BigDecimal((BigInteger) o);
        }
        if (o instanceof Double || o instanceof Float) {
            return BigDecimal.valueOf(((Number) o).doubleValue());
        }
        if (o instanceof Number) {
            return BigDecimal.valueOf(((Number) o).longValue());
        }
        if (o instanceof Boolean) {
            return (Boolean) o ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String str = o.toString().trim();
        return str.isEmpty() ? null : new BigDecimal(str);
    }

    private static boolean isIntegral(Object o) {
        return o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
    }

    /** SQL-like comparison: numbers by value, dates by time, others by natural order or text; nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** Equality as a group-by key or join key sees it: numbers by value. */
    public static Object key(Object o) {
        if (o instanceof Number) {
            BigDecimal d = toDecimal(o);
            return d.signum() == 0 ? BigDecimal.ZERO : d.stripTrailingZeros();
        }
        if (o instanceof Date) {
            return ((Date) o).getTime();
        }
        return o;
    }

    public static final class Arith extends JexlArithmetic {
        private final boolean nullAsZero;

        public Arith(boolean strict, boolean nullAsZero) {
            super(strict);
            this.nullAsZero = nullAsZero;
        }

        @Override
        protected JexlArithmetic createWithOptions(boolean strict, MathContext mc, int scale) {
            return new Arith(strict, nullAsZero);
        }

        private boolean num(Object l, Object r) {
            return (l == null || l instanceof Number) && (r == null || r instanceof Number) && !(l == null && r == null);
        }

        private boolean nul(Object l, Object r) {
            return !nullAsZero && (l == null && (r == null || r instanceof Number) || r == null && l instanceof Number);
        }

        private static BigDecimal z(Object o) {
            BigDecimal d = toDecimal(o);
            return d == null ? BigDecimal.ZERO : d;
        }

        @Override
        public Object add(Object l, Object r) {
            if (nul(l, r)) {
                return null;
            }
            if (num(l, r) && !(isIntegral(l) && isIntegral(r))) {
                return z(l).add(z(r));
            }
            return super.add(l, r);
        }

        @Override
        public Object subtract(Object l, Object r) {
            if (nul(l, r)) {
                return null;
            }
            if (num(l, r) && !(isIntegral(l) && isIntegral(r))) {
                return z(l).subtract(z(r));
            }
            return super.subtract(l, r);
        }

        @Override
        public Object multiply(Object l, Object r) {
            if (nul(l, r)) {
                return null;
            }
            if (num(l, r) && !(isIntegral(l) && isIntegral(r))) {
                return z(l).multiply(z(r));
            }
            return super.multiply(l, r);
        }

        /** Always decimal division; division by zero gives null. */
        @Override
        public Object divide(Object l, Object r) {
            if (nul(l, r)) {
                return null;
            }
            if (num(l, r)) {
                BigDecimal d = z(r);
                return d.signum() == 0 ? null : z(l).divide(d, MathContext.DECIMAL64);
            }
            return super.divide(l, r);
        }

        @Override
        public boolean equals(Object l, Object r) {
            if (l instanceof Number && r instanceof Number || l instanceof Date && r instanceof Date) {
                return AlgoExpr.compare(l, r) == 0;
            }
            return super.equals(l, r);
        }

        @Override
        public Boolean contains(Object container, Object value) {
            if (container instanceof Collection || container != null && container.getClass().isArray()) {
                List<Object> items = new ArrayList<>();
                if (container instanceof Collection) {
                    items.addAll((Collection<?>) container);
                } else {
                    for (int i = 0; i < java.lang.reflect.Array.getLength(container); i++) {
                        items.add(java.lang.reflect.Array.get(container, i));
                    }
                }
                return items.stream().anyMatch(it -> Objects.equals(key(it), key(value)));
            }
            if (value == null) {
                return false;
            }
            return super.contains(container, value);
        }
    }

    /** Functions callable from expressions and formulas (names case-insensitive). */
    public static final class Funcs {
        private Funcs() {
        }

        private static boolean truth(Object o) {
            if (o instanceof Boolean) {
                return (Boolean) o;
            }
            if (o instanceof Number) {
                return toDecimal(o).signum() != 0;
            }
            return o != null && !o.toString().isEmpty() && !"false".equalsIgnoreCase(o.toString());
        }

        public static Object x_if(Object cond, Object a, Object b) { return truth(cond) ? a : b; }
        public static boolean x_and(Object... a) { return Arrays.stream(a).allMatch(Funcs::truth); }
        public static boolean x_or(Object... a) { return Arrays.stream(a).anyMatch(Funcs::truth); }
    }
}
