// Stand-in for the host platform's kd.bos.form.control.Label: keeps the text it was sent.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
