/*
 * Rotates objects about a Point, either by a fixed angle or by the current value of a Value
 * object. get_angle uses the Value (negated) when one is set and the stored angle otherwise. Every
 * transform method calls get_angle, so a changing Value updates the image on recompute. Points,
 * line endpoints, circle centres and shade vertices go through Calculation.cal_rotate_point, while
 * radii and line and circle types pass through unchanged. The encoded form starts with the centre
 * index and a one-byte tag: 1 for a fixed angle, 2 for a Value reference.
 */
package io.github.lanrano.geometry.geometry_objects;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class transformation_rotate extends Transformation {
    Point center;
    double angle;
    /**
     * Set only by the Value constructor; when non-null it overrides angle.
     */
    Value value;
    double get_angle() {
        // The Value is negated, so a Value turns the opposite way from a fixed angle of the same
        // number.
        return value == null ? angle : -value.v;
    }

    transformation_rotate(Point c, double ang) {
        center = c;
        angle = ang;
    }

    transformation_rotate(Point c, Value v) {
        center = c;
        value = v;
    }

    @Override
    public geometry_object[] get_parent_objects(geometry_object o, boolean delete_all_related) {
        // With delete_all_related set, or with no Value, only the source and the centre are
        // parents; otherwise the Value is listed too.
        return delete_all_related || value == null ? new geometry_object[] {o, center} : new geometry_object[] {o, center, value};
    }

    @Override
    public Object[] get_params(geometry_object o) {
        // The fixed-angle form has three entries; the Value form has four, with 0 in the last
        // slot.
        return value == null ? new Object[] {o.index, center.index, angle} : new Object[] {o.index, center.index, value.index, 0};
    }

    @Override
    public boolean is_exist() {
        return center.is_exist && (value == null || value.is_exist);
    }

    @Override
    public double[] cal_transformed_point(geometry_object g) {
        Point point = (Point) g;
        return Calculation.cal_rotate_point(point.x, point.y, center.x, center.y, get_angle());
    }

    @Override
    public double[] cal_transformed_line(geometry_object g) {
        Line line = (Line) g;
        double[] p1 = Calculation.cal_rotate_point(line.endpoint1[0], line.endpoint1[1], center.x, center.y, get_angle());
        double[] p2 = Calculation.cal_rotate_point(line.endpoint2[0], line.endpoint2[1], center.x, center.y, get_angle());
        return new double[] {p1[0], p1[1], p2[0], p2[1]};
    }

    @Override
    public double[] cal_transformed_circle(geometry_object g) {
        Circle circle = (Circle) g;
        double x = circle.cal_center_x();
        double y = circle.cal_center_y();
        double r = circle.cal_r();
        double[] p1 = Calculation.cal_rotate_point(x, y, center.x, center.y, get_angle());
        return new double[] {p1[0], p1[1], r};
    }

    @Override
    public double[] cal_transformed_circle_arc_range(geometry_object g) {
        double[] range = ((Circle) g).arc_range;
        // Both ends shift by the same angle and are wrapped once into [-pi, pi]; e.g. the range
        // [2.5, 3.0] rotated by 1.0 gives about [-2.78, -2.28]. The order is kept because rotation
        // preserves orientation.
        double a1 = get_angle() + range[0], a2 = get_angle() + range[1];
        if (a1 < -Math.PI) a1 += 2*Math.PI;
        else if (a1 > Math.PI) a1 -= 2*Math.PI;
        if (a2 < -Math.PI) a2 += 2*Math.PI;
        else if (a2 > Math.PI) a2 -= 2*Math.PI;
        return new double[] {a1, a2};
    }

    @Override
    public void refresh_transformed_shade(Shade shade, double[] x, double[] y) {
        // The angle is read once, so all vertices use the same value.
        double angle = get_angle();
        for (int i = 0; i < shade.x.length; ++i) {
            double[] p = Calculation.cal_rotate_point(shade.x[i], shade.y[i], center.x, center.y, angle);
            x[i] = p[0];
            y[i] = p[1];
        }
    }

    @Override
    public int get_line_type(geometry_object g) {
        return ((Line) g).line_type;
    }

    @Override
    public int get_circle_type(geometry_object g) {
        return ((Circle) g).circle_type;
    }

    @Override
    public Transformation copy(List<geometry_object> objects) {
        // The centre and the Value are resolved by index in the new list, so those objects must
        // sit at the same indexes there.
        return value == null ? new transformation_rotate((Point) objects.get(center.index), angle) : new transformation_rotate((Point) objects.get(center.index), (Value) objects.get(value.index));
    }

    @Override
    public byte[] generate_bytes() {
        // The fixed-angle form is a 4-byte centre index, tag 1 and an 8-byte double, 13 bytes in
        // all; the Value form is the centre index, tag 2 and a 4-byte Value index, 9 bytes in all.
        return value == null ? ByteBuffer.allocate(13).put(tools.getBytes(center.index)).put((byte) 1).put(tools.getBytes(angle)).array() : ByteBuffer.allocate(9).put(tools.getBytes(center.index)).put((byte) 2).put(tools.getBytes(value.index)).array();
    }

    public static Transformation decode_bytes(byte[] bytes, int version, List<geometry_object> objects) {
        Point center = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        // Tag byte 1 selects the fixed angle; any other tag value is read as a Value reference.
        if (bytes[4] == 1) {
            double angle = tools.getDouble(Arrays.copyOfRange(bytes, 5, 14));
            return new transformation_rotate(center, angle);
        } else {
            Value value = (Value) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 5, 9)));
            return new transformation_rotate(center, value);
        }
    }

    @Override
    public String get_name() {
        return "rotate";
    }
}
