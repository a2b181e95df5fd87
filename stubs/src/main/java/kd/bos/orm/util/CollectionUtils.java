// Stand-in for the host platform's kd.bos.orm.util.CollectionUtils: null-safe emptiness checks.
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
