/*
 * Shades a sector of a Circle. On refresh it recomputes a first point from the circle's D and E
 * coefficients, plus the two arc end points from the radius and arc_range. Serialization stores
 * only the circle index before Shade's bytes, and decode_bytes restores shade_type itself.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class shade_sector extends Shade {
	Circle circle;
	
	shade_sector() {}

	public shade_sector(Object[] params, int[] attributes, boolean has_label) {
		circle = (Circle)objects.get((Integer)params[0]);
		x = new double[3];
		y = new double[3];
		shade_type = SHADE_TYPE_SECTOR;
		init(attributes, has_label);
	}
	
	public void refresh_value() {
		if (!circle.is_exist) {
			is_exist = false;
			return;
		}
		
		// The first point is (-D/2, -E/2), the point the arc ends are measured from.
		x[0] = -circle.D / 2;
		y[0] = -circle.E / 2;
		double r = circle.cal_r();
		// The ends lie r from point 0 at angles arc_range[0] and arc_range[1] in radians; with r =
		// 2, an angle of 0 puts point 1 two units along positive x, and π/2 puts point 2 two units
		// along positive y.
		x[1] = x[0] + Math.cos(circle.arc_range[0]) * r;
		y[1] = y[0] + Math.sin(circle.arc_range[0]) * r;
		x[2] = x[0] + Math.cos(circle.arc_range[1]) * r;
		y[2] = y[0] + Math.sin(circle.arc_range[1]) * r;
		is_exist = true;
	}
	
	public geometry_object[] get_parent_objects(boolean check_params) {
		return new geometry_object[]{circle};
	}
	
	public Object[] get_params(int mode) {
		return new Object[]{circle.index};
	}
	public String get_object_name() {
		return "shade_sector";
	}
	
	public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
		shade_sector obj = new shade_sector();
		obj.circle = (Circle)objects.get(circle.index);
		obj.copy_info(this, copy_label);
		return obj;
	}
	
	public byte[] generate_bytes() {
		byte[] rem = super.generate_bytes();
		ByteBuffer buf = ByteBuffer.allocate(rem.length + 4);
		// Layout is a 4-byte circle index, then Shade's bytes.
		return buf.put(tools.getBytes(circle.index)).put(rem).array();
	}
	
	public static geometry_object decode_bytes(Context context, byte[] src, int version_code, List<geometry_object> objects) {
		shade_sector shade = new shade_sector();
		// The first four bytes index the circle; the rest go to Shade.decode_bytes.
		shade.circle = (Circle)objects.get(tools.getInt(Arrays.copyOfRange(src, 0, 4)));
		shade.shade_type = SHADE_TYPE_SECTOR;
		Shade.decode_bytes(context, Arrays.copyOfRange(src, 4, src.length), version_code, shade);
		return shade;
	}
}
