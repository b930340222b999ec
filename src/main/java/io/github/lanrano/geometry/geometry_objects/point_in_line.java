/*
 * Builds a point on a line at parameter lambda, found by linear interpolation between the line's
 * two endpoints. refresh_lambda projects a given position to a new lambda through Calculation.
 * Unlike the circle and conic variants, it stores and serializes lambda directly, with no angle.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class point_in_line extends point_in_object {

    public Line line;

    @Override
    public void refresh_lambda(double x, double y) {
        lambda = Calculation.cal_lambda(x, y, line);
    }

    /**
     * Empty constructor for copy and decode_bytes, which set line and lambda directly.
     */
    point_in_line() {}

    public point_in_line(Object[] params, int[] display_params, boolean keep) {
        super();

        line = (Line) objects.get((Integer) params[0]);
        lambda = (Double) params[1];

        init(display_params, keep);
    }

    @Override
    public void refresh_value() {
        if (!line.is_exist) {
            is_exist = false;
            return;
        }
        // Lambda 0 gives endpoint1 and lambda 1 gives endpoint2. Between (0,0) and (4,8), lambda
        // 0.25 gives (1,2), and values outside 0 to 1 fall beyond the endpoints.
        x = (1 - lambda) * line.endpoint1[0] + lambda * line.endpoint2[0];
        y = (1 - lambda) * line.endpoint1[1] + lambda * line.endpoint2[1];
        is_exist = true;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_editing) {
        return new geometry_object[]{line};
    }

    @Override
    public Object[] get_params(int mode) {
        // The mode is ignored, and the params are always the line index and lambda.
        return new Object[]{line.index, lambda};
    }

    @Override
    public geometry_object copy(List<geometry_object> copied_objects, boolean copy_label) {
        point_in_line result = new point_in_line();
        result.line = (Line) copied_objects.get(line.index);
        result.lambda = lambda;
        result.copy_info(this, copy_label);
        return result;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        // The 12 bytes are the 4-byte line index plus the 8-byte lambda.
        return ByteBuffer.allocate(12 + super_bytes.length).put(tools.getBytes(line.index)).put(tools.getBytes(lambda)).put(super_bytes).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        point_in_line point = new point_in_line();
        point.line = (Line) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        point.lambda = tools.getDouble(Arrays.copyOfRange(bytes, 4, 12));
        Point.decode_bytes(context, Arrays.copyOfRange(bytes, 12, bytes.length), version, point);
        return point;
    }

    @Override
    public String get_object_name() {
        return "point_in_line";
    }
}
