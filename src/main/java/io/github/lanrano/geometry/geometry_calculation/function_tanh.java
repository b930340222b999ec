/*
 * Hyperbolic tangent of the operand at id; results stay between -1 and 1, and 0 gives 0.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_tanh extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.tanh(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "tanh";
    }
}
