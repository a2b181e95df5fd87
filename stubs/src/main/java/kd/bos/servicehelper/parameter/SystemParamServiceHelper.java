// Stand-in for the host platform's kd.bos.servicehelper.parameter.SystemParamServiceHelper: app parameters come
// from the settings (kd.bos.context.Settings) as appparam.<appId>.<param>, or appparam.<appId>.<orgId>.<param>
// for one org only. Values: true/false give a Boolean, "int:N" an Integer, "long:N" a Long, "str:T" or
// anything else a String. Parameters not set are absent from the map.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.Settings;
import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {
    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        String prefix = "appparam." + param.getAppId() + ".";
        String orgPrefix = param.getOrgId() + ".";
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> orgValues = new HashMap<>();
        Settings.withPrefix(prefix).forEach((k, v) -> {
            if (k.startsWith(orgPrefix)) {
                orgValues.put(k.substring(orgPrefix.length()), typed(v));
            } else if (!k.contains(".")) {
                result.put(k, typed(v));
            }
        });
        result.putAll(orgValues);
        return result;
    }

    public static boolean isShowStackTrace() {
        return Boolean.parseBoolean(Settings.get("showStackTrace"));
    }

    static Object typed(String v) {
        String t = v.trim();
        if ("true".equalsIgnoreCase(t) || "false".equalsIgnoreCase(t)) {
            return Boolean.valueOf(t);
        } else if (t.startsWith("int:")) {
            return Integer.valueOf(t.substring(4).trim());
        } else if (t.startsWith("long:")) {
            return Long.valueOf(t.substring(5).trim());
        } else if (t.startsWith("str:")) {
            return v.substring(v.indexOf("str:") + 4);
        }
        return v;
    }
}
