/*
 * Builds a hyperbola from two foci and a point on the curve, and refresh_value recomputes its
 * implicit equation, semi-axes, eccentricity and axis directions. The three parents are looked up
 * by index in the shared object list on construction, copy and decode, so they must already sit at
 * those indices. The serialized form is the three parent indices followed by the inherited Conic
 * bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class conic_hyperbola_focus_point extends Conic {// 0: A  1: B  2: C  3: D  4: E  5: F  6: a  7: b  8: e  9: 1/2*f  eigenvec1  eigenvec2
    public Point focus1, focus2;
    public Point point;

    public conic_hyperbola_focus_point() {}
    /**
     * params holds the indices of focus1, focus2 and point in objects, in that order.
     */
    public conic_hyperbola_focus_point(Object[] params, int[] attributes, boolean has_label) {
        focus1 = (Point) objects.get((int) params[0]);
        focus2 = (Point) objects.get((int) params[1]);
        point = (Point) objects.get((int) params[2]);
        conic_type = CONIC_TYPE_HYPERBOLA;
        init(attributes, has_label);
    }

    @Override
    public void refresh_value() {
        if(focus1.is_exist && focus2.is_exist && point.is_exist) {
            // a = |PF1 - PF2| / 2
            double x1 = focus1.x;
            double y1 = focus1.y;
            double x2 = focus2.x;
            double y2 = focus2.y;
            double dx = x1 - x2;
            double dy = y1 - y2;
            double sx = x1 + x2;
            double sy = y1 + y2;
            // The squared difference of focal distances is (2a)^2. For example, foci (-5,0) and
            // (5,0) with point (3,0) give |8 - 2| = 6, so a2 = 36.
            double a2 = Calculation.distance_p2p(point.x, point.y, x1, y1) -
                    Calculation.distance_p2p(point.x, point.y, x2, y2);
            a2 = Math.abs(a2);
            a2 *= a2;
            double pp = x1 * x1 + y1 * y1 + x2 * x2 + y2 * y2;
            double oo = dx * sx + dy * sy;
            // Squaring (r1 - r2)^2 = a2 twice clears both roots, and dividing by -4 gives
            // Ax^2+Bxy+Cy^2+Dx+Ey+F=0 with B, D and E as the full coefficients. The example yields
            // -64x^2+36y^2+576=0, that is x^2/9-y^2/16=1.
            A = a2 - dx * dx;
            B = -2 * dx * dy;
            C = a2 - dy * dy;
            D = dx * oo - a2 * sx;
            E = dy * oo - a2 * sy;
            F = ((2 * pp - a2) * a2 - oo * oo) / 4;
            // a and c briefly hold squares (9 and 25 in the example), and b^2 = 25 - 9 = 16,
            // giving a=3, b=4, c=5 and e=5/3.
            a = a2 / 4;
            c = (dx * dx + dy * dy) / 4;
            b = c - a;
            a = Math.sqrt(a);
            b = Math.sqrt(b);
            c = Math.sqrt(c);
            e = c / a;

            // eigenvec1 runs from focus1 to focus2 along the transverse axis, and eigenvec2 is
            // that vector turned a quarter turn counterclockwise.
            eigenvec1[0] = x2 - x1;
            eigenvec1[1] = y2 - y1;
            eigenvec2[0] = -eigenvec1[1];
            eigenvec2[1] = eigenvec1[0];

            cal_assist_values();

            is_exist = true;
        }
        else is_exist = false;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean in_exist) {
        return new geometry_object[] {focus1, focus2, point};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[] {focus1.index, focus2.index, point.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> new_objects, boolean copy_label) {
        conic_hyperbola_focus_point new_object = new conic_hyperbola_focus_point();
        // Copied parents are fetched from new_objects by index, so they must be copied first, as
        // create_objects_copy does by copying in list order.
        new_object.focus1 = (Point) new_objects.get(focus1.index);
        new_object.focus2 = (Point) new_objects.get(focus2.index);
        new_object.point = (Point) new_objects.get(point.index);
        new_object.copy_info(this, copy_label);
        return new_object;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] info = super.generate_bytes();
        return ByteBuffer.allocate(info.length + 4 * 3)
                .put(tools.getBytes(focus1.index)).put(tools.getBytes(focus2.index))
                .put(tools.getBytes(point.index)).put(info).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int data_version,
                                               List<geometry_object> objects) {
        conic_hyperbola_focus_point new_object = new conic_hyperbola_focus_point();
        new_object.focus1 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        new_object.focus2 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        new_object.point = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4 * 2, 4 * 3)));
        Conic.decode_bytes(context, Arrays.copyOfRange(bytes, 4 * 3,
                bytes.length), data_version, new_object);
        return new_object;
    }

    @Override
    public String get_object_name() {
        return "hyperbola_focus_point";
    }
}
