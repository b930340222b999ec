/*
 * Builds an ellipse from its two foci and one point on it. It fills in Conic's coefficients, axis
 * lengths, eccentricity and axis directions. refresh_value derives all of these from the parents
 * whenever all three exist. The three points are saved and restored by their indices in the shared
 * object list.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class conic_ellipse_focus_point extends Conic {
    public Point focus1;
    public Point focus2;
    public Point point;

    @Override
    public void refresh_value() {
        if(focus1.is_exist && focus2.is_exist && point.is_exist) {
            // ellipse with foci focus1(x1, y1), focus2(x2, y2) whose sum of distances to the foci
            // equals that of the given point
            double x1 = focus1.x, y1 = focus1.y, x2 = focus2.x, y2 = focus2.y;
            double dx = x1 - x2, dy = y1 - y2;
            double sx = x1 + x2, sy = y1 + y2;
            // sum_distance is the constant sum S = 2a. Squaring |P - F1| + |P - F2| = S twice and
            // dividing by 4 gives the coefficients below for Ax² + Bxy + Cy² + Dx + Ey + F = 0.
            double sum_distance = Calculation.distance_p2p(point.x, point.y, x1, y1) + Calculation.distance_p2p(point.x, point.y, x2, y2);
            double sums2 = sum_distance * sum_distance;
            // mid_point equals x1² + y1² - x2² - y2², the constant term left after subtracting the
            // two squared distances.
            double mid_point = dx * sx + dy * sy;
            A = sums2 - dx * dx;
            B = - 2 * dx * dy;
            C = sums2 - dy * dy;
            D = dx * mid_point - sx * sums2;
            E = dy * mid_point - sy * sums2;
            // For example, foci (1, 0) and (-1, 0) with point (0, √3) give S² = 16, A = 12, B = 0,
            // C = 16, D = E = 0 and F = -48, which is x²/4 + y²/3 = 1.
            F = (sums2 * ((x1 * x1 + y1 * y1 + x2 * x2 + y2 * y2) * 2 - sums2) - mid_point * mid_point) / 4;
            a = sum_distance / 2;
            // c is half the focal distance, so b = √(a² - c²) is 0 when the point lies on the
            // segment between the foci.
            c = Calculation.distance_p2p(focus1.x, focus1.y, focus2.x, focus2.y) / 2;
            e = c / a;
            b = Math.sqrt(a * a - c * c);
            // eigenvec1 runs from focus1 to focus2 along the major axis, and eigenvec2 is that
            // vector rotated by +90°. Neither is normalised here.
            eigenvec1[0] = x2 - x1;
            eigenvec1[1] = y2 - y1;
            eigenvec2[0] = -eigenvec1[1];
            eigenvec2[1] = eigenvec1[0];
            // cal_assist_values runs last, after the coefficients, axis lengths and eigenvectors
            // are all set.
            cal_assist_values();
            is_exist = true;
        } else is_exist = false;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_constructing) {
        return new geometry_object[] {focus1, focus2, point};
    }

    @Override
    public String get_object_name() {
        return "ellipse_focus_point";
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[] {focus1.index, focus2.index, point.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
        conic_ellipse_focus_point c = new conic_ellipse_focus_point();
        c.focus1 = (Point) objects.get(focus1.index);
        c.focus2 = (Point) objects.get(focus2.index);
        c.point = (Point) objects.get(point.index);
        c.copy_info(this, copy_label);
        return c;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        ByteBuffer buffer = ByteBuffer.allocate(12 + bytes.length);
        buffer.put(tools.getBytes(focus1.index));
        buffer.put(tools.getBytes(focus2.index));
        buffer.put(tools.getBytes(point.index));
        buffer.put(bytes);
        return buffer.array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        conic_ellipse_focus_point conic = new conic_ellipse_focus_point();
        conic.focus1 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        conic.focus2 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        conic.point = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 8, 12)));
        decode_bytes(context, Arrays.copyOfRange(bytes, 12, bytes.length), version, conic);
        return conic;
    }

    public conic_ellipse_focus_point() {}

    public conic_ellipse_focus_point(Object[] parents, int[] option, boolean is_constructing) {
        focus1 = (Point) objects.get((Integer) parents[0]);
        focus2 = (Point) objects.get((Integer) parents[1]);
        point = (Point) objects.get((Integer) parents[2]);
        conic_type = CONIC_TYPE_ELLIPSE;
        init(option, is_constructing);
    }
}
