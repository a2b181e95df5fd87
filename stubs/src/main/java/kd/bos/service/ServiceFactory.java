// Stand-in for the host's service locator (kd.bos.service.ServiceFactory): one in-process instance per service
// interface.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.coderule.api.SequenceCodeRuleService;

public class ServiceFactory {
    private static final Map<Class<?>, Supplier<?>> IMPLEMENTATIONS = Map.of(
            ICodeRuleService.class, SequenceCodeRuleService::new);
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> type) {
        Supplier<?> supplier = IMPLEMENTATIONS.get(type);
        if (supplier == null) {
            throw new IllegalArgumentException("No service registered for " + type.getName());
        }
        return type.cast(INSTANCES.computeIfAbsent(type, k -> supplier.get()));
    }
}
