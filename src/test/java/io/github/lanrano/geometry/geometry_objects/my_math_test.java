/*
 * Tests MyMath's polynomial root finders, then intersections and foot points on conics built
 * directly through constructors. Integer parameters name earlier objects by their index in
 * geometry_object.objects, which follows creation order. Each geometric test resets the static
 * state first, so the indices start at 0, and calls refresh before reading coordinates. The last
 * test checks that label letters restart after a reset and that a copied set of objects follows
 * its own edited point.
 */
package io.github.lanrano.geometry.geometry_objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class my_math_test {
    static final int[] LOOK = {0, 3, 0};

    @Test
    public void real_roots_come_in_descending_order() {
        // (x - 1)(x + 2)(x - 3)(x + 0.5), ascending coefficients
        double[] sol = new double[4];
        // Coefficients are listed from the constant term up: (x-1)(x+2)(x-3)(x+0.5) has constant
        // term (-1)(2)(-3)(0.5) = 3. The four roots come back sorted from largest to smallest.
        assertEquals(4, MyMath.solveQuartic(new double[] {3, 3.5, -6, -1.5, 1}, sol, 1e-8));
        assertArrayEquals(new double[] {3, 1, -0.5, -2}, sol, 1e-9);
        // (x - 1)²(x + 1)² touches zero twice without crossing
        assertEquals(2, MyMath.solveQuartic(new double[] {1, 0, -2, 0, 1}, sol, 1e-8));
        // Each double root is reported once, and the unused slots become NaN. The tolerance is
        // looser because double roots are found less precisely.
        assertArrayEquals(new double[] {1, -1, Double.NaN, Double.NaN}, sol, 1e-6);
        // x⁴ + 1 has no real root
        assertEquals(0, MyMath.solveQuartic(new double[] {1, 0, 0, 0, 1}, sol, 1e-8));
        sol = new double[3];
        // x³ - 6x² + 11x - 6 = (x-1)(x-2)(x-3).
        MyMath.solveCubic(new double[] {-6, 11, -6, 1}, sol, 1e-8);
        assertArrayEquals(new double[] {3, 2, 1}, sol, 1e-9);
        // a vanishing leading coefficient drops the degree: x² - 4
        MyMath.solveCubic(new double[] {-4, 0, 1, 1e-20}, sol, 1e-8);
        assertArrayEquals(new double[] {2, -2, Double.NaN}, sol, 1e-9);
    }

    static Point point(double x, double y) {
        // Every call appends one free point, so its index is the number of objects created before
        // it.
        return new point_freepoint(new Object[] {x, y}, LOOK, true);
    }

    @Test
    public void line_meets_and_points_snap_to_conics() {
        // Points 0 to 4 are (-1, 0), (1, 0), (0, √3), (0, 3) and (4, -3).
        geometry_object.destroy_static_info();
        point(-1, 0);
        point(1, 0);
        point(0, Math.sqrt(3));
        point(0, 3);
        point(4, -3);
        // 5: x²/4 + y²/3 = 1; 6: y = 3 - 1.5x, which meets it at (1, 1.5) and (2, 0)
        new conic_ellipse_focus_point(new Object[] {0, 1, 2}, LOOK, true);
        // With foci (±1, 0) and (0, √3) on the curve, the distance sum is 2 + 2 = 4, so a = 2, c =
        // 1 and b² = 3. The line through (0, 3) and (4, -3) has slope -1.5.
        new line_line(new Object[] {3, 4}, LOOK, true);
        point_intersect_lq meet = new point_intersect_lq(new Object[] {6, 5, 1}, LOOK, true);
        point_in_conic on_ellipse = new point_in_conic(new Object[] {5, 0.0}, LOOK, true);
        point(-Math.sqrt(5), 0);
        point(Math.sqrt(5), 0);
        point(2.5, 0.75);
        // 12: x²/4 - y² = 1
        new conic_hyperbola_focus_point(new Object[] {9, 10, 11}, LOOK, true);
        // Foci (±√5, 0) and (2.5, 0.75) give a = 2 and b = 1. Check: 6.25/4 - 0.5625 = 1.
        point_in_conic on_hyperbola = new point_in_conic(new Object[] {12, 0.0}, LOOK, true);
        geometry_object.refresh();
        assertArrayEquals(new double[] {2, 0}, new double[] {meet.x, meet.y}, 1e-9);
        // (1.5, 2.5) lies on the normal at (1, 1.5), whose direction is (x/2, 2y/3) = (0.5, 1)
        on_ellipse.refresh_lambda(1.5, 2.5);
        on_ellipse.refresh_value();
        assertArrayEquals(new double[] {1, 1.5}, new double[] {on_ellipse.x, on_ellipse.y}, 1e-6);
        // (1.25, 2.25) = (2.5, 0.75) - (x/2, -2y) on the normal; the squared quartic also has a
        // smaller positive root that is no foot
        on_hyperbola.refresh_lambda(1.25, 2.25);
        on_hyperbola.refresh_value();
        assertArrayEquals(new double[] {2.5, 0.75}, new double[] {on_hyperbola.x, on_hyperbola.y}, 1e-6);
    }

    @Test
    public void misses_tangents_vertices_and_straight_angles() {
        geometry_object.destroy_static_info();
        point(0, 0);
        point(1, 0);
        point(3, 0);
        point(3, 1);
        new circle_circle(new Object[] {0, 1}, LOOK, true);
        // Object 4 is the unit circle about (0, 0), and object 5 is the line x = 3 through (3, 0)
        // and (3, 1).
        new line_line(new Object[] {2, 3}, LOOK, true);
        // 6: x = 3 passes the unit circle by
        point_intersect_lc missed = new point_intersect_lc(new Object[] {5, 4, 0}, LOOK, true);
        point(-1, 0);
        point(0, Math.sqrt(3));
        point(0, 2);
        point(4, 0);
        // 11: x²/4 + y²/3 = 1; 12: x/4 + y/2 = 1 touches it at (1, 1.5)
        Conic ellipse = new conic_ellipse_focus_point(new Object[] {7, 1, 8}, LOOK, true);
        Line tangent = new line_line(new Object[] {9, 10}, LOOK, true);
        point(0, 1);
        point(1, -1);
        point(-1, -1);
        // 16: y = x²/4, vertex (0, 0)
        new line_line(new Object[] {14, 15}, LOOK, true);
        Conic parabola = new conic_parabola_focus_directrix(new Object[] {13, 16}, LOOK, true);
        // 21: the bisector of the straight angle at (0.1, 0.2) between (0.4, 0.3) and (-0.8, -0.1)
        point(0.4, 0.3);
        point(0.1, 0.2);
        point(-0.8, -0.1);
        // Seen from (0.1, 0.2), the arms point along (0.3, 0.1) and (-0.9, -0.3), which are
        // opposite directions. The bisector must therefore be perpendicular to (0.3, 0.1), which
        // makes the dot product zero.
        Line bisector = new line_bisector(new Object[] {18, 19, 20}, LOOK, true);
        point(0, 0.1);
        point(0.3, 0.1);
        point(0.3, 1.1);
        // 27: x = 0.3 touches the circle about (0, 0.1) through (0.3, 0.1)
        new circle_circle(new Object[] {22, 23}, LOOK, true);
        new line_line(new Object[] {23, 24}, LOOK, true);
        // The circle of radius 0.3 about (0, 0.1) touches the line x = 0.3 at exactly (0.3, 0.1).
        point_intersect_lc touch2 = new point_intersect_lc(new Object[] {26, 25, 0}, LOOK, true);
        geometry_object.refresh();
        assertArrayEquals(new double[] {0.3, 0.1}, new double[] {touch2.x, touch2.y}, 1e-9);
        assertFalse(missed.is_exist);
        // Each row is one meeting point as (x, y). A tangent yields the same point twice, so both
        // y values are 1.5.
        double[][] meet = Calculation.cal_lq_intersect(tangent, ellipse);
        assertArrayEquals(new double[] {1.5, 1.5}, new double[] {meet[0][1], meet[1][1]}, 1e-6);
        assertEquals(0, Calculation.distance_p2conic(0, 0, parabola), 1e-9);
        // From (0, 0.5), the squared distance to (x, x²/4) is x⁴/16 + 0.75x² + 0.25. It is
        // smallest at x = 0, so the nearest point is the vertex, at distance 0.5.
        assertEquals(0.5, Calculation.distance_p2conic(0, 0.5, parabola), 1e-9);
        // x = 3 crosses it once
        assertArrayEquals(new double[] {3, 2.25}, Calculation.cal_lq_intersect((Line) geometry_object.objects.get(5), parabola)[0], 1e-9);
        // perpendicular to the arms
        assertEquals(0, (bisector.endpoint2[0] - bisector.endpoint1[0]) * 0.3 + (bisector.endpoint2[1] - bisector.endpoint1[1]) * 0.1, 1e-6);
    }

    @Test
    public void labels_after_reset_and_copied_rotations() {
        Context c = RuntimeEnvironment.getApplication();
        geometry_object.destroy_static_info();
        point(-1, 0);
        point(1, 0);
        point(0, Math.sqrt(3));
        Conic ellipse = new conic_ellipse_focus_point(new Object[] {0, 1, 2}, LOOK, true);
        // After destroy_static_info, letter assignment restarts, so the first label is "A" again.
        ellipse.create_label(c, new FrameLayout(c), 0, 18, Label.FONT_LATEX, new HashMap<>());
        // the same letter as on a fresh start
        assertEquals("A", ellipse.label.text);
        // 4: the distance from 0 to 1 over 100; 5: point 1 turned about point 0 by minus it
        new value_distance(c, new Object[] {0, 1}, new int[] {0, 18, 0, 2}, true);
        // Point 1 is rotated about point 0 by the value of object 4, with the value's sign
        // flipped.
        new point_transformation(Transformation.transformation_type.ROTATE, new Object[] {1, 0, 4, 0}, LOOK, true);
        for (geometry_object o : geometry_object.objects) o.refresh_value();
        // The copied objects refer to each other, not to the originals, so an edit to the copy's
        // point 1 reaches the copy's distance and rotation.
        List<geometry_object> copy = geometry_object.create_objects_copy(geometry_object.objects, true);
        ((point_freepoint) copy.get(1)).coordX = 99;
        for (geometry_object o : copy) o.refresh_value();
        Point turned = (Point) copy.get(5);
        // With point 1 moved to (99, 0), its distance from (-1, 0) is 100, which over 100 gives 1.
        // Rotating by -1 about (-1, 0) gives (-1 + 100cos(-1), 100sin(-1)).
        assertArrayEquals(new double[] {100 * Math.cos(-1) - 1, 100 * Math.sin(-1)}, new double[] {turned.x, turned.y}, 1e-9);
    }
}
