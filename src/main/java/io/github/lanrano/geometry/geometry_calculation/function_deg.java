/*
 * Converts the operand at id from radians to degrees, so pi becomes 180, using the default
 * name-based LaTeX template.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_deg extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.toDegrees(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "deg";
    }
}
