// Stand-in for the host's code-rule service (kd.bos.coderule.api.ICodeRuleService): hands out bill numbers.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICodeRuleService {

    /** The next number for a new bill of the entity; orgId may be null. */
    String getNumber(String entityNumber, DynamicObject bill, Object orgId);
}
