/*
 * Function with no operands and an empty name; calculate ignores its inputs and returns 0.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_bracelet extends calculate_function {
    @Override
    public int get_param_num() {
        return 0;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        return 0;
    }

    @Override
    public String get_function_name() {
        return "";
    }
}
