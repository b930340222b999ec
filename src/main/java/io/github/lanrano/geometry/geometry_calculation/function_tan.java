/*
 * Tangent of the operand at id in radians; near pi/2 it returns very large finite values.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_tan extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.tan(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "tan";
    }
}
