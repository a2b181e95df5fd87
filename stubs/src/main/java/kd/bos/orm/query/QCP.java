// Stand-in for the host platform's kd.bos.orm.query.QCP: the compare operators a QFilter takes.
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String large_equals = ">=";
    public static final String less_equals = "<=";
    public static final String in = "in";
    public static final String like = "like";

    private QCP() {
    }
}
