/*
 * A statement that three or more points lie on one line. Its description lists the point labels
 * followed by a fixed suffix.
 */
package io.github.lanrano.geometry.geometry_statements;

import android.graphics.Canvas;

import io.github.lanrano.geometry.geometry_objects.Line;

public class point_collinear extends Statement
{
    line_property line;
    point_collinear(line_property l)
    {
        line = l;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < l.passing_points.size(); i++)
        {
            if(i != 0)
                sb.append(", ");
            sb.append(l.passing_points.get(i).get_label());
        }
        description = sb.append(" 共线").toString();
    }
    @Override
    public void draw(Canvas canvas) {
        // Draws the line first at stroke 15, so the thicker points drawn at stroke 30 sit on top
        // of it.
        double p1[] = {line.x1, line.y1}, p2[] = {line.x2, line.y2}, p[], q[];
        p = Line.cal_point_bound(p2, p1);
        q = Line.cal_point_bound(p1, p2);
        paint.setStrokeWidth(15);
        canvas.drawLine((float) p[0], (float) p[1], (float) q[0], (float) q[1], paint);
        paint.setStrokeWidth(30);
        for(point_property point : line.passing_points)
            canvas.drawPoint((float) point.x, (float) point.y, paint);
    }
}
