/*
 * Raises the operand at id to the power at id+1, so [2, 3] gives 8; the base sits in its own brace
 * group and the exponent is a superscript.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_pow extends calculate_function {
    @Override
    public int get_param_num() {
        return 2;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.pow(stk.get(id),stk.get(id+1));
    }

    @Override
    public String get_function_name() {
        return "^";
    }

    @Override
    public latex_type get_latex_type() {
        return latex_type.OPERATOR_HALF_BRACELET;
    }

    @Override
    public String get_latex_template() {
        return "{%1$s}^{%2$s}";
    }
}
