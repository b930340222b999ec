/*
 * Builds a parabola from a focus point and a directrix line Ax+By+C=0, and refresh_value
 * recomputes its implicit equation, vertex, focal parameter p and axis direction. Both parents are
 * resolved by index in the shared object list. Serialization writes their two indices before the
 * inherited Conic bytes, and decode_bytes reads them back in that order.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class conic_parabola_focus_directrix extends Conic {// value: 1/2*f  p  eigenvec1
    public Point focus;
    public Line directrix;

    public conic_parabola_focus_directrix() {}
    public conic_parabola_focus_directrix(Object[] params, int[] attributes, boolean has_label) {
        focus = (Point) objects.get((int) params[0]);
        directrix = (Line) objects.get((int) params[1]);
        conic_type = CONIC_TYPE_PARABOLA;
        init(attributes, has_label);
    }

    @Override
    public void refresh_value() {
        if(focus.is_exist && directrix.is_exist) {
            // These coefficients come from equating the squared distance to the focus with
            // (Ax+By+C)^2/norm2 and multiplying through by norm2. For example, directrix x = -1,
            // given as (1, 0, 1), with focus (1, 0) yields A=0, B=0, C=1, D=-4, E=0, F=0, that is
            // y^2 = 4x.
            double norm2 = directrix.A * directrix.A + directrix.B * directrix.B;
            A = directrix.B * directrix.B;
            B = -2 * directrix.A * directrix.B;
            C = directrix.A * directrix.A;
            D = -2 * norm2 * focus.x - 2 * directrix.A * directrix.C;
            E = -2 * norm2 * focus.y - 2 * directrix.B * directrix.C;
            F = norm2 * (focus.x * focus.x + focus.y * focus.y) - directrix.C * directrix.C;

            // A parabola has eccentricity 1, and a, b and c are fixed at that same value.
            e = c = b = a = 1;
            double[] projection = Calculation.cal_projection_point(focus.x, focus.y,
                    directrix.A, directrix.B, directrix.C);
            // The vertex is the midpoint of the focus and its foot on the directrix, so p, twice
            // the focus-vertex distance, equals the focus-directrix distance. The example gives
            // vertex (0, 0) and p = 2.
            centerX = (focus.x + projection[0]) / 2;
            centerY = (focus.y + projection[1]) / 2;
            p = 2 * Calculation.distance_p2p(focus.x, focus.y, centerX, centerY);

            // eigenvec1 points from the vertex toward the focus, which is the side the curve opens
            // to.
            eigenvec1[0] = focus.x - centerX;
            eigenvec1[1] = focus.y - centerY;
            eigenvec2[0] = -eigenvec1[1];
            eigenvec2[1] = eigenvec1[0];

            cal_assist_values();

            is_exist = true;
        }
        else is_exist = false;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean in_exist) {
        return new geometry_object[] {focus, directrix};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[] {focus.index, directrix.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> new_objects, boolean copy_label) {
        conic_parabola_focus_directrix new_object = new conic_parabola_focus_directrix();
        new_object.focus = (Point) new_objects.get(focus.index);
        new_object.directrix = (Line) new_objects.get(directrix.index);
        new_object.copy_info(this, copy_label);
        return new_object;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] info = super.generate_bytes();
        return ByteBuffer.allocate(info.length + 4 * 2)
                .put(tools.getBytes(focus.index)).put(tools.getBytes(directrix.index))
                .put(info).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int data_version,
                                               List<geometry_object> objects) {
        conic_parabola_focus_directrix new_object = new conic_parabola_focus_directrix();
        new_object.focus = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        new_object.directrix = (Line) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        Conic.decode_bytes(context, Arrays.copyOfRange(bytes, 4 * 2,
                bytes.length), data_version, new_object);
        return new_object;
    }

    @Override
    public String get_object_name() {
        return "parabola_focus_directrix";
    }
}
