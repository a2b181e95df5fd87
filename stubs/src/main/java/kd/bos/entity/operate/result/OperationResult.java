// Stand-in for the host platform's kd.bos.entity.operate.result.OperationResult: whether an operation succeeded, with a message.
package kd.bos.entity.operate.result;

import java.io.Serializable;

public class OperationResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
