/*
 * Describes one header cell of a report table, which can nest child cells through children to form
 * a multi-level header tree. Whether a cell has children is derived from the child list, and a
 * cell with children always reports centre alignment whatever align holds. It also carries lock,
 * hyperlink and drill-down flags, a drill-down key, a map of cell styles and a separator prefix.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.util.CollectionUtils;

/**
 * 表头行 DTO
 *
 */
public class ReportHeadRowInfo implements Serializable {

    private static final long serialVersionUID = -4024100527782361158L;

    /**
     * 列Code
     */
    private String code;

    /**
     * 列CodeAlias
     */
    private String codeAlias;

    /**
     * 列名称
     */
    private String name;

    /**
     * 对齐方式
     */
    private String align = "left";

    /**
     * 是否有子级
     */
    private boolean hasChildren = false;

    /**
     * 是否锁定
     */
    private boolean lock = false;

    /**
     * 是否超链接
     */
    private boolean hyperLink = false;

    /**
     * 是否下钻
     */
    private boolean drilling = false;

    /**
     * 下钻的key
     */
    private String drillingKey;

    /**
     * 子行
     */
    private List<ReportHeadRowInfo> children;

    /**
     * 单元格样式
     */
    private Map<String, ReportStyleInfo> rs;

    /**
     * 字段前缀
     */
    private String separatorPrefix = "\u03b5";

    public ReportHeadRowInfo() {
    }

    public ReportHeadRowInfo(String code, String codeAlias, String name, String align) {
        this.code = code;
        this.codeAlias = codeAlias;
        this.name = name;
        this.align = align;
    }

    /**
     * Like the four-argument constructor, but a null, empty or whitespace-only prefix falls back
     * to the same default as the field initializer; for example "  " trims to length 0 and is
     * replaced, while "_" is kept. align is stored as given, even null.
     */
    public ReportHeadRowInfo(String code, String codeAlias, String name, String align, String separatorPrefix) {
        this.code = code;
        this.codeAlias = codeAlias;
        this.name = name;
        this.align = align;
        this.separatorPrefix = (separatorPrefix == null || separatorPrefix.trim().length() == 0) ? "\u03b5" : separatorPrefix;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeAlias() {
        return codeAlias;
    }

    public void setCodeAlias(String codeAlias) {
        this.codeAlias = codeAlias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Computed from the child list rather than read from the hasChildren field: true only when
     * children is non-null and non-empty, so an empty list set through setChildren counts as no
     * children.
     */
    public boolean getHasChildren() {
        return !CollectionUtils.isEmpty(this.children);
    }

    public List<ReportHeadRowInfo> getChildren() {
        return children;
    }

    public void setChildren(List<ReportHeadRowInfo> children) {
        this.children = children;
    }

    /**
     * Creates an ArrayList on first use so a cell built without children can still take one; when
     * a list was passed to setChildren, the child is appended to that caller's list.
     */
    public void addChildren(ReportHeadRowInfo child) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        this.children.add(child);
    }

    /**
     * A parent cell returns "center" whatever was set, e.g. a cell with align "right" and one
     * child reports "center"; a leaf returns the stored value, "left" by default.
     */
    public String getAlign() {
        if (getHasChildren()) {
            return "center";
        }
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public boolean getLock() {
        return this.lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public Map<String, ReportStyleInfo> getRs() {
        return rs;
    }

    public void setRs(Map<String, ReportStyleInfo> rs) {
        this.rs = rs;
    }

    public boolean getHyperLink() {
        return hyperLink;
    }

    public void setHyperLink(boolean hyperLink) {
        this.hyperLink = hyperLink;
    }

    public boolean getDrilling() {
        return drilling;
    }

    public void setDrilling(boolean drilling) {
        this.drilling = drilling;
    }

    public String getDrillingKey() {
        return drillingKey;
    }

    public void setDrillingKey(String drillingKey) {
        this.drillingKey = drillingKey;
    }

    public String getSeparatorPrefix() {
        return separatorPrefix;
    }

    /**
     * Unlike the five-argument constructor, stores the value as given with no fallback for null or
     * blank.
     */
    public void setSeparatorPrefix(String separatorPrefix) {
        this.separatorPrefix = separatorPrefix;
    }
}
