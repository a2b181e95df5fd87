/*
 * Bundles the parameters of a data-permission query on administrative organizations: application,
 * form, user, date, permission item, and the authorized base-data property. AdminOrgSummaryInfo
 * carries one of these. Values are given either all at once through the six-argument constructor
 * or one by one through the setters.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.Date;

/**
 * 行政组织数据权限的查询参数
 */
public class AuthorityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    private String formId;

    /**
     * userId is a primitive, so an instance built empty reports user 0 until it is set.
     */
    private long userId;

    private Date date;

    /**
     * 权限项ID
     */
    private String permItemId;

    /**
     * 授权的基础资料属性
     */
    private String propKey;

    public AuthorityInfo() {
    }

    /**
     * The argument order is appId, formId, userId, date, permItemId, propKey. Four of these are
     * strings, so a swap among them compiles unnoticed.
     */
    public AuthorityInfo(String appId, String formId, long userId, Date date, String permItemId, String propKey) {
        this.appId = appId;
        this.formId = formId;
        this.userId = userId;
        // The same Date object is kept, so a later change to it by the caller also changes this
        // instance.
        this.date = date;
        this.permItemId = permItemId;
        this.propKey = propKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
    }

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }
}
