/*
 * Base type for found geometry properties. Every subclass draws with the one static paint, so any
 * setting one statement changes stays for the next unless that one sets its own.
 */
package io.github.lanrano.geometry.geometry_statements;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A property that geometry_property_search found: description is its text, and draw marks it on
 * the canvas with the shared paint, whose width each statement sets before drawing.
 */
public abstract class Statement {
    public String description;
    static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        // Round caps make drawPoint a dot, and the translucent colour keeps the figure visible.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0x80FF9800);
    }

    public abstract void draw(Canvas canvas);
}
