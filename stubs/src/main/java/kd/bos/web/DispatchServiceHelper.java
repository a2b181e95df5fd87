// Stand-in for the host platform's kd.bos.web.DispatchServiceHelper: calls a platform service by name from an
// in-process registry (the attachment service is there from the start; register adds others).
package kd.bos.web;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.Settings;
import kd.bos.exception.KDException;
import kd.bos.mservice.attachment.IAttachmentService;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        register(IAttachmentService.class.getSimpleName(), new AttachmentService());
    }

    public static class AttachmentService implements IAttachmentService {
        @Override
        public boolean isEncrptyPath() {
            return Boolean.parseBoolean(Settings.get("attachment.encryptPath"));
        }
    }

    public static void register(String serviceName, Object service) {
        SERVICES.put(serviceName, service);
    }

    public static Object invokeBOSService(String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new KDException("no service " + serviceName);
        }
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDException(e.getCause().toString());
                } catch (IllegalAccessException e) {
                    throw new KDException(e.toString());
                }
            }
        }
        throw new KDException("no method " + serviceName + "." + methodName);
    }
}
