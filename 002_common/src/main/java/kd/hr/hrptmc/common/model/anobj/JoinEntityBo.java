/*
 * Declares only a serialVersionUID; all state and behaviour come from JoinEntityCommonBo.
 */
package kd.hr.hrptmc.common.model.anobj;

import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;

/**
 * 分析对象的连接实体
 */
public class JoinEntityBo extends JoinEntityCommonBo {

    private static final long serialVersionUID = 2830581736315294702L;
}
