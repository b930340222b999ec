/*
 * Mirrors another shade across a Line, writing the reflected points into its own x and y arrays
 * and copying the source's shade_type so it draws as the same kind of shape. refresh_value reads
 * shade.x and shade.y, so the source shade has to be refreshed first. Bytes hold the axis index,
 * then the shade index, then Shade's bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class shade_reflect extends Shade {
	Shade shade;
	Line axis;

	shade_reflect() {}
	
	public shade_reflect(Object[] params, int[] attributes, boolean has_label) {
		axis = (Line)objects.get((Integer)params[0]);
		shade = (Shade)objects.get((Integer)params[1]);
		// The arrays are sized to the source's point count when this shade is built.
		x = new double[shade.x.length];
		y = new double[shade.y.length];
		shade_type = shade.shade_type;
		init(attributes, has_label);
	}

	public void refresh_value() {
		if (!shade.is_exist || !axis.is_exist) {
			is_exist = false;
			return;
		}
		
		for (int i = 0; i < shade.x.length; i ++) {
			// Each point is reflected across the line given by coefficients A, B and C.
			double[] coord = Calculation.cal_reflection_point(shade.x[i], shade.y[i], axis.A, axis.B, axis.C);
			x[i] = coord[0];
			y[i] = coord[1];
		}
		// For arc and sector shades, slots 1 and 2 hold the two arc ends, as shade_sector fills
		// them, and a mirror image turns the other way round.
		if (shade_type == SHADE_TYPE_ARC || shade_type == SHADE_TYPE_SECTOR) {
			// preserve the order of shade points in the reflected shade so the shape appears the same
			double t = x[1]; x[1] = x[2]; x[2] = t;
			t = y[1]; y[1] = y[2]; y[2] = t;
		}
		is_exist = true;
	}
	
	public geometry_object[] get_parent_objects(boolean check_params) {
		return new geometry_object[]{axis, shade};
	}
	
	public Object[] get_params(int mode) {
		return new Object[]{axis.index, shade.index};
	}
	public String get_object_name() {
		return "reflect";
	}
	
	public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
		shade_reflect obj = new shade_reflect();
		obj.shade = (Shade)objects.get(shade.index);
		obj.axis = (Line)objects.get(axis.index);
		obj.copy_info(this, copy_label);
		return obj;
	}
	
	public byte[] generate_bytes() {
		byte[] rem = super.generate_bytes();
		ByteBuffer buf = ByteBuffer.allocate(rem.length + 8);
		// 8 extra bytes: axis index, then shade index.
		return buf.put(tools.getBytes(axis.index)).put(tools.getBytes(shade.index)).put(rem).array();
	}
	
	public static geometry_object decode_bytes(Context context, byte[] src, int version_code, List<geometry_object> objects) {
		shade_reflect reflect = new shade_reflect();
		reflect.axis = (Line)objects.get(tools.getInt(Arrays.copyOfRange(src, 0, 4)));
		reflect.shade = (Shade)objects.get(tools.getInt(Arrays.copyOfRange(src, 4, 8)));
		// The source must already be in the objects list, because its type is read straight away;
		// the default constructor does not set it.
		reflect.shade_type = reflect.shade.shade_type;
		Shade.decode_bytes(context, Arrays.copyOfRange(src, 8, src.length), version_code, reflect);
		return reflect;
	}
}
