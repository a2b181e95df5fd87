// Stand-in for the host platform's kd.bos.entity.plugin.support.util.CollectionUtils: null-safe emptiness checks.
package kd.bos.entity.plugin.support.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
