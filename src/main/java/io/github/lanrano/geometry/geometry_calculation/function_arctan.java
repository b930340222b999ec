/*
 * Inverse tangent of the operand at id, in radians, always between -pi/2 and pi/2 for non-NaN
 * input.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_arctan extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.atan(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "arctan";
    }
}
