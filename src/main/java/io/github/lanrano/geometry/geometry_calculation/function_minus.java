/*
 * Binary subtraction of the operands at id and id+1, rendered as a-b.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_minus extends calculate_function {
    @Override
    public int get_param_num() {
        return 2;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        // Order matters because the value at id is the left operand, so stk [5, 2] with id 0 gives
        // 3.
        return stk.get(id)-stk.get(id+1);
    }

    @Override
    public String get_function_name() {
        return "-";
    }

    @Override
    public latex_type get_latex_type() {
        return latex_type.OPERATOR;
    }

    @Override
    public String get_latex_template() {
        return "%1$s-%2$s";
    }
}
