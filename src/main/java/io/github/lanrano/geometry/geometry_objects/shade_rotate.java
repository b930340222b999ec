/*
 * Rotates another shade about a Point, either by a fixed angle or by the current value of a Value
 * object, and writes the result into its own x and y arrays. get_angle picks between them, and a
 * present value overrides the stored angle. The value appears in the parents, params and bytes
 * only when it is set. The bytes always carry the angle and a value index, where -1 means none.
 * decode_bytes also accepts version 1 data, which has no value index.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class shade_rotate extends Shade {
	Shade shade;
	Point center;
	double angle;
	Value value;
	
	/**
	 * For example, value.v = 0.5 gives -0.5, while with no value a stored angle of 0.5 gives 0.5.
	 */
	double get_angle() {
		// an angle taken from a value is applied with the opposite sign
		return value == null ? angle : -value.v;
	}

	shade_rotate() {}
	
	public shade_rotate(Object[] params, int[] attributes, boolean has_label) {
		center = (Point)objects.get((Integer)params[0]);
		shade = (Shade)objects.get((Integer)params[1]);
		// With three params the third is a literal angle and must be a boxed Double; any other
		// length treats the third as a Value index.
		if (params.length == 3) {
			angle = (double)params[2];
		} else {
			value = (Value)objects.get((Integer)params[2]);
		}
		x = new double[shade.x.length];
		y = new double[shade.y.length];
		shade_type = shade.shade_type;
		init(attributes, has_label);
	}

	public void refresh_value() {
		// && binds tighter than ||, so the value is tested only when one is set.
		if (!shade.is_exist || !center.is_exist || value != null && !value.is_exist) {
			is_exist = false;
			return;
		}
		
		double a = get_angle();
		for (int i = 0; i < shade.x.length; i ++) {
			double[] coord = Calculation.cal_rotate_point(shade.x[i], shade.y[i], center.x, center.y, a);
			x[i] = coord[0];
			y[i] = coord[1];
		}
		is_exist = true;
	}
	
	public geometry_object[] get_parent_objects(boolean check_params) {
		// When check_params is true, or there is no value, only the centre and the shade are
		// reported.
		if (check_params || value == null) {
			return new geometry_object[]{center, shade};
		} else {
			return new geometry_object[]{center, shade, value};
		}
	}
	
	public Object[] get_params(int mode) {
		// The value form gets a fourth element, 0, so its length is 4 and the constructor takes
		// the Value branch instead of reading the index as an angle.
		return value == null ? new Object[]{center.index, shade.index, angle} : new Object[]{center.index, shade.index, value.index, 0};
	}
	public String get_object_name() {
		return "rotate";
	}
	
	public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
		shade_rotate obj = new shade_rotate();
		obj.shade = (Shade)objects.get(shade.index);
		obj.center = (Point)objects.get(center.index);
		obj.angle = angle;
		if (value != null) {
			obj.value = (Value)objects.get(value.index);
		}
		obj.copy_info(this, copy_label);
		return obj;
	}
	
	public byte[] generate_bytes() {
		byte[] rem = super.generate_bytes();
		// 20 bytes: centre 4, shade 4, angle 8, value index 4.
		ByteBuffer buf = ByteBuffer.allocate(rem.length + 20);
		return buf.put(tools.getBytes(center.index)).put(tools.getBytes(shade.index)).put(tools.getBytes(angle)).put(tools.getBytes(value == null ? -1 : value.index)).put(rem).array();
	}
	
	public static geometry_object decode_bytes(Context context, byte[] src, int version_code, List<geometry_object> objects) {
		shade_rotate rotate = new shade_rotate();
		rotate.center = (Point)objects.get(tools.getInt(Arrays.copyOfRange(src, 0, 4)));
		rotate.shade = (Shade)objects.get(tools.getInt(Arrays.copyOfRange(src, 4, 8)));
		rotate.angle = tools.getDouble(Arrays.copyOfRange(src, 8, 16));
		rotate.shade_type = rotate.shade.shade_type;
		// Version 1 data has no value index, so Shade's bytes start at 16; later versions read the
		// index from 16 to 20, and a negative index keeps the fixed angle.
		if (version_code == 1) {
			Shade.decode_bytes(context, Arrays.copyOfRange(src, 16, src.length), version_code, rotate);
		} else {
			int value_index = tools.getInt(Arrays.copyOfRange(src, 16, 20));
			if (value_index >= 0) {
				rotate.value = (Value)objects.get(value_index);
			}
			Shade.decode_bytes(context, Arrays.copyOfRange(src, 20, src.length), version_code, rotate);
		}
		return rotate;
	}
}
