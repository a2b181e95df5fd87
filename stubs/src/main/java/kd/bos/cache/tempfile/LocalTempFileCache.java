// Stand-in helper (no host counterpart): the temp-file cache, one folder per entry under
// kd.bos.fileservice.LocalFileStore's tempfile folder. URL: tempfile/download.do?configKey=tempfile&id=<id>.
package kd.bos.cache.tempfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

import kd.bos.fileservice.LocalFileStore;

public class LocalTempFileCache implements TempFileCacheDownloadable {
    private static final String CONFIG_KEY = "tempfile";
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    @Override
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        String id = UUID.randomUUID().toString().replace("-", "");
        File dir = LocalFileStore.tempDir(id);
        try {
            FileUtils.copyInputStreamToFile(in, new File(dir, new File(name).getName()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        expiries.put(id, System.currentTimeMillis() + timeoutSeconds * 1000L);
        return "tempfile/download.do?configKey=" + CONFIG_KEY + "&id=" + URLEncoder.encode(id, StandardCharsets.UTF_8);
    }

    @Override
    public Content get(String configKey, String id) {
        Long expiry = expiries.get(id);
        File dir = LocalFileStore.tempDir(id);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            expiries.remove(id);
            FileUtils.deleteQuietly(dir);
            return null;
        }
        File[] files = dir.listFiles();
        if (!CONFIG_KEY.equals(configKey) || files == null || files.length == 0) {
            return null;
        }
        File file = files[0];
        return new Content() {
            @Override
            public InputStream getInputStream() {
                try {
                    return new FileInputStream(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }
}
