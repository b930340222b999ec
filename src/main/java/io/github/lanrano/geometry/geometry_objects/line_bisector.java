/*
 * Builds the bisector of the angle at point0, whose arms run towards point1 and point2, and keeps
 * it as a ray that leaves point0. refresh_value turns the parents' current coordinates into
 * coefficients A, B, C and two endpoints. It sets is_exist false when a parent is missing or an
 * arm has zero length. The parent order point1, point0, point2 is the same in the constructor,
 * get_params, copy and the byte form, so it must change everywhere at once.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import androidx.annotation.NonNull;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class line_bisector extends Line{
    Point point1, point0, point2;
    public line_bisector() { }
    /**
     * parents holds three indices into objects, in the order point1, the vertex point0, then
     * point2.
     */
    public line_bisector(Object[] parents, int[] attributes, boolean has_label) {
        point1 = (Point) objects.get((int) parents[0]);
        point0 = (Point) objects.get((int) parents[1]);
        point2 = (Point) objects.get((int) parents[2]);
        line_type = LINE_TYPE_RAY;
        init(attributes, has_label);
    }
    @Override
    public void refresh_value() {
        if (point0.is_exist && point1.is_exist && point2.is_exist) {
            double d1 = Calculation.distance_p2p(point0.x, point0.y, point1.x, point1.y);
            double d2 = Calculation.distance_p2p(point0.x, point0.y, point2.x, point2.y);
            // This exact zero test keeps the division for k defined. A zero-length arm has no
            // direction to bisect.
            if (d1 == 0 || d2 == 0) {
                is_exist = false;
                return;
            }
            // Scaling the point0→point2 vector by d1/d2 gives it the length of point0→point1. P −
            // point0 is then the sum of two arm vectors of equal length, which lies on the
            // bisector. For example, point0 (0,0), point1 (2,0) and point2 (0,4) give k 0.5 and P
            // (2,2).
            double k = d1 / d2;
            double px = point1.x + (point2.x - point0.x) * k;
            double py = point1.y + (point2.y - point0.y) * k;
            // A straight angle puts P on point0. Its bisector is the perpendicular, taken as
            // point0→point1 turned by 90 degrees.
            if (Calculation.distance_p2p(px, py, point0.x, point0.y) < Calculation.eps * d1) {
                px = point0.x - (point1.y - point0.y);
                py = point0.y + (point1.x - point0.x);
            }
            // These are the coefficients of the line through point0 and P. For the example P (2,2)
            // they are A 2, B −2, C 0.
            A = py - point0.y;
            B = -px + point0.x;
            C = px * point0.y - py * point0.x;
            // atan2(A, −B) is the direction from point0 towards P, which is 45 degrees in the
            // example. endpoint2 is placed scale·100 along that direction from the vertex.
            double angle = Math.atan2(A, -B);
            endpoint1[0] = point0.x;
            endpoint1[1] = point0.y;
            endpoint2[0] = point0.x + scale * 100 * Math.cos(angle);
            endpoint2[1] = point0.y + scale * 100 * Math.sin(angle);
            is_exist = true;
        } else {
            is_exist = false;
        }
    }
    @NonNull
    public geometry_object[] get_parent_objects(boolean is_virtual) {
        return new geometry_object[] {point1, point0, point2};
    }
    @NonNull
    public Object[] get_params(int mode) {
        return new Object[] {point1.index, point0.index, point2.index};
    }
    @Override
    public geometry_object copy(List<geometry_object> copy_objects, boolean copy_label) {
        line_bisector copy = new line_bisector();
        copy.point0 = (Point) copy_objects.get(point0.index);
        copy.point1 = (Point) copy_objects.get(point1.index);
        copy.point2 = (Point) copy_objects.get(point2.index);
        copy.copy_info(this, copy_label);
        return copy;
    }
    @NonNull
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        // Twelve extra bytes, one four-byte index per parent, go before Line's own bytes.
        // decode_bytes reads them back at offsets 0, 4 and 8.
        return ByteBuffer.allocate(bytes.length + 12)
                .put(tools.getBytes(point1.index))
                .put(tools.getBytes(point0.index))
                .put(tools.getBytes(point2.index))
                .put(bytes)
                .array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        line_bisector bisector = new line_bisector();
        bisector.point1 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        bisector.point0 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        bisector.point2 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 8, 12)));
        Line.decode_bytes(context, Arrays.copyOfRange(bytes, 12, bytes.length), version, bisector);
        return bisector;
    }
    public String get_object_name() {
        return "bisector";
    }
}
