/*
 * Builds the line through a given point that is perpendicular to a given line, with both parents
 * taken from the objects list by index. refresh_value uses the parent line's direction as the new
 * normal, giving A, B, C. It places endpoint1 at the point and endpoint2 at the point plus the
 * parent's direction turned a quarter turn. Serialization stores the two parent indices ahead of
 * the Line base bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class line_vertical extends Line {

    Point point;
    Line line;

    /**
     * Empty constructor for copy and decode_bytes, which set point and line directly.
     */
    line_vertical() {}

    public line_vertical(Object[] params, int[] display_params, boolean keep) {
        super();

        point = (Point) objects.get((Integer) params[0]);
        line = (Line) objects.get((Integer) params[1]);

        // The result is always a full line, whatever the parent's type.
        line_type = LINE_TYPE_LINE;

        init(display_params, keep);
    }

    @Override
    public void refresh_value() {
        if (point.is_exist && line.is_exist) {
            // Swapping the parent normal (A, B) to (B, -A) makes the lines perpendicular, and C
            // puts the point on the line. For a parent from (0,0) to (1,0) and point (3,2), the
            // result is A = 1, B = 0, C = -3, so x = 3.
            A = line.B; B = -line.A; C = line.A * point.y - line.B * point.x;
            endpoint1[0] = point.x; endpoint1[1] = point.y;
            // With the same example, endpoint2 is (3 + 0, 2 - 1) = (3,1), which lies on x = 3.
            endpoint2[0] = point.x + line.endpoint2[1] - line.endpoint1[1]; endpoint2[1] = point.y - line.endpoint2[0] + line.endpoint1[0];
            is_exist = true;
        } else
            is_exist = false;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_editing) {
        return new geometry_object[]{point, line};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[]{point.index, line.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> copied_objects, boolean copy_label) {
        line_vertical result = new line_vertical();
        result.point = (Point) copied_objects.get(point.index);
        result.line = (Line) copied_objects.get(line.index);
        result.copy_info(this, copy_label);
        return result;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        // The 8 bytes hold the point index and the line index as ints.
        return ByteBuffer.allocate(8 + super_bytes.length).put(tools.getBytes(point.index)).put(tools.getBytes(line.index)).put(super_bytes).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        line_vertical line = new line_vertical();
        line.point = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        line.line = (Line) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        // The Line base data starts after the two 4-byte indices.
        Line.decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, line);
        return line;
    }

    @Override
    public String get_object_name() {
        return "vertical";
    }
}
