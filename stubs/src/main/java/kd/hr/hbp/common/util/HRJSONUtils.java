// Stand-in for the HR base library's JSON utilities (kd.hr.hbp.common.util.HRJSONUtils): JSON text to typed
// objects through fastjson; malformed text is reported as an IOException.
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class HRJSONUtils {

    public static <T> T cast(String json, Class<T> clazz) throws IOException {
        try {
            return JSON.parseObject(json, clazz);
        } catch (JSONException | ClassCastException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Parses a JSON array into a collection of the given class holding elements of the element class. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<T> collectionClass, Class<?> elementClass) throws IOException {
        List<?> list;
        try {
            list = JSON.parseArray(json, elementClass);
        } catch (JSONException | ClassCastException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (list == null || collectionClass.isInstance(list)) {
            return (T) list;
        }
        Collection<Object> target;
        if (collectionClass.isInterface()) {
            target = Set.class.isAssignableFrom(collectionClass) ? new HashSet<>() : new ArrayList<>();
        } else {
            try {
                target = (Collection<Object>) collectionClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IOException("Cannot create " + collectionClass.getName(), e);
            }
        }
        target.addAll(list);
        return (T) target;
    }
}
