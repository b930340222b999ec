/*
 * Computes the area of a Shade in one of four forms (polygon, arc segment, sector, circle) from
 * its vertex arrays and shows it in the label. Every result is divided by scale twice and by 10000
 * before it is stored in v. The label names the shade from its polygon points' labels or from the
 * shade's own label, then appends the area text. Copy and decode resolve the shade by index from
 * the given list. The encoded form is the 4-byte shade index followed by Value's bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.geometry_calculation.calculate_utils;
import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class value_area extends Value {
    public Shade area;

    value_area() {

    }

    public value_area(Context context, Object[] params, int[] label_params, boolean has_label) {
        area = (Shade) objects.get((int) params[0]);
        init(context, label_params, has_label);
    }

    @Override
    public void refresh_value() {
        if (!area.is_exist) {
            is_exist = false;
            return;
        }
        switch (area.shade_type) {
            case Shade.SHADE_TYPE_POLYGON:
                // shoelace formula
                double total = 0;
                // Shoelace as the sum of y_i*(x_{i-1}-x_{i+1}), with the first and last terms
                // taken outside the loop to wrap around. E.g. the unit square
                // (0,0),(1,0),(1,1),(0,1) gives terms 0, 0, 1 and 1, a total of 2, and an area of
                // 1 before scaling.
                total += area.y[0]*(area.x[area.x.length-1]-area.x[1]);
                total += area.y[area.y.length-1]*(area.x[area.x.length-2]-area.x[0]);
                for (int i = 1; i < area.x.length-1; ++i) total += area.y[i]*(area.x[i-1]-area.x[i+1]);
                v = Math.abs(total)/2/scale/scale/10000;
                break;
            case Shade.SHADE_TYPE_ARC:
                // Vertex 0 is the centre and points 1 and 2 bound the arc; b is pushed forward
                // until it is not below a, so the sweep b-a lies in [0, 2pi).
                double a = Math.atan2(area.y[1]-area.y[0], area.x[1]-area.x[0]);
                double b = Math.atan2(area.y[2]-area.y[0], area.x[2]-area.x[0]);
                while (b < a) b += 2*Math.PI;
                double r = Calculation.distance_p2p(area.x[0], area.y[0], area.x[1], area.y[1]);
                // Segment area is the sector r²θ/2 minus the triangle r²sinθ/2; e.g. θ = pi and r
                // = 1 give pi/2 before scaling.
                v = 0.5*r*r*(b-a-Math.sin(b-a))/scale/scale/10000;
                break;
            case Shade.SHADE_TYPE_SECTOR:
                double angle1 = Math.atan2(area.y[1]-area.y[0], area.x[1]-area.x[0]);
                double angle2 = Math.atan2(area.y[2]-area.y[0], area.x[2]-area.x[0]);
                while (angle2 < angle1) angle2 += 2*Math.PI;
                double a1 = Calculation.distance_p2p(area.x[0], area.y[0], area.x[1], area.y[1]);
                // Sector area r²θ/2, using the same sweep rule as the arc case.
                v = 0.5*a1*a1*(angle2-angle1)/scale/scale/10000;
                break;
            case Shade.SHADE_TYPE_CIRCLE:
                // The radius is the distance from the centre to point 1; any shade_type outside
                // these four cases leaves v as it was.
                double radius = Calculation.distance_p2p(area.x[0], area.y[0], area.x[1], area.y[1]);
                v = Math.PI*radius*radius/scale/scale/10000;
        }
        is_exist = true;
    }

    @Override
    public void refresh_text_view() {
        StringBuilder s = new StringBuilder();
        if (area instanceof shade_polygon) {
            for (Point point : ((shade_polygon) area).points) {
                if (point.label.view.is_latex()) s.append(point.label.view.text_safe);
                else s.append(point.label.text);
            }
        } else {
            // For non-polygon shades the shade's label is used, and whether its LaTeX-safe text or
            // its plain text is taken depends on this value's label mode, not the shade's.
            if (label.view.is_latex()) s.append(area.label.view.text_safe);
            else s.append(area.label.text);
        }
        if (label.view.is_latex()) {
            String s0 = calculate_utils.double_to_latex(v, precision, false);
            // In LaTeX mode, "\ " supplies the space before the fixed Chinese text for "area of".
            label.view.setText(s+"\\ 的面积 = "+s0);
        } else {
            label.view.setText(s+" 的面积 = "+String.format("%."+precision+"f", v));
        }
        reset_text_width(label.view);
    }

    @Override
    public geometry_object[] get_parent_objects(boolean delete_all_related) {
        return delete_all_related ? new geometry_object[] {} : new geometry_object[] {area};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[] {area.index};
    }

    @Override
    public String get_latex(boolean param) {
        StringBuilder s = new StringBuilder();
        if (area instanceof shade_polygon) {
            for (Point point : ((shade_polygon) area).points) {
                if (point.label.view.is_latex()) s.append(point.label.view.text_safe);
                else s.append(point.label.text);
            }
        } else {
            if (label.view.is_latex()) s.append(area.label.view.text_safe);
            else s.append(area.label.text);
        }
        return s+"\\ 的面积";
    }

    @Override
    public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
        value_area copy = new value_area();
        copy.area = (Shade) objects.get(area.index);
        copy.copy_info(this, copy_label);
        return copy;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] info = super.generate_bytes();
        // The shade index comes first, then Value's bytes, matching the 4-byte offset that
        // decode_bytes reads.
        return ByteBuffer.allocate(info.length+4).put(tools.getBytes(area.index)).put(info).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        value_area copy = new value_area();
        copy.area = (Shade) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        Value.decode_bytes(context, Arrays.copyOfRange(bytes, 4, bytes.length), version, copy);
        return copy;
    }

    @Override
    public String get_object_name() {
        return "m_area";
    }
}
