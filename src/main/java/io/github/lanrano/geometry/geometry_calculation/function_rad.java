/*
 * Converts the operand at id from degrees to radians, so 180 becomes pi, using the default
 * name-based LaTeX template.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_rad extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.toRadians(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "rad";
    }
}
