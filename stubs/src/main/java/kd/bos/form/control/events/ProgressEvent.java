// Stand-in for the host platform's kd.bos.form.control.events.ProgressEvent: one tick of a progress
// bar; the listener sets the percentage the bar shows next.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ProgressEvent extends EventObject {
    private int progress;

    public ProgressEvent(Object source, int progress) {
        super(source);
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
