/*
 * Rounds the operand at id down, so -1.5 gives -2, and draws it between square brackets rather
 * than floor symbols.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_floor extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.floor(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "floor";
    }

    @Override
    public latex_type get_latex_type() {
        return latex_type.FUNCTION_NO_BRACELET;
    }

    @Override
    public String get_latex_template() {
        return "\\left[%1$s\\right]";
    }
}
