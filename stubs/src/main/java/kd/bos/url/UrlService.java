// Stand-in for the host platform's kd.bos.url.UrlService: the site's address (setting domain.contextUrl,
// default http://localhost:8080/kd) and attachment download URLs (kd.bos.fileservice.LocalFileStore.resolve maps them back).
package kd.bos.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.bos.context.Settings;

public class UrlService {
    public static String getDomainContextUrl() {
        return Settings.get("domain.contextUrl", "http://localhost:8080/kd");
    }

    public static String getAttachmentFullUrl(String path) {
        String domain = getDomainContextUrl();
        return domain + (domain.endsWith("/") ? "" : "/") + "attachment/download.do?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
    }
}
