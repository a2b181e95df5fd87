// Stand-in for the host platform's kd.bos.ext.hr.ruleengine.utils.IDStringUtils: id-string checks.
package kd.bos.ext.hr.ruleengine.utils;

public class IDStringUtils {
    /** An id string is set when it is not blank and not the empty id "0". */
    public static boolean idNotEmpty(String id) {
        return id != null && !id.trim().isEmpty() && !"0".equals(id.trim());
    }
}
