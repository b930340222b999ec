package io.github.lanrano.geometry.geometry_objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class my_math_test {
    static final int[] LOOK = {0, 3, 0};

    @Test
    public void real_roots_come_in_descending_order() {
        // (x - 1)(x + 2)(x - 3)(x + 0.5), ascending coefficients
        double[] sol = new double[4];
        assertEquals(4, MyMath.solveQuartic(new double[] {3, 3.5, -6, -1.5, 1}, sol, 1e-8));
        assertArrayEquals(new double[] {3, 1, -0.5, -2}, sol, 1e-9);
        // (x - 1)²(x + 1)² touches zero twice without crossing
        assertEquals(2, MyMath.solveQuartic(new double[] {1, 0, -2, 0, 1}, sol, 1e-8));
        assertArrayEquals(new double[] {1, -1, Double.NaN, Double.NaN}, sol, 1e-6);
        // x⁴ + 1 has no real root
        assertEquals(0, MyMath.solveQuartic(new double[] {1, 0, 0, 0, 1}, sol, 1e-8));
        sol = new double[3];
        MyMath.solveCubic(new double[] {-6, 11, -6, 1}, sol, 1e-8);
        assertArrayEquals(new double[] {3, 2, 1}, sol, 1e-9);
        // a vanishing leading coefficient drops the degree: x² - 4
        MyMath.solveCubic(new double[] {-4, 0, 1, 1e-20}, sol, 1e-8);
        assertArrayEquals(new double[] {2, -2, Double.NaN}, sol, 1e-9);
    }

    static Point point(double x, double y) {
        return new point_freepoint(new Object[] {x, y}, LOOK, true);
    }

    @Test
    public void line_meets_and_points_snap_to_conics() {
        geometry_object.destroy_static_info();
        point(-1, 0);
        point(1, 0);
        point(0, Math.sqrt(3));
        point(0, 3);
        point(4, -3);
        // 5: x²/4 + y²/3 = 1; 6: y = 3 - 1.5x, which meets it at (1, 1.5) and (2, 0)
        new conic_ellipse_focus_point(new Object[] {0, 1, 2}, LOOK, true);
        new line_line(new Object[] {3, 4}, LOOK, true);
        point_intersect_lq meet = new point_intersect_lq(new Object[] {6, 5, 1}, LOOK, true);
        point_in_conic on_ellipse = new point_in_conic(new Object[] {5, 0.0}, LOOK, true);
        point(-Math.sqrt(5), 0);
        point(Math.sqrt(5), 0);
        point(2.5, 0.75);
        // 12: x²/4 - y² = 1
        new conic_hyperbola_focus_point(new Object[] {9, 10, 11}, LOOK, true);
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
}
