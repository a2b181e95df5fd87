// Stand-in for the host platform's kd.bos.form.MessageBoxResult: the answer to a message box
// (the OK button answers Yes, the Cancel button answers Cancel).
package kd.bos.form;

public enum MessageBoxResult {
    Yes, Cancel
}
