/*
 * Builds a circle around a center point with a radius taken from a Value object, in the general
 * form x² + y² + Dx + Ey + F = 0. refresh_value scales the value by scale * 100 before squaring
 * it. It marks the circle missing when either parent is missing or the value is zero or negative.
 * Parents are saved and restored by their indices in the shared object list.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class circle_circle_v extends Circle {

    Point center;
    Value radius;

    @Override
    public void refresh_value() {
        // A radius of exactly 0 or below leaves is_exist false rather than producing a single
        // point or an imaginary circle.
        if(center.is_exist && radius.is_exist && !(radius.v <= 0)) {
            D = -2 * center.x;
            E = -2 * center.y;
            // The Value is converted to drawing units here. For example, radius.v = 2 with scale =
            // 0.5 gives s = 100, so F = cx² + cy² - 10000.
            double s = radius.v * scale * 100;
            F = center.x * center.x + center.y * center.y - s * s;
            is_exist = true;
        } else is_exist = false;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_constructing) {
        if(is_constructing) return new geometry_object[] {center};
        return new geometry_object[] {center, radius};
    }

    @Override
    public String get_object_name() {
        return "circle_v";
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[] {center.index, radius.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
        circle_circle_v c = new circle_circle_v();
        c.center = (Point) objects.get(center.index);
        c.radius = (Value) objects.get(radius.index);
        c.copy_info(this, copy_label);
        return c;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        // Two 4-byte indices, center then radius, come before the Circle bytes, and decode_bytes
        // reads them in that order.
        ByteBuffer buffer = ByteBuffer.allocate(8 + bytes.length);
        buffer.put(tools.getBytes(center.index));
        buffer.put(tools.getBytes(radius.index));
        buffer.put(bytes);
        return buffer.array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        circle_circle_v circle = new circle_circle_v();
        circle.center = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        circle.radius = (Value) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, circle);
        return circle;
    }

    public circle_circle_v() {}

    public circle_circle_v(Object[] parents, int[] option, boolean is_constructing) {
        center = (Point) objects.get((Integer) parents[0]);
        radius = (Value) objects.get((Integer) parents[1]);
        circle_type = CIRCLE_TYPE_FULL;
        arc_range[0] = -3.141592654589793;
        arc_range[1] = 3.141592654589793;
        init(option, is_constructing);
    }
}
