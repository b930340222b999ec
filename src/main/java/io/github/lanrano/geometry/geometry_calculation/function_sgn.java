/*
 * Sign of the operand at id as 1, -1 or 0, passing NaN through.
 */
package io.github.lanrano.geometry.geometry_calculation;

import java.util.List;

public class function_sgn extends calculate_function {
    @Override
    public int get_param_num() {
        return 1;
    }

    @Override
    public double calculate(List<Double> stk, int id) {
        double r=stk.get(id);
        // NaN goes first because it is unequal to 0 and not above it, so the branch below would
        // give -1.
        if(Double.isNaN(r)) {
            return Double.NaN;
        }
        // Negative zero equals 0 here, so -0.0 gives 0.
        if(r!=0) {
            return r>0 ? 1 : -1;
        } else {
            return 0;
        }
    }

    @Override
    public String get_function_name() {
        return "sgn";
    }
}
