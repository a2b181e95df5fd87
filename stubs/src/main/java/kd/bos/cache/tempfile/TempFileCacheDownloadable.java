// Stand-in for the host platform's kd.bos.cache.tempfile.TempFileCacheDownloadable: a temp-file cache whose
// entries can be read back by the configKey and id of their URL.
package kd.bos.cache.tempfile;

import java.io.InputStream;

import kd.bos.cache.TempFileCache;

public interface TempFileCacheDownloadable extends TempFileCache {
    /** The entry, or null if there is none or it has expired. */
    Content get(String configKey, String id);

    interface Content {
        InputStream getInputStream();
    }
}
