// Stand-in for the host platform's kd.bos.form.ConfirmCallBackListener: which plug-in (by class
// name) hears the answer to a confirm box, under which callback id.
package kd.bos.form;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final String className;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.className = plugin instanceof String ? (String) plugin : plugin.getClass().getName();
    }

    public String getCallBackId() {
        return callBackId;
    }

    public String getClassName() {
        return className;
    }
}
