/*
 * Hyperbolic sine of the operand at id, which keeps the sign of its input, so 0 gives 0.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_sinh extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.sinh(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "sinh";
    }
}
