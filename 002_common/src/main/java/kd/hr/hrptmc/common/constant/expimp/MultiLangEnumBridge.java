/*
 * Keeps a default text together with a resource id and system type, and turns them into display
 * text through ResManager.loadKDString only when asked.
 */
package kd.hr.hrptmc.common.constant.expimp;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举多语言文本：保存默认文本与资源信息，取值时再按当前语言加载
 */
public class MultiLangEnumBridge implements Serializable {

    private static final long serialVersionUID = -2405482427018296911L;

    private final String description;

    private final String resourceID;

    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * Loads the text again on every call, so the result follows the language in effect at call
     * time, not at construction.
     */
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
