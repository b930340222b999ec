/*
 * Builds a point that mirrors another point: each refresh copies the source's coordinates and
 * existence flag, so it follows the source as it moves. Construction, copy and decode all resolve
 * the source by its index in the objects list. Serialization writes that index ahead of the Point
 * base bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class point_clone extends Point {

    public Point point;

    /**
     * Empty constructor for copy and decode_bytes, which set the source point directly.
     */
    point_clone() {}

    public point_clone(Object[] params, int[] display_params, boolean keep) {
        super();

        point = (Point) objects.get((Integer) params[0]);

        init(display_params, keep);
    }

    @Override
    public void refresh_value() {
        // The coordinates are copied even when the source is missing, and the existence flag then
        // hides them.
        x = point.x;
        y = point.y;
        is_exist = point.is_exist;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_editing) {
        return new geometry_object[]{point};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[]{point.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> copied_objects, boolean copy_label) {
        point_clone result = new point_clone();
        // copied_objects is indexed by the original index, so the source's copy must already be at
        // that position.
        result.point = (Point) copied_objects.get(point.index);
        result.copy_info(this, copy_label);
        return result;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        // The 4 bytes hold the source point's index.
        return ByteBuffer.allocate(4 + super_bytes.length).put(tools.getBytes(point.index)).put(super_bytes).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        point_clone point = new point_clone();
        point.point = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        Point.decode_bytes(context, Arrays.copyOfRange(bytes, 4, bytes.length), version, point);
        return point;
    }

    @Override
    public String get_object_name() {
        return "clone_point";
    }
}
