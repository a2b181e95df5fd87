// Stand-in for the host platform's kd.bos.exception.BosErrorCode: the platform's own error codes.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "系统异常：%s");
    public static final ErrorCode reportHeadEmpty = new ErrorCode("bos.reportHeadEmpty", "报表表头为空");
}
