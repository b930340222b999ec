/*
 * Text is a free-standing label object with no drawing of its own. Its anchor is kept in coordX
 * and coordY in unscaled units and mapped to the screen through scale, movedX and movedY.
 * refresh_value always marks it as existing, and hit-testing uses the label view's on-screen
 * rectangle. generate_bytes writes coordX and coordY as 16 bytes ahead of the parent's bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class Text extends Text_and_Value {

    @Override
    public void draw(Canvas canvas, Paint paint, boolean transparent) {}

    @Override
    public void refresh_value() {
        is_exist = true;
    }

    @Override
    public void cal_label_coord() {
        // Screen position is model coordinate times scale plus the shift, which is the inverse of
        // setCoord in Text_and_Value.
        label.x = coordX * scale + movedX;
        label.y = coordY * scale + movedY;
    }

    @Override
    public boolean is_in_area(double left, double upper, double right, double lower) {
        double xStart = label.view.getX();
        double yStart = label.view.getY();
        double width = label.view.getWidth();
        double height = label.view.getHeight();
        // Each sum is twice the distance between the centre of the area and the centre of the
        // view. The boxes overlap, edges included, when that stays within the two widths added
        // together; for example a view at x 10 with width 20 against the area 25..45 gives 30 ≤
        // 40.
        double sum_x = Math.abs(left + right - 2 * xStart - width);
        double sum_y = Math.abs(upper + lower - 2 * yStart - height);
        return sum_x <= width + right - left && sum_y <= height + lower - upper;
    }

    @Override
    public String get_latex(boolean without_serial_number) {
        if (label == null) return "\\textbf{#" + (index + 1) + "}";
        if (label.isLaTeX()) return label.text;
        return "\\text{" + label.text.replace("\\", "\\backslash ") + "}";
    }

    void init(Context context, Object[] parameters, int[] attributes, String text, boolean has_label) {
        // parameters[0] and parameters[1] must be boxed Doubles, or the casts throw.
        type = 5;
        coordX = (double)parameters[0];
        coordY = (double)parameters[1];
        // The label is created here only when has_label is set.
        if (has_label) label = new Label(context, text, attributes[0], attributes[1], attributes[2]);
        super.init(attributes, has_label);
    }

    void copy_info(Text t, boolean copy_label) {
        coordX = t.coordX;
        coordY = t.coordY;
        super.copy_info(t, copy_label);
    }

    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        // The 16 bytes are coordX and coordY, and they match the offsets read in decode_bytes.
        return ByteBuffer.allocate(16 + super_bytes.length).put(tools.getBytes(coordX)).put(tools.getBytes(coordY)).put(super_bytes).array();
    }

    public static void decode_bytes(Context context, byte[] data, int version, Text t) {
        t.type = 5;
        t.coordX = tools.getDouble(Arrays.copyOfRange(data, 0, 8));
        t.coordY = tools.getDouble(Arrays.copyOfRange(data, 8, 16));
        geometry_object.decode_bytes(context, Arrays.copyOfRange(data, 16, data.length), version, t);
    }
}
