// Stand-in for the HR base library's HRPlugInProxyFactory: finds the implementations of an extension-point
// interface registered with java.util.ServiceLoader (META-INF/services) and wraps them in an HRPluginProxy.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class HRPlugInProxyFactory {

    /** defaultPlugin, when given, runs first; extPointId and param only name the call site. */
    @SuppressWarnings("unchecked")
    public static <T> HRPluginProxy<T> create(Object defaultPlugin, Class<T> type, String extPointId, Object param) {
        List<T> plugins = new ArrayList<>();
        if (type.isInstance(defaultPlugin)) {
            plugins.add((T) defaultPlugin);
        }
        ServiceLoader.load(type).forEach(plugins::add);
        return new HRPluginProxy<>(plugins);
    }
}
