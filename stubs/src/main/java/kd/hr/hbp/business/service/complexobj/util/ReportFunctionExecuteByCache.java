// Stand-in for the HR base library's ReportFunctionExecuteByCache: evaluates a report formula for one set of
// parameter values, remembering results per (formula, values) in the given LRU cache.
package kd.hr.hbp.business.service.complexobj.util;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.formula.excel.Expr;
import kd.hr.hbp.business.service.complexobj.RptLRUCache;

public class ReportFunctionExecuteByCache {

    public static Object getFormulaVal(RptLRUCache<String, Object> cache, String formula, Expr expr, Map<String, Object> params) {
        String key = formula + "\u0000" + new TreeMap<>(params);
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        Object val = expr.evaluate(params);
        cache.put(key, val);
        return val;
    }
}
