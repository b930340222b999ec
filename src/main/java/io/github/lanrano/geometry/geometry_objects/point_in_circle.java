/*
 * Builds a point held on a circle or arc. Its position is stored as lambda, the fraction of the
 * way from the start angle to the end angle of the circle's arc_range. get_theta and cal_lambda
 * convert between lambda and angle, unwrapping the range when the end is below the start.
 * refresh_value turns the angle into coordinates around the circle's centre, and refresh_lambda
 * projects a given position back to an angle. Serialization stores the angle, and decode
 * recomputes lambda from it.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class point_in_circle extends point_in_object {

    public Circle circle;
    private double theta;

    public double get_theta() {
        double start = circle.arc_range[0], end = circle.arc_range[1];
        // The range is unwrapped across zero. For an arc from 3π/2 to π/2, end becomes 5π/2, and
        // lambda 0.5 gives 2π.
        if (end < start) end += 2 * Math.PI;
        return (1 - lambda) * start + lambda * end;
    }

    public static double cal_lambda(Circle circle, double theta) {
        double start = circle.arc_range[0], end = circle.arc_range[1];
        if (end < start) end += 2 * Math.PI;
        double div = end - start;
        // A zero-length range yields lambda 0 instead of dividing by zero.
        if (div != 0) {
            // An angle below the start is moved up one turn. With start 3π/2 and end 5π/2, θ = π/4
            // becomes 9π/4, giving lambda 0.75.
            if (theta < start) theta += 2 * Math.PI;
            return (theta - start) / div;
        } else
            return 0;
    }

    public void set_angle(double theta) {
        this.theta = theta;
        this.lambda = cal_lambda(circle, theta);
    }

    @Override
    public void refresh_lambda(double x, double y) {
        set_angle(Calculation.cal_theta(x, y, circle));
    }

    point_in_circle() {}

    public point_in_circle(Object[] params, int[] display_params, boolean keep) {
        super();

        circle = (Circle) objects.get((Integer) params[0]);
        // Two params mean the second entry is an angle. Otherwise it is already lambda, matching
        // the three-entry array get_params returns for a nonzero mode.
        if (params.length == 2)
            lambda = cal_lambda(circle, (Double) params[1]);
        else
            lambda = (Double) params[1];

        init(display_params, keep);
    }

    @Override
    public void refresh_value() {
        if (!circle.is_exist) {
            is_exist = false;
            return;
        }
        // The centre (-D/2, -E/2) comes from the general form x² + y² + Dx + Ey + F = 0.
        double a = -circle.D / 2, b = -circle.E / 2, radius = circle.cal_r();
        theta = get_theta();
        x = a + radius * Math.cos(theta); y = b + radius * Math.sin(theta);
        // Existence is decided by Calculation.is_point_on_circle for the computed point rather
        // than set to true.
        is_exist = Calculation.is_point_on_circle(x, y, circle);
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_editing) {
        return new geometry_object[]{circle};
    }

    @Override
    public Object[] get_params(int mode) {
        // Mode 0 returns the angle as a two-entry array. Other modes return lambda with a third
        // entry so the constructor reads it as lambda.
        if (mode == 0)
            return new Object[]{circle.index, theta};
        else
            return new Object[]{circle.index, lambda, 0};
    }

    @Override
    public geometry_object copy(List<geometry_object> copied_objects, boolean copy_label) {
        point_in_circle result = new point_in_circle();
        result.circle = (Circle) copied_objects.get(circle.index);
        result.lambda = lambda;
        result.theta = theta;
        result.copy_info(this, copy_label);
        return result;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        // The 12 bytes are the 4-byte circle index plus the 8-byte angle.
        return ByteBuffer.allocate(12 + super_bytes.length).put(tools.getBytes(circle.index)).put(tools.getBytes(theta)).put(super_bytes).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        point_in_circle point = new point_in_circle();
        point.circle = (Circle) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        point.theta = tools.getDouble(Arrays.copyOfRange(bytes, 4, 12));
        // lambda is rebuilt from the stored angle and the parent's arc_range at decode time.
        point.lambda = cal_lambda(point.circle, point.theta);
        Point.decode_bytes(context, Arrays.copyOfRange(bytes, 12, bytes.length), version, point);
        return point;
    }

    @Override
    public String get_object_name() {
        return "point_in_circle";
    }
}
