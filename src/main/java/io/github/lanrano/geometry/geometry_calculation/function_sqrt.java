/*
 * Square root of the operand at id, drawn as a LaTeX radical; 9 gives 3, and negatives such as -1
 * give NaN.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_sqrt extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.sqrt(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "sqrt";
    }

    @Override
    public latex_type get_latex_type() {
        return latex_type.FUNCTION_NO_BRACELET;
    }

    @Override
    public String get_latex_template() {
        return "\\sqrt{%1$s}";
    }
}
