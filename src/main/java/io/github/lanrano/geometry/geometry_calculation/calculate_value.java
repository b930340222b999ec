/*
 * Supertype for expression operands that each yield one double.
 */
package io.github.lanrano.geometry.geometry_calculation;

public abstract class calculate_value extends calculate_unit {
    public abstract double get_value();
}
