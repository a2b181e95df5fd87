// Stand-in for the HR base library's report function service: parses report formulas into kd.bos.formula.excel.Expr.
package kd.hr.hbp.business.function.service;

import kd.bos.formula.excel.Expr;

public class ReportFunctionExecuteService {
    private static final ReportFunctionExecuteService INSTANCE = new ReportFunctionExecuteService();

    public static ReportFunctionExecuteService getInstance() {
        return INSTANCE;
    }

    public Expr parseExpr(String formula) {
        return new Expr(formula);
    }
}
