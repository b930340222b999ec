/*
 * Base-10 logarithm of the operand at id, so 100 gives 2; zero gives negative infinity and
 * negatives give NaN.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_lg extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return Math.log10(stk.get(id));
    }

    @Override
    public String get_function_name() {
        return "lg";
    }
}
