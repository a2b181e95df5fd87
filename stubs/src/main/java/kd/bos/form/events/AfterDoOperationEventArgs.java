// Stand-in for the host platform's kd.bos.form.events.AfterDoOperationEventArgs: the source is the
// operation that ran.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterDoOperationEventArgs extends EventObject {
    public AfterDoOperationEventArgs(Object operate) {
        super(operate);
    }
}
