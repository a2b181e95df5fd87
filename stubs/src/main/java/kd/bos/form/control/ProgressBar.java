// Stand-in for the host platform's kd.bos.form.control.ProgressBar: while started, each tick (the
// client's timer in the host; FormView.tickProgress in a run) asks the listeners for the progress.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new ArrayList<>();
    private volatile boolean started;
    private volatile int percent;

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /** One timer tick: does nothing unless started; returns the percentage shown afterwards. */
    public int tick() {
        if (started) {
            ProgressEvent evt = new ProgressEvent(this, percent);
            for (ProgresssListener listener : new ArrayList<>(listeners)) {
                listener.onProgress(evt);
            }
            percent = evt.getProgress();
        }
        return percent;
    }
}
