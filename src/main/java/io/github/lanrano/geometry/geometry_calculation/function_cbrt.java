/*
 * Cube root of the operand at id, drawn as a LaTeX root with index 3; negatives are accepted, so
 * -8 gives -2.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_cbrt extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.cbrt(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "cbrt";
    }

    @Override
    public latex_type get_latex_type() {
        return latex_type.FUNCTION_NO_BRACELET;
    }

    @Override
    public String get_latex_template() {
        return "\\sqrt[3]{%1$s}";
    }
}
