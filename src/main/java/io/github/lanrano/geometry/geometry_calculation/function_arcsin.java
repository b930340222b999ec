/*
 * Inverse sine of the operand at id, in radians; Math.asin returns NaN for inputs outside -1 to 1.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_arcsin extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.asin(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "arcsin";
    }
}
