/*
 * Produces a circle as the image of another object under a Transformation, which does the
 * geometry: it returns the image's centre and radius and, for arcs, its angular range. The name,
 * parent list and parameters all come from the transformation, so one class serves every
 * transformation type. The byte format stores the object index and a length-prefixed
 * transformation block. decode_bytes also reads the older fixed layouts of versions 1 and 2.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class circle_transformation extends Circle {

    geometry_object object;
    Transformation transformation;

    @Override
    public void refresh_value() {
        if(object.is_exist && transformation.is_exist()) {
            // cent holds the image centre in cent[0] and cent[1] and its radius in cent[2]. The
            // general form turns these into D = -2cx, E = -2cy and F = cx² + cy² - r².
            double[] cent = transformation.cal_transformed_circle(object);
            D = -2 * cent[0];
            E = -2 * cent[1];
            F = D * D / 4 + E * E / 4 - cent[2] * cent[2];
            if(circle_type == CIRCLE_TYPE_ARC) arc_range = transformation.cal_transformed_circle_arc_range(object);
            is_exist = true;
        } else is_exist = false;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_constructing) {
        return transformation.get_parent_objects(object, is_constructing);
    }

    @Override
    public String get_object_name() {
        return transformation.get_name();
    }

    @Override
    public Object[] get_params(int mode) {
        return transformation.get_params(object);
    }

    @Override
    public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
        circle_transformation c = new circle_transformation();
        c.object = objects.get(object.index);
        c.transformation = transformation.copy(objects);
        c.copy_info(this, copy_label);
        return c;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] t_bytes = transformation.generate_bytes();
        byte[] bytes = super.generate_bytes();
        // The layout is the object index, the length of the transformation block, the block
        // itself, and then the Circle bytes. The 8 covers the two 4-byte integers.
        ByteBuffer byteBuffer = ByteBuffer.allocate(8 + t_bytes.length + bytes.length);
        byteBuffer.put(tools.getBytes(object.index));
        byteBuffer.put(tools.getBytes(t_bytes.length));
        byteBuffer.put(t_bytes);
        byteBuffer.put(bytes);
        return byteBuffer.array();
    }

    public static geometry_object decode_bytes(Context context, Transformation.transformation_type type,
                                               byte[] bytes, int version, List<geometry_object> objects) {
        if (version <= 2) {
            circle_transformation circle = new circle_transformation();
            // Versions up to 2 have no transformation block. Reflection data starts with the axis
            // index and then the object index, the same order circle_reflect writes.
            if(type == Transformation.transformation_type.REFLECT) {
                circle.transformation = new transformation_reflect((Line) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4))));
                circle.object = objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
                decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, circle);
            } else {
                Point center = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
                circle.object = objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
                double angle = tools.getDouble(Arrays.copyOfRange(bytes, 8, 16));
                // Rotation data holds the centre index, the object index and an 8-byte angle.
                // Version 2 adds a Value index, and a negative index selects the fixed angle.
                if (version == 1) {
                    circle.transformation = new transformation_rotate(center, angle);
                    decode_bytes(context, Arrays.copyOfRange(bytes, 16, bytes.length), version, circle);
                } else {
                    int value_index = tools.getInt(Arrays.copyOfRange(bytes, 16, 20));
                    if (value_index >= 0) {
                        Value value = (Value) objects.get(value_index);
                        circle.transformation = new transformation_rotate(center, value);
                    } else circle.transformation = new transformation_rotate(center, angle);
                    decode_bytes(context, Arrays.copyOfRange(bytes, 20, bytes.length), version, circle);
                }
            }
            return circle;
        } else {
            circle_transformation circle = new circle_transformation();
            circle.object = objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
            // index marks the end of the transformation block. For example, a 12-byte block spans
            // bytes 8 to 20, and the Circle bytes begin at 20.
            int index = 8 + tools.getInt(Arrays.copyOfRange(bytes, 4, 8));
            circle.transformation = Transformation.get_transformation(type, Arrays.copyOfRange(bytes, 8, index), version, objects);
            decode_bytes(context, Arrays.copyOfRange(bytes, index, bytes.length), version, circle);
            return circle;
        }
    }

    circle_transformation() {}

    public circle_transformation(Transformation.transformation_type type, Object[] parents, int[] option, boolean is_constructing) {
        object = objects.get((Integer) parents[0]);
        transformation = Transformation.get_transformation(type, parents, objects);
        // The transformation decides from the source object whether the image is a full circle or
        // an arc.
        circle_type = transformation.get_circle_type(object);
        if(circle_type == CIRCLE_TYPE_FULL) {
            arc_range[0] = -3.141592654589793;
            arc_range[1] = 3.141592654589793;
        }
        init(option, is_constructing);
    }
}
