// Stand-in for the host platform's kd.bos.exception.ErrorCode: an error code and its message (may hold %s places);
// only the message is kept, as nothing reads the code back.
package kd.bos.exception;

import java.io.Serializable;

public class ErrorCode implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String message;

    public ErrorCode(String code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
