/*
 * Applies a generic Transformation to a source shade. Refresh, parent objects, params, name and
 * copying are all handed to the Transformation, which writes straight into this shade's x and y
 * arrays, while shade_type follows the source. Current bytes hold the object index, the length of
 * the transformation's own bytes, those bytes, and then Shade's bytes. For versions up to 2,
 * decode_bytes reads the older reflect and rotate layouts and builds a transformation_reflect or
 * transformation_rotate from them.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class shade_transformation extends Shade {
	Shade object;
	Transformation transformation;
	
	shade_transformation() {}
	
	public shade_transformation(Transformation.transformation_type type, Object[] params, int[] attributes, boolean has_label) {
		object = (Shade)objects.get((Integer)params[0]);
		// The transformation is built from the same params array, object index included, together
		// with the objects list.
		transformation = Transformation.get_transformation(type, params, objects);
		x = new double[object.x.length];
		y = new double[object.y.length];
		shade_type = object.shade_type;
		init(attributes, has_label);
	}

	public void refresh_value() {
		if (!object.is_exist || !transformation.is_exist()) {
			is_exist = false;
			return;
		}
		// refresh_transformed_shade fills x and y in place from the source's points.
		transformation.refresh_transformed_shade(object, x, y);
		is_exist = true;
	}
	
	public geometry_object[] get_parent_objects(boolean check_params) {
		return transformation.get_parent_objects(object, check_params);
	}
	
	public Object[] get_params(int mode) {
		return transformation.get_params(object);
	}
	public String get_object_name() {
		return transformation.get_name();
	}
	
	public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
		shade_transformation obj = new shade_transformation();
		obj.object = (Shade)objects.get(object.index);
		// The transformation is copied against the new objects list, so its references resolve
		// inside the copy.
		obj.transformation = transformation.copy(objects);
		obj.copy_info(this, copy_label);
		return obj;
	}
	
	public byte[] generate_bytes() {
		byte[] trans = transformation.generate_bytes();
		byte[] rem = super.generate_bytes();
		// 8 covers the object index and the length prefix; the length lets decode find where
		// Shade's bytes begin.
		ByteBuffer buf = ByteBuffer.allocate(trans.length + 8 + rem.length);
		return buf.put(tools.getBytes(object.index)).put(tools.getBytes(trans.length)).put(trans).put(rem).array();
	}
	
	public static geometry_object decode_bytes(Context context, Transformation.transformation_type type, byte[] src, int version_code, List<geometry_object> objects) {
		// Old layouts put the shade index second, after the axis or centre, unlike the current
		// layout where the object index comes first.
		if (version_code <= 2) {
			shade_transformation transformation = new shade_transformation();
			if (type == Transformation.transformation_type.REFLECT) {
				transformation.transformation = new transformation_reflect((Line)objects.get(tools.getInt(Arrays.copyOfRange(src, 0, 4))));
				transformation.object = (Shade)objects.get(tools.getInt(Arrays.copyOfRange(src, 4, 8)));
				Shade.decode_bytes(context, Arrays.copyOfRange(src, 8, src.length), version_code, transformation);
			} else {
				Point center = (Point)objects.get(tools.getInt(Arrays.copyOfRange(src, 0, 4)));
				transformation.object = (Shade)objects.get(tools.getInt(Arrays.copyOfRange(src, 4, 8)));
				double angle = tools.getDouble(Arrays.copyOfRange(src, 8, 16));
				if (version_code == 1) {
					transformation.transformation = new transformation_rotate(center, angle);
					Shade.decode_bytes(context, Arrays.copyOfRange(src, 16, src.length), version_code, transformation);
				} else {
					int value_index = tools.getInt(Arrays.copyOfRange(src, 16, 20));
					// A negative value index means the stored angle is used.
					if (value_index >= 0) {
						Value value = (Value)objects.get(value_index);
						transformation.transformation = new transformation_rotate(center, value);
					} else {
						transformation.transformation = new transformation_rotate(center, angle);
					}
					Shade.decode_bytes(context, Arrays.copyOfRange(src, 20, src.length), version_code, transformation);
				}
			}
			transformation.shade_type = transformation.object.shade_type;
			return transformation;
		}
		shade_transformation transformation = new shade_transformation();
		transformation.object = (Shade)objects.get(tools.getInt(Arrays.copyOfRange(src, 0, 4)));
		int len = tools.getInt(Arrays.copyOfRange(src, 4, 8));
		// len is checked so end stays inside src; a 30-byte src allows len up to 22.
		if (len < 0 || len > src.length - 8) {
			throw new IllegalArgumentException();
		}
		int end = len + 8;
		transformation.transformation = Transformation.get_transformation(type, Arrays.copyOfRange(src, 8, end), version_code, objects);
		transformation.shade_type = transformation.object.shade_type;
		Shade.decode_bytes(context, Arrays.copyOfRange(src, end, src.length), version_code, transformation);
		return transformation;
	}
}
