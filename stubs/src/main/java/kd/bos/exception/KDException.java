// Stand-in for the host platform's kd.bos.exception.KDException: an unchecked exception raised with an ErrorCode;
// its message is the code's message formatted with the arguments.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        this((Throwable) null, new ErrorCode("", message));
    }

    public KDException(ErrorCode errorCode, Object... args) {
        this((Throwable) null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
    }

    private static String format(ErrorCode errorCode, Object[] args) {
        String msg = errorCode.getMessage();
        return msg == null || args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
