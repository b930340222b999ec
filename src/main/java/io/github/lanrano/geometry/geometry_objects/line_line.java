/*
 * Models the full line through two points. refresh_value turns the points' current coordinates
 * into A, B, C of Ax + By + C = 0 and uses the points themselves as the two endpoints. The line
 * stops existing when either point is missing or the two coincide. The order point1, point2 is the
 * same in the constructor, get_params, copy and the byte form.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import androidx.annotation.NonNull;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class line_line extends line_basic_lines{
    public line_line() { }
    /**
     * parents holds two indices into objects. point1 and point2 are fields inherited from
     * line_basic_lines.
     */
    public line_line(Object[] parents, int[] attributes, boolean has_label) {
        point1 = (Point) objects.get((int) parents[0]);
        point2 = (Point) objects.get((int) parents[1]);
        line_type = LINE_TYPE_LINE;
        init(attributes, has_label);
    }
    @Override
    public void refresh_value() {
        if (point1.is_exist && point2.is_exist) {
            // Coinciding points define no line, and without this check A and B would both be zero.
            if (Calculation.is_point_coincide(point1.x, point1.y, point2.x, point2.y)) {
                is_exist = false;
            } else {
                // These are the coefficients of the line through both points. For example, (0,0)
                // and (2,1) give A −1, B 2, C 0, which is −x + 2y = 0.
                A = point1.y - point2.y;
                B = point2.x - point1.x;
                C = point1.x * point2.y - point2.x * point1.y;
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
        line_line copy = new line_line();
        copy.point1 = (Point) copy_objects.get(point1.index);
        copy.point2 = (Point) copy_objects.get(point2.index);
        copy.copy_info(this, copy_label);
        return copy;
    }
    @NonNull
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        // Eight extra bytes, the two four-byte point indices, go before Line's bytes. decode_bytes
        // reads them at offsets 0 and 4 and passes the rest to Line.decode_bytes.
        return ByteBuffer.allocate(bytes.length + 8)
                .put(tools.getBytes(point1.index))
                .put(tools.getBytes(point2.index))
                .put(bytes)
                .array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        line_line line = new line_line();
        line.point1 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        line.point2 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        Line.decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, line);
        return line;
    }
    public String get_object_name() {
        return "line";
    }
}
