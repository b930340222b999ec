/*
 * Operand for the variable x, whose value is one static field shared by every instance, so setX
 * changes all of them at once; it is 0 until setX is called.
 */
package io.github.lanrano.geometry.geometry_calculation;

public class value_x extends calculate_value {
    static double x;

    public static void setX(double x) {
        value_x.x = x;
    }

    @Override
    public double get_value() {
        return x;
    }

    @Override
    public String toString() {
        return "x";
    }
}
