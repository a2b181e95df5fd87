/*
 * Checks whether the current ISV id matches the fixed platform vendor id, and validates report
 * numbers against allowed character sets.
 */
package kd.hr.hrptmc.common.util;

import java.util.regex.Pattern;

import kd.bos.entity.ISVInfo;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 报表工具类
 */
public class ReportCommonUtils {

    /**
     * 通过ISVId，验证是否是原厂报表
     */
    public static boolean validateNumberByISVIsKD() {
        ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
        String isvId = isvInfo.getId();
        return HRStringUtils.equals(isvId, "kingdee");
    }

    /**
     * 只可以包含大写字母、小写字母、阿拉伯数字、下划线；
     * @param number
     */
    public static boolean validateNumber(String number) {
        // The * quantifier also accepts an empty string, so "" passes; "Ab_1" passes and "a-b"
        // fails.
        return Pattern.matches("^[a-zA-Z0-9_]*$", number);
    }

    /**
     * 只可以包含小写字母、阿拉伯数字、下划线；
     * @param number
     */
    public static boolean validateNumberNoUpper(String number) {
        // Works like validateNumber but rejects upper-case letters, so "ab_1" passes and "Ab"
        // fails.
        return Pattern.matches("^[a-z0-9_]*$", number);
    }

}
