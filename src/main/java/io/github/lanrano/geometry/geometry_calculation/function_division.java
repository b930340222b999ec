/*
 * Divides the operand at id by the one at id+1 and draws a LaTeX fraction; a zero divisor gives
 * infinity or NaN rather than throwing, so 1/0 is Infinity.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_division extends calculate_function {
    @Override
    public int get_param_num() {
        return 2;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return stk.get(id)/stk.get(id+1);
    }

    @Override
    public String get_function_name() {
        return "/";
    }

    @Override
    public latex_type get_latex_type() {
        return latex_type.OPERATOR_NO_BRACELET;
    }

    @Override
    public String get_latex_template() {
        return "\\frac{%1$s}{%2$s}";
    }
}
