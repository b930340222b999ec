/*
 * Point produced by applying a Transformation to another geometry object, with most behaviour
 * delegated to the transformation. refresh_value asks the transformation for the transformed
 * coordinates, and the parent list, parameters and object name also come from it. Serialization
 * writes the object index, the transformation's byte length and bytes, then the superclass bytes.
 * Decoding also accepts older fixed-offset layouts for reflections and rotations.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

// 点 P 是点 P0 变换 T 后的位置
public class point_transformation extends Point {
    Transformation transformation;
    geometry_object object;

    point_transformation() {

    }

    /**
     * params[0] is the index of the object being transformed. The whole params array, including
     * that index, is handed to Transformation.get_transformation together with objects.
     */
    public point_transformation(Transformation.transformation_type type, Object[] params, int[] attributes, boolean has_label) {
        object = objects.get((int) params[0]);
        transformation = Transformation.get_transformation(type, params, objects);
        init(attributes,has_label);
    }

    @Override
    public void refresh_value() {
        // The source object must exist and the transformation must report is_exist() before a
        // position is computed.
        if (!object.is_exist || !transformation.is_exist())
            is_exist = false;
        else {
            double[] point = transformation.cal_transformed_point(object);
            x = point[0];
            y = point[1];
            is_exist = true;
        }
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_param) {
        return transformation.get_parent_objects(object,is_param);
    }

    @Override
    public Object[] get_params(int mode) {
        return transformation.get_params(object);
    }

    @Override
    public geometry_object copy(List<geometry_object> new_prev_objects, boolean copy_label) {
        point_transformation obj = new point_transformation();
        obj.object = new_prev_objects.get(object.index);
        // transformation.copy also receives the new list, alongside the object lookup by index.
        obj.transformation = transformation.copy(new_prev_objects);
        obj.copy_info(this, copy_label);
        return obj;
    }

    @Override
    public String get_object_name() {
        return transformation.get_name();
    }

    @Override
    public byte[] generate_bytes() {
        byte[] transformation_bytes = transformation.generate_bytes();
        byte[] super_bytes = super.generate_bytes();
        // The 4-byte length field lets decode_bytes find where the variable-length transformation
        // bytes end and the superclass bytes begin.
        return ByteBuffer.allocate(8 + transformation_bytes.length + super_bytes.length)
                .put(tools.getBytes(object.index))
                .put(tools.getBytes(transformation_bytes.length))
                .put(transformation_bytes)
                .put(super_bytes).array();
    }

    public static geometry_object decode_bytes(Context context, Transformation.transformation_type type, byte[] bytes, int version, List<geometry_object> prev_objects) {
        // Versions up to 2 use fixed layouts. REFLECT reads the axis index and then the object
        // index. Any other type is read as a rotation with a center index, an object index and an
        // 8-byte angle.
        if (version <= 2) {
            point_transformation obj = new point_transformation();
            if (type == Transformation.transformation_type.REFLECT) {
                obj.transformation = new transformation_reflect((Line) prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4))));
                obj.object = prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
                decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, obj);
            } else {
                Point center = (Point) prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
                obj.object = prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
                double angle = tools.getDouble(Arrays.copyOfRange(bytes, 8, 16));
                // Version 1 has no Value index, so the superclass bytes start at 16. Version 2
                // reads a Value index at 16, and a negative one falls back to the stored angle.
                if (version == 1) {
                    obj.transformation = new transformation_rotate(center, angle);
                    decode_bytes(context, Arrays.copyOfRange(bytes, 16, bytes.length), version, obj);
                } else {
                    int value_index = tools.getInt(Arrays.copyOfRange(bytes, 16, 20));
                    if (value_index >= 0) {
                        Value value = (Value) prev_objects.get(value_index);
                        obj.transformation = new transformation_rotate(center, value);
                    } else {
                        obj.transformation = new transformation_rotate(center, angle);
                    }
                    decode_bytes(context, Arrays.copyOfRange(bytes, 20, bytes.length), version, obj);
                }

            }
            return obj;
        } else {
            point_transformation obj = new point_transformation();
            obj.object = prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
            // l is the transformation byte count; e.g. l = 20 puts those bytes at offsets 8 to 28
            // and the superclass bytes from 28.
            int l = tools.getInt(Arrays.copyOfRange(bytes, 4, 8));
            obj.transformation = Transformation.get_transformation(type, Arrays.copyOfRange(bytes, 8, 8 + l), version, prev_objects);
            decode_bytes(context, Arrays.copyOfRange(bytes, 8 + l, bytes.length), version, obj);
            return obj;
        }
    }
}
