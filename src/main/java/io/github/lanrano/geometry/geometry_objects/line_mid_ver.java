/*
 * Builds the perpendicular bisector of the segment from point1 to point2. refresh_value uses the
 * segment's direction as the line's normal and passes the line through the midpoint. It puts
 * endpoint2 a quarter turn away from that direction. is_exist is false when a parent is missing or
 * the two points are equal, and the order point1, point2 is the same in get_params, copy and the
 * byte form.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import androidx.annotation.NonNull;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class line_mid_ver extends Line{
    Point point1, point2;
    public line_mid_ver() { }
    public line_mid_ver(Object[] parents, int[] attributes, boolean has_label) {
        point1 = (Point) objects.get((int) parents[0]);
        point2 = (Point) objects.get((int) parents[1]);
        line_type = LINE_TYPE_LINE;
        init(attributes, has_label);
    }
    @Override
    public void refresh_value() {
        if (point1.is_exist && point2.is_exist) {
            double d1 = point2.x - point1.x;
            double d2 = point2.y - point1.y;
            // Only exactly equal coordinates are rejected here; no tolerance is applied.
            if (d1 == 0 && d2 == 0) {
                is_exist = false;
            } else {
                double mid_x = (point1.x + point2.x) / 2.0;
                double mid_y = (point1.y + point2.y) / 2.0;
                // The equation dx(x − mid_x) + dy(y − mid_y) = 0 is perpendicular to the segment
                // and passes through its midpoint. For (0,0) and (4,2) the midpoint is (2,1), and
                // A is 4, B is 2 and C is −10.
                A = d1; B = d2; C = -d1 * mid_x - d2 * mid_y;
                endpoint1[0] = mid_x;
                endpoint1[1] = mid_y;
                // Adds (dy, −dx), a vector that runs along the line. In the example endpoint2 is
                // (4,−3), and 4·4 + 2·(−3) − 10 = 0.
                endpoint2[0] = mid_x + point2.y - point1.y;
                endpoint2[1] = mid_y - point2.x + point1.x;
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
        line_mid_ver copy = new line_mid_ver();
        copy.point1 = (Point) copy_objects.get(point1.index);
        copy.point2 = (Point) copy_objects.get(point2.index);
        copy.copy_info(this, copy_label);
        return copy;
    }
    @NonNull
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        // Two four-byte point indices come before Line's bytes, matching the offsets that
        // decode_bytes reads.
        return ByteBuffer.allocate(bytes.length + 8)
                .put(tools.getBytes(point1.index))
                .put(tools.getBytes(point2.index))
                .put(bytes)
                .array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        line_mid_ver mid_ver = new line_mid_ver();
        mid_ver.point1 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        mid_ver.point2 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        Line.decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, mid_ver);
        return mid_ver;
    }
    public String get_object_name() {
        return "mid_ver";
    }
}
