/*
 * Declares only a serialVersionUID and takes id, number and name from PresetIndexBo.
 */
package kd.hr.hrptmc.common.model.calfield;

import kd.hr.hrptmc.common.model.preindex.PresetIndexBo;

/**
 * 计算字段引用的预置指标
 */
public class PreIndexBo extends PresetIndexBo {

    private static final long serialVersionUID = 4426017553130963577L;
}
