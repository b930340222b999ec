/*
 * Shades a polygon whose corners are existing Point objects, copying their coordinates into the
 * inherited x and y arrays on each refresh. The points serve as the parents, and change_parent
 * swaps one point for another in place. Serialization writes a point count, then one 4-byte index
 * per point, then Shade's bytes, and decode_bytes reads them back in that order.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class shade_polygon extends Shade {
	public Point[] points;

	shade_polygon() {}
	
	public shade_polygon(Object[] params, int[] attributes, boolean has_label) {
		points = new Point[params.length];
		for(int i = 0; i < params.length; i ++) {
			points[i] = (Point)objects.get((Integer)params[i]);
		}
		x = new double[points.length];
		y = new double[points.length];
		shade_type = SHADE_TYPE_POLYGON;
		init(attributes, has_label);
	}

	public void refresh_value() {
		// With fewer than three corners the polygon encloses no area, so it is marked as not
		// existing, just as it is when any corner is missing.
		if (points.length <= 2) {
			is_exist = false;
			return;
		}
		
		for (Point p : points) {
			if (!p.is_exist) {
				is_exist = false;
				return;
			}
		}
		
		// The arrays are reallocated only when their length differs from the point count;
		// otherwise they are reused.
		if (x.length != points.length) {
			x = new double[points.length];
			y = new double[points.length];
		}
		for (int i = 0; i < points.length; i ++) {
			x[i] = points[i].x;
			y[i] = points[i].y;
		}
		is_exist = true;
	}
	
	public geometry_object[] get_parent_objects(boolean check_params) {
		// Returns the live points array rather than a copy, so writes through it change this
		// shade's corners.
		return points;
	}
	
	public Object[] get_params(int mode) {
		Object[] params = new Object[points.length];
		for (int i = 0; i < points.length; i ++) {
			params[i] = points[i].index;
		}
		return params;
	}
	public String get_object_name() {
		return "shade";
	}
	
	public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
		shade_polygon obj = new shade_polygon();
		obj.points = new Point[points.length];
		for (int i = 0; i < points.length; i ++) {
			obj.points[i] = (Point)objects.get(points[i].index);
		}
		obj.copy_info(this, copy_label);
		return obj;
	}
	
	public void change_parent(geometry_object del, geometry_object rep) {
		for (int i = 0; i < points.length; i ++) {
			// Every slot holding del is replaced, so a point listed twice is swapped in both
			// places; rep must be a Point or the cast throws ClassCastException.
			if (points[i] == del) {
				points[i] = (Point)rep;
			}
		}
	}
	
	public byte[] generate_bytes() {
		byte[] rem = super.generate_bytes();
		// Size is 4 for the count, 4 per index and the rest; for example, 3 points and 20
		// remaining bytes give 36.
		ByteBuffer buf = ByteBuffer.allocate(rem.length + points.length * 4 + 4);
		buf = buf.put(tools.getBytes(points.length));
		for (Point p : points) {
			buf = buf.put(tools.getBytes(p.index));
		}
		return buf.put(rem).array();
	}
	
	public static geometry_object decode_bytes(Context context, byte[] src, int version_code, List<geometry_object> objects) {
		shade_polygon polygon = new shade_polygon();
		polygon.shade_type = SHADE_TYPE_POLYGON;
		int cnt = tools.getInt(Arrays.copyOfRange(src, 0, 4));
		// The count is checked against the number of whole 4-byte slots after it, so the loop
		// cannot read past the end; a 14-byte src allows at most (14 - 4) / 4 = 2 points.
		if (cnt < 0 || cnt > (src.length - 4) / 4) {
			throw new IllegalArgumentException();
		}
		int start = 4;
		polygon.points = new Point[cnt];
		for (int i = 0; i < cnt; i ++) {
			polygon.points[i] = (Point)objects.get(tools.getInt(Arrays.copyOfRange(src, start, start + 4)));
			start += 4;
		}
		Shade.decode_bytes(context, Arrays.copyOfRange(src, start, src.length), version_code, polygon);
		return polygon;
	}
}
