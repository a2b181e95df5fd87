// Stand-in for the HR base library's HRPluginProxy: calls every registered implementation of an extension point.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final List<T> plugins;

    HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** The non-null results of applying the call to each plugin, in registration order (empty with none). */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            R r = call.apply(plugin);
            if (r != null) {
                results.add(r);
            }
        }
        return results;
    }
}
