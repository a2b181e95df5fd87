// Stand-in for the host platform's kd.bos.db.DBRoute: names a database route. Every route maps to the one H2
// database of kd.bos.db.DB; the keys seen are remembered so the account stand-in can list an instance per route.
package kd.bos.db;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DBRoute implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Set<String> KEYS = ConcurrentHashMap.newKeySet();
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
        if (routeKey != null) {
            KEYS.add(routeKey);
        }
    }

    public String getRouteKey() {
        return routeKey;
    }

    /** The route keys used so far. */
    public static Set<String> knownRouteKeys() {
        return KEYS;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
