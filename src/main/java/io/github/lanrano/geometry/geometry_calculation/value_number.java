/*
 * Fixed numeric literal operand with a package-private constructor; toString prints the double, so
 * 2 prints as 2.0.
 */
package io.github.lanrano.geometry.geometry_calculation;

public class value_number extends calculate_value {
    double value;

    value_number(double value) {
        this.value=value;
    }

    @Override
    public double get_value() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
