/*
 * Constant operand for Math.PI, printed as pi.
 */
package io.github.lanrano.geometry.geometry_calculation;

public class value_const_pi extends calculate_value {
    @Override
    public double get_value() {
        return Math.PI;
    }

    @Override
    public String toString() {
        return "pi";
    }
}
