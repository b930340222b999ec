/*
 * Builds a point held on a conic, stored as a parameter lambda. get_theta and cal_lambda map
 * linearly, in opposite directions, between lambda and a curve parameter whose range depends on
 * conic_type. refresh_value keeps theta in step with lambda and asks
 * Calculation.cal_point_in_conic for the coordinates, marking the point missing when none are
 * returned. refresh_lambda projects a position to a parameter through set_angle. Serialization
 * stores theta, and decode recomputes lambda from it using the parent's type.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class point_in_conic extends point_in_object {

    public Conic conic;
    private double theta;

    public double get_theta() {
        switch (conic.conic_type) {
            case Conic.CONIC_TYPE_HYPERBOLA:
                // For a hyperbola, lambda 0 to 1 maps to -1 to 3, so lambda 0.5 gives 1.
                return lambda * 4 - 1;
            case Conic.CONIC_TYPE_PARABOLA:
                // For a parabola, lambda 0 to 1 maps to -π/2 to π/2.
                return (lambda - 0.5) * Math.PI;
            case Conic.CONIC_TYPE_ELLIPSE:
                // For an ellipse, lambda 0 to 1 maps to -π to π, so lambda 0.75 gives π/2.
                return (lambda * 2 - 1) * Math.PI;
        }
        // Any other conic type gives a parameter of 0, and cal_lambda likewise gives lambda 0.
        return 0;
    }

    public static double cal_lambda(Conic conic, double theta) {
        switch (conic.conic_type) {
            case Conic.CONIC_TYPE_HYPERBOLA:
                return (theta + 1) / 4;
            case Conic.CONIC_TYPE_PARABOLA:
                return theta / Math.PI + 0.5;
            case Conic.CONIC_TYPE_ELLIPSE:
                return theta / Math.PI / 2 + 0.5;
        }
        return 0;
    }

    public void set_angle(double theta) {
        this.theta = theta;
        this.lambda = cal_lambda(conic, theta);
    }

    @Override
    public void refresh_lambda(double x, double y) {
        set_angle(Calculation.cal_theta(x, y, conic));
    }

    point_in_conic() {}

    public point_in_conic(Object[] params, int[] display_params, boolean keep) {
        super();

        conic = (Conic) objects.get((Integer) params[0]);
        // Two params mean the second entry is the curve parameter. Otherwise it is already lambda,
        // as in the three-entry array from get_params.
        if (params.length == 2)
            lambda = cal_lambda(conic, (Double) params[1]);
        else
            lambda = (Double) params[1];

        init(display_params, keep);
    }

    @Override
    public void refresh_value() {
        if (!conic.is_exist) {
            is_exist = false;
            return;
        }
        // theta is refreshed first, so get_params and generate_bytes see the parameter that
        // matches the current lambda.
        theta = get_theta();
        double[] p = Calculation.cal_point_in_conic(conic, lambda);
        // An empty result means no point exists for this lambda.
        if (p.length == 0)
            is_exist = false;
        else {
            x = p[0];
            y = p[1];
            is_exist = true;
        }
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_editing) {
        return new geometry_object[]{conic};
    }

    @Override
    public Object[] get_params(int mode) {
        if (mode == 0)
            return new Object[]{conic.index, theta};
        else
            return new Object[]{conic.index, lambda, 0};
    }

    @Override
    public geometry_object copy(List<geometry_object> copied_objects, boolean copy_label) {
        point_in_conic result = new point_in_conic();
        result.conic = (Conic) copied_objects.get(conic.index);
        result.lambda = lambda;
        result.theta = theta;
        result.copy_info(this, copy_label);
        return result;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        // The 12 bytes are the 4-byte conic index plus the 8-byte theta.
        return ByteBuffer.allocate(12 + super_bytes.length).put(tools.getBytes(conic.index)).put(tools.getBytes(theta)).put(super_bytes).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        point_in_conic point = new point_in_conic();
        point.conic = (Conic) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        point.theta = tools.getDouble(Arrays.copyOfRange(bytes, 4, 12));
        // Converting theta back to lambda uses the parent's conic_type as it is at decode time.
        point.lambda = cal_lambda(point.conic, point.theta);
        Point.decode_bytes(context, Arrays.copyOfRange(bytes, 12, bytes.length), version, point);
        return point;
    }

    @Override
    public String get_object_name() {
        return "point_in_conic";
    }
}
