// Stand-in for the host platform's kd.bos.fileservice.FileServiceFactory: the attachment file service keeps
// files under the attach folder of kd.bos.fileservice.LocalFileStore.
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.commons.io.FileUtils;

public class FileServiceFactory {
    private static final FileService ATTACHMENT = new FileService() {
        @Override
        public String upload(FileItem item) {
            try {
                FileUtils.copyInputStreamToFile(item.getInputStream(), LocalFileStore.attachment(item.getPath()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return item.getPath();
        }

        @Override
        public InputStream getInputStream(String path) {
            File file = LocalFileStore.attachment(path);
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }
}
