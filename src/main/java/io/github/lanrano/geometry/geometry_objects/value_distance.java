/*
 * Measures the distance between two Point objects as a Value. refresh_value recomputes it from the
 * points' coordinates when both exist. refresh_text_view and get_latex render it with an overline
 * over the two point labels. copy, generate_bytes and decode_bytes carry the two points as indices
 * into an object list.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.geometry_calculation.calculate_utils;
import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class value_distance extends Value {
    public Point point1, point2;
    value_distance() {
    }
    public value_distance(Context context, Object[] params, int[] attributes, boolean has_label) {
        // params: <point1 index: Integer, point2 index: Integer>

        point1 = (Point)objects.get((int)params[0]);
        // params hold indices into the shared objects list, and the entries are cast to Point.
        point2 = (Point)objects.get((int)params[1]);
        init(context, attributes, has_label);
    }
    @Override
    public void refresh_value() {
        if (point1.is_exist && point2.is_exist) {
            double distance = Calculation.distance_p2p(point1.x, point1.y, point2.x, point2.y);
            // The coordinate distance is divided by scale and then by 100, so 500 with scale 2
            // gives 2.5. When either point is missing, v keeps its last value.
            v = distance / scale / 100;
            is_exist = true;
        } else {
            is_exist = false;
        }
    }

    @Override
    public void refresh_text_view() {
        // LaTeX mode uses the labels' text_safe form; plain mode formats v with precision
        // decimals, so labels A and B, v 2.5 and precision 2 give "AB = 2.50".
        if (label.view.is_latex()) {
            final String v_str = calculate_utils.double_to_latex(v, precision, false);
            label.view.setText("\\overline{" + point1.label.view.text_safe +
                    point2.label.view.text_safe + "} = " + v_str);
        } else {
            label.view.setText(point1.label.text + point2.label.text + " = " +
                    String.format("%." + precision + "f", v));
        }
        reset_text_width(label.view);
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_temp) {
        return is_temp ? new geometry_object[0] : new geometry_object[]{point1, point2};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[]{point1.index, point2.index};
    }

    @Override
    public String get_latex(boolean editor) {
        // Outside LaTeX mode the raw labels go into \text with each backslash replaced by
        // \backslash, so a backslash in a label renders as a symbol instead of starting a command.
        return label.view.is_latex() ?
                "\\overline{" + point1.label.view.text_safe + point2.label.view.text_safe + "}" :
                "\\overline{\\text{" + point1.label.text.replace("\\", "\\backslash ") +
                point2.label.text.replace("\\", "\\backslash ") + "}}";
    }

    @Override
    public geometry_object copy(List<geometry_object> _objects, boolean copy_label) {
        value_distance new_obj = new value_distance();
        // Points are looked up by index, so _objects must list them at the same positions as the
        // original list.
        new_obj.point1 = (Point)_objects.get(point1.index);
        new_obj.point2 = (Point)_objects.get(point2.index);
        new_obj.copy_info(this, copy_label);
        return new_obj;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] extra_bytes = super.generate_bytes();
        // Layout: point1 index, then point2 index, 4 bytes each, then the base Value bytes;
        // decode_bytes reads them in the same order.
        return ByteBuffer.allocate(4 + 4 + extra_bytes.length)
                .put(tools.getBytes(point1.index)).put(tools.getBytes(point2.index)).put(extra_bytes)
                .array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> _objects) {
        value_distance new_obj = new value_distance();
        int start = 0;
        // Both points must already be in _objects when this runs.
        new_obj.point1 = (Point)_objects.get(tools.getInt(Arrays.copyOfRange(bytes, start, start += 4)));
        new_obj.point2 = (Point)_objects.get(tools.getInt(Arrays.copyOfRange(bytes, start, start += 4)));
        Value.decode_bytes(context, Arrays.copyOfRange(bytes, start, bytes.length), version, new_obj);
        return new_obj;
    }

    @Override
    public String get_object_name() {
        return "m_distance";
    }
}
