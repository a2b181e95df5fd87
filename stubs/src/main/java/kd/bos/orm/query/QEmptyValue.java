// Stand-in for the host platform's kd.bos.orm.query.QEmptyValue: the "empty" value of a field (null, blank text, a zero
// id). A QFilter comparing "=" with it matches empty fields.
package kd.bos.orm.query;

import java.io.Serializable;

public final class QEmptyValue implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final QEmptyValue value = new QEmptyValue();

    private QEmptyValue() {
    }

    private Object readResolve() {
        return value;
    }

    @Override
    public String toString() {
        return "QEmptyValue";
    }
}
