/*
 * Measures the angle at point2 between the rays to point1 and point3 and shows it in its label.
 * refresh_value must run before refresh_text_view, because the text prints v. It marks the object
 * missing when any point is missing, and gives NaN when point2 coincides with either of the other
 * points. Copying and decoding rebuild the three point references by index from the given object
 * list. The encoded form is the three 4-byte indexes followed by Value's own bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.geometry_calculation.calculate_utils;
import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class value_angle extends Value {
    /**
     * point2 is the vertex; point1 and point3 lie on the two arms.
     */
    public Point point1, point2, point3;

    value_angle() {

    }

    public value_angle(Context context, Object[] params, int[] label_params, boolean has_label) {
        // objects is not among the parameters, so these indexes are looked up in the list the
        // class already sees; params must hold three Integer indexes.
        point1 = (Point) objects.get((int) params[0]);
        point2 = (Point) objects.get((int) params[1]);
        point3 = (Point) objects.get((int) params[2]);
        init(context, label_params, has_label);
    }

    @Override
    public void refresh_value() {
        if (!point1.is_exist || !point2.is_exist || !point3.is_exist) {
            is_exist = false;
            return;
        }
        if (Calculation.is_point_coincide(point1.x, point1.y, point2.x, point2.y) || Calculation.is_point_coincide(point2.x, point2.y, point3.x, point3.y)) v = Double.NaN;
        else {
            // The difference of the two ray directions lies in [0, 2pi]; values above pi are
            // folded to the smaller angle, e.g. directions 170° and -170° differ by 340°, which
            // becomes 20°.
            double angle1 = Math.atan2(point1.y-point2.y, point1.x-point2.x);
            double angle3 = Math.atan2(point3.y-point2.y, point3.x-point2.x);
            v = Math.abs(angle1-angle3);
            if (v > Math.PI) v = 2*Math.PI-v;
        }
        // A NaN result still sets is_exist to true; only a missing point clears it.
        is_exist = true;
    }

    @Override
    public void refresh_text_view() {
        // angle_unit 0 means degrees; v itself is kept in radians and converted only for display.
        boolean degree = angle_unit == 0;
        double v0 = degree ? Math.toDegrees(v) : v;
        if (label.view.is_latex()) {
            String s0 = calculate_utils.double_to_latex(v0, precision, false);
            // The degree mark is left off for NaN, so no degree sign follows a missing number.
            label.view.setText("\\angle "+point1.label.view.text_safe+point2.label.view.text_safe+point3.label.view.text_safe+" = "+s0+(degree&&!Double.isNaN(v)?"{}^{\\circ}":""));
        } else label.view.setText("\u2220"+point1.label.text+point2.label.text+point3.label.text+" = "+String.format("%."+precision+"f", v0)+(degree&&!Double.isNaN(v)?"°":""));
        reset_text_width(label.view);
    }

    @Override
    public geometry_object[] get_parent_objects(boolean delete_all_related) {
        return delete_all_related ? new geometry_object[] {} : new geometry_object[] {point1, point2, point3};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[] {point1.index, point2.index, point3.index};
    }

    @Override
    public String get_latex(boolean param) {
        // Names the angle from the points' labels: their LaTeX-safe text when this label is in
        // LaTeX mode, otherwise plain text inside \text{} with backslashes replaced by \backslash.
        if (label.view.is_latex()) return "\u2220" + point1.label.view.text_safe + point2.label.view.text_safe + point3.label.view.text_safe;
        return "\u2220\\text{" + point1.label.text.replace("\\", "\\backslash ") + point2.label.text.replace("\\", "\\backslash ") + point3.label.text.replace("\\", "\\backslash ") + "}";
    }

    @Override
    public geometry_object copy(List<geometry_object> objects, boolean copy_label) {
        value_angle copy = new value_angle();
        copy.point1 = (Point) objects.get(point1.index);
        copy.point2 = (Point) objects.get(point2.index);
        copy.point3 = (Point) objects.get(point3.index);
        copy.copy_info(this, copy_label);
        return copy;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] info = super.generate_bytes();
        // The three point indexes come first as 12 bytes, then Value's bytes; decode_bytes reads
        // them back in that order.
        return ByteBuffer.allocate(info.length+12).put(tools.getBytes(point1.index)).put(tools.getBytes(point2.index)).put(tools.getBytes(point3.index)).put(info).array();
    }

    public static geometry_object decode_bytes(Context context, byte[] bytes, int version, List<geometry_object> objects) {
        value_angle copy = new value_angle();
        copy.point1 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        copy.point2 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        copy.point3 = (Point) objects.get(tools.getInt(Arrays.copyOfRange(bytes, 8, 12)));
        Value.decode_bytes(context, Arrays.copyOfRange(bytes, 12, bytes.length), version, copy);
        return copy;
    }

    @Override
    public String get_object_name() {
        return "m_angle";
    }
}
