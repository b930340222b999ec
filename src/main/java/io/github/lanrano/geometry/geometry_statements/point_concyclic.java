/*
 * A statement that four or more points lie on one circle. It lists their labels and draws the
 * circle with its points on top.
 */
package io.github.lanrano.geometry.geometry_statements;

import android.graphics.Canvas;

public class point_concyclic extends Statement
{
    circle_property circle;
    point_concyclic(circle_property c)
    {
        circle = c;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < c.passing_points.size(); i++)
        {
            if(i != 0)
                sb.append(", ");
            sb.append(c.passing_points.get(i).get_label());
        }
        description = sb.append(" 共圆").toString();
    }
    @Override
    public void draw(Canvas canvas) {
        paint.setStrokeWidth(15);
        // Uses the center and radius that circle_property derived from D, E and F.
        canvas.drawCircle((float) circle.x0, (float) circle.y0, (float) circle.r, paint);
        paint.setStrokeWidth(30);
        for(point_property point : circle.passing_points)
            canvas.drawPoint((float) point.x, (float) point.y, paint);
    }
}
