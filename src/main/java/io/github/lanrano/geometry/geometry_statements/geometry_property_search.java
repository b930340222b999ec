/*
 * Builds merged point, line and circle records from the visible, existing scene objects, then
 * answers queries for collinear points, concyclic points and groups of parallel lines. init must
 * run points first, because lines are added for every pair of merged points and circles for every
 * triple. Each kind is sorted by a key, and then a sweep merges coincident neighbours whose keys
 * differ by less than eps.
 */
package io.github.lanrano.geometry.geometry_statements;

import io.github.lanrano.geometry.geometry_objects.Circle;
import io.github.lanrano.geometry.geometry_objects.Line;
import io.github.lanrano.geometry.geometry_objects.Point;
import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class geometry_property_search
{
    static double eps = 1e-6;
    List<point_property> points = new ArrayList<>();
    List<line_property> lines = new ArrayList<>();
    List<circle_property> circles = new ArrayList<>();
    /**
     * The comparators go through sgn because a double difference cast to int would truncate 0.4 to
     * 0 and treat distinct keys as equal.
     */
    Comparator<point_property> point_comparator = (p, q) -> sgn(p.x - q.x);
    Comparator<line_property> line_comparator = (l, m) -> sgn(l.theta - m.theta),
    line_comparator_2 = (l, m) -> sgn(l.theta_real - m.theta_real);
    Comparator<circle_property> circle_comparator = (c, d) -> sgn(c.r - d.r);
    List<geometry_object> objects;
    public geometry_property_search(List<geometry_object> objects)
    {
        this.objects = objects;
        init();
    }
    void init()
    {
        get_points();
        get_lines();
        get_circles();
    }
    void get_points()
    {
        for(int i = 0; i < objects.size(); i++)
        {
            geometry_object object = objects.get(i);
            if(object.visibility == geometry_object.VISIBILITY_VISIBLE && object.is_exist && object instanceof Point)
                points.add(new point_property((Point) object));
        }
        Collections.sort(points, point_comparator);
        // The sweep relies on the x-sorted order: only points whose x lies within eps of a's can
        // coincide with a. After a removal, index j already holds the next candidate, so j
        // advances only on a mismatch. The break stops the loop before get(j) runs past the end.
        for(int i = 0; i + 1 < points.size(); i++)
        {
            point_property a = points.get(i), b = points.get(i + 1);
            for(int j = i + 1; b.x - a.x < eps; b = points.get(j))
            {
                if(is_point_coincide(a, b))
                {
                    a.merge(b);
                    points.remove(j);
                }
                else
                    j++;
                if(j >= points.size())
                    break;
            }
        }
    }
    void get_lines()
    {
        for(int i = 0; i < objects.size(); i++)
        {
            geometry_object object = objects.get(i);
            if(object.visibility == geometry_object.VISIBILITY_VISIBLE && object.is_exist && object instanceof Line)
                lines.add(new line_property((Line) object));
        }
        // Adds one line through every pair of merged points, which is O(n²) lines. Lines that run
        // through three or more points are merged back into one below.
        for(int i = 0; i < points.size(); i++)
            for(int j = i + 1; j < points.size(); j++)
                lines.add(new line_property(points.get(i), points.get(j)));
        // Sorting by the folded angle theta places directions near 0 next to those near π, so the
        // sweep can also meet them. is_line_coincide then rejects lines that share theta but are
        // not the same line.
        Collections.sort(lines, line_comparator);
        for(int i = 0; i + 1 < lines.size(); i++)
        {
            line_property a = lines.get(i), b = lines.get(i + 1);
            for(int j = i + 1; b.theta - a.theta < eps; b = lines.get(j))
            {
                if(is_line_coincide(a, b))
                {
                    a.merge(b);
                    lines.remove(j);
                }
                else
                    j++;
                if(j >= lines.size())
                    break;
            }
        }
        // Sorts again by the unfolded angle, which get_parallel_vertical depends on.
        Collections.sort(lines, line_comparator_2);
    }
    void get_circles()
    {
        for(int i = 0; i < objects.size(); i++)
        {
            geometry_object object = objects.get(i);
            if(object.visibility == geometry_object.VISIBILITY_VISIBLE && object.is_exist && object instanceof Circle)
                circles.add(new circle_property((Circle) object));
        }
        // Adds one circumcircle for every triple of points and drops the collinear triples.
        for(int i = 0; i < points.size(); i++)
            for(int j = i + 1; j < points.size(); j++)
                for(int k = j + 1; k < points.size(); k++)
                {
                    circle_property c = new circle_property(points.get(i), points.get(j), points.get(k));
                    if(!c.is_line)
                        circles.add(c);
                }
        Collections.sort(circles, circle_comparator);
        for(int i = 0; i + 1 < circles.size(); i++)
        {
            circle_property a = circles.get(i), b = circles.get(i + 1);
            for(int j = i + 1; b.r - a.r < eps; b = circles.get(j))
            {
                if(is_circle_coincide(a, b))
                {
                    a.merge(b);
                    circles.remove(j);
                }
                else
                    j++;
                if(j >= circles.size())
                    break;
            }
        }
    }
    public List<Statement> get_collinear_points()
    {
        List<Statement> ans = new ArrayList<>();
        for(line_property line : lines)
        {
            // Every line built from a point pair already has two points, so a third point is
            // needed before collinearity says anything.
            if(line.passing_points.size() >= 3)
                ans.add(new point_collinear(line));
        }
        return ans;
    }
    public List<Statement> get_concyclic_points()
    {
        List<Statement> ans = new ArrayList<>();
        for(circle_property circle : circles)
        {
            // Each circle built from a triple already passes through three points, so a statement
            // needs a fourth.
            if(circle.passing_points.size() >= 4)
                ans.add(new point_concyclic(circle));
        }
        return ans;
    }
    public List<Statement> get_parallel_vertical()
    {
        List<Statement> ans = new ArrayList<>();
        int n = lines.size();
        for(int i = 0; i < n; i++)
        {
            // j grows while lines[j] stays within eps of lines[i]'s theta_real. Then lines i..j
            // form one group and the scan resumes after j. A group needs at least two lines, or
            // one line plus a wrapped one.
            int j = i + 1;
            while(j < n)
            {
                if(Math.abs(lines.get(j).theta_real - lines.get(i).theta_real) > eps)
                {
                    // A lone line near 0 still goes on to the wrap-around check below.
                    if(j == i + 1 && !(i == 0 && lines.get(0).theta_real < eps && Math.PI - lines.get(n - 1).theta_real + lines.get(0).theta_real < eps))
                        break;
                    // Steps back to the last line that matched.
                    j--;
                }
                else if(j != n - 1)
                {
                    j++;
                    continue;
                }
                line_property[] l;
                if(i == 0 && lines.get(0).theta_real < eps)
                {
                    // lines at the end with an angle close to pi are parallel to those close to 0
                    int wrapped = 0;
                    for(int k = n - 1; k > j && Math.PI - lines.get(k).theta_real + lines.get(0).theta_real < eps; k--)
                        wrapped++;
                    l = new line_property[wrapped + j + 1];
                    int start = n - wrapped;
                    for(int k = start, m = 0; k < n; k++, m++)
                        l[m] = lines.get(k);
                    for(int k = 0; k <= j; k++)
                        l[wrapped + k] = lines.get(k);
                    // Shrinking n stops later passes from visiting the wrapped lines again.
                    n = start;
                }
                else
                {
                    l = new line_property[j - i + 1];
                    for(int k = i; k <= j; k++)
                        l[k - i] = lines.get(k);
                }
                ans.add(new line_parallel(l));
                i = j;
                break;
            }
        }
        return ans;
    }
    public static boolean is_point_coincide(double x1, double y1, double x2, double y2)
    {
        return Math.abs(x1 - x2) <= eps && Math.abs(y1 - y2) <= eps;
    }
    public static boolean is_point_coincide(point_property a, point_property b)
    {
        return is_point_coincide(a.x, a.y, b.x, b.y);
    }
    public static boolean is_point_collinear(double x1, double y1, double x2, double y2, double x3, double y3)
    {
        // A pair of coincident points counts as collinear. Otherwise two cross products, each
        // using point 1 or point 2 as the base, must both be below eps.
        if(is_point_coincide(x1, y1, x2, y2) || is_point_coincide(x1, y1, x3, y3) || is_point_coincide(x2, y2, x3, y3))
            return true;
        return Math.abs((x1 - x3) * (y1 - y2) - (x1 - x2) * (y1 - y3)) < eps && Math.abs((y1 - y2) * (x2 - x3) - (x1 - x2) * (y2 - y3)) < eps;
    }
    public static boolean is_line_coincide(line_property l1, line_property l2)
    {
        // Two lines coincide when both endpoints of l2 lie on the line through l1's endpoints.
        return is_point_collinear(l1.x1, l1.y1, l1.x2, l1.y2, l2.x1, l2.y1) &&
        is_point_collinear(l1.x1, l1.y1, l1.x2, l1.y2, l2.x2, l2.y2);
    }
    public static boolean is_circle_coincide(circle_property c1, circle_property c2)
    {
        // Center and radius must each match within eps, compared strictly, whereas the point test
        // uses ≤.
        return Math.abs(c1.r - c2.r) < eps && Math.abs(c1.x0 - c2.x0) < eps && Math.abs(c1.y0 - c2.y0) < eps;
    }
    /**
     * NaN input falls through to -1.
     */
    static int sgn(double x)
    {
        if(x > 0)
            return 1;
        else if(x == 0)
            return 0;
        return -1;
    }
}
