// Stand-in for the host platform's kd.bos.session.SystemPropertyUtils: a tenant's property is the setting
// tenant.<tenantId>.<key>, else the setting <key> (see kd.bos.context.Settings).
package kd.bos.session;

import kd.bos.context.Settings;

public class SystemPropertyUtils {
    public static String getProptyByTenant(String key, String tenantId) {
        String v = Settings.get("tenant." + tenantId + "." + key);
        return v != null ? v : Settings.get(key);
    }
}
