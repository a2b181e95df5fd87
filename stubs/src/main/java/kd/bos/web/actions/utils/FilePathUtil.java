// Stand-in for the host platform's kd.bos.web.actions.utils.FilePathUtil: cleans a storage path ("/" separators,
// no empty, "." or ".." segments, one leading "/").
package kd.bos.web.actions.utils;

public class FilePathUtil {
    public static String dealPath(String path, String type) {
        StringBuilder sb = new StringBuilder();
        for (String seg : path.split("[/\\\\]")) {
            if (!seg.isEmpty() && !".".equals(seg) && !"..".equals(seg)) {
                sb.append('/').append(seg);
            }
        }
        return sb.toString();
    }
}
