/*
 * The four value kinds a condition parameter can take.
 */
package kd.hr.hrptmc.business.repdesign.enums;

/**
 * 条件参数类型
 */
public enum ParamTypeEnum {
    TEXT, NUMBER, BOOLEAN, DATE
}
