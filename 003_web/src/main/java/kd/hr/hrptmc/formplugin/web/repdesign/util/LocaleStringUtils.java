/*
 * Wraps a plain string as a LocaleString through its string constructor.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 多语言文本
 */
public class LocaleStringUtils {

    private LocaleStringUtils() {
    }

    /**
     * 当前语言的文本
     */
    public static LocaleString getLocaleString(String value) {
        return new LocaleString(value);
    }
}
