// Stand-in for the host platform's kd.bos.ext.form.control.CustomControl: a client-side custom
// control; keeps every payload it was sent, in order.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    private final List<Object> sent = Collections.synchronizedList(new ArrayList<>());

    public void setData(Object data) {
        sent.add(data);
    }

    /** The last payload sent, or null. */
    public Object getData() {
        synchronized (sent) {
            return sent.isEmpty() ? null : sent.get(sent.size() - 1);
        }
    }

    public List<Object> getSentData() {
        return sent;
    }
}
