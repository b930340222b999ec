/*
 * Measures a Line's length as a Value from its two endpoints; refresh_value recomputes it while
 * the line exists, and it is shown under the overlined line label. copy, generate_bytes and
 * decode_bytes carry the line as one index into an object list.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.geometry_calculation.calculate_utils;
import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class value_length extends Value {
    public Line line;
    value_length() {
    }
    public value_length(Context context, Object[] params, int[] attributes, boolean has_label) {
        // params: <line index: Integer>

        line = (Line)objects.get((int)params[0]);
        init(context, attributes, has_label);
    }
    @Override
    public void refresh_value() {
        // A missing line leaves v at its last value.
        if (!line.is_exist) {
            is_exist = false;
        } else {
            // Each endpoint array holds x at [0] and y at [1]. The result is scaled like the
            // distance value, so a length of 300 with scale 1.5 gives 2.0.
            double distance = Calculation.distance_p2p(line.endpoint1[0], line.endpoint1[1], line.endpoint2[0], line.endpoint2[1]);
            v = distance / scale / 100;
            is_exist = true;
        }
    }

    @Override
    public void refresh_text_view() {
        // Plain mode takes the label text from line.label.view.text, while get_latex uses
        // line.label.text.
        if (label.view.is_latex()) {
            final String v_str = calculate_utils.double_to_latex(v, precision, false);
            label.view.setText("\\overline{" + line.label.view.text_safe + "} = " + v_str);
        } else {
            label.view.setText(line.label.view.text + " = " +
                    String.format("%." + precision + "f", v));
        }
        reset_text_width(label.view);
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_temp) {
        return is_temp ? new geometry_object[0] : new geometry_object[]{line};
    }
    @Override
    public Object[] get_params(int mode) {
        return new Object[]{line.index};
    }

    @Override
    public String get_latex(boolean editor) {
        // Non-LaTeX labels are wrapped in \text, with backslashes escaped as \backslash.
        return label.view.is_latex() ?
                ("\\overline{" + line.label.view.text_safe + "}") :
                "\\overline{\\text{" + line.label.text.replace("\\", "\\backslash ") + "}}";
    }

    @Override
    public geometry_object copy(List<geometry_object> _objects, boolean copy_label) {
        value_length new_obj = new value_length();
        // _objects must hold the line at the same index as in the original list.
        new_obj.line = (Line)_objects.get(line.index);
        new_obj.copy_info(this, copy_label);
        return new_obj;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] extra_bytes = super.generate_bytes();
        // Layout: the 4-byte line index, then the base Value bytes, read back in that order by
        // decode_bytes.
        return ByteBuffer.allocate(4 + extra_bytes.length)
                .put(tools.getBytes(line.index)).put(extra_bytes)
                .array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> _objects) {
        value_length new_obj = new value_length();
        int start = 0;
        // The line must already be decoded into _objects at the stored index.
        new_obj.line = (Line)_objects.get(tools.getInt(Arrays.copyOfRange(bytes, start, start += 4)));
        Value.decode_bytes(context, Arrays.copyOfRange(bytes, start, bytes.length), version, new_obj);
        return new_obj;
    }

    @Override
    public String get_object_name() {
        return "m_length";
    }
}
