/*
 * Stores a circle in the general form x²+y²+Dx+Ey+F=0, derives its center and radius, and draws it
 * on an Android Canvas as a full circle or an arc, with the object's dash style and a selection
 * outline. The label is placed by an arc fraction plus a pixel offset:
 * refresh_label_pos_definition turns a mouse point into those values, and cal_label_coord turns
 * them back into coordinates. is_in_area tests whether the curve crosses a rectangle.
 * generate_bytes writes a fixed 72-byte prefix ahead of the parent's bytes, and decode_bytes reads
 * it back at the same offsets.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class Circle extends Line_and_Circle {
    /**
     * Coefficients of x²+y²+Dx+Ey+F=0; for example, center (3,4) with radius 5 gives D=-6, E=-8,
     * F=0.
     */
    public double D, E, F;
    /**
     * Start and end angles of the arc in radians; an end below the start means the arc wraps
     * through angle 0.
     */
    public double[] arc_range = new double[2];
    public int circle_type;
    public static final int CIRCLE_TYPE_FULL = 1, CIRCLE_TYPE_ARC = 2;

    public double cal_center_x() {
        return -D/2;
    }

    public double cal_center_y() {
        return -E/2;
    }

    public double cal_r() {
        // From the example D=-6, E=-8, F=0, this gives sqrt((36+64)/4-0)=5; if F exceeds
        // (D²+E²)/4, Math.sqrt returns NaN.
        return Math.sqrt((D*D+E*E)/4-F);
    }

    public void draw(Canvas canvas, Paint paint, boolean preview) {
        // The mask keeps the RGB bits and only the top alpha bit, so an opaque color is previewed
        // at alpha 0x80.
        if(preview) paint.setColor(color&0x80ffffff);
        else paint.setColor(color);
        // For size 3 the stroke is 8 pixels wide.
        paint.setStrokeWidth(5F*size/3+3);
        float x = (float)cal_center_x();
        float y = (float)cal_center_y();
        float r = (float)cal_r();
        if(line_style == LINE_STYLE_DASHED) {
            // For size 3, dashes and gaps are each 40 pixels long.
            paint.setPathEffect(new DashPathEffect(new float[]{10F*size/3+30, 10F*size/3+30}, 0));
        } else if(line_style == LINE_STYLE_DOTTED) {
            // The on-segment is capped at 0.5 pixels, so each dash is a near-zero mark separated
            // by a size-dependent gap.
            paint.setPathEffect(new DashPathEffect(new float[]{(float)Math.min(size/3F, 0.5), 10F*size/3+10}, 0));
        } else if(line_style == LINE_STYLE_DOT_DASH) {
            paint.setPathEffect(new DashPathEffect(new float[]{(float)Math.min(size/3F, 0.5), 10F*size/3+20, 10F*size/3+30, 10F*size/3+20}, 0));
        }
        if(circle_type == CIRCLE_TYPE_FULL) {
            canvas.drawCircle(x, y, r, paint);
            // The path effect is cleared so that the selection outline drawn next is solid.
            paint.setPathEffect(null);
            if(is_selected && !preview) {
                paint.setColor(alpha_color);
                paint.setStrokeWidth(3);
                // The selection ring is two thin circles, size+4 pixels outside and inside the
                // curve.
                canvas.drawCircle(x, y, r+size+4, paint);
                canvas.drawCircle(x, y, r-size-4, paint);
            }
        } else {
            float left = x-r, top = y-r, right = x+r, bottom = y+r;
            // Radians are converted to degrees for drawArc; a wrapped arc from 350° to 10° gives
            // -340, which becomes a 20° sweep.
            float start_angle = (float)(arc_range[0]*180/Math.PI), sweep_angle = (float)(arc_range[1]*180/Math.PI)-start_angle;
            if(sweep_angle < 0) sweep_angle += 360;
            canvas.drawArc(new RectF(left, top, right, bottom), start_angle, sweep_angle, false, paint);
            paint.setPathEffect(null);
            if(is_selected && !preview) {
                paint.setColor(alpha_color);
                paint.setStrokeWidth(3);
                float r_out = r+size+4, r_in = r-size-4;
                RectF rect_out = new RectF(x-r_out, y-r_out, x+r_out, y+r_out), rect_in = new RectF(x-r_in, y-r_in, x+r_in, y+r_in);
                canvas.drawArc(rect_out, start_angle, sweep_angle, false, paint);
                canvas.drawArc(rect_in, start_angle, sweep_angle, false, paint);
            }
        }
    }

    /**
     * label_lambda is the fraction along the arc from start to end, and label_dx/label_dy are the
     * pixel offset from that point on the curve.
     */
    public double label_dx, label_dy;
    public double label_lambda;

    public void cal_label_coord() {
        double x = cal_center_x(), y = cal_center_y(), r = cal_r();

        double start = arc_range[0], end = arc_range[1];
        // For start 5.5 and end 0.5, end becomes about 6.78, so interpolation passes through angle
        // 0 instead of running backwards.
        if(end < start) end += Math.PI*2;
        double theta = start*(1-label_lambda)+end*label_lambda;
        label.x = x+r*Math.cos(theta)+label_dx;
        label.y = y+r*Math.sin(theta)+label_dy;
    }

    public void refresh_label() {
        cal_label_coord();
    }

    public void refresh_label_pos_definition(double mouse_x, double mouse_y) {
        double x = cal_center_x(), y = cal_center_y(), r = cal_r();

        double theta = Calculation.cal_theta(mouse_x, mouse_y, this);
        double a = arc_range[0], b = arc_range[1];
        // When theta falls outside [a,b] it is shifted by 2π toward the nearer end; with a=0,
        // b=π/2 and theta=6.0, theta-b≈4.43 exceeds π-π/4≈2.36, so theta becomes about -0.28 and
        // then clamps to the start.
        if(a < b) {
            if(theta > b) { // theta - b > 2*pi - theta + a
                if(theta-b > Math.PI-(b-a)/2) theta -= Math.PI*2;
            } else {
                if(a-theta > Math.PI-(b-a)/2) theta += Math.PI*2;
            }
        } else {
            // For a wrapped arc, b is lifted by 2π and angles below the midpoint are lifted too;
            // with a=5.5, b=0.5 and theta=0.2, lambda≈(6.48-5.5)/1.28≈0.77.
            if(theta < (a+b)/2) theta += Math.PI*2;
            b += Math.PI*2;
        }
        double lambda = (theta-a)/(b-a);
        // Clamping pins the anchor to an arc end, and dx/dy keep the remainder, so cal_label_coord
        // lands back on the mouse point.
        if(lambda < 0) lambda = 0;
        else if(lambda > 1) lambda = 1;
        theta = a*(1-lambda)+b*lambda;
        label_dx = mouse_x-(x+r*Math.cos(theta));
        label_dy = mouse_y-(y+r*Math.sin(theta));
        label_lambda = lambda;
    }

    public void find_text_location() {
        label_lambda = 0.3;
        label_dx = 20;
        label_dy = -70;
    }

    /**
     * For a full circle, all four corners inside means the rectangle lies wholly within the disk
     * and never touches the curve; one to three corners inside means the curve crosses it.
     */
    public boolean is_in_area(double min_x, double min_y, double max_x, double max_y) {
        double x = cal_center_x(), y = cal_center_y(), r = cal_r();
        if(circle_type == CIRCLE_TYPE_FULL) {
            int cnt = 0;
            if(Calculation.distance_p2p(x, y, min_x, min_y) <= r) ++cnt;
            if(Calculation.distance_p2p(x, y, min_x, max_y) <= r) ++cnt;
            if(Calculation.distance_p2p(x, y, max_x, min_y) <= r) ++cnt;
            if(Calculation.distance_p2p(x, y, max_x, max_y) <= r) ++cnt;
            if(cnt == 4) return false;
            if(cnt >=1) return true;
            // With no corner inside, these two tests check the center against the rectangle
            // widened by r horizontally, then vertically.
            if(x >= min_x-r && x <= max_x+r && y >= min_y && y <= max_y) return true;
            if(x >= min_x && x <= max_x && y >= min_y-r && y <= max_y+r) return true;
            return false;
        } else {
            // An arc counts if either endpoint lies in the rectangle.
            if(Calculation.is_point_in_area(x+r*Math.cos(arc_range[0]), y+r*Math.sin(arc_range[0]), min_x, min_y, max_x, max_y)) return true;
            if(Calculation.is_point_in_area(x+r*Math.cos(arc_range[1]), y+r*Math.sin(arc_range[1]), min_x, min_y, max_x, max_y)) return true;
            double[][] intis = Calculation.cal_lc_intersect(1, 0, -min_x, D, E, F, 1);
            for(int i = 0; i < 2; ++i) {
                if(i == 1) intis = Calculation.cal_lc_intersect(1, 0, -max_x, D, E, F, 1);
                for(double[] inti : intis) {
                    if(inti[1] >= min_y && inti[1] <= max_y && Calculation.is_point_on_circle(inti, this)) return true;
                }
            }
            intis = Calculation.cal_lc_intersect(0, 1, -min_y, D, E, F, 1);
            for(int i = 0; i < 2; ++i) {
                if(i == 1) intis = Calculation.cal_lc_intersect(0, 1, -max_y, D, E, F, 1);
                for(double[] inti : intis) {
                    if(inti[0] >= min_x && inti[0] <= max_x && Calculation.is_point_on_circle(inti, this)) return true;
                }
            }
            return false;
        }
    }

    public String get_latex(boolean simple) {
        // Unlabeled objects show as a bold one-based index.
        if(label == null) return "\\textbf{#"+(index+1)+"}";
        if(label.isLaTeX()) return label.text;
        // Plain labels are wrapped in \text with backslashes escaped.
        return "\\text{"+label.text.replace("\\", "\\backslash ")+"}";
    }

    void init(int[] hints, boolean has_label) {
        // Type 3 is also assigned in decode_bytes.
        this.type = 3;

        if(has_label) {
            // Hints are applied only when has_label is set, and are read as color, size and line
            // style.
            this.color = hints[0];
            this.size = hints[1];
            this.line_style = hints[2];
        }

        super.init(has_label);
    }

    void copy_info(Circle obj, boolean copy_label) {
        D = obj.D;
        E = obj.E;
        F = obj.F;
        // Cloning keeps the copy from sharing the arc array with obj.
        arc_range = obj.arc_range.clone();
        circle_type = obj.circle_type;
        label_lambda = obj.label_lambda;
        label_dx = obj.label_dx;
        label_dy = obj.label_dy;

        line_style = obj.line_style;

        super.copy_info(obj, copy_label);
    }

    public byte[] generate_bytes() {
        byte[] sup = super.generate_bytes();
        // 4*18 = 72 bytes: eight doubles (64) and two ints (8), in the exact order that
        // decode_bytes reads at fixed offsets.
        return ByteBuffer.allocate(sup.length+4*18)
                .put(tools.getBytes(D)).put(tools.getBytes(E)).put(tools.getBytes(F))
                .put(tools.getBytes(arc_range[0])).put(tools.getBytes(arc_range[1]))
                .put(tools.getBytes(circle_type))
                .put(tools.getBytes(label_lambda)).put(tools.getBytes(label_dx)).put(tools.getBytes(label_dy))
                .put(tools.getBytes(line_style))
                .put(sup).array();
    }

    public static void decode_bytes(Context context, byte[] bytes, int version, Circle out) {
        out.type = 3;

        // Offsets mirror generate_bytes; everything from byte 72 onward belongs to the parent
        // decoder.
        out.D = tools.getDouble(Arrays.copyOfRange(bytes, 0, 8));
        out.E = tools.getDouble(Arrays.copyOfRange(bytes, 8, 16));
        out.F = tools.getDouble(Arrays.copyOfRange(bytes, 16, 24));
        out.arc_range[0] = tools.getDouble(Arrays.copyOfRange(bytes, 24, 32));
        out.arc_range[1] = tools.getDouble(Arrays.copyOfRange(bytes, 32, 40));
        out.circle_type = tools.getInt(Arrays.copyOfRange(bytes, 40, 44));
        out.label_lambda = tools.getDouble(Arrays.copyOfRange(bytes, 44, 52));
        out.label_dx = tools.getDouble(Arrays.copyOfRange(bytes, 52, 60));
        out.label_dy = tools.getDouble(Arrays.copyOfRange(bytes, 60, 68));

        out.line_style = tools.getInt(Arrays.copyOfRange(bytes, 68, 72));

        geometry_object.decode_bytes(context, Arrays.copyOfRange(bytes, 72, bytes.length), version, out);
    }
}
