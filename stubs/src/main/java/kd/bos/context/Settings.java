// Stand-in helper (no host counterpart): the one settings source behind app parameters, tenant properties,
// the ISV id, URLs and file folders. A value is read from the system properties first, then from
// the classpath resource kd-settings.properties (if present). Keys: appparam.<appId>.<param>, tenant.<tenantId>.<key>
// (or plain <key>), isv.id, domain.contextUrl, kd.files.dir, attachment.encryptPath, showStackTrace, hr.rootOrgId, lang.
package kd.bos.context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class Settings {
    private static final Properties FILE = new Properties();

    static {
        try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("kd-settings.properties")) {
            if (in != null) {
                FILE.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private Settings() {
    }

    public static String get(String key) {
        String v = System.getProperty(key);
        return v != null ? v : FILE.getProperty(key);
    }

    public static String get(String key, String def) {
        String v = get(key);
        return v == null ? def : v;
    }

    /** All entries whose key starts with prefix, keyed by the rest of the key. */
    public static Map<String, String> withPrefix(String prefix) {
        Map<String, String> map = new HashMap<>();
        for (Properties p : new Properties[]{FILE, System.getProperties()}) {
            for (String k : p.stringPropertyNames()) {
                if (k.startsWith(prefix)) {
                    map.put(k.substring(prefix.length()), p.getProperty(k));
                }
            }
        }
        return map;
    }
}
