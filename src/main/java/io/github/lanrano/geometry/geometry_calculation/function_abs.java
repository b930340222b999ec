/*
 * Absolute value that reads the single operand at index id and renders it between LaTeX vertical
 * bars.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_abs extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.abs(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "abs";
    }

    @Override
    public latex_type get_latex_type() {
        return latex_type.FUNCTION_NO_BRACELET;
    }

    @Override
    public String get_latex_template() {
        // %1$s is the String.format slot for the operand's LaTeX, which the bars already enclose.
        return "\\left|%1$s\\right|";
    }
}
