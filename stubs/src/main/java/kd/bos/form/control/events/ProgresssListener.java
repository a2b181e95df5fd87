// Stand-in for the host platform's kd.bos.form.control.events.ProgresssListener (name as the host
// spells it): hears the ticks of a started progress bar.
package kd.bos.form.control.events;

public interface ProgresssListener {
    void onProgress(ProgressEvent evt);
}
