// Stand-in for the host platform's kd.bos.mvc.export.ListExporter: only its exception formatter.
package kd.bos.mvc.export;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ListExporter {
    public static String formatException(Throwable throwable) {
        return ExceptionUtils.getStackTrace(throwable);
    }
}
