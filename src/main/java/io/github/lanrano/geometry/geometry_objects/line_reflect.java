/*
 * Builds the mirror image of a parent line across an axis line. refresh_value reflects the
 * parent's two endpoints across the axis's A, B, C and rebuilds the coefficients from the images.
 * The line type is taken from the parent once, in the constructor. The result reads both parents'
 * current values and exists only while both do.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import androidx.annotation.NonNull;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class line_reflect extends Line{
    Line line, axis;
    public line_reflect() { }
    /**
     * parents[0] is the axis index and parents[1] the index of the line being reflected.
     * get_params and the byte form use the same order.
     */
    public line_reflect(Object[] parents, int[] attributes, boolean has_label) {
        axis = (Line) objects.get((int) parents[0]);
        line = (Line) objects.get((int) parents[1]);
        line_type = line.line_type;
        init(attributes, has_label);
    }
    @Override
    public void refresh_value() {
        if (axis.is_exist && line.is_exist) {
            // endpoint1 and endpoint2 are replaced by the returned arrays. endpoint1 stays the
            // image of the parent's endpoint1, so the endpoint order carries over. Reflection
            // keeps distinct points distinct, so no coincidence test is made.
            endpoint1 = Calculation.cal_reflection_point(line.endpoint1[0], line.endpoint1[1], axis.A, axis.B, axis.C);
            endpoint2 = Calculation.cal_reflection_point(line.endpoint2[0], line.endpoint2[1], axis.A, axis.B, axis.C);
            // Applies the two-point formula to the images. With the x-axis as the axis, (0,1) and
            // (2,3) map to (0,−1) and (2,−3), which gives A 2, B 2 and C 0·(−3) − 2·(−1) = 2.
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
        return new geometry_object[] {axis, line};
    }
    @NonNull
    public Object[] get_params(int mode) {
        return new Object[] {axis.index, line.index};
    }
    @Override
    public geometry_object copy(List<geometry_object> copy_objects, boolean copy_label) {
        line_reflect copy = new line_reflect();
        copy.line = (Line) copy_objects.get(line.index);
        copy.axis = (Line) copy_objects.get(axis.index);
        copy.copy_info(this, copy_label);
        return copy;
    }
    @NonNull
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        // The axis index comes first, then the line index, matching the reading order in
        // decode_bytes.
        return ByteBuffer.allocate(bytes.length + 8)
                .put(tools.getBytes(axis.index))
                .put(tools.getBytes(line.index))
                .put(bytes)
                .array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        line_reflect reflect = new line_reflect();
        reflect.axis = (Line) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        reflect.line = (Line) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        Line.decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, reflect);
        return reflect;
    }
    public String get_object_name() {
        return "reflect";
    }
}
