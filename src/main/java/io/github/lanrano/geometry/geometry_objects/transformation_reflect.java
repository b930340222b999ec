/*
 * Reflects objects across a Line. Each cal_transformed_* method maps the source object's defining
 * points through Calculation.cal_reflection_point, using the axis coefficients A, B and C. The
 * only state is the axis line, which is stored by its index in the object list. copy and
 * decode_bytes resolve that index against a list that must already hold the line at that position,
 * and the transformation exists only while the axis does.
 */
package io.github.lanrano.geometry.geometry_objects;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class transformation_reflect extends Transformation {
    /**
     * Axis of reflection; its A, B and C are read on every calculation, so changes to the line
     * appear on the next recomputation.
     */
    Line axis;
    transformation_reflect(Line a) {
        axis = a;
    }

    @Override
    public geometry_object[] get_parent_objects(geometry_object o, boolean delete_all_related) {
        return new geometry_object[] {o, axis};
    }

    @Override
    public Object[] get_params(geometry_object o) {
        return new Object[] {o.index, axis.index};
    }

    @Override
    public boolean is_exist() {
        return axis.is_exist;
    }

    @Override
    public double[] cal_transformed_point(geometry_object g) {
        Point point = (Point) g;
        return Calculation.cal_reflection_point(point.x, point.y, axis.A, axis.B, axis.C);
    }

    @Override
    public double[] cal_transformed_line(geometry_object g) {
        Line line = (Line) g;
        double[] p1 = Calculation.cal_reflection_point(line.endpoint1[0], line.endpoint1[1], axis.A, axis.B, axis.C);
        double[] p2 = Calculation.cal_reflection_point(line.endpoint2[0], line.endpoint2[1], axis.A, axis.B, axis.C);
        return new double[] {p1[0], p1[1], p2[0], p2[1]};
    }

    @Override
    public double[] cal_transformed_circle(geometry_object g) {
        Circle circle = (Circle) g;
        // Only the centre is reflected; the radius is kept because reflection preserves distances.
        double x = circle.cal_center_x();
        double y = circle.cal_center_y();
        double r = circle.cal_r();
        double[] p1 = Calculation.cal_reflection_point(x, y, axis.A, axis.B, axis.C);
        return new double[] {p1[0], p1[1], r};
    }

    @Override
    public double[] cal_transformed_circle_arc_range(geometry_object g) {
        double[] range = ((Circle) g).arc_range;
        // Reflecting a direction theta across a line of direction phi gives 2*phi - theta;
        // atan2(-A, B) is the direction of the line Ax+By+C=0, so axis_angle holds 2*phi.
        double axis_angle = Math.atan2(-axis.A, axis.B)*2;
        // Each end is wrapped into [-pi, pi] with a single correction, and start and end are
        // swapped because reflection reverses the sweep; e.g. with axis_angle 0, the range [0.2,
        // 1.0] becomes [-1.0, -0.2].
        double a1 = axis_angle-range[0], a2 = axis_angle-range[1];
        if (a1 < -Math.PI) a1 += 2*Math.PI;
        else if (a1 > Math.PI) a1 -= 2*Math.PI;
        if (a2 < -Math.PI) a2 += 2*Math.PI;
        else if (a2 > Math.PI) a2 -= 2*Math.PI;
        return new double[] {a2, a1};
    }

    @Override
    public void refresh_transformed_shade(Shade shade, double[] x, double[] y) {
        // Writes into the caller's arrays x and y, which must be at least as long as shade.x.
        for (int i = 0; i < shade.x.length; ++i) {
            double[] p = Calculation.cal_reflection_point(shade.x[i], shade.y[i], axis.A, axis.B, axis.C);
            x[i] = p[0];
            y[i] = p[1];
        }
        // reflection reverses orientation, so swap the two boundary points
        if (shade.shade_type == Shade.SHADE_TYPE_ARC || shade.shade_type == Shade.SHADE_TYPE_SECTOR) {
            double temp = x[1];
            x[1] = x[2];
            x[2] = temp;
            temp = y[1];
            y[1] = y[2];
            y[2] = temp;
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
        return new transformation_reflect((Line) objects.get(axis.index));
    }

    @Override
    public byte[] generate_bytes() {
        // Four bytes in total: the axis index only.
        return ByteBuffer.allocate(4).put(tools.getBytes(axis.index)).array();
    }

    public static Transformation decode_bytes(byte[] bytes, int version, List<geometry_object> objects) {
        // The first four bytes are the axis index; the line must already be in objects at that
        // index.
        Line line = (Line) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        return new transformation_reflect(line);
    }

    @Override
    public String get_name() {
        return "reflect";
    }
}
