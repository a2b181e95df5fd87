// Stand-in for the host platform's kd.bos.formula.excel.Expr: a parsed spreadsheet-style formula (field aliases,
// + - * / & and comparisons, parentheses, functions such as IF/AND/OR/ROUND/SUM/CONCAT), evaluated with
// commons-jexl3 through kd.bos.algo.impl.AlgoExpr; a blank operand counts as 0 and x/0 gives null.
package kd.bos.formula.excel;

import java.io.Serializable;
import java.util.Map;

import kd.bos.algo.impl.AlgoExpr;

public class Expr implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String formula;
    private transient AlgoExpr compiled;

    /** Parses the formula; a syntax error throws here. */
    public Expr(String formula) {
        this.formula = formula;
        this.compiled = AlgoExpr.formula(formula);
    }

    public Object evaluate(Map<String, Object> params) {
        return compiled().eval(params::get);
    }

    private AlgoExpr compiled() {
        if (compiled == null) {
            compiled = AlgoExpr.formula(formula);
        }
        return compiled;
    }

    @Override
    public String toString() {
        return formula;
    }
}
