/*
 * Holds a conic section given by the coefficients A to F, together with values derived from them:
 * its center, two unit axis directions, semi-axes, inclination and a type code. cal_assist_values
 * fills in the center and the axis angle. The coordinate helpers move points between the screen
 * and the conic's own axis frame. draw, is_in_area and the label methods all work in that frame or
 * go through Calculation. generate_bytes and decode_bytes share a fixed 80-byte header followed by
 * the superclass bytes.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;

public abstract class Conic extends Line_and_Circle {
    /**
     * inclination is the angle of eigenvec1 in radians. a and b are the half-widths along the two
     * axes, as drawOval uses them. p sets the parabola's width in draw.
     */
    public double inclination, centerX, centerY, a, b, c, e, p;
    /**
     * eigenvec1 and eigenvec2 are the axis directions, made unit length by cal_assist_values. They
     * act as the rows of the rotation in get_transformed_coord.
     */
    double[] eigenvec1, eigenvec2, matrix;
    public int conic_type;
    public static final int CONIC_TYPE_CIRCLE = 1;
    public static final int CONIC_TYPE_ELLIPSE = 2;
    public static final int CONIC_TYPE_HYPERBOLA = 3;
    public static final int CONIC_TYPE_PARABOLA = 4;
    /**
     * The label sits at the conic point found for parameter label_lambda, shifted by (label_dx,
     * label_dy).
     */
    public double label_lambda, label_dx, label_dy;
    /**
     * The center formulas treat these as the coefficients of A·x² + B·xy + C·y² + D·x + E·y + F =
     * 0. delta holds the discriminant B² − 4AC.
     */
    public double A, B, C, D, E, F, delta;
    public Conic() {
        matrix = new double[6];
        eigenvec1 = new double[2];
        eigenvec2 = new double[2];
    }

    /**
     * Subtracts the center, then projects onto each axis vector. Example: with center (10,0),
     * eigenvec1 (0,1) and eigenvec2 (−1,0), the point (10,5) becomes (5,0).
     */
    public double[] get_transformed_coord(double x, double y) {
        double X = x - centerX;
        double Y = y - centerY;
        double[] new_xy = new double[2];
        new_xy[0] = eigenvec1[0] * X + eigenvec1[1] * Y;
        new_xy[1] = eigenvec2[0] * X + eigenvec2[1] * Y;
        return new_xy;
    }

    /**
     * Inverse of get_transformed_coord while the axis vectors are orthonormal. Continuing that
     * example, (5,0) maps back to 5·(0,1) + (10,0) = (10,5).
     */
    public double[] get_real_coord(double x, double y) {
        double[] real_xy = new double[2];
        real_xy[0] = x * eigenvec1[0] + y * eigenvec2[0] + centerX;
        real_xy[1] = x * eigenvec1[1] + y * eigenvec2[1] + centerY;
        return real_xy;
    }

    /**
     * The quartic's coefficients are built from y = b·Y and c².
     * solveQuartic writes its results into sol, which starts as four zeros. Every type other than
     * ellipse takes the second coefficient set.
     */
    public double[] get_perpendicular_params(double X, double Y) {
        double y = b * Y, Y0_2 = c * c;
        double[] sol = {0, 0, 0, 0}, coefficients;
        // Both sets share the leading y² and the −a²X² term. They differ in the sign of the second
        // coefficient and in the signs of y² and c⁴ in the third and fifth coefficients.
        if (conic_type == CONIC_TYPE_ELLIPSE) {
            coefficients = new double[]{y * y, 2 * y * Y0_2, -y * y + Y0_2 * Y0_2 - a * a * X * X, -2 * y * Y0_2, -Y0_2 * Y0_2};
        } else {
            coefficients = new double[]{y * y, -2 * y * Y0_2, y * y + Y0_2 * Y0_2 - a * a * X * X, -2 * y * Y0_2, Y0_2 * Y0_2};
        }
        // The caller gets sol itself, so any slot the solver does not write stays 0.
        MyMath.solveQuartic(coefficients, sol, Calculation.eps);
        return sol;
    }

    /**
     * Only ellipses, hyperbolas and parabolas are handled; a circle leaves every field unchanged.
     * Each eigenvector is divided by its length, so a zero vector would turn into NaN components.
     */
    void cal_assist_values() {
        if (conic_type == CONIC_TYPE_ELLIPSE || conic_type == CONIC_TYPE_HYPERBOLA) {
            delta = B * B - 4 * A * C;
            // Solves the two gradient equations 2Ax + By + D = 0 and Bx + 2Cy + E = 0. Example: A
            // = C = 1, B = 0, D = −4, E = −6 gives delta = −4 and center (2,3).
            centerX = (2 * C * D - B * E) / delta;
            centerY = (2 * A * E - B * D) / delta;
            double len = Calculation.length(eigenvec1[0], eigenvec1[1]);
            eigenvec1[0] /= len;
            eigenvec1[1] /= len;
            len = Calculation.length(eigenvec2[0], eigenvec2[1]);
            eigenvec2[0] /= len;
            eigenvec2[1] /= len;
            inclination = atan2(eigenvec1[1], eigenvec1[0]);
            // An axis and its reverse are the same line, so the angle is folded into [0, π). For
            // example, (1,−1)/√2 gives −π/4, which becomes 3π/4.
            if (inclination < 0)
                inclination += PI;
        } else if (conic_type == CONIC_TYPE_PARABOLA) {
            // The parabola's center is left as it is, and its angle is not folded, because the
            // direction it opens in depends on eigenvec1's sign.
            delta = 0;
            double len = Calculation.length(eigenvec1[0], eigenvec1[1]);
            eigenvec1[0] /= len;
            eigenvec1[1] /= len;
            len = Calculation.length(eigenvec2[0], eigenvec2[1]);
            eigenvec2[0] /= len;
            eigenvec2[1] /= len;
            inclination = atan2(eigenvec1[1], eigenvec1[0]);
        }
    }

    /**
     * Same formula as in cal_assist_values, with numerator and denominator both negated. It
     * ignores conic_type and writes no field. When 4AC = B², as for a parabola, the division gives
     * an infinite or NaN result.
     */
    public double cal_center_x() {
        return (B * E - 2 * C * D) / (4 * A * C - B * B);
    }

    public double cal_center_y() {
        return (B * D - 2 * A * E) / (4 * A * C - B * B);
    }

    void setup_paint(Paint paint, boolean faded) {
        super.setup_paint(paint);
        if (faded) {
            // The mask keeps only the top bit of the alpha byte, so an opaque 0xFF alpha drops to
            // 0x80.
            paint.setColor(color & 0x80ffffff);
        } else {
            paint.setColor(color);
        }
    }

    /**
     * Ellipse, hyperbola and parabola are each drawn in the conic's own frame by rotating the
     * canvas about the center by inclination. Any other type draws nothing.
     */
    public void draw(Canvas canvas, Paint paint, boolean faded) {
        if (conic_type == CONIC_TYPE_ELLIPSE) {
            setup_paint(paint, faded);
            canvas.save();
            canvas.rotate((float) toDegrees(inclination), (float) centerX, (float) centerY);
            canvas.drawOval((float) (centerX - a), (float) (centerY - b), (float) (centerX + a), (float) (centerY + b), paint);
            // The dash effect is cleared after the main outline, so the selection ovals come out
            // solid.
            paint.setPathEffect(null);
            if (is_selected && !faded) {
                paint.setColor(alpha_color);
                paint.setStrokeWidth(3);
                // The two selection ovals sit 4 + size outside and 4 + size inside the ellipse.
                canvas.drawOval((float) (centerX - a - 4 - size), (float) (centerY - b - 4 - size),
                        (float) (centerX + a + 4 + size), (float) (centerY + b + 4 + size), paint);
                canvas.drawOval((float) (centerX - a + 4 + size), (float) (centerY - b + 4 + size),
                        (float) (centerX + a - 4 - size), (float) (centerY + b - 4 - size), paint);
            }
            canvas.restore();
        } else if (conic_type == CONIC_TYPE_HYPERBOLA) {
            // R is 1.5 times the largest distance from the center to the lines x = 0, x =
            // screen_size, y = 0 and y = screen_size. Example: center (100,200) with screen_size
            // 1000 gives 1.5 × 900 = 1350.
            double R = Math.max(Math.max(Math.abs(centerX), Math.abs(centerX - screen_size)),
                    Math.max(Math.abs(centerY), Math.abs(centerY - screen_size))) * 1.5;
            // The vertex lies beyond R, so nothing is drawn.
            if (R <= a) {
                paint.setPathEffect(null);
                return;
            }
            // Adds 10 points for each whole screen_size in R − a. Example: R − a = 2.5·screen_size
            // gives 32 + 20 = 52. A negative count from int overflow is clamped to the maximum as
            // well.
            int n_points = MIN_PLOT_POINT + (int) (abs(R - a) / screen_size) * 10;
            if (n_points > MAX_PLOT_POINT || n_points < 0) {
                n_points = MAX_PLOT_POINT;
            }
            // Each step gives the point X = a(1+g²)/(1−g²), Y = 2bg/(1−g²), which lies on X²/a² −
            // Y²/b² = 1. The largest g, √((R−a)/(R+a)), makes X exactly R. That g is below 1, so
            // the denominator stays positive.
            double gamma_step = sqrt((R - a) / (R + a)) / n_points;
            double gamma = gamma_step;
            double gamma2, denominator;
            double X, Y;
            // Index n holds the vertex (a,0). Step i writes +Y at index n+i and the mirrored −Y at
            // n−i, so the array runs from the lower end, through the vertex, to the upper end.
            int idx = n_points;
            double[] positive_x = new double[2 * n_points + 1];
            double[] positive_y = new double[2 * n_points + 1];
            positive_x[idx] = a;
            positive_y[idx++] = 0;
            for (int i = 1; i <= n_points; idx++, i++) {
                gamma2 = gamma * gamma;
                denominator = 1 - gamma2;
                X = a * (1 + gamma2) / denominator;
                Y = b * 2 * gamma / denominator;
                positive_x[idx] = X;
                positive_y[idx] = Y;
                positive_x[idx - 2 * i] = X;
                positive_y[idx - 2 * i] = -Y;
                gamma = (i + 1) * gamma_step;
            }
            Path path1, path2;
            path1 = new Path();
            path2 = new Path();
            // path1 negates X to form the left branch; path2 is the right branch.
            path1.moveTo(-(float) positive_x[0], (float) positive_y[0]);
            path2.moveTo((float) positive_x[0], (float) positive_y[0]);
            for (int i = 1; i < 2 * n_points + 1; i++) {
                path1.lineTo(-(float) positive_x[i], (float) positive_y[i]);
                path2.lineTo((float) positive_x[i], (float) positive_y[i]);
            }

            canvas.save();
            canvas.rotate((float) toDegrees(inclination), (float) centerX, (float) centerY);
            // Translating after rotating lets the point arrays be used relative to the center, in
            // the conic's own frame.
            canvas.translate((float) centerX, (float) centerY);
            if (is_selected && !faded) {
                paint.setColor(alpha_color);
                // The halo is drawn 6 px wider than the stroke that follows it. Example: size 3
                // gives 18, then 12.
                paint.setStrokeWidth(size * 5f / 3 + (size + 4) + 6);
                canvas.drawPath(path1, paint);
                canvas.drawPath(path2, paint);
                paint.setStrokeWidth(size * 5f / 3 + (size + 4));
                paint.setColor(0);
                // The middle of the halo is redrawn with color 0 through src_mode before the curve
                // itself is stroked on top.
                paint.setXfermode(src_mode);
                canvas.drawPath(path1, paint);
                canvas.drawPath(path2, paint);
                paint.setXfermode(null);
            }
            setup_paint(paint, faded);
            canvas.drawPath(path1, paint);
            canvas.drawPath(path2, paint);
            paint.setPathEffect(null);
            canvas.restore();
        } else if (conic_type == CONIC_TYPE_PARABOLA) {
            canvas.save();
            canvas.rotate((float) toDegrees(inclination), (float) centerX, (float) centerY);
            canvas.translate((float) centerX, (float) centerY);
            Path path = new Path();
            double R = Math.max(Math.max(Math.abs(centerX), Math.abs(centerX - screen_size)),
                    Math.max(Math.abs(centerY), Math.abs(centerY - screen_size))) * 1.5;
            // In the conic frame the parabola is Y² = 2pX. U is its half-width at X = R.
            double U = sqrt(2 * p * R);
            path.moveTo((float) R, (float) U);
            // With control point (−R,0) the Bézier is x = R(1−2t)², y = U(1−2t). Then y² = U²x/R =
            // 2px, so the curve is exactly the parabola, and its vertex (0,0) is at t = ½.
            path.quadTo(-(float) R, 0, (float) R, -(float) U);

            if (is_selected && !faded) {
                paint.setColor(alpha_color);
                paint.setStrokeWidth(size * 5f / 3 + (size + 4) + 6);
                canvas.drawPath(path, paint);
                paint.setStrokeWidth(size * 5f / 3 + (size + 4));
                paint.setColor(0);
                paint.setXfermode(src_mode);
                canvas.drawPath(path, paint);
                paint.setXfermode(null);
            }
            // Gives the same paint setup as setup_paint(paint, faded).
            setup_paint(paint);
            if (faded) {
                paint.setColor(color & 0x80ffffff);
            } else {
                paint.setColor(color);
            }
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            canvas.restore();
        }
        // Runs for every type, including those that draw nothing.
        paint.setPathEffect(null);
    }

    public void cal_label_coord() {
        // Turns the stored parameter back into a point on the current conic, so the label follows
        // the conic when its shape changes.
        double[] point = Calculation.cal_point_in_conic(this, label_lambda);
        label.x = point[0] + label_dx;
        label.y = point[1] + label_dy;
    }

    public void refresh_label() {
        cal_label_coord();
    }

    /**
     * Inverse of cal_label_coord: the dragged point (x,y) is reproduced exactly by the next
     * cal_label_coord.
     */
    public void refresh_label_pos_definition(double x, double y) {
        double theta = Calculation.cal_theta(x, y, this);
        label_lambda = Calculation.cal_conic_lambda(this, theta);
        double[] point = Calculation.cal_point_in_conic(this, label_lambda);
        label_dx = x - point[0];
        label_dy = y - point[1];
    }

    public void find_text_location() {
        label_lambda = 0.3;
        label_dx = 20;
        // Default placement: parameter 0.3, then 20 px to the right and 70 px up in canvas
        // coordinates.
        label_dy = -70;
    }

    /**
     * True if the conic crosses any side of the rectangle, or if an ellipse lies wholly inside it.
     * Circles always return false.
     */
    public boolean is_in_area(double x1, double y1, double x2, double y2) {
        if (!(conic_type == CONIC_TYPE_ELLIPSE || conic_type == CONIC_TYPE_HYPERBOLA
                || conic_type == CONIC_TYPE_PARABOLA)) {
            return false;
        }
        double[][] A;
        double[][] res;
        double[] border_point;
        double[] line_param;
        for (int i = 0; i < 4; i++) {
            line_param = null;
            A = null;
            switch (i) {
                case 0:
                    // Each triple describes one side's line (here x = x1), and A holds that side's
                    // end points.
                    line_param = new double[]{1, 0, -x1};
                    A = new double[][]{{x1, y1}, {x1, y2}};
                    break;
                case 1:
                    line_param = new double[]{1, 0, -x2};
                    A = new double[][]{{x2, y1}, {x2, y2}};
                    break;
                case 2:
                    line_param = new double[]{0, 1, -y1};
                    A = new double[][]{{x1, y1}, {x2, y1}};
                    break;
                case 3:
                    line_param = new double[]{0, 1, -y2};
                    A = new double[][]{{x1, y2}, {x2, y2}};
                    break;
            }
            res = Calculation.cal_lq_intersect(line_param[0], line_param[1], line_param[2], this, 1);
            if (res.length != 0) {
                border_point = res[0];
                // Only the first two intersections are tested against the side segment.
                if (Calculation.is_point_on_line(border_point[0], border_point[1], A[0][0], A[0][1], A[1][0], A[1][1], Line.LINE_TYPE_SEGMENT)) {
                    return true;
                } else if (res.length != 1) {
                    border_point = res[1];
                    if (Calculation.is_point_on_line(border_point[0], border_point[1], A[0][0], A[0][1], A[1][0], A[1][1], Line.LINE_TYPE_SEGMENT)) {
                        return true;
                    }
                }
            }
        }
        if (conic_type == CONIC_TYPE_ELLIPSE) {
            // No side is crossed, so the ellipse is either wholly inside or wholly outside the
            // rectangle. A corner outside the ellipse with the center inside the rectangle means
            // the ellipse is inside.
            if (!Calculation.is_point_in_ellipse(x1, y1, this)
                    && Calculation.is_point_in_area(centerX, centerY, x1, y1, x2, y2)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @NonNull
    @Override
    public String get_latex(boolean is_in_list) {
        // Without a label the result is a bold "#" with the one-based index. A plain-text label
        // has its backslashes turned into \backslash, so "a\b" becomes \text{a\backslash b}.
        if (label == null) {
            return "\\textbf{#" + (index + 1) + "}";
        } else if (label.isLaTeX()) {
            return label.text;
        } else {
            return "\\text{" + label.text.replace("\\", "\\backslash ") + "}";
        }
    }

    /**
     * param is only read when has_label is true.
     */
    void init(int[] param, boolean has_label) {
        // Type code 7, the same one decode_bytes sets. Style fields are set before super.init
        // runs.
        type = 7;
        if (has_label) {
            color = param[0];
            size = param[1];
            line_style = param[2];
        }
        super.init(has_label);
    }

    void copy_info(@NonNull Conic original, boolean copy_label) {
        A = original.A;
        B = original.B;
        C = original.C;
        D = original.D;
        E = original.E;
        F = original.F;
        delta = original.delta;
        inclination = original.inclination;
        centerX = original.centerX;
        centerY = original.centerY;
        a = original.a;
        b = original.b;
        c = original.c;
        e = original.e;
        p = original.p;
        // The arrays are cloned so that the copy and the original never share axis vectors.
        // Derived fields are copied too, so the copy needs no cal_assist_values call.
        eigenvec1 = original.eigenvec1.clone();
        eigenvec2 = original.eigenvec2.clone();
        matrix = original.matrix.clone();
        conic_type = original.conic_type;
        label_lambda = original.label_lambda;
        label_dx = original.label_dx;
        label_dy = original.label_dy;
        line_style = original.line_style;
        super.copy_info(original, copy_label);
    }

    public byte[] generate_bytes() {
        byte[] super_bytes = super.generate_bytes();
        // Header layout: six 8-byte doubles (48), a 4-byte type (52), three doubles (76), then a
        // 4-byte line style (80). Center, axes and semi-axes are not stored.
        ByteBuffer byteBuffer = ByteBuffer
                .allocate(80 + super_bytes.length)
                .put(tools.getBytes(A)).put(tools.getBytes(B))
                .put(tools.getBytes(C)).put(tools.getBytes(D))
                .put(tools.getBytes(E)).put(tools.getBytes(F))
                .put(tools.getBytes(conic_type))
                .put(tools.getBytes(label_lambda))
                .put(tools.getBytes(label_dx)).put(tools.getBytes(label_dy))
                .put(tools.getBytes(line_style)).put(super_bytes);
        return byteBuffer.array();
    }

    static public void decode_bytes(Context context, byte[] bytes, int version, @NonNull Conic conic) {
        conic.type = 7;
        // These offsets must match the order in generate_bytes. Every byte after offset 80 is
        // passed to the superclass decoder.
        int a = 0, b = 8, c = 16, d = 24, e = 32, f = 40, t = 48, l = 52, x = 60, y = 68, ls = 76, end = 80;
        conic.A = tools.getDouble(Arrays.copyOfRange(bytes, a, b));
        conic.B = tools.getDouble(Arrays.copyOfRange(bytes, b, c));
        conic.C = tools.getDouble(Arrays.copyOfRange(bytes, c, d));
        conic.D = tools.getDouble(Arrays.copyOfRange(bytes, d, e));
        conic.E = tools.getDouble(Arrays.copyOfRange(bytes, e, f));
        conic.F = tools.getDouble(Arrays.copyOfRange(bytes, f, t));
        conic.conic_type = tools.getInt(Arrays.copyOfRange(bytes, t, l));
        conic.label_lambda = tools.getDouble(Arrays.copyOfRange(bytes, l, x));
        conic.label_dx = tools.getDouble(Arrays.copyOfRange(bytes, x, y));
        conic.label_dy = tools.getDouble(Arrays.copyOfRange(bytes, y, ls));
        conic.line_style = tools.getInt(Arrays.copyOfRange(bytes, ls, end));
        geometry_object.decode_bytes(context, Arrays.copyOfRange(bytes, end, bytes.length), version, conic);
    }

    /**
     * Range for the number of hyperbola sample points per half-branch.
     */
    static final int MAX_PLOT_POINT = 300, MIN_PLOT_POINT = 32;
}
