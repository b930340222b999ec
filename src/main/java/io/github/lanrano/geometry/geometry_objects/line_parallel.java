/*
 * Builds the line through a point parallel to a parent line. refresh_value reuses the parent's A
 * and B, solves C so the point lies on the line, and moves the parent's endpoint difference so it
 * starts at the point. It reads the parent's current fields, so the result is only as fresh as the
 * parent's last refresh. line_type is always LINE, whatever the parent's type.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import androidx.annotation.NonNull;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class line_parallel extends Line{
    Point point;
    Line line;
    public line_parallel() { }
    /**
     * parents[0] is the index of the point in objects and parents[1] the index of the parent line.
     */
    public line_parallel(Object[] parents, int[] attributes, boolean has_label) {
        point = (Point) objects.get((int) parents[0]);
        line = (Line) objects.get((int) parents[1]);
        line_type = LINE_TYPE_LINE;
        init(attributes, has_label);
    }
    @Override
    public void refresh_value() {
        if (point.is_exist && line.is_exist) {
            A = line.A;
            B = line.B;
            // Picks C so that A·x + B·y + C = 0 holds at the point. For example, a parent with A
            // 1, B −1 and the point (0,3) give C = −0 + 3 = 3.
            C = -line.A * point.x - line.B * point.y;
            endpoint1[0] = point.x;
            endpoint1[1] = point.y;
            // endpoint2 is the point plus the parent's endpoint2 − endpoint1 vector, so both lines
            // share one direction.
            endpoint2[0] = point.x + line.endpoint2[0] - line.endpoint1[0];
            endpoint2[1] = point.y + line.endpoint2[1] - line.endpoint1[1];
            is_exist = true;
        } else {
            is_exist = false;
        }
    }
    @NonNull
    public geometry_object[] get_parent_objects(boolean is_virtual) {
        return new geometry_object[] {point, line};
    }
    @NonNull
    public Object[] get_params(int mode) {
        return new Object[] {point.index, line.index};
    }
    @Override
    public geometry_object copy(List<geometry_object> copy_objects, boolean copy_label) {
        line_parallel copy = new line_parallel();
        copy.point = (Point) copy_objects.get(point.index);
        copy.line = (Line) copy_objects.get(line.index);
        copy.copy_info(this, copy_label);
        return copy;
    }
    @NonNull
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        // The point index comes first, then the line index, four bytes each, before Line's bytes.
        // decode_bytes reads them in the same order.
        return ByteBuffer.allocate(bytes.length + 8)
                .put(tools.getBytes(point.index))
                .put(tools.getBytes(line.index))
                .put(bytes)
                .array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        line_parallel parallel = new line_parallel();
        parallel.point = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        parallel.line = (Line) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        Line.decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, parallel);
        return parallel;
    }
    public String get_object_name() {
        return "parallel";
    }
}
