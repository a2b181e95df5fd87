/*
 * Business exception for report queries that carries only a message, handed straight to
 * KDBizException.
 */
package kd.hr.hrptmc.business.exception;

import kd.bos.exception.KDBizException;

/**
 * 报表查询业务异常：消息直接提示给用户
 */
public class ReportQueryBizException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public ReportQueryBizException(String message) {
        super(message);
    }
}
