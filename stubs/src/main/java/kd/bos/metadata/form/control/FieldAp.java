// Stand-in for the host platform's kd.bos.metadata.form.control.FieldAp: the metadata of a field's
// edit control; its runtime control is a FieldEdit with the same key.
package kd.bos.metadata.form.control;

import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldEdit> {
    @Override
    protected FieldEdit newControl() {
        return new FieldEdit();
    }
}
