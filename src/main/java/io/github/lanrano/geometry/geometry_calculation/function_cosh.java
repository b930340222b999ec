/*
 * Hyperbolic cosine of the operand at id; finite inputs give at least 1, and 0 gives 1.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_cosh extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.cosh(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "cosh";
    }
}
