/*
 * Builds a circle centred on point1 whose radius is the distance from point2 to point3, kept in
 * the general form x² + y² + Dx + Ey + F = 0 that Circle works with. refresh_value recomputes D, E
 * and F from the three parent points and clears is_exist when any of them is gone. copy,
 * generate_bytes and decode_bytes all address parents by their index in the shared object list, so
 * that order must match between saving and loading.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class circle_circle_d extends Circle {

    Point point1;
    Point point2;
    Point point3;

    @Override
    public void refresh_value() {
        if(point1.is_exist && point2.is_exist && point3.is_exist) {
            // A centre (cx, cy) gives D = -2cx, E = -2cy and F = cx² + cy² - r². For example,
            // point1 (1, 2), point2 (0, 0) and point3 (3, 4) give r² = 25, D = -2, E = -4 and F =
            // 1 + 4 - 25 = -20.
            D = -2 * point1.x;
            E = -2 * point1.y;
            F = point1.x * point1.x + point1.y * point1.y - (point2.x - point3.x) * (point2.x - point3.x) -
                    (point2.y - point3.y) * (point2.y - point3.y);
            is_exist = true;
        } else is_exist = false;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_constructing) {
        if(is_constructing) return new geometry_object[] {point1};
        return new geometry_object[] {point1, point2, point3};
    }

    @Override
    public String get_object_name() {
        return "circle_d";
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[] {point1.index, point2.index, point3.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
        circle_circle_d c = new circle_circle_d();
        c.point1 = (Point) objects.get(point1.index);
        c.point2 = (Point) objects.get(point2.index);
        c.point3 = (Point) objects.get(point3.index);
        c.copy_info(this, copy_label);
        return c;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        // The layout is three 4-byte parent indices (point1, point2, point3) followed by the
        // Circle bytes, hence the 12 extra bytes. decode_bytes reads them back in the same order
        // and hands the rest to the Circle decoder.
        ByteBuffer buffer = ByteBuffer.allocate(12 + bytes.length);
        buffer.put(tools.getBytes(point1.index));
        buffer.put(tools.getBytes(point2.index));
        buffer.put(tools.getBytes(point3.index));
        buffer.put(bytes);
        return buffer.array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        circle_circle_d circle = new circle_circle_d();
        circle.point1 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        circle.point2 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        circle.point3 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 8, 12)));
        decode_bytes(context, Arrays.copyOfRange(bytes, 12, bytes.length), version, circle);
        return circle;
    }

    public circle_circle_d() {}

    public circle_circle_d(Object[] parents, int[] option, boolean is_constructing) {
        point1 = (Point) objects.get((Integer) parents[0]);
        point2 = (Point) objects.get((Integer) parents[1]);
        point3 = (Point) objects.get((Integer) parents[2]);
        circle_type = CIRCLE_TYPE_FULL;
        arc_range[0] = -3.141592654589793;
        arc_range[1] = 3.141592654589793;
        init(option, is_constructing);
    }
}
