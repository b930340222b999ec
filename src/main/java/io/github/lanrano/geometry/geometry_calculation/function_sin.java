/*
 * Sine of the operand at id, taken in radians, so pi/2 gives 1.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_sin extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.sin(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "sin";
    }
}
