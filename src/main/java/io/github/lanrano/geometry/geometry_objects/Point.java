/*
 * Point holds a position plus a label offset, draws itself as a layered dot, and places its label
 * in the widest angular gap left by the visible lines, circles and shade edges that pass through
 * it. The label's screen position is always the point's position plus label_dx and label_dy, so
 * moving the point carries the label with it. generate_bytes writes x, y, label_dx and label_dy as
 * four 8-byte doubles ahead of the parent's bytes. decode_bytes reads the same 32-byte prefix and
 * hands the rest to geometry_object.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class Point extends geometry_object {
    public double x, y, label_dx, label_dy;

    /**
     * In opaque mode a black dot wider than the coloured one is drawn first, so it shows as an
     * outline; for example size 3 gives a black width of 14 and a coloured width of max(8, 11 - 3)
     * = 8.
     */
    public void draw(Canvas canvas, Paint paint, boolean transparent) {
        if (!transparent) {
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(4 * size + 2);
            canvas.drawPoint((float) x, (float) y, paint);
        }
        // half-transparent variant keeps alpha at 0x80
        if (transparent) paint.setColor(color & 0x80ffffff);
        else paint.setColor(color);
        // The width never drops below 8, so every size up to 3 gives a coloured dot of the same
        // width.
        paint.setStrokeWidth(Math.max(8, 11 * (float) size / 3 - 3));
        canvas.drawPoint((float) x, (float) y, paint);
        // The selection ring is drawn only in opaque mode, with a radius of at least 6; size 3
        // gives radius max(6, 11) = 11 and a stroke width of 4.
        if (is_selected && !transparent) {
            paint.setColor(selection_color);
            paint.setStrokeWidth((float) 2 * size / 3 + 2);
            canvas.drawCircle((float) x, (float) y, Math.max(6, 7 * (float) size / 3 + 4), paint);
        }
    }

    @Override
    public void cal_label_coord() {
        label.x = x + label_dx;
        label.y = y + label_dy;
    }

    @Override
    public void refresh_label() {
        cal_label_coord();
    }

    @Override
    public void refresh_label_pos_definition(double tx, double ty) {
        // The offset is stored relative to the current position, so cal_label_coord keeps the
        // label in the same relative place after the point moves.
        label_dx = tx - x;
        label_dy = ty - y; 
    }

    @Override
    public boolean is_in_area(double left, double upper, double right, double lower) {
        return Calculation.is_point_in_area(x, y, left, upper, right, lower);
    }

    @Override
    public void find_text_location() {
        // Collects the directions, in radians from atan2, in which visible curves leave this
        // point, so the label can avoid all of them.
        List<Double> angles_sort = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++)
            if (objects.get(i) instanceof Line) {
                Line li = (Line)objects.get(i);
                if (!li.is_exist || li.visibility != VISIBILITY_VISIBLE) continue;
                if (!Calculation.is_line_through_point(li, this.x, this.y)) continue;
                double x1 = li.endpoint1[0];
                double y1 = li.endpoint1[1];
                double x2 = li.endpoint2[0];
                double y2 = li.endpoint2[1];
                // angle1 points from endpoint1 toward endpoint2 and angle2 points the other way.
                double angle1 = Math.atan2(y2 - y1, x2 - x1);
                double angle2 = Math.atan2(y1 - y2, x1 - x2);
                if (li.line_type == Line.LINE_TYPE_SEGMENT) {
                    // At a segment's endpoint only the direction along the segment is blocked,
                    // while an interior point blocks both directions.
                    if (Calculation.is_point_coincide(x, y, x1, y1))
                        angles_sort.add(angle1);
                    else if (Calculation.is_point_coincide(x, y, x2, y2))
                        angles_sort.add(angle2);
                    else {
                        angles_sort.add(angle1);
                        angles_sort.add(angle2);
                    }
                }
                else if (li.line_type == Line.LINE_TYPE_RAY) {
                    // For a ray, only a point on endpoint1 blocks a single direction; any other
                    // point on it blocks both.
                    if (Calculation.is_point_coincide(x, y, x1, y1)) angles_sort.add(angle1);
                    else {
                        angles_sort.add(angle1);
                        angles_sort.add(angle2);
                    }
                }
                else {
                    angles_sort.add(angle1);
                    angles_sort.add(angle2);
                }
            }
            else if (objects.get(i) instanceof Circle) {
                Circle circ = (Circle)objects.get(i);
                if (!circ.is_exist || circ.visibility != VISIBILITY_VISIBLE) continue;
                if (!Calculation.is_circle_through_point(circ, this.x, this.y)) continue;
                // The centre is (-D/2, -E/2) from the circle form x² + y² + Dx + Ey + F = 0.
                double x1 = -circ.D / 2;
                double y1 = -circ.E / 2;
                double angle1 = Math.atan2(y1 - this.y, x1 - this.x);
                // Near the point the circle is treated as two directions 0.4π (72°) on either side
                // of the direction toward the centre, each wrapped back into [-π, π].
                double angle1_ = angle1 - 0.4 * Math.PI;
                double angle2_ = angle1 + 0.4 * Math.PI;
                if (angle1_ < -Math.PI) angle1_ += 2 * Math.PI;
                if (angle2_ > Math.PI) angle2_ -= 2 * Math.PI;
                angles_sort.add(angle1_);
                angles_sort.add(angle2_);
            }
            else if (objects.get(i) instanceof Shade) {
                Shade shade = (Shade)objects.get(i);
                if (!shade.is_exist || shade.visibility != VISIBILITY_VISIBLE) continue;
                // Edge j joins vertex j to vertex j + 1, and the last vertex joins the first. Each
                // edge becomes a temporary segment so that the same through-point test can be
                // used.
                for (int j = 0; j < shade.x.length; j++) {
                    Line li = new line_segment();
                    li.endpoint1 = new double[]{shade.x[j], shade.y[j]};
                    li.endpoint2 = new double[]{shade.x[(j + 1) % shade.x.length], shade.y[(j + 1) % shade.y.length]};
                    li.is_exist = true;
                    li.line_type = Line.LINE_TYPE_SEGMENT;
                    // A = y1 - y2, B = x2 - x1 and C = x1·y2 - x2·y1 give Ax + By + C = 0, which
                    // holds at both endpoints.
                    li.A = li.endpoint1[1] - li.endpoint2[1];
                    li.B = li.endpoint2[0] - li.endpoint1[0];
                    li.C = li.endpoint1[0] * li.endpoint2[1] - li.endpoint2[0] * li.endpoint1[1];
                    if (!Calculation.is_line_through_point(li, this.x, this.y)) continue;
                    double x1 = li.endpoint1[0];
                    double y1 = li.endpoint1[1];
                    double x2 = li.endpoint2[0];
                    double y2 = li.endpoint2[1];
                    double angle1 = Math.atan2(y2 - y1, x2 - x1);
                    double angle2 = Math.atan2(y1 - y2, x1 - x2);
                    if (Calculation.is_point_coincide(x, y, x1, y1))
                        angles_sort.add(angle1);
                    else if (Calculation.is_point_coincide(x, y, x2, y2))
                        angles_sort.add(angle2);
                    else {
                        angles_sort.add(angle1);
                        angles_sort.add(angle2);
                    }
                }
            }
        // With nothing blocking, the single angle 2.5 leaves one full 2π gap, so the label goes at
        // 2.5 + π ≈ 5.64 rad.
        if (angles_sort.isEmpty()) angles_sort.add(2.5);
        Collections.sort(angles_sort);
        double max = -1;
        int serial = 0;
        // Appending the first angle plus 2π closes the circle, so the gap that wraps past π is
        // also compared; for example [-1, 2] gains 5.28, which gives gaps of 3 and 3.28, so the
        // second wins and angle = 3.64.
        angles_sort.add(angles_sort.get(0) + 2 * Math.PI);
        // place the label in the middle of the widest free angular gap
        for (int i = 0; i < angles_sort.size() - 1; i++)
            if (angles_sort.get(i + 1) - angles_sort.get(i) > max) {
                max = angles_sort.get(i + 1) - angles_sort.get(i);
                serial = i;
            }
        double angle = (angles_sort.get(serial) + angles_sort.get(serial + 1)) / 2;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The view is measured with unspecified specs so that its natural size is known even
        // before layout.
        label.view.measure(widthMeasureSpec, heightMeasureSpec);
        // dis is the distance along the chosen angle at which the label's centre clears a box made
        // of half the label size plus a 15-pixel margin. Taking the smaller value picks the edge
        // that is hit first. When cos is 0, dis1 is infinite and dis2 wins.
        double dis1 = (label.view.getMeasuredWidth() / 2.0 + 15) / Math.abs(Math.cos(angle));
        double dis2 = (label.view.getMeasuredHeight() / 2.0 + 15) / Math.abs(Math.sin(angle));
        double dis = Math.min(dis1, dis2);
        // Subtracting half the size turns the centre offset into a top-left offset; for example a
        // 40×20 label at angle 0 gives dis 35, label_dx 15 and label_dy -10.
        label_dx = dis * Math.cos(angle) - label.view.getMeasuredWidth() / 2.0;
        label_dy = dis * Math.sin(angle) - label.view.getMeasuredHeight() / 2.0;
    }

    @Override
    public String get_latex(boolean without_serial_number) {
        // An unlabelled point is written as a bold 1-based number. LaTeX labels are returned
        // unchanged, and plain text is wrapped in \text with each backslash replaced.
        if (label == null) return "\\textbf{#" + (index + 1) + "}";
        if (label.isLaTeX()) return label.text;
        return "\\text{" + label.text.replace("\\", "\\backslash ") + "}";
    }

    void init(int[] attributes, boolean has_label) {
        // Type 1 marks points, and decode_bytes sets the same value.
        type = 1;
        if (has_label) {
            // Colour and size come from attributes only when has_label is set.
            color = attributes[0];
            size = attributes[1];
        }
        super.init(has_label);
    }

    void copy_info(Point P, boolean copy_label) {
        x = P.x;
        y = P.y;
        label_dx = P.label_dx;
        label_dy = P.label_dy;
        super.copy_info(P, copy_label);
    }

    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        // The 32 bytes are four 8-byte doubles, and they must match the offsets that decode_bytes
        // reads.
        return ByteBuffer.allocate(32 + super_bytes.length).put(tools.getBytes(x)).put(tools.getBytes(y)).put(tools.getBytes(label_dx)).put(tools.getBytes(label_dy)).put(super_bytes).array();
    }

    /**
     * Fills an already constructed P rather than creating one, because Point is abstract.
     */
    public static void decode_bytes(Context context, byte[] data, int version, Point P) {
        P.type = 1;
        P.x = tools.getDouble(Arrays.copyOfRange(data, 0, 8));
        P.y = tools.getDouble(Arrays.copyOfRange(data, 8, 16));
        P.label_dx = tools.getDouble(Arrays.copyOfRange(data, 16, 24));
        P.label_dy = tools.getDouble(Arrays.copyOfRange(data, 24, 32));
        geometry_object.decode_bytes(context, Arrays.copyOfRange(data, 32, data.length), version, P);
    }
}
