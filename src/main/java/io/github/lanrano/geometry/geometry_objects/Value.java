/*
 * Value shows a computed number v through its label, anchored at coordX/coordY in unscaled units,
 * with precision taken from attributes[3]. Subclasses supply refresh_text_view. refresh_label
 * first recomputes the screen position and then updates the text only when the label already has a
 * view. generate_bytes writes v (8 bytes), precision (4), coordX and coordY (8 each), 28 bytes in
 * all, ahead of the parent's bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.github.lanrano.geometry.tools;
import io.github.lanrano.geometry.views.latex_view;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class Value extends Text_and_Value {
    public double v;
    public int precision;

    @Override
    public void draw(Canvas canvas, Paint paint, boolean transparent) {}

    @Override
    public void cal_label_coord() {
        label.x = coordX * scale + movedX;
        label.y = coordY * scale + movedY;
    }

    public abstract void refresh_text_view();

    @Override
    public void refresh_label() {
        cal_label_coord();
        // The guard lets the label be refreshed before its view has been created.
        if (label.view != null) refresh_text_view();
    }

    @Override
    public boolean is_in_area(double left, double upper, double right, double lower) {
        // Uses the same centre-distance overlap test as Text, so touching edges count as inside.
        double xStart = label.view.getX();
        double yStart = label.view.getY();
        double width = label.view.getWidth();
        double height = label.view.getHeight();
        double sum_x = Math.abs(left + right - 2 * xStart - width);
        double sum_y = Math.abs(upper + lower - 2 * yStart - height);
        return sum_x <= width + right - left && sum_y <= height + lower - upper;
    }

    /**
     * Valid LaTeX content wraps to its natural width; anything else gets a fixed width from
     * Label.measure_width. The margins place the view's top-left corner at label.x and label.y
     * truncated to int, so cal_label_coord must run first for the position to be current.
     */
    void reset_text_width(latex_view tv) {
        FrameLayout.LayoutParams layoutParams;
        if (tv.is_latex() && tv.is_valid) layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        else layoutParams = new FrameLayout.LayoutParams(Label.measure_width(tv), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int)label.x, (int)label.y, 0, 0);
        tv.setLayoutParams(layoutParams);
    }

    void init(Context context, int[] attributes, boolean has_label) {
        type = 6;
        // Precision is read from attributes[3] even without has_label.
        precision = attributes[3];
        // The label starts with empty text, which refresh_text_view fills in later.
        if (has_label) label = new Label(context, "", attributes[0], attributes[1], attributes[2]);
        super.init(attributes, has_label);
    }

    void copy_info(Value val, boolean copy_label) {
        v = val.v;
        precision = val.precision;
        coordX = val.coordX;
        coordY = val.coordY;
        super.copy_info(val, copy_label);
    }

    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        // 28 = 8 for v + 4 for precision + 8 + 8 for the coordinates, matching decode_bytes.
        return ByteBuffer.allocate(28 + super_bytes.length).put(tools.getBytes(v)).put(tools.getBytes(precision)).put(tools.getBytes(coordX)).put(tools.getBytes(coordY)).put(super_bytes).array();
    }

    public static void decode_bytes(Context context, byte[] data, int version, Value val) {
        val.type = 6;
        val.v = tools.getDouble(Arrays.copyOfRange(data, 0, 8));
        val.precision = tools.getInt(Arrays.copyOfRange(data, 8, 12));
        val.coordX = tools.getDouble(Arrays.copyOfRange(data, 12, 20));
        val.coordY = tools.getDouble(Arrays.copyOfRange(data, 20, 28));
        geometry_object.decode_bytes(context, Arrays.copyOfRange(data, 28, data.length), version, val);
    }
}
