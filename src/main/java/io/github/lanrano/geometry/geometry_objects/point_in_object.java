/*
 * Base for points held on a parent object by parameter lambda, updated from positions.
 */
package io.github.lanrano.geometry.geometry_objects;

public abstract class point_in_object extends Point {
    public double lambda;
    public abstract void refresh_lambda(double x, double y);
    public void refresh_lambda(double[] p) {
        refresh_lambda(p[0], p[1]);
    }
}
