// Stand-in for the host platform's kd.bos.form.field.FieldEdit: the edit control of a model field
// (its key is the field's name).
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
}
