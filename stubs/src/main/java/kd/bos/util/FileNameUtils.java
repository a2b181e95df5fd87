// Stand-in for the host platform's kd.bos.util.FileNameUtils: the storage path of a new attachment.
package kd.bos.util;

public class FileNameUtils {
    public static String getAttachmentFileName(String tenantCode, String accountId, String uuid, String fileName) {
        return "/" + tenantCode + "/" + accountId + "/" + uuid + "/" + fileName;
    }
}
