package kd.hr.hrptmc.common.constant.repdesign.filter;

/**
 * 报表过滤常量
 */
public interface FilterConstants {
}
