/*
 * Models a straight object kept both as the equation Ax+By+C=0 and as two endpoints, with
 * line_type choosing segment, ray or full line. draw extends rays and lines toward the screen edge
 * with cal_point_bound before stroking, and adds two offset strokes when selected. The label sits
 * at a point interpolated between the endpoints by label_lambda, shifted by (label_dx, label_dy).
 * refresh_label_pos_definition derives these from a dropped position and cal_label_coord turns
 * them back into coordinates. generate_bytes and decode_bytes share one fixed 88-byte layout
 * placed ahead of the parent's bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class Line extends Line_and_Circle{
    public static final int LINE_TYPE_SEGMENT = 1, LINE_TYPE_RAY = 2, LINE_TYPE_LINE = 3;

    public double label_dx, label_dy, label_lambda;
    public double A, B, C; //line: Ax+By+C=0
    public double [] endpoint1 = new double[2];
    public double [] endpoint2 = new double[2];
    public int line_type;

    public Line(){

    }
    /**
     * Returns the point where the line from p1 through p2, continued past p2, meets an edge of the
     * 0..screen_size box. For example p1=(0,0), p2=(1,2) gives k=2, b=0, and since y rises it
     * returns (screen_size/2, screen_size).
     */
    public static double [] cal_point_bound(final double [] p1, final double [] p2){
        double x1 = p1[0], y1 = p1[1], x2 = p2[0], y2 = p2[1];
        double [] bound_point = new double[2];
        if(x1 == x2){
            bound_point[0] = x1;
            if(y1 < y2){
                bound_point[1] = screen_size; //over the bound
            } else {
                bound_point[1] = 0;
            }
        }else{
            // b is the y-intercept, y1 - k*x1, written over the common denominator.
            double k = (y1 - y2) / (x1 - x2);
            double b = (x1 * y2 - x2 * y1) / (x1 - x2);
            // Steep lines are cut at a horizontal edge and shallow ones at a vertical edge, so
            // solving for x never divides by a slope near zero.
            if(k > 1 || k < -1){
                if(y1 > y2){
                    bound_point[1] = 0;
                    bound_point[0] = -b / k;
                } else {
                    bound_point[1] = screen_size;
                    bound_point[0] = (screen_size - b) / k;
                }
            } else {
                if(x1 > x2){
                    bound_point[0] = 0;
                    bound_point[1] = b;
                } else {
                    bound_point[0] = screen_size;
                    bound_point[1] = k * bound_point[0] + b;
                }
            }
        }
        return bound_point;
    }

    @Override
    public void draw(Canvas canvas, Paint pen, boolean temp){
        if(temp){
            // The mask keeps RGB and only the top alpha bit, so an opaque color becomes about half
            // transparent for previews.
            pen.setColor(color & 0x80FFFFFF);
        }else{
            pen.setColor(color);
        }
        pen.setStrokeWidth(5 * size / 3f + 3);

        // The clipped ends are worked out on copies so the stored endpoints stay unchanged.
        double [] line_endpoint1 = endpoint1.clone(), line_endpoint2 = endpoint2.clone();
        double [] t;
        if(line_type == LINE_TYPE_RAY){
            line_endpoint2 = cal_point_bound(line_endpoint1, line_endpoint2);
        }else if(line_type == LINE_TYPE_LINE){
            // This must run before line_endpoint2 is replaced, because extending past endpoint1
            // needs the original endpoint2.
            t = cal_point_bound(line_endpoint2, line_endpoint1);
            line_endpoint2 = cal_point_bound(line_endpoint1, line_endpoint2);
            line_endpoint1 = t;
        }
        float x1 = (float) line_endpoint1[0], y1 = (float) line_endpoint1[1], x2 = (float) line_endpoint2[0], y2 = (float) line_endpoint2[1];

        if(line_style == LINE_STYLE_DASHED) {
            pen.setPathEffect(new DashPathEffect(new float[]{10 * size / 3f + 30, 10 * size / 3f + 30}, 0.0f));
        }else if(line_style == LINE_STYLE_DOTTED){
            pen.setPathEffect(new DashPathEffect(new float[]{(float) Math.min(size / 3f, .5), 10 * size / 3f + 10}, 0.0f));
        }else if(line_style == LINE_STYLE_DOT_DASH){
            pen.setPathEffect(new DashPathEffect(new float[]{(float) Math.min(size / 3f, .5), 10 * size / 3f + 20, 10 * size / 3f + 30, 10 * size / 3f + 20}, 0.0f));
        }

        canvas.drawLine(x1, y1, x2, y2, pen);
        // Later strokes made with the same Paint would otherwise stay dashed.
        pen.setPathEffect(null);

        if(is_selected && !temp){
            pen.setColor(alpha_color);
            pen.setStrokeWidth(3);
            float dx, dy;
            if(x1 == x2){
                dx = size + 4;
                dy = 0;
            } else {
                // (dx, dy) is the unit normal (-k, 1)/sqrt(k²+1) scaled by size+4. A horizontal
                // line (k=0) gives dx=0, dy=size+4, so the two outline strokes sit directly above
                // and below it.
                float k = (y2 - y1) / (x2 - x1);
                dx = (float) (-k * (size + 4) / Math.sqrt(k * k + 1));
                dy = (float) ((size + 4) / Math.sqrt(k * k + 1));
            }
            canvas.drawLine(x1 + dx, y1 + dy, x2 + dx, y2 + dy, pen);
            canvas.drawLine(x1 - dx, y1 - dy, x2 - dx, y2 - dy, pen);
        }
    }

    @Override
    public void cal_label_coord(){
        // The label anchor is endpoint1 + label_lambda*(endpoint2 - endpoint1). A lambda of 0.5
        // puts it at the midpoint.
        label.x = endpoint1[0] * (1 - label_lambda) + endpoint2[0] * label_lambda + label_dx;
        label.y = endpoint1[1] * (1 - label_lambda) + endpoint2[1] * label_lambda + label_dy;
    }

    @Override
    public void refresh_label(){
        cal_label_coord();
    }

    @Override
    public void refresh_label_pos_definition(double cx, double cy){
        // Clamping keeps the anchor on the drawn part: segments use [0,1], rays r≥0, and full
        // lines are left unclamped. The offset then makes cal_label_coord reproduce (cx, cy)
        // exactly.
        double r = Calculation.cal_lambda(cx, cy, this);
        if (line_type == LINE_TYPE_SEGMENT && r > 1) {
            r = 1;
        } else if (line_type != LINE_TYPE_LINE && r < 0) {
            r = 0;
        }
        label_dx = cx - (endpoint1[0] * (1 - r) + endpoint2[0] * r);
        label_dy = cy - (endpoint1[1] * (1 - r) + endpoint2[1] * r);
        label_lambda = r;
    }

    @Override
    public void find_text_location(){
        // The default anchor is the midpoint, with the label shifted 20 right and 70 up, since
        // canvas y grows downward.
        label_lambda = .5;
        label_dx = 20;
        label_dy = -70;
    }

    @Override
    public boolean is_in_area(double x1, double y1, double x2, double y2) {
        double y1_1, y2_1, x1_1, x2_1;
        // The rectangle must have x1≤x2 and y1≤y2. These are the line's crossings with the four
        // edge lines. When A or B is zero the division yields an infinity or NaN, so those
        // comparisons fail and only the other pair can match.
        y1_1 = (-A * x1 - C) / B;
        y2_1 = (-A * x2 - C) / B;
        x1_1 = (-B * y1 - C) / A;
        x2_1 = (-B * y2 - C) / A;
        if ((y1_1 >= y1 && y1_1 <= y2 && Calculation.is_point_on_line(x1, y1_1, this)) ||
                (y2_1 >= y1 && y2_1 <= y2 && Calculation.is_point_on_line(x2, y2_1, this)) ||
                (x1_1 >= x1 && x1_1 <= x2 && Calculation.is_point_on_line(x1_1, y1, this)) ||
                (x2_1 >= x1 && x2_1 <= x2 && Calculation.is_point_on_line(x2_1, y2, this))) {
            return true;
        } else if(line_type == LINE_TYPE_SEGMENT &&
                endpoint1[0] >= x1 && endpoint1[0] <= x2 && endpoint1[1] >= y1 && endpoint1[1] <= y2){
            return true;
        }
        return false;
    }

    @Override
    public String get_latex(boolean add_str_eqn) {
        if(label == null){
            // An unlabeled object shows as bold "#" plus its 1-based index.
            return "\\textbf{#" + (index + 1) + "}";
        }
        if(label.isLaTeX()){
            return label.text;
        }
        // Backslashes are replaced so \text shows them literally.
        return "\\text{" + label.text.replace("\\", "\\backslash ") + "}";
    }

    /**
     * args order is color, size, line_style and is read only when has_label is true.
     */
    void init(int [] args, boolean has_label){
        // This is the same type code that decode_bytes sets.
        type = 2;
        if(has_label){
            color = args[0];
            size = args[1];
            line_style = args[2];
        }
        super.init(has_label);
    }

    void copy_info(Line old, boolean copy_label){
        A = old.A;
        B = old.B;
        C = old.C;
        // Cloning keeps the copy from sharing endpoint arrays with the old line.
        endpoint1 = old.endpoint1.clone();
        endpoint2 = old.endpoint2.clone();
        line_type = old.line_type;
        label_lambda = old.label_lambda;
        label_dx = old.label_dx;
        label_dy = old.label_dy;
        line_style = old.line_style;
        super.copy_info(old, copy_label);
    }

    @Override
    public byte [] generate_bytes(){
        byte[] temp = super.generate_bytes();
        // Ten doubles and two ints make 88 bytes. Their order must match the fixed offsets in
        // decode_bytes.
        ByteBuffer buffer = ByteBuffer.allocate(temp.length + 8 * 10 + 4 * 2);
        buffer.put(tools.getBytes(A)).put(tools.getBytes(B)).put(tools.getBytes(C)).
                put(tools.getBytes(endpoint1[0])).put(tools.getBytes(endpoint1[1])).
                put(tools.getBytes(endpoint2[0])).put(tools.getBytes(endpoint2[1])).
                put(tools.getBytes(line_type)).put(tools.getBytes(label_lambda)).put(tools.getBytes(label_dx)).put(tools.getBytes(label_dy)).
                put(tools.getBytes(line_style)).put(temp);
        return buffer.array();
    }

    /**
     * Reads fields at the offsets generate_bytes wrote them, then passes the remainder and version
     * to the parent decoder.
     */
    public static void decode_bytes(Context context, byte [] b, int version, Line line){
        line.type = 2;
        line.A = tools.getDouble(Arrays.copyOfRange(b, 0, 8));
        line.B = tools.getDouble(Arrays.copyOfRange(b, 8, 16));
        line.C = tools.getDouble(Arrays.copyOfRange(b, 16, 24));
        line.endpoint1[0] = tools.getDouble(Arrays.copyOfRange(b, 24, 32));
        line.endpoint1[1] = tools.getDouble(Arrays.copyOfRange(b, 32, 40));
        line.endpoint2[0] = tools.getDouble(Arrays.copyOfRange(b, 40, 48));
        line.endpoint2[1] = tools.getDouble(Arrays.copyOfRange(b, 48, 56));
        line.line_type = tools.getInt(Arrays.copyOfRange(b, 56, 60));
        line.label_lambda = tools.getDouble(Arrays.copyOfRange(b, 60, 68));
        line.label_dx = tools.getDouble(Arrays.copyOfRange(b, 68, 76));
        line.label_dy = tools.getDouble(Arrays.copyOfRange(b, 76, 84));
        line.line_style = tools.getInt(Arrays.copyOfRange(b, 84, 88));
        geometry_object.decode_bytes(context, Arrays.copyOfRange(b, 88, b.length), version, line);
    }
}
