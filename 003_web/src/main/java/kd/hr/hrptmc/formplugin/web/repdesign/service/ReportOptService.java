package kd.hr.hrptmc.formplugin.web.repdesign.service;

/**
 * 报表设计操作服务；ReportConfigService 以它的名字记录日志
 */
public class ReportOptService {
}
