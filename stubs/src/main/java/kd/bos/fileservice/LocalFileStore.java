// Stand-in helper (no host counterpart): the local folder behind the temp-file cache and the attachment
// file service (setting kd.files.dir, default <java.io.tmpdir>/kd-files), and the mapping from the URLs they
// hand out back to the files.
package kd.bos.fileservice;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.Settings;
import kd.bos.web.actions.utils.FilePathUtil;

public final class LocalFileStore {
    private LocalFileStore() {
    }

    public static File root() {
        return new File(Settings.get("kd.files.dir", new File(System.getProperty("java.io.tmpdir"), "kd-files").getPath()));
    }

    /**
     * The file of an attachment storage path. The path is cleaned by FilePathUtil.dealPath (no empty, "." or ".."
     * segments), so the file stays inside the folder.
     */
    public static File attachment(String path) {
        return new File(new File(root(), "attach"), FilePathUtil.dealPath(path, null));
    }

    /** The folder of a temp-file cache entry (its id cleaned as in attachment). */
    public static File tempDir(String id) {
        return new File(new File(root(), "tempfile"), FilePathUtil.dealPath(id, null));
    }

    /** The local file a URL from the temp-file cache or the attachment service stands for; null if none. */
    public static File resolve(String url) {
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : "";
        Map<String, String> params = query(query);
        if (params.containsKey("id") && params.containsKey("configKey")) {
            File[] files = tempDir(params.get("id")).listFiles();
            return files == null || files.length == 0 ? null : files[0];
        }
        String path = params.get("path");
        if (path == null) {
            return null;
        }
        return path.contains("?") ? resolve(path) : attachment(path);
    }

    public static Map<String, String> query(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
