// Stand-in for the host platform's kd.bos.servicehelper.AttachmentServiceHelper: a download URL that wraps a
// file URL with the entity and permission item that guard it (kd.bos.fileservice.LocalFileStore.resolve maps it back).
package kd.bos.servicehelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.url.UrlService;

public class AttachmentServiceHelper {
    public static String genCustomAttachUrl(DisposableUrlParam param) {
        return UrlService.getAttachmentFullUrl(param.getPath())
                + "&entityNum=" + URLEncoder.encode(String.valueOf(param.getEntityNum()), StandardCharsets.UTF_8)
                + "&permItem=" + param.getPermItem() + "&pkId=" + param.getPkId();
    }
}
