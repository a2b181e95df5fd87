// Stand-in for the host platform's kd.bos.lang.Lang: the language of the current run (setting "lang", default zh_CN).
package kd.bos.lang;

import kd.bos.context.Settings;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        return valueOf(Settings.get("lang", zh_CN.name()));
    }
}
