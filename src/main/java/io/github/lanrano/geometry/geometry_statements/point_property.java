/*
 * Describes one position that may stand for several coincident Point objects. Its coordinates come
 * from the first Point, and merge adds the others in.
 */
package io.github.lanrano.geometry.geometry_statements;

import io.github.lanrano.geometry.geometry_objects.Point;
import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.ArrayList;
import java.util.List;

public class point_property
{
    double x, y;
    List<Point> coincide_points = new ArrayList<>();
    List<line_property> passing_lines = new ArrayList<>();
    boolean is_visible;
    point_property(Point p)
    {
        x = p.x; y = p.y;
        is_visible = p.visibility == geometry_object.VISIBILITY_VISIBLE;
        coincide_points.add(p);
    }
    void merge(point_property p)
    {
        // Both lists are appended without a duplicate check, and visibility is an OR across all
        // merged points.
        coincide_points.addAll(p.coincide_points);
        passing_lines.addAll(p.passing_lines);
        is_visible |= p.is_visible;
    }
    String get_label()
    {
        // The first non-null label wins. Otherwise the name is "#" plus the 1-based index of the
        // first Point, which always exists because the constructor adds one.
        for(Point point : coincide_points)
        {
            if(point.label != null)
                return point.label.text;
        }
        return "#" + (coincide_points.get(0).index + 1);
    }
}
