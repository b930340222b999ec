/*
 * Holds the line style shared by lines and circles. setup_paint sets a Paint's stroke width and
 * dash pattern from size and that style. Solid style leaves any existing path effect in place, and
 * dash lengths here scale with 10*size rather than the 10*size/3 used in Line.draw.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public abstract class Line_and_Circle extends geometry_object{
    public static final int LINE_STYLE_SOLID = 1, LINE_STYLE_DASHED = 2, LINE_STYLE_DOTTED = 3, LINE_STYLE_DOT_DASH = 4;

    public int line_style;

    void setup_paint(Paint pen){
        pen.setStrokeWidth(5 * size / 3f + 3);
        if(line_style == LINE_STYLE_DASHED) {
            pen.setPathEffect(new DashPathEffect(new float[]{10 * size + 30, 10 * size + 30}, 0.0f));
        }else if(line_style == LINE_STYLE_DOTTED){
            pen.setPathEffect(new DashPathEffect(new float[]{(float) Math.min(size, .5), 10 * size + 10}, 0.0f));
        }else if(line_style == LINE_STYLE_DOT_DASH){
            pen.setPathEffect(new DashPathEffect(new float[]{(float) Math.min(size, .5), 10 * size + 20, 10 * size + 30, 10 * size + 20}, 0.0f));
        }
    }
}
