/*
 * Calls a public no-argument method on a report field by name through reflection and returns its
 * result as a string collection. This lets callers read sets that only some field subclasses
 * declare, and fields that lack the method give an empty set.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;

import kd.bos.exception.KDBizException;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

/**
 * 反射调用报表字段上返回集合的无参方法（不同字段子类各自声明，如 getParamSet、getDependentFieldSet）
 */
public class ReportFieldMethodInvokeUtil {

    private ReportFieldMethodInvokeUtil() {
    }

    /**
     * 字段没有该方法或返回 null 时为空集合
     */
    @SuppressWarnings("unchecked")
    public static Collection<String> invokeSetMethod(ReportField reportField, String methodName) {
        try {
            // getMethod searches public methods of the runtime class, inherited ones included, so
            // a subclass method is found although the parameter is typed ReportField.
            Method method = reportField.getClass().getMethod(methodName);
            Object value = method.invoke(reportField);
            return value == null ? Collections.emptySet() : (Collection<String>) value;
        } catch (NoSuchMethodException e) {
            return Collections.<String>emptySet();
        } catch (ReflectiveOperationException e) {
            // Access and invocation failures become a business exception carrying only the
            // original message.
            throw new KDBizException(e.getMessage());
        }
    }
}
