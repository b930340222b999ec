/*
 * Models the segment between two points. refresh_value writes A, B, C of Ax + By + C = 0 for the
 * line through them, sets the endpoints to the points, and marks the type LINE_TYPE_SEGMENT.
 * is_exist becomes false when either point is missing or the two coincide. The order point1,
 * point2 is the same in the constructor, get_params, copy and the byte form.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import androidx.annotation.NonNull;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class line_segment extends line_basic_lines{
    /**
     * This constructor is package-private. copy and decode_bytes call it and then set the point
     * fields themselves.
     */
    line_segment() { }
    public line_segment(Object[] parents, int[] attributes, boolean has_label) {
        point1 = (Point) objects.get((int) parents[0]);
        point2 = (Point) objects.get((int) parents[1]);
        line_type = LINE_TYPE_SEGMENT;
        init(attributes, has_label);
    }
    @Override
    public void refresh_value() {
        if (point1.is_exist && point2.is_exist) {
            // Coincident points leave no segment, and they would make A and B both zero.
            if (Calculation.is_point_coincide(point1.x, point1.y, point2.x, point2.y)) {
                is_exist = false;
            } else {
                // For example, (0,2) and (4,0) give A = 2 − 0 = 2, B = 4 and C = 0·0 − 4·2 = −8.
                // Both points then satisfy 2x + 4y − 8 = 0.
                A = point1.y - point2.y;
                B = point2.x - point1.x;
                C = point1.x * point2.y - point2.x * point1.y;
                // The two defining points become the endpoints in order. Rotated or reflected
                // copies of this segment read these arrays.
                endpoint1[0] = point1.x;
                endpoint1[1] = point1.y;
                endpoint2[0] = point2.x;
                endpoint2[1] = point2.y;
                is_exist = true;
            }
        } else {
            is_exist = false;
        }
    }
    @NonNull
    public geometry_object[] get_parent_objects(boolean is_virtual) {
        return new geometry_object[] {point1, point2};
    }
    @NonNull
    public Object[] get_params(int mode) {
        return new Object[] {point1.index, point2.index};
    }
    @Override
    public geometry_object copy(List<geometry_object> copy_objects, boolean copy_label) {
        line_segment copy = new line_segment();
        copy.point1 = (Point) copy_objects.get(point1.index);
        copy.point2 = (Point) copy_objects.get(point2.index);
        copy.copy_info(this, copy_label);
        return copy;
    }
    @NonNull
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        // The two point indices take the first eight bytes. decode_bytes reads them at offsets 0
        // and 4 before passing the rest to Line.decode_bytes.
        return ByteBuffer.allocate(bytes.length + 8)
                .put(tools.getBytes(point1.index))
                .put(tools.getBytes(point2.index))
                .put(bytes)
                .array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        line_segment segment = new line_segment();
        segment.point1 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        segment.point2 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        Line.decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, segment);
        return segment;
    }
    public String get_object_name() {
        return "segment";
    }
}
