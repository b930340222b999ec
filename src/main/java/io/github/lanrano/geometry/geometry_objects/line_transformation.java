/*
 * Builds a line by applying a Transformation to another geometry object taken from the shared
 * objects list. The constructor looks up the source object by the index in params[0], builds the
 * transformation from the same params, and asks it for the resulting line type before calling
 * init. refresh_value gets the two endpoints from the transformation and then derives the
 * coefficients A, B, C of the implicit line equation. Serialization writes the source index, the
 * length of the transformation's own bytes, those bytes, and then the Line base bytes.
 * decode_bytes reads that layout for version 3 and later, and older inline layouts for version 2
 * and below.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class line_transformation extends Line {

    /**
     * The transformed source object; its current existence and position are read on every
     * refresh_value call.
     */
    geometry_object object;
    Transformation transformation;

    /**
     * Empty constructor for copy and decode_bytes, which fill object and transformation directly.
     */
    line_transformation() {}

    public line_transformation(Transformation.transformation_type type, Object[] params, int[] display_params, boolean keep) {
        super();

        object = objects.get((Integer) params[0]);

        transformation = Transformation.get_transformation(type, params, objects);
        // The line type is asked of the transformation with the source object, rather than fixed
        // as a constant.
        line_type = transformation.get_line_type(object);

        init(display_params, keep);
    }

    @Override
    public void refresh_value() {
        // If either the source or the transformation is missing, the line is marked missing and
        // the endpoints keep their previous values.
        if (object.is_exist && transformation.is_exist()) {
            double[] ep = transformation.cal_transformed_line(object);
            endpoint1[0] = ep[0]; endpoint1[1] = ep[1]; endpoint2[0] = ep[2]; endpoint2[1] = ep[3];
            // These coefficients make A*x + B*y + C = 0 hold at both endpoints. For endpoints
            // (0,0) and (2,1), A = -1, B = 2 and C = 0, so -x + 2y = 0, which (2,1) satisfies.
            A = endpoint1[1] - endpoint2[1];
            B = endpoint2[0] - endpoint1[0];
            C = endpoint1[0] * endpoint2[1] - endpoint2[0] * endpoint1[1];
            is_exist = true;
        } else
            is_exist = false;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_editing) {
        // The transformation receives the source object so it can report it together with its own
        // inputs.
        return transformation.get_parent_objects(object, is_editing);
    }

    @Override
    public Object[] get_params(int mode) {
        // The mode argument is ignored, and the transformation builds the params from the source
        // object.
        return transformation.get_params(object);
    }

    @Override
    public String get_object_name() {
        return transformation.get_name();
    }

    @Override
    public geometry_object copy(List<geometry_object> copied_objects, boolean copy_label) {
        line_transformation result = new line_transformation();
        // copied_objects is indexed by the original index, so the source's copy must already sit
        // at that position.
        result.object = copied_objects.get(object.index);
        result.transformation = transformation.copy(copied_objects);
        result.copy_info(this, copy_label);
        return result;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] transformation_bytes = transformation.generate_bytes();
        byte[] super_bytes = super.generate_bytes();
        // The layout is a 4-byte source index, a 4-byte transformation length, the transformation
        // bytes, and then the Line bytes. The 8 covers the two ints, and the length prefix tells
        // decode_bytes where the Line bytes begin.
        return ByteBuffer.allocate(8 + transformation_bytes.length + super_bytes.length)
                .put(tools.getBytes(object.index)).put(tools.getBytes(transformation_bytes.length))
                .put(transformation_bytes).put(super_bytes).array();
    }

    public static geometry_object decode_bytes(Context context, Transformation.transformation_type type, byte[] bytes, int version, List<geometry_object> objects) {
        if (version <= 2) {
            // older formats store the reflect / rotate parameters inline
            line_transformation line = new line_transformation();
            // In the old reflect layout, the first 4 bytes give the index of the mirror line and
            // the next 4 give the source index.
            if (type == Transformation.transformation_type.REFLECT) {
                Line reflect_using = (Line) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
                line.transformation = new transformation_reflect(reflect_using);
                line.object = objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
                Line.decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, line);
            } else {
                // In the old rotate layout, the first 4 bytes give the index of the fixed point,
                // the next 4 give the source index, and bytes 8 to 16 hold the angle as a double.
                Point fixed_point = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
                line.object = objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
                double rotate_theta = tools.getDouble(Arrays.copyOfRange(bytes, 8, 16));
                // Version 1 has only the constant angle, so the Line bytes start at offset 16.
                if (version == 1) {
                    line.transformation = new transformation_rotate(fixed_point, rotate_theta);
                    Line.decode_bytes(context, Arrays.copyOfRange(bytes, 16, bytes.length), version, line);
                } else {
                    // Version 2 adds a 4-byte Value index at offset 16. A negative index means no
                    // Value is linked and the stored double angle is used, and the Line bytes
                    // start at offset 20.
                    int theta_value_index = tools.getInt(Arrays.copyOfRange(bytes, 16, 20));
                    if (theta_value_index >= 0) {
                        Value rotate_theta_using = (Value) objects.get(theta_value_index);
                        line.transformation = new transformation_rotate(fixed_point, rotate_theta_using);
                    } else
                        line.transformation = new transformation_rotate(fixed_point, rotate_theta);
                    Line.decode_bytes(context, Arrays.copyOfRange(bytes, 20, bytes.length), version, line);
                }
            }
            return line;
        } else {
            line_transformation line = new line_transformation();
            // Versions 3 and later mirror generate_bytes, using the length prefix to slice out the
            // transformation bytes.
            line.object = objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
            int transformation_object_length = tools.getInt(Arrays.copyOfRange(bytes, 4, 8));
            line.transformation = Transformation.get_transformation(type, Arrays.copyOfRange(bytes, 8, 8 + transformation_object_length), version, objects);
            Line.decode_bytes(context, Arrays.copyOfRange(bytes, 8 + transformation_object_length, bytes.length), version, line);
            return line;
        }
    }
}
