// Stand-in for the host platform's kd.bos.form.OpenStyle: the show type of a form show parameter.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.MainNewTabPage;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
