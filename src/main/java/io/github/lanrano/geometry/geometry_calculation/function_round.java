/*
 * Rounds the operand at id to the nearest integer with halves going up, so 2.5 gives 3, -2.5 gives
 * -2 and NaN gives 0.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_round extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.round(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "round";
    }
}
