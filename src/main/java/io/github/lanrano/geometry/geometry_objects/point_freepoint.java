/*
 * Builds a point with no parents, whose position is kept in model coordinates coordX and coordY.
 * The setters and the constructor convert view input by subtracting the movedX/movedY offset and
 * dividing by scale, and refresh_value reverses this to get x and y. Only the model coordinates
 * are copied and serialized, so changing scale or offset moves x and y but leaves the stored
 * values alone.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class point_freepoint extends Point {
    public double coordX, coordY;

    public void setCoordX(double coordX) {
        // With scale 2 and movedX 10, an input of 30 stores 10, and refresh_value turns that back
        // into 10 * 2 + 10 = 30.
        this.coordX = (coordX - movedX) / scale;
    }

    public void setCoordY(double coordY) {
        this.coordY = (coordY - movedY) / scale;
    }

    public void setCoord(double[] coord) {
        this.coordX = (coord[0] - movedX) / scale;
        this.coordY = (coord[1] - movedY) / scale;
    }

    point_freepoint() {}

    public point_freepoint(Object[] params, int[] display_params, boolean keep) {
        super();

        coordX = ((Double) params[0] - movedX) / scale;
        coordY = ((Double) params[1] - movedY) / scale;

        init(display_params, keep);
    }

    @Override
    public void refresh_value() {
        // x and y are recomputed from the current scale and offset on every refresh.
        x = coordX * scale + movedX; y = coordY * scale + movedY;
        // A free point always exists.
        is_exist = true;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_editing) {
        // It has no parents, so no other object must be refreshed before it.
        return new geometry_object[0];
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[]{coordX, coordY};
    }

    @Override
    public geometry_object copy(List<geometry_object> copied_objects, boolean copy_label) {
        point_freepoint result = new point_freepoint();
        result.coordX = coordX; result.coordY = coordY;
        result.copy_info(this, copy_label);
        return result;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        // The 16 bytes hold coordX and coordY as doubles, not the derived x and y.
        return ByteBuffer.allocate(16 + super_bytes.length).put(tools.getBytes(coordX)).put(tools.getBytes(coordY)).put(super_bytes).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        point_freepoint point = new point_freepoint();
        point.coordX = tools.getDouble(Arrays.copyOfRange(bytes, 0, 8));
        point.coordY = tools.getDouble(Arrays.copyOfRange(bytes, 8, 16));
        Point.decode_bytes(context, Arrays.copyOfRange(bytes, 16, bytes.length), version, point);
        return point;
    }

    @Override
    public String get_object_name() {
        return "freepoint";
    }
}
