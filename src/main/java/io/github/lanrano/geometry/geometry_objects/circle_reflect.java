/*
 * Mirrors a source circle across a line, the axis, giving a circle with the reflected centre and
 * the source's radius. For arcs it also maps the endpoint angles, swapping them because reflection
 * reverses direction. The circle copies the source's circle_type at construction and is updated
 * through refresh_value. Parents are stored by index, axis first and then circle.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class circle_reflect extends Circle {

    Line axis;
    Circle circle;

    @Override
    public void refresh_value() {
        if(axis.is_exist && circle.is_exist) {
            // The source centre is recovered from the general form as (-D/2, -E/2) and reflected
            // across the line Ax + By + C = 0.
            double[] cent = Calculation.cal_reflection_point(-circle.D / 2, -circle.E / 2,
                    axis.A, axis.B, axis.C);
            D = -2 * cent[0];
            E = -2 * cent[1];
            // The source radius squared is D²/4 + E²/4 - F. Subtracting it from the new centre's
            // squared length keeps the radius unchanged.
            F = D * D / 4 + E * E / 4 - (circle.D * circle.D / 4 + circle.E * circle.E / 4 - circle.F);
            if(circle_type == CIRCLE_TYPE_ARC) {
                // atan2(-A, B) is the direction angle θ of the axis, and reflecting an angle φ
                // gives 2θ - φ. For example, a horizontal axis (θ = 0) maps the arc [0.5, 1.5] to
                // endpoints -0.5 and -1.5.
                double a0 = Math.atan2(-axis.A, axis.B) * 2 - circle.arc_range[0];
                double a1 = Math.atan2(-axis.A, axis.B) * 2 - circle.arc_range[1];
                if(a0 < -Math.PI) a0 += 2 * Math.PI;
                else if(a0 > Math.PI) a0 -= 2 * Math.PI;
                if(a1 < -Math.PI) a1 += 2 * Math.PI;
                else if(a1 > Math.PI) a1 -= 2 * Math.PI;
                // The endpoints are swapped so the range starts at the image of the old end,
                // giving [-1.5, -0.5] in that example.
                arc_range[0] = a1;
                arc_range[1] = a0;
            }
            is_exist = true;
        } else is_exist = false;
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_constructing) {
        return new geometry_object[] {axis, circle};
    }

    @Override
    public String get_object_name() {
        return "reflect";
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[] {axis.index, circle.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
        circle_reflect c = new circle_reflect();
        c.circle = (Circle) objects.get(circle.index);
        c.axis = (Line) objects.get(axis.index);
        c.copy_info(this, copy_label);
        return c;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] bytes = super.generate_bytes();
        ByteBuffer byteBuffer = ByteBuffer.allocate(8 + bytes.length);
        byteBuffer.put(tools.getBytes(axis.index));
        byteBuffer.put(tools.getBytes(circle.index));
        byteBuffer.put(bytes);
        return byteBuffer.array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        circle_reflect circle = new circle_reflect();
        circle.axis = (Line) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        circle.circle = (Circle) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        decode_bytes(context, Arrays.copyOfRange(bytes, 8, bytes.length), version, circle);
        return circle;
    }

    public circle_reflect() {}

    public circle_reflect(Object[] parents, int[] option, boolean is_constructing) {
        axis = (Line) objects.get((Integer) parents[0]);
        circle = (Circle) objects.get((Integer) parents[1]);
        // An arc source yields an arc whose range is filled in by refresh_value. A full source
        // gets the full range here.
        circle_type = circle.circle_type;
        if(circle_type == CIRCLE_TYPE_FULL) {
            arc_range[0] = -3.141592654589793;
            arc_range[1] = 3.141592654589793;
        }
        init(option, is_constructing);
    }
}
