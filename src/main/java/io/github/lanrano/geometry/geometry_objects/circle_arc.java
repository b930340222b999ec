/*
 * circle_arc is an arc defined by three points. refresh_value finds the circle through them,
 * stores it as D, E, F of x² + y² + Dx + Ey + F = 0, and sets arc_range to the interval between
 * point1's and point3's angles on the side that contains point2. Copies and serialized data refer
 * to the three points by their index in the objects list. generate_bytes writes these as three
 * 4-byte ints ahead of Circle's bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class circle_arc extends Circle {

    Point point1, point2, point3;

    circle_arc() {}

    public circle_arc(Object[] parameters, int[] attributes, boolean has_label) {
        // The parameters are indices into objects, so the points must already be in the list.
        point1 = (Point)(objects.get((int)parameters[0]));
        point2 = (Point)(objects.get((int)parameters[1]));
        point3 = (Point)(objects.get((int)parameters[2]));
        circle_type = CIRCLE_TYPE_ARC;
        init(attributes, has_label);
    }

    public void refresh_value() {
        // Missing or collinear points have no unique circle, so the arc is marked as not existing.
        if (point1.is_exist && point2.is_exist && point3.is_exist && !Calculation.is_point_collinear(point1.x, point1.y, point2.x, point2.y, point3.x, point3.y)) {
            // center is the intersection of two perpendicular bisectors
            double A1 = point2.x - point1.x;
            // A1·x + B1·y + C1 = 0 is the line through the chord's midpoint that is perpendicular
            // to it; for example p1 (0,0) and p2 (2,0) give 2x - 2 = 0, that is x = 1.
            double B1 = point2.y - point1.y;
            double C1 = (-(point1.x + point2.x) * A1 - (point1.y + point2.y) * B1) / 2;
            double A2 = point3.x - point1.x;
            double B2 = point3.y - point1.y;
            double C2 = (-(point1.x + point3.x) * A2 - (point1.y + point3.y) * B2) / 2;
            double[] center = Calculation.cal_intersect(A1, B1, C1, A2, B2, C2);
            // An empty result means the two bisectors have no single intersection.
            if (center.length == 0) is_exist = false;
            else {
                D = -2 * center[0];
                E = -2 * center[1];
                // This expands to cx² + cy² - r², with r being the distance from the centre to
                // point1; for example p1 (0,0) with centre (1,0) gives F = 0, so x² + y² - 2x = 0.
                F = point1.x * (2 * center[0] - point1.x) + point1.y * (2 * center[1] - point1.y);
                double angle1 = Math.atan2(point1.y - center[1], point1.x - center[0]);
                double angle2 = Math.atan2(point2.y - center[1], point2.x - center[0]);
                double angle3 = Math.atan2(point3.y - center[1], point3.x - center[0]);
                // If point2's angle lies strictly between angle3 and angle1, the range is [angle3,
                // angle1]. Otherwise the start is larger than the end; for example angles 1, 2 and
                // -1 give [1, -1], the side through ±π that holds point2.
                if (angle1 > angle3) if (angle2 > angle3 && angle2 < angle1) {
                    arc_range[0] = angle3;
                    arc_range[1] = angle1;
                } else {
                    arc_range[0] = angle1;
                    arc_range[1] = angle3;
                } else {
                    if (angle2 > angle1 && angle2 < angle3) {
                        arc_range[0] = angle1;
                        arc_range[1] = angle3;
                    } else {
                        arc_range[0] = angle3;
                        arc_range[1] = angle1;
                    }
                }
                is_exist = true;
            }
        } else is_exist = false;
    }

    public geometry_object[] get_parent_objects(boolean disregard) {
        return new geometry_object[]{point1, point2, point3};
    }

    public Object[] get_params(int mode) {
        return new Object[]{point1.index, point2.index, point3.index};
    }

    /**
     * The copy resolves its points by index in the target list, so that list must keep the same
     * indices as the source.
     */
    public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
        circle_arc c = new circle_arc();
        c.point1 = (Point)(objects.get(point1.index));
        c.point2 = (Point)(objects.get(point2.index));
        c.point3 = (Point)(objects.get(point3.index));
        c.copy_info(this, copy_label);
        return c;
    }

    public byte[] generate_bytes() {
    	byte[] super_bytes = super.generate_bytes();
    	return ByteBuffer.allocate(12 + super_bytes.length).put(tools.getBytes(point1.index)).put(tools.getBytes(point2.index)).put(tools.getBytes(point3.index)).put(super_bytes).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        circle_arc c = new circle_arc();
        // Reads three int indices, 12 bytes in all, and passes the remaining bytes to Circle.
        c.point1 = (Point)(objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4))));
        c.point2 = (Point)(objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8))));
        c.point3 = (Point)(objects.get(tools.getInt(Arrays.copyOfRange(bytes, 8, 12))));
        Circle.decode_bytes(context, Arrays.copyOfRange(bytes, 12, bytes.length), version, c);
        return c;
    }

    public String get_object_name() {
        return "arc";
    }
}
