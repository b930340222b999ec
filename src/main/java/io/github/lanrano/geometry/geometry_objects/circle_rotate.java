/*
 * Rotates a source circle about a centre point, keeping its radius, either by a fixed angle or by
 * the value of a Value object. get_angle chooses between the two. refresh_value,
 * get_parent_objects, get_params, copy and the byte format all branch on whether value is null.
 * For arcs, both endpoint angles are shifted by the rotation angle and kept in order. The saved
 * form keeps the angle, plus a value index of -1 when no Value is linked.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class circle_rotate extends Circle {

    Point center;
    Circle circle;
    double angle;
    Value value;

    double get_angle() {
        // A linked Value takes precedence over the stored angle and is used negated.
        return value == null ? angle : -value.v;
    }

    @Override
    public void refresh_value() {
        // The circle exists only if center and circle exist and, when a Value is linked, that
        // Value exists as well.
        if(center.is_exist && circle.is_exist && !(value != null && !value.is_exist)) {
            double[] cent = Calculation.cal_rotate_point(-circle.D / 2, -circle.E / 2, center.x, center.y, get_angle());
            D = -2 * cent[0];
            E = -2 * cent[1];
            F = D * D / 4 + E * E / 4 - (circle.D * circle.D / 4 + circle.E * circle.E / 4 - circle.F);
            if(circle_type == CIRCLE_TYPE_ARC) {
                double a0 = get_angle() + circle.arc_range[0];
                double a1 = get_angle() + circle.arc_range[1];
                // Each endpoint is pulled back by one full turn when it leaves ±π. For example,
                // angle π/2 with arc [2, 3] gives 3.57 and 4.57, which wrap to about -2.71 and
                // -1.71.
                if(a0 < -Math.PI) a0 += 2 * Math.PI;
                else if(a0 > Math.PI) a0 -= 2 * Math.PI;
                if(a1 < -Math.PI) a1 += 2 * Math.PI;
                else if(a1 > Math.PI) a1 -= 2 * Math.PI;
                arc_range[0] = a0;
                arc_range[1] = a1;
            }
            is_exist = true;
        } else is_exist = false;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_constructing) {
        if(is_constructing || value == null) return new geometry_object[] {center, circle};
        return new geometry_object[] {center, circle, value};
    }

    @Override
    public String get_object_name() {
        return "rotate";
    }

    @Override
    public Object[] get_params(int mode) {
        if(value == null) return new Object[] {center.index, circle.index, angle};
        // The trailing 0 makes this array four entries long, which the constructor reads as the
        // Value form. The three-entry form carries the angle itself.
        return new Object[] {center.index, circle.index, value.index, 0};
    }

    @Override
    public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
        circle_rotate c = new circle_rotate();
        c.circle = (Circle) objects.get(circle.index);
        c.center = (Point) objects.get(center.index);
        c.angle = angle;
        if(value != null) c.value = (Value) objects.get(value.index);
        c.copy_info(this, copy_label);
        return c;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        // The 20 bytes hold the center index, the circle index, the 8-byte angle, and then the
        // Value index or -1.
        ByteBuffer byteBuffer = ByteBuffer.allocate(20 + bytes.length);
        byteBuffer.put(tools.getBytes(center.index));
        byteBuffer.put(tools.getBytes(circle.index));
        byteBuffer.put(tools.getBytes(angle));
        byteBuffer.put(tools.getBytes(value == null ? -1 : value.index));
        byteBuffer.put(bytes);
        return byteBuffer.array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        circle_rotate circle = new circle_rotate();
        circle.center = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        circle.circle = (Circle) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        circle.angle = tools.getDouble(Arrays.copyOfRange(bytes, 8, 16));
        // Version 1 data has no Value index, so the Circle bytes start at offset 16 instead of 20.
        if(version == 1) decode_bytes(context, Arrays.copyOfRange(bytes, 16, bytes.length), version, circle);
        else {
            int value_index = tools.getInt(Arrays.copyOfRange(bytes, 16, 20));
            // A negative index means no Value was linked, so the fixed angle stays in use.
            if(value_index >= 0) circle.value = (Value) objects.get(value_index);
            decode_bytes(context, Arrays.copyOfRange(bytes, 20, bytes.length), version, circle);
        }
        return circle;
    }

    public circle_rotate() {}

    public circle_rotate(Object[] parents, int[] option, boolean is_constructing) {
        center = (Point) objects.get((Integer) parents[0]);
        circle = (Circle) objects.get((Integer) parents[1]);
        if(parents.length == 3) angle = (Double) parents[2];
        else value = (Value) objects.get((Integer) parents[2]);
        circle_type = circle.circle_type;
        if(circle_type == CIRCLE_TYPE_FULL) {
            arc_range[0] = -3.141592654589793;
            arc_range[1] = 3.141592654589793;
        }
        init(option, is_constructing);
    }
}
