/*
 * Builds a parent line rotated about a center point, by either a fixed angle or the negated value
 * of a Value object. refresh_value rotates both parent endpoints by get_angle and rebuilds A, B, C
 * from them. It needs the center, the line and any Value to exist. The choice between a fixed
 * angle and a Value is carried by the length of the parents array, by value being null, and in the
 * byte form by a Value index of −1.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import androidx.annotation.NonNull;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class line_rotate extends Line{
    Point center;
    Line line;
    Value value;
    /**
     * The fixed rotation is used only while value is null, but it is copied and serialized either
     * way.
     */
    double angle;

    double get_angle() {
        // A Value, when present, replaces the stored angle, with its sign flipped.
        return value == null ? angle : -value.v;
    }

    public line_rotate() { }
    public line_rotate(Object[] parents, int[] attributes, boolean has_label) {
        center = (Point) objects.get((int) parents[0]);
        line = (Line) objects.get((int) parents[1]);
        // Three parents mean the third entry is the angle itself. Any other length means it is the
        // index of a Value in objects.
        if (parents.length == 3) {
            angle = (double) parents[2];
        } else {
            value = (Value) objects.get((int) parents[2]);
        }
        line_type = line.line_type;
        init(attributes, has_label);
    }
    @Override
    public void refresh_value() {
        if (center.is_exist && line.is_exist && (value == null || value.is_exist)) {
            endpoint1 = Calculation.cal_rotate_point(line.endpoint1[0], line.endpoint1[1], center.x, center.y, get_angle());
            endpoint2 = Calculation.cal_rotate_point(line.endpoint2[0], line.endpoint2[1], center.x, center.y, get_angle());
            A = endpoint1[1] - endpoint2[1];
            B = endpoint2[0] - endpoint1[0];
            C = endpoint1[0] * endpoint2[1] - endpoint2[0] * endpoint1[1];
            is_exist = true;
        } else {
            is_exist = false;
        }
    }
    @NonNull
    public geometry_object[] get_parent_objects(boolean is_virtual) {
        // When is_virtual is true, the Value is left out of the parent list.
        return is_virtual || value == null ? new geometry_object[] {center, line} : new geometry_object[] {center, line, value};
    }
    @NonNull
    public Object[] get_params(int mode) {
        // The trailing 0 makes the array four entries long, so the constructor reads the third
        // entry as a Value index and not as an angle.
        return value == null ? new Object[] {center.index, line.index, angle} : new Object[] {center.index, line.index, value.index, 0};
    }
    @Override
    public geometry_object copy(List<geometry_object> copy_objects, boolean copy_label) {
        line_rotate copy = new line_rotate();
        copy.line = (Line) copy_objects.get(line.index);
        copy.center = (Point) copy_objects.get(center.index);
        copy.angle = angle;
        if (value != null) {
            copy.value = (Value) copy_objects.get(value.index);
        }
        copy.copy_info(this, copy_label);
        return copy;
    }
    @NonNull
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        // Twenty extra bytes hold the center and line indices (four bytes each), the eight-byte
        // angle, and the Value index, which is −1 when there is none.
        return ByteBuffer.allocate(bytes.length + 20)
                .put(tools.getBytes(center.index))
                .put(tools.getBytes(line.index))
                .put(tools.getBytes(angle))
                .put(tools.getBytes(value == null ? -1 : value.index))
                .put(bytes)
                .array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        line_rotate rotate = new line_rotate();
        rotate.center = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        rotate.line = (Line) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        rotate.angle = tools.getDouble(Arrays.copyOfRange(bytes, 8, 16));
        // Version 1 data has no Value index field. Line's bytes therefore start at offset 16, and
        // value stays null.
        if (version == 1) {
            Line.decode_bytes(context, Arrays.copyOfRange(bytes, 16, bytes.length), version, rotate);
        } else {
            int value_index = tools.getInt(Arrays.copyOfRange(bytes, 16, 20));
            // A negative index, as written for −1, means there is no Value.
            if (value_index >= 0) {
                rotate.value = (Value) objects.get(value_index);
            }
            Line.decode_bytes(context, Arrays.copyOfRange(bytes, 20, bytes.length), version, rotate);
        }
        return rotate;
    }
    public String get_object_name() {
        return "rotate";
    }
}
