/*
 * Abstract Line subtype that adds two public Point fields, point1 and point2, for subclasses to
 * fill.
 */
package io.github.lanrano.geometry.geometry_objects;

public abstract class line_basic_lines extends Line {
    public Point point1, point2;
}
