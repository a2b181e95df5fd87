// Stand-in for the host platform's kd.bos.form.ShowType: how a form is shown.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal
}
