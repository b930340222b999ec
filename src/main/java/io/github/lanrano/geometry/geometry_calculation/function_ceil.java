/*
 * Rounds the operand at id up to the next integer, so -1.5 gives -1 and 1.2 gives 2, and draws it
 * with ceiling brackets.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_ceil extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.ceil(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "ceil";
    }

    @Override
    public latex_type get_latex_type() {
        return latex_type.FUNCTION_NO_BRACELET;
    }

    @Override
    public String get_latex_template() {
        // The spaces after \lceil and \rceil keep those command names from running into letters
        // that follow.
        return "\\left\\lceil %1$s\\right\\rceil ";
    }
}
