/*
 * Describes one circle as x² + y² + Dx + Ey + F = 0, built from a drawn Circle or as the circle
 * through three points, and collects coincident copies of it through merge. cal_info derives the
 * center (x0, y0) and radius r from D, E, F.
 */
package io.github.lanrano.geometry.geometry_statements;

import io.github.lanrano.geometry.geometry_objects.Calculation;
import io.github.lanrano.geometry.geometry_objects.Circle;
import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.ArrayList;
import java.util.List;

public class circle_property
{
    double D, E, F, x0, y0, r;
    List<Circle> coincide_circles = new ArrayList<>();
    List<point_property> passing_points = new ArrayList<>();
    boolean is_visible, is_line;
    circle_property(Circle c)
    {
        D = c.D; E = c.E; F = c.F;
        cal_info();
        is_visible = c.visibility == geometry_object.VISIBILITY_VISIBLE;
        coincide_circles.add(c);
    }
    circle_property(point_property a, point_property b, point_property c)
    {
        // These are the perpendicular bisectors of ab and ac, written as d·x + e·y + f = 0, and
        // their intersection is the center. For a=(0,0), b=(2,0), c=(0,2) the center is (1,1), so
        // D = E = -2, F = 0 and r = √2.
        double d1 = b.x - a.x, e1 = b.y - a.y,
                f1 = -d1 * (a.x + b.x) / 2 - e1 * (a.y + b.y) / 2,
                d2 = c.x - a.x, e2 = c.y - a.y,
                f2 = -d2 * (a.x + c.x) / 2 - e2 * (a.y + c.y) / 2,
                ans[] = Calculation.cal_intersect(d1, e1, f1, d2, e2, f2);
        // An empty result only sets is_line and leaves D, E, F at zero, so callers must test
        // is_line before using the circle.
        if(ans.length != 0)
        {
            D = -2 * ans[0];
            E = -2 * ans[1];
            // F is chosen so that point a satisfies the equation: F = -(a.x² + a.y²) + 2·x0·a.x +
            // 2·y0·a.y.
            F = a.x * (2 * ans[0] - a.x) + a.y * (2 * ans[1] - a.y);
            cal_info();
            is_visible = false;
            passing_points.add(a);
            passing_points.add(b);
            passing_points.add(c);
        }
        else
            is_line = true;
    }
    void cal_info()
    {
        x0 = -D / 2;
        y0 = -E / 2;
        r = Math.sqrt((D * D + E * E) / 4 - F);
    }
    void merge(circle_property c)
    {
        coincide_circles.addAll(c.coincide_circles);
        // Passing points are de-duplicated with contains, but coincident circles are appended
        // without a check.
        for(point_property p : c.passing_points)
            if(!passing_points.contains(p))
                passing_points.add(p);
        is_visible |= c.is_visible;
    }
}
