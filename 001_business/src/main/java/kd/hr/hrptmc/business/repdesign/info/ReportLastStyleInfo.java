/*
 * Keeps two recently used colour lists, bg and cs, with the most recent first. addBg and addCs
 * keep each list free of repeats, but a list handed in through a setter is kept as given.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 最近使用的样式颜色，最近的在前
 */
public class ReportLastStyleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> bg = new ArrayList<>(10);

    private List<String> cs = new ArrayList<>(10);

    public void addBg(String color) {
        add(bg, color);
    }

    public void addCs(String color) {
        add(cs, color);
    }

    /**
     * A null or empty colour is ignored. Removing the colour first and then inserting it at index
     * 0 moves an existing colour to the front instead of duplicating it: ["#a", "#b"] plus "#b"
     * gives ["#b", "#a"]. The match uses String.equals, so "#FFF" and "#fff" are kept as two
     * entries. Nothing here limits the list's length.
     */
    private static void add(List<String> colors, String color) {
        if (color == null || color.isEmpty()) {
            return;
        }
        colors.remove(color);
        colors.add(0, color);
    }

    public List<String> getBg() {
        return bg;
    }

    public void setBg(List<String> bg) {
        this.bg = bg;
    }

    public List<String> getCs() {
        return cs;
    }

    public void setCs(List<String> cs) {
        this.cs = cs;
    }
}
