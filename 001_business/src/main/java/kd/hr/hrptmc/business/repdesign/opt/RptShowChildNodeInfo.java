/*
 * Serializable tree-expansion request naming the parent by a string id and an org id, plus the
 * current level. The primitive fields default to 0 and the string id to null when the request
 * omits them.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

/**
 * 展开树节点请求
 */
public class RptShowChildNodeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String parentId;

    private long parentOrgId;

    private int currentLevel;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public long getParentOrgId() {
        return parentOrgId;
    }

    public void setParentOrgId(long parentOrgId) {
        this.parentOrgId = parentOrgId;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }
}
