/*
 * Builds one intersection point of two circles, chosen by intersect_index among the results of
 * Calculation.cal_cc_intersect. Each refresh recomputes the intersections and picks the entry at
 * that index. The point then exists only if it lies on both circles. The chosen index is kept
 * through copy and serialization alongside the two circle indices, so the same branch is picked
 * after reload.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class point_intersect_cc extends Point {

    Circle circle1, circle2;
    /**
     * Selects which entry of the intersection array this point takes.
     */
    int intersect_index;

    point_intersect_cc() {}

    public point_intersect_cc(Object[] params, int[] display_params, boolean keep) {
        super();

        circle1 = (Circle) objects.get((Integer) params[0]);
        circle2 = (Circle) objects.get((Integer) params[1]);
        // params[2] may arrive as an Integer or a Double. On a failed cast the double is
        // truncated, so 1.0 becomes index 1.
        try {
            intersect_index = (Integer) params[2];
        } catch (ClassCastException e) {
            intersect_index = (int) (double) params[2];
        }

        init(display_params, keep);
    }

    @Override
    public void refresh_value() {
        if (circle1.is_exist && circle2.is_exist) {
            double[][] p = Calculation.cal_cc_intersect(circle1, circle2);
            // An empty result means the circles do not meet.
            if (p.length == 0)
                is_exist = false;
            else {
                // intersect_index must be a valid index into the returned array.
                x = p[intersect_index][0];
                y = p[intersect_index][1];
                // The picked point is checked against both circles rather than assumed to lie on
                // them.
                is_exist = Calculation.is_point_on_circle(x, y, circle1) && Calculation.is_point_on_circle(x, y, circle2);
            }
        } else
            is_exist = false;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_editing) {
        return new geometry_object[]{circle1, circle2};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[]{circle1.index, circle2.index, intersect_index};
    }

    @Override
    public geometry_object copy(List<geometry_object> copied_objects, boolean copy_label) {
        point_intersect_cc result = new point_intersect_cc();
        result.circle1 = (Circle) copied_objects.get(circle1.index);
        result.circle2 = (Circle) copied_objects.get(circle2.index);
        result.intersect_index = intersect_index;
        result.copy_info(this, copy_label);
        return result;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        // The 12 bytes are three ints: both circle indices and intersect_index.
        return ByteBuffer.allocate(12 + super_bytes.length).put(tools.getBytes(circle1.index)).put(tools.getBytes(circle2.index)).put(tools.getBytes(intersect_index)).put(super_bytes).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        point_intersect_cc point = new point_intersect_cc();
        point.circle1 = (Circle) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        point.circle2 = (Circle) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        point.intersect_index = tools.getInt(Arrays.copyOfRange(bytes, 8, 12));
        Point.decode_bytes(context, Arrays.copyOfRange(bytes, 12, bytes.length), version, point);
        return point;
    }

    @Override
    public String get_object_name() {
        return "intersect_cc";
    }
}
