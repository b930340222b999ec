/*
 * Constant operand for Euler's number, Math.E, printed as the letter e.
 */
package io.github.lanrano.geometry.geometry_calculation;

public class value_const_e extends calculate_value {
    @Override
    public double get_value() {
        return Math.E;
    }

    @Override
    public String toString() {
        return "e";
    }
}
