// Stand-in for the host platform's kd.bos.portal.util.SerializationUtils: JSON through fastjson.
package kd.bos.portal.util;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return kd.bos.dataentity.serialization.SerializationUtils.toJsonString(obj);
    }
}
