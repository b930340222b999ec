/*
 * Empty common supertype shared by function and value expression elements.
 */
package io.github.lanrano.geometry.geometry_calculation;

public abstract class calculate_unit {
}
