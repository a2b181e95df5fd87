// Stand-in for the host platform's kd.bos.form.control.Vector (an icon control): keeps its font
// class.
package kd.bos.form.control;

public class Vector extends Control {
    private String fontClass;

    public void setFontClass(String fontClass) {
        this.fontClass = fontClass;
    }
}
