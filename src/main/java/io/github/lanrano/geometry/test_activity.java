/*
 * Test screen with three jobs: a button that throws on purpose, text labels placed and dragged by
 * touch inside the canvas view, and a plot of a typed expression. do_test turns the input into a
 * LaTeX string and a calculate_unit array, samples it through evaluateAt for x from -10 to 10,
 * maps each point to pixels with mapX and mapY, and strokes the joined points into the bitmap from
 * init_canvas, which then becomes the canvas view's background. Touch events share the texts list,
 * is_dragged, drag_index and the previous point. Drawing needs init_canvas to have run first.
 */
package io.github.lanrano.geometry;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.github.lanrano.geometry.geometry_calculation.calculate_unit;
import io.github.lanrano.geometry.geometry_calculation.calculate_utils;
import io.github.lanrano.geometry.geometry_calculation.value_x;
import io.github.lanrano.geometry.geometry_objects.Value;
import io.github.lanrano.geometry.views.latex_view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class test_activity extends Activity {
    View canvas_view;
    Bitmap bitmap;
    Canvas canvas;
    Paint paint;
    /**
     * Pixel position of the plot origin, taken from half the display size rather than from the
     * canvas view's size.
     */
    double centerX, centerY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        centerX = dm.widthPixels / 2.0f;
        centerY = dm.heightPixels / 2.0f;

        findViewById(R.id.button_generate_crash).setOnClickListener(view -> {
            // Reading index 0 of an empty array throws ArrayIndexOutOfBoundsException, so each
            // click ends in an uncaught exception.
            int[] a = new int[0];
            int b = a[0];
        });

        canvas_view = findViewById(R.id.canvas);
        // post defers init_canvas until the view is laid out, so getWidth and getHeight are no
        // longer zero, which createBitmap would reject.
        canvas_view.post(this::init_canvas);
    }

    void init_canvas() {
        // Each call makes a new blank bitmap, so calling this again from do_test clears the
        // previous curve.
        bitmap = Bitmap.createBitmap(canvas_view.getWidth(), canvas_view.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Labels in creation order; the drag hit test picks the first one that matches.
     */
    List<TextView> texts = new ArrayList<>();
    boolean is_dragged = false;
    int drag_index = -1;
    float preX, preY, cur_x, cur_y;
    Boolean isMoving;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] position = new int[2];
        canvas_view.getLocationOnScreen(position);
        float x = event.getX() - position[0];
        float y = event.getY() - position[1];

        // An UP with no MOVE before it counts as a tap and asks for a new label; x and y are
        // captured by the listener for placing it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!is_dragged) {
                myUI.create_input_window(this, "请输入文本", "", "", 0, (dialog, which) -> {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The margins put the label's top-left corner at the tapped point.
                    layoutParams.setMargins((int) x, (int) y, 0, 0);
                    TextView newText = new TextView(this);
                    newText.setText(myUI.editText.getText().toString());
                    newText.setTextSize(24);
                    newText.setBackground(null);
                    newText.setHorizontallyScrolling(true);
                    ((RelativeLayout) canvas_view).addView(newText, layoutParams);
                    texts.add(newText);
                });
            }
            is_dragged = false;
            drag_index = -1;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only the first MOVE of a gesture chooses a label; later moves reuse drag_index until
            // UP resets it.
            if (!is_dragged) {
                is_dragged = true;
                drag_index = -1;
                for (int i = 0; i < texts.size(); ++i) {
                    // inRangeOfView locates the text on screen, so it takes the touch point on screen too.
                    if (inRangeOfView(texts.get(i), (int) event.getRawX(), (int) event.getRawY())) {
                        drag_index = i;
                        break;
                    }
                }
            }
            if (drag_index > -1) {
                // Movement since the previous event, cut to whole pixels and added to the label's
                // margins.
                int deltaX = (int) (x - preX);
                int deltaY = (int) (y - preY);
                TextView view = texts.get(drag_index);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.leftMargin += deltaX;
                params.topMargin += deltaY;
                view.setLayoutParams(params);
            }
        }
        // Stored on every action, including DOWN, so the first MOVE measures from the touch-down
        // point.
        preX = x;
        preY = y;
        return true;
    }

    public boolean inRangeOfView(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // Allows 20 px of slack: a view at (100, 200) sized 50 by 30 accepts x from 80 to 170 and
        // y from 180 to 250.
        int range = 20;
        if (x < left - range || x > left + view.getWidth() + range || y < top - range || y > top + view.getHeight() + range) {
            return false;
        }
        return true;
    }

    double evaluateAt(calculate_unit[] suffix, double x) {
        // The x value goes through value_x, so it must be set before calculate runs on the same
        // array.
        value_x.setX(x);
        return calculate_utils.calculate(suffix);
    }

    double mapX(double x) {
        // One unit is 100 px from the centre: x = 1 maps to centerX + 100.
        return centerX + x * 100;
    }

    double mapY(double y) {
        // Screen y grows downward, so the sign flips: y = 2 maps to centerY - 200.
        return centerY - y * 100;
    }

    public void do_test(View view) {
        EditText editText = findViewById(R.id.editText_test_calculation);
        TextView textView = findViewById(R.id.textView_test_calculation);
        TextView textView_latex = findViewById(R.id.textView_test_calculation_latex);
        latex_view textView_latex_view = findViewById(R.id.textView_test_calculation_latex_view);

        // A LaTeX failure only shows the error text; the plot below is still tried.
        try {
            String latex = calculate_utils.generate_latex(editText.getText().toString(), null, new HashMap<String, Value>(), true);
            textView_latex.setText(latex);
            textView_latex_view.setText(latex);
        } catch (Exception e) {
            textView_latex.setText("错误！");
            e.printStackTrace();
        }
        try {
            calculate_unit[] suffix = calculate_utils.generate_suffix(editText.getText().toString(), null, new HashMap<String, Value>(), true);
            long time1 = System.nanoTime();
            double start = -10;
            double end = 10;
            // With start -10 and end 10 the step is 0.01, and the arrays get ceil(2000 + 1) = 2001
            // slots.
            double delta = (end - start) / 2000;
            double[] all_x = new double[(int)Math.ceil((end - start) / delta + 1)];
            double[] all_y = new double[all_x.length];
            int cnt = 0;
            // cnt counts the points written, and the path loop reads only that many.
            for (double x = start; x <= end; x += delta) {
                double y = evaluateAt(suffix, x);
                all_x[cnt] = mapX(x);
                all_y[cnt] = mapY(y);
                ++cnt;
            }
            long time2 = System.nanoTime();
            Path path = new Path();
            boolean should_move_to = true;
            for (int i = 0; i < cnt; ++i) {
                // NaN or infinite values are skipped and the next valid point starts a new subpath
                // instead of joining across the gap.
                if (Double.isInfinite(all_y[i]) || Double.isNaN(all_y[i])) {
                    should_move_to = true;
                    continue;
                }
                // A jump of more than 1e4 px, i.e. 100 units in y, is drawn as a break rather than
                // a near-vertical line.
                if (i > 0 && Math.abs(all_y[i] - all_y[i - 1]) > 1e4) {
                    should_move_to = true;
                }
                if (should_move_to) {
                    path.moveTo((float) all_x[i], (float) all_y[i]);
                    should_move_to = false;
                } else {
                    path.lineTo((float) all_x[i], (float) all_y[i]);
                }
            }
            long time3 = System.nanoTime();
            init_canvas();
            long time4 = System.nanoTime();
            canvas.drawPath(path, paint);
            // Logs, in milliseconds, sampling, path building, bitmap creation and drawing.
            Log.i("test_activity", "time cost: " + (time2 - time1) / 1e6 + " ms  " + (time3 - time2) / 1e6 + " ms  " + (time4 - time3) / 1e6 + " ms  " + (System.nanoTime() - time4) / 1e6 + " ms");
            // The bitmap is shown as the view's background.
            canvas_view.setBackground(new BitmapDrawable(getResources(), bitmap));
        } catch (Exception e) {
            textView.setText("表达式错误");
            e.printStackTrace();
        }
    }
}
