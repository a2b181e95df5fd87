// Stand-in for the host platform's kd.bos.fileservice.FileService: stores and reads files by storage path.
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {
    /** Stores the item's content under its path; returns the path it is stored under. */
    String upload(FileItem item);

    InputStream getInputStream(String path);
}
