/*
 * circle_circle is a full circle centred on point1 and passing through point2. refresh_value
 * recomputes D, E and F of x² + y² + Dx + Ey + F = 0 whenever both points exist. Copies and
 * serialized data refer to the two points by their index in the objects list, written as two
 * 4-byte ints ahead of Circle's bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class circle_circle extends Circle {

    public Point point1, point2;

    public circle_circle() {}

    public circle_circle(Object[] parameters, int[] attributes, boolean has_label) {
        point1 = (Point)(objects.get((int)parameters[0]));
        point2 = (Point)(objects.get((int)parameters[1]));
        circle_type = CIRCLE_TYPE_FULL;
        // The range is set to span a whole turn, because this circle is never an arc.
        arc_range[0] = -3.141592654589793;
        arc_range[1] = 3.141592654589793;
        init(attributes, has_label);
    }

    public void refresh_value() {
        if (point1.is_exist && point2.is_exist) {
            // D and E place the centre at point1. F equals x1² + y1² - r², with r being the
            // distance to point2; for example point1 (1,1) and point2 (4,5) give r = 5 and F =
            // -23.
            D = -2 * point1.x;
            E = -2 * point1.y;
            F = point2.x * (2 * point1.x - point2.x) + point2.y * (2 * point1.y - point2.y);
            is_exist = true;
        } else is_exist = false;
    }

    public geometry_object[] get_parent_objects(boolean disregard) {
        return new geometry_object[]{point1, point2};
    }

    public Object[] get_params(int mode) {
        return new Object[]{point1.index, point2.index};
    }

    /**
     * The copy looks up its points by index in the target list, so the indices must line up with
     * the source.
     */
    public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
        circle_circle c = new circle_circle();
        c.point1 = (Point)(objects.get(point1.index));
        c.point2 = (Point)(objects.get(point2.index));
        c.copy_info(this, copy_label);
        return c;
    }

    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        return ByteBuffer.allocate(8 + super_bytes.length).put(tools.getBytes(point1.index)).put(tools.getBytes(point2.index)).put(super_bytes).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        circle_circle c = new circle_circle();
        // Reads two int indices, 8 bytes in all, and hands the remaining bytes to Circle.
        c.point1 = (Point)(objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4))));
        c.point2 = (Point)(objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8))));
        Circle.decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, c);
        return c;
    }

    public String get_object_name() {
        return "circle";
    }
}
