// Stand-in for the host platform's kd.bos.cache.TempFileCache: keeps a file for a while and gives a URL to it.
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {
    /** Stores the stream's bytes as a file named name for timeoutSeconds; returns its relative download URL. */
    String saveAsUrl(String name, InputStream in, int timeoutSeconds);
}
