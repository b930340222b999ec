/*
 * A statement that several lines are parallel. It builds a label string joined by ∥ and draws each
 * line at a thick stroke.
 */
package io.github.lanrano.geometry.geometry_statements;

import android.graphics.Canvas;

import io.github.lanrano.geometry.geometry_objects.Line;

public class line_parallel extends Statement
{
    line_property[] lines;
    line_parallel(line_property... l)
    {
        lines = l;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < lines.length; i++)
        {
            if(i != 0)
                sb.append(" ∥ ");
            sb.append(lines[i].get_label());
        }
        description = sb.toString();
    }
    @Override
    public void draw(Canvas canvas) {
        paint.setStrokeWidth(15);
        for(line_property l : lines)
        {
            double p1[] = {l.x1, l.y1}, p2[] = {l.x2, l.y2}, p[], q[];
            // Calls cal_point_bound with the endpoints in both orders to get the two ends of the
            // segment that is drawn, one beyond each endpoint.
            p = Line.cal_point_bound(p2, p1);
            q = Line.cal_point_bound(p1, p2);
            canvas.drawLine((float) p[0], (float) p[1], (float) q[0], (float) q[1], paint);
        }
    }
}
