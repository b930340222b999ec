/*
 * Describes one line as Ax + By + C = 0, from a drawn Line or from two points. It keeps two angle
 * keys used for sorting, plus the Line objects and points merged into it.
 */
package io.github.lanrano.geometry.geometry_statements;

import io.github.lanrano.geometry.geometry_objects.Line;
import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.ArrayList;
import java.util.List;

public class line_property
{
    double A, B, C, theta, theta_real, x1, y1, x2, y2;
    List<Line> coincide_lines = new ArrayList<>();
    List<point_property> passing_points = new ArrayList<>();
    boolean is_visible;
    line_property(Line l)
    {
        A = l.A; B = l.B; C = l.C;
        x1 = l.endpoint1[0]; y1 = l.endpoint1[1]; x2 = l.endpoint2[0]; y2 = l.endpoint2[1];
        cal_theta();
        is_visible = l.visibility == geometry_object.VISIBILITY_VISIBLE;
        coincide_lines.add(l);
    }
    line_property(point_property a, point_property b)
    {
        // Point a satisfies the equation, and (-B, A) = a − b is the direction that cal_theta
        // measures.
        A = a.y - b.y; B = b.x - a.x; C = a.x * b.y - b.x * a.y;
        x1 = a.x; y1 = a.y; x2 = b.x; y2 = b.y;
        cal_theta();
        is_visible = false;
        passing_points.add(a);
        passing_points.add(b);
    }
    void cal_theta()
    {
        // theta_real is the direction angle moved into [0, π], and theta folds it further into [0,
        // π/2]. For example, through (0,0) and (1,1) both are π/4. Through (0,0) and (-1,1),
        // theta_real is 3π/4 but theta is still π/4.
        theta = Math.atan2(A, -B);
        if(theta < 0)
            theta += Math.PI;
        theta_real = theta;
        if(theta > Math.PI / 2)
            theta = Math.PI -theta;
    }
    void merge(line_property l)
    {
        coincide_lines.addAll(l.coincide_lines);
        // Points are de-duplicated, but coincident lines are appended without a check.
        for(point_property p : l.passing_points)
            if(!passing_points.contains(p))
                passing_points.add(p);
        is_visible |= l.is_visible;
    }
    String get_label()
    {
        // The label is the first non-null Line label, otherwise "#" plus the 1-based index of the
        // first Line. A line with no Line objects is named by concatenating its points' labels.
        if(coincide_lines.size() != 0)
        {
            for(Line line : coincide_lines)
            {
                if(line.label != null)
                    return line.label.text;
            }
            return "#" + (coincide_lines.get(0).index + 1);
        }
        StringBuilder sb = new StringBuilder();
        for(point_property p : passing_points)
            sb.append(p.get_label());
        return sb.toString();
    }
}
