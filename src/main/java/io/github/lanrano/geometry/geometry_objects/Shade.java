/*
 * Draws, hit-tests, labels and serialises a filled region whose outline is a polygon, a circular
 * segment (chord plus arc), a sector or a full circle, all stored in the point arrays x and y,
 * with shade_type choosing how to read them. The label is anchored by label_lambda, a fraction of
 * the way round the outline, plus an offset label_dx/label_dy. refresh_label_pos_definition turns
 * a given point into these three values and cal_label_coord turns them back into label.x and
 * label.y, so both must walk the outline in the same order. is_in_area tests a rectangle against
 * the outline and, for polygons, against the interior as well. generate_bytes and decode_bytes
 * write and read the points and label values ahead of the geometry_object data, and their field
 * order must stay in step.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Shade extends geometry_object{
    /**
     * Parallel coordinate arrays of equal length. For a polygon they are the vertices in outline
     * order, with the closing edge from the last vertex back to vertex 0 implied. For arc and
     * sector shades, index 0 is the centre and indices 1 and 2 are the start and end of the arc,
     * whose radius is taken from point 1. For a circle, index 0 is the centre and point 1 lies on
     * the rim.
     */
    public double[] x,y;
    public int shade_type;//1:polygon  2:arc circle  3:sector of a circle 4:circle with radius(d points)
    /**
     * label_lambda is a fraction of the outline length, measured from vertex 0 for a polygon or
     * from point 1 for arc and sector shades. label_dx/label_dy shift the label away from the
     * outline point it selects. For a circle the fraction maps to an angle instead.
     */
    public double label_lambda,label_dx,label_dy;
    public static final int SHADE_TYPE_POLYGON=1;
    public static final int SHADE_TYPE_ARC=2;
    public static final int SHADE_TYPE_SECTOR=3;
    public static final int SHADE_TYPE_CIRCLE=4;
    @Override
    public void draw(Canvas canvas, Paint paint, boolean is_mask)
    {
        // The AND keeps the RGB bits and limits the alpha byte to the bits of 0x32 on the mask
        // pass or 0x80 on the normal pass, so an opaque colour ends with exactly that alpha.
        if(is_mask)paint.setColor(color&0x32ffffff);
        else paint.setColor(color&0x80ffffff);
        paint.setStyle(Paint.Style.FILL);
        Path path=new Path();
        switch (shade_type)
        {
            case (SHADE_TYPE_POLYGON):
                // The contour is left open; filling a Path closes it implicitly, so the edge back
                // to vertex 0 is still filled.
                path.moveTo((float)x[0],(float)y[0]);
                for(int i=1;i<x.length;i++)
                {
                    path.lineTo((float)x[i],(float)y[i]);
                }
                break;
            case (SHADE_TYPE_ARC):
            {
                // The radius comes from the centre to point 1 only; point 2 supplies just the end
                // angle, so the arc ends on this radius even if point 2 lies at another distance.
                double r=Math.sqrt((x[1]-x[0])*(x[1]-x[0])+(y[1]-y[0])*(y[1]-y[0]));
                double a1=Math.atan2(y[1]-y[0],x[1]-x[0]);
                double a2=Math.atan2(y[2]-y[0],x[2]-x[0]);
                double deg1=Math.toDegrees(a1);
                double deg2=Math.toDegrees(a2);
                // atan2 gives angles in (-180, 180]. Adding 360 when the end precedes the start
                // makes the sweep positive, so the arc runs from point 1 in increasing angle
                // (clockwise on a Canvas, where y grows downward) to point 2. Example: start 170
                // and end -170 give end 190 and a sweep of 20 rather than -340.
                if(deg2<deg1)deg2+=360;
                // With forceMoveTo false, arcTo first draws a line from the current point (point
                // 2) back to the arc start at point 1 and then sweeps to point 2, so the filled
                // region is bounded by the chord and the arc.
                path.moveTo((float)x[1],(float)y[1]);
                path.lineTo((float)x[2],(float)y[2]);
                path.arcTo((float)(x[0]-r),(float)(y[0]-r),
                                     (float)(x[0]+r),(float)(y[0]+r),
                            (float)deg1,(float)(deg2-deg1),
                            false);
                break;
            }
            case (SHADE_TYPE_SECTOR):
            {
                double r=Math.sqrt((x[1]-x[0])*(x[1]-x[0])+(y[1]-y[0])*(y[1]-y[0]));
                double a1=Math.atan2(y[1]-y[0],x[1]-x[0]);
                double a2=Math.atan2(y[2]-y[0],x[2]-x[0]);
                double deg1=Math.toDegrees(a1);
                double deg2=Math.toDegrees(a2);
                if(deg2<deg1)deg2+=360;
                // The outline runs point 1, centre, point 2. arcTo then adds a line back to the
                // arc start at point 1 and sweeps the arc to point 2, giving a pie-shaped region.
                path.moveTo((float)x[1],(float)y[1]);
                path.lineTo((float)x[0],(float)y[0]);
                path.lineTo((float)x[2],(float)y[2]);
                path.arcTo((float)(x[0]-r),(float)(y[0]-r),
                        (float)(x[0]+r),(float)(y[0]+r),
                        (float)deg1,(float)(deg2-deg1),
                        false);
                break;
            }
            case (SHADE_TYPE_CIRCLE):
            {
                path.addCircle((float)x[0], (float)y[0],
                        (float)Calculation.distance_p2p(x[0],y[0],x[1],y[1]),
                        Path.Direction.CW);
                break;
            }
        }
        // EVEN_ODD leaves areas covered an even number of times unfilled. This matters for
        // self-intersecting polygons and for the arc paths that retrace a line.
        path.setFillType(Path.FillType.EVEN_ODD);
        if(is_mask)
        {
            // The Paint comes from the caller, so the transfer mode is reset to null after the
            // mask draw; later draws with the same Paint must not inherit src_mode.
            paint.setXfermode(src_mode);
            canvas.drawPath(path,paint);
            paint.setXfermode(null);
        }
        else canvas.drawPath(path,paint);
        // A selected shade gets a second fill of alpha_color_2 over the same path, but not on the
        // mask pass.
        if(is_selected&&!is_mask)
        {
            paint.setColor(alpha_color_2);
            canvas.drawPath(path,paint);
        }
    }

    @Override
    public void cal_label_coord() {
        // lengths lists the outline pieces in walking order and total is their sum. The default
        // branch returns before they are used, so the empty initial array is never walked.
        double[] lengths={};
        double total=0;
        switch (shade_type)
        {
            case (SHADE_TYPE_POLYGON):
            {
                lengths = new double[x.length];
                // Edge i runs from vertex i to vertex i+1, and the closing edge from the last
                // vertex to vertex 0 is added after the loop as the last entry. The chained
                // assignment stores each length and adds it to total in one step.
                for(int i=0;i<x.length-1;i++)total+=lengths[i]=
                        Calculation.distance_p2p(x[i],y[i],x[i+1],y[i+1]);
                total+=lengths[x.length-1]=
                        Calculation.distance_p2p(x[x.length-1],y[y.length-1],x[0],y[0]);
                break;
            }
            case (SHADE_TYPE_ARC):
            {
                // Arc outline order is the chord from point 1 to point 2, then the arc from point
                // 2 back to point 1. The arc length is the radius times the angle span, after the
                // same wrap by 2π used in draw.
                lengths=new double[2];
                lengths[0]=Calculation.distance_p2p(x[1],y[1],x[2],y[2]);
                double a1=Math.atan2(y[1]-y[0],x[1]-x[0]);
                double a2=Math.atan2(y[2]-y[0],x[2]-x[0]);
                if(a2<a1)a2+=2*Math.PI;
                lengths[1]=Calculation.distance_p2p(x[1],y[1],x[0],y[0])*(a2-a1);
                for(double l:lengths)total+=l;
                break;
            }
            case (SHADE_TYPE_SECTOR):
            {
                // Sector outline order is the radius from point 1 to the centre, the radius from
                // the centre to point 2, then the arc from point 2 back to point 1.
                lengths=new double[3];
                lengths[0]=Calculation.distance_p2p(x[1],y[1],x[0],y[0]);
                lengths[1]=Calculation.distance_p2p(x[0],y[0],x[2],y[2]);
                double a1=Math.atan2(y[1]-y[0],x[1]-x[0]);
                double a2=Math.atan2(y[2]-y[0],x[2]-x[0]);
                if(a2<a1)a2+=2*Math.PI;
                lengths[2]=Calculation.distance_p2p(x[1],y[1],x[0],y[0])*(a2-a1);
                for(double l:lengths)total+=l;
                break;
            }
            case (SHADE_TYPE_CIRCLE):
            {
                double r=Calculation.distance_p2p(x[1],y[1],x[0],y[0]);
                //-pi<=angle<=pi
                double a=(label_lambda*2-1)*Math.PI;
                // λ maps linearly to the angle: 0 gives -π, 0.5 gives 0 (straight right of the
                // centre) and 1 gives π. Circles return here and skip the length walk below.
                label.x=x[0]+r*Math.cos(a)+label_dx;
                label.y=y[0]+r*Math.sin(a)+label_dy;
                return;
            }
            default:return;
        }
        // s is the distance along the outline. The loop finds the first piece whose running end
        // reaches s, and this_lambda is how far into that piece s falls. Example: a 10 by 10
        // square has lengths 10,10,10,10 and total 40; λ=0.3 gives s=12, the loop stops at i=1
        // with now=20, and this_lambda=(12-20+10)/10=0.2.
        double s=label_lambda*total;
        double now=0;
        // If no piece reaches s, as for λ above 1, index and this_lambda stay 0 and the label
        // falls on the start of the first piece.
        int index=0;
        double this_lambda=0.0;
        for(int i=0;i<lengths.length;i++)
        {
            now+=lengths[i];
            if(now>=s)
            {
                index=i;
                this_lambda=(s-now+lengths[i])/lengths[i];
                break;
            }
        }
        switch (shade_type)
        {
            case (SHADE_TYPE_POLYGON):
            {
                int fi=index;
                // The modulo wraps the closing edge, index x.length-1, back to vertex 0. In the
                // square example, index 1 and this_lambda 0.2 give the point 20% of the way from
                // vertex 1 to vertex 2.
                int ne=(index+1)%x.length;
                label.x=x[fi]*(1-this_lambda)+x[ne]*this_lambda+label_dx;
                label.y=y[fi]*(1-this_lambda)+y[ne]*this_lambda+label_dy;
                break;
            }
            case (SHADE_TYPE_ARC):
            {
                switch(index)
                {
                    case (0):
                        label.x=x[1]*(1-this_lambda)+x[2]*this_lambda+label_dx;
                        label.y=y[1]*(1-this_lambda)+y[2]*this_lambda+label_dy;
                        break;
                    case (1):
                        double a1=Math.atan2(y[1]-y[0],x[1]-x[0]);
                        double a2=Math.atan2(y[2]-y[0],x[2]-x[0]);
                        if(a2<a1)a2+=2*Math.PI;
                        // Index 0 is the chord and index 1 the arc. The arc is walked from point 2
                        // back to point 1, so this_lambda 0 gives the end angle a2 and 1 gives the
                        // start angle a1, matching the order of lengths.
                        double a=a1*this_lambda+a2*(1-this_lambda);
                        double r=Calculation.distance_p2p(x[1],y[1],x[0],y[0]);
                        label.x=x[0]+r*Math.cos(a)+label_dx;
                        label.y=y[0]+r*Math.sin(a)+label_dy;
                        break;
                }
                break;
            }
            case (SHADE_TYPE_SECTOR):
            {
                // Index 0 is the radius from point 1 toward the centre, index 1 runs from the
                // centre to point 2, and index 2 is the arc walked back from a2 to a1.
                switch(index)
                {
                    case (0):
                        label.x=x[1]*(1-this_lambda)+x[0]*this_lambda+label_dx;
                        label.y=y[1]*(1-this_lambda)+y[0]*this_lambda+label_dy;
                        break;
                    case (1):
                        label.x=x[0]*(1-this_lambda)+x[2]*this_lambda+label_dx;
                        label.y=y[0]*(1-this_lambda)+y[2]*this_lambda+label_dy;
                        break;
                    case (2):
                        double a1=Math.atan2(y[1]-y[0],x[1]-x[0]);
                        double a2=Math.atan2(y[2]-y[0],x[2]-x[0]);
                        if(a2<a1)a2+=2*Math.PI;
                        double a=a1*this_lambda+a2*(1-this_lambda);
                        double r=Calculation.distance_p2p(x[1],y[1],x[0],y[0]);
                        label.x=x[0]+r*Math.cos(a)+label_dx;
                        label.y=y[0]+r*Math.sin(a)+label_dy;
                        break;
                }
            }
        }
    }

    @Override
    public void refresh_label()
    {
        // The label is recomputed from the stored λ and offset, so after the points change it
        // keeps the same fraction of the outline and the same offset.
        cal_label_coord();
    }

    @Override
    public void find_text_location()
    {
        // Defaults are 30% of the way round the outline, shifted 20 right and 70 up on a Canvas,
        // where y grows downward.
        label_lambda=0.3;
        label_dx=20;
        label_dy=-70;
    }

    @Override
    public boolean is_in_area(double lx,double ty,double rx,double by)
    {
        // The rectangle spans lx to rx and ty to by. The containment test below relies on lx<=rx
        // and ty<=by.
        switch (shade_type)
        {
            case (SHADE_TYPE_POLYGON):
            {
                // Each pass takes one rectangle side as the line Ax+By+C=0 (x=lx is 1,0,-lx) with
                // its two corners, and intersects it with every polygon edge. A crossing counts
                // only if it lies on both the edge segment and that side's segment.
                for(int i=0;i<4;i++)
                {
                    double[] line_pars={};
                    double[][] angle_pars={};
                    switch (i)
                    {
                        case (0):
                            line_pars = new double[]{1, 0, -lx};
                            angle_pars = new double[][]{{lx, ty}, {lx, by}};
                            break;
                        case (1):
                            line_pars = new double[]{1, 0, -rx};
                            angle_pars = new double[][]{{rx, ty}, {rx, by}};
                            break;
                        case (2):
                            line_pars = new double[]{0, 1, -ty};
                            angle_pars = new double[][]{{lx, ty}, {rx, ty}};
                            break;
                        case (3):
                            line_pars = new double[]{0, 1, -by};
                            angle_pars = new double[][]{{lx, by}, {rx, by}};
                            break;
                    }
                    for (int j = 0; j < x.length; j++) {
                        int now = j;
                        int nxt = (j + 1) % x.length;
                        // The edge line through vertices now and nxt uses A=y_now-y_nxt,
                        // B=x_nxt-x_now and C=x_now*y_nxt-x_nxt*y_now, which both vertices
                        // satisfy. An empty result from cal_intersect is skipped.
                        double[] inter_point = Calculation.cal_intersect
                                (line_pars[0], line_pars[1], line_pars[2],
                                        y[now] - y[nxt], x[nxt] - x[now], x[now] * y[nxt] - x[nxt] * y[now]);
                        if (inter_point.length == 0) continue;
                        if (!Calculation.is_point_on_line(inter_point[0], inter_point[1],
                                x[now], y[now], x[nxt], y[nxt],
                                Line.LINE_TYPE_SEGMENT)) continue;
                        if (Calculation.is_point_on_line(inter_point[0], inter_point[1],
                                angle_pars[0][0], angle_pars[0][1],angle_pars[1][0],angle_pars[1][1],
                                Line.LINE_TYPE_SEGMENT))
                            return true;
                    }
                }
                // When no edge crosses a side, the polygon is entirely inside or outside the
                // rectangle, or holds it. The bounding box and one corner decide which.
                double _lx=x[0],_ty=y[0],_rx=x[0],_by=y[0];
                for(int i=1;i<x.length;i++)
                {
                    if(x[i]<_lx)_lx=x[i];
                    if(x[i]>_rx)_rx=x[i];
                    if(y[i]<_ty)_ty=y[i];
                    if(y[i]>_by)_by=y[i];
                }
                // The first test catches a polygon lying inside the rectangle. The second catches
                // a rectangle inside the polygon, since its corner (lx,ty) is then inside too.
                return lx<=_lx&&rx>=_rx&&ty<=_ty&&by>=_by||Calculation.is_point_in_shade(lx,ty,this);
            }
            case (SHADE_TYPE_ARC):
            {
                // Only the outline is tested here: the chord as a temporary line_segment, then the
                // arc as a temporary circle.
                line_segment lineseg=new line_segment();
                lineseg.is_exist=true;
                lineseg.line_type=Line.LINE_TYPE_SEGMENT;
                lineseg.endpoint1=new double[]{x[1],y[1]};
                lineseg.endpoint2=new double[]{x[2],y[2]};
                // Line coefficients through point 1 and point 2, in the same A, B, C form as the
                // polygon edges.
                lineseg.A=y[1]-y[2];
                lineseg.B=x[2]-x[1];
                lineseg.C=x[1]*y[2]-x[2]*y[1];
                if(lineseg.is_in_area(lx,ty,rx,by))return true;
                Circle circle=new circle_circle();
                circle.is_exist=true;
                circle.circle_type=Circle.CIRCLE_TYPE_ARC;
                // The circle is stored as x²+y²+Dx+Ey+F=0. D and E put the centre at point 0, and
                // F=x1(2x0-x1)+y1(2y0-y1) makes point 1 satisfy the equation, so the radius comes
                // from point 1.
                circle.D=x[0]*-2;
                circle.E=y[0]*-2;
                circle.F=x[1]*(x[0]*2-x[1])+y[1]*(y[0]*2-y[1]);
                // arc_range holds the raw atan2 angles of points 1 and 2 in (-π, π], with no wrap
                // applied here.
                circle.arc_range=new double[]{
                        Math.atan2(y[1]-y[0],x[1]-x[0]),
                        Math.atan2(y[2]-y[0],x[2]-x[0])};
                return circle.is_in_area(lx,ty,rx,by);
            }
            case (SHADE_TYPE_SECTOR):
            {
                line_segment seg1=new line_segment(),
                        seg2=new line_segment();
                seg1.is_exist=true;
                seg1.line_type=Line.LINE_TYPE_SEGMENT;
                // Both radii share one endpoint array for the centre, so writing into one
                // segment's endpoint1 changes the other's too.
                seg1.endpoint1=seg2.endpoint1=new double[]{x[0],y[0]};
                seg1.endpoint2=new double[]{x[1],y[1]};
                seg2.endpoint2=new double[]{x[2],y[2]};
                seg2.is_exist=true;
                seg2.line_type=Line.LINE_TYPE_SEGMENT;
                // seg1 runs from the centre to point 1 and seg2 from the centre to point 2, each
                // with A, B, C in the edge form used above.
                seg1.A=y[0]-y[1];
                seg1.B=x[1]-x[0];
                seg1.C=x[0]*y[1]-x[1]*y[0];
                seg2.A=y[0]-y[2];
                seg2.B=x[2]-x[0];
                seg2.C=x[0]*y[2]-x[2]*y[0];
                if(seg1.is_in_area(lx,ty,rx,by)||seg2.is_in_area(lx,ty,rx,by))return true;
                // The arc is built exactly as for the arc shade, so again only the boundary pieces
                // are tested.
                Circle circle=new circle_circle();
                circle.is_exist=true;
                circle.circle_type=Circle.CIRCLE_TYPE_ARC;
                circle.D=x[0]*-2;
                circle.E=y[0]*-2;
                circle.F=x[1]*(x[0]*2-x[1])+y[1]*(y[0]*2-y[1]);
                circle.arc_range=new double[]{
                        Math.atan2(y[1]-y[0],x[1]-x[0]),
                        Math.atan2(y[2]-y[0],x[2]-x[0])};
                return circle.is_in_area(lx,ty,rx,by);
            }
            case (SHADE_TYPE_CIRCLE):
            {
                double r=Calculation.distance_p2p(x[0],y[0],x[1],y[1]);
                // Any rectangle corner within r of the centre means overlap. Otherwise, the centre
                // lying inside the rectangle widened by r, or heightened by r, catches a circle
                // that crosses a side without covering a corner. Example: centre (0,0), r=5 and
                // rectangle lx=4, rx=10, ty=-10, by=10 has no corner within 5, but 0 lies in
                // [-1,15] and in [-10,10], so the second test returns true.
                int cnt=0;
                if(Calculation.distance_p2p(x[0],y[0],lx,ty)<=r)cnt++;
                if(Calculation.distance_p2p(x[0],y[0],lx,by)<=r)cnt++;
                if(Calculation.distance_p2p(x[0],y[0],rx,ty)<=r)cnt++;
                if(Calculation.distance_p2p(x[0],y[0],rx,by)<=r)cnt++;
                if(cnt>=1)return true;
                if(x[0]>=lx-r&&x[0]<=rx+r&&y[0]>=ty&&y[0]<=by)return true;
                if(x[0]>=lx&&x[0]<=rx&&y[0]>=ty-r&&y[0]<=by+r)return true;
                return false;
            }
        }
        return false;
    }

    /**
     * Works as the inverse of cal_label_coord. It finds the outline point q nearest (x1, y1) and
     * expresses q as the fraction lambda of the outline, in the same walking order. It stores the
     * offset from q to (x1, y1) as label_dx/label_dy.
     */
    @Override
    public void refresh_label_pos_definition(double x1, double y1)
    {
        double l=0;
        double lambda;
        double dx,dy;
        double[] q=new double[2];
        switch (shade_type)
        {
            case (SHADE_TYPE_POLYGON):
            {
                //find the nearest boundary
                double d = 0;
                int select_i = 0;
                // For each edge the distance is perpendicular when the foot of the perpendicular
                // falls on the segment, and otherwise to the nearer endpoint. The strict < keeps
                // the earliest edge on ties.
                for (int i = 0; i < x.length; i++) {
                    int nxt = (i + 1) % x.length;
                    double a = y[i] - y[nxt];
                    double b = x[nxt] - x[i];
                    double c = x[i] * y[nxt] - x[nxt] * y[i];
                    double[] q2 = Calculation.cal_projection_point(x1, y1, a, b, c);
                    double tmp_d;
                    if (Calculation.is_point_on_line(q2[0], q2[1],
                            x[i], y[i], x[nxt], y[nxt], Line.LINE_TYPE_SEGMENT))
                        tmp_d = Calculation.distance_p2l(x1, y1, a, b, c);
                    else {
                        tmp_d = Math.min(
                                Calculation.distance_p2p(x1, y1, x[i], y[i]),
                                Calculation.distance_p2p(x1, y1, x[nxt], y[nxt]));
                    }
                    if (i == 0 || tmp_d < d) {
                        d = tmp_d;
                        select_i = i;
                    }
                }
                //the boundary with its endpoints arg i,i+1
                int fi = select_i;
                int ne = (select_i + 1) % x.length;

                double a = y[fi] - y[ne];
                double b = x[ne] - x[fi];
                double c = x[fi] * y[ne] - x[ne] * y[fi];
                q = Calculation.cal_projection_point(x1, y1, a, b, c);
                double lambda_1 = 0;
                // The foot's position along the edge is read from x, or from y when the edge is
                // vertical. It is then clamped to 0..1 so that q stays on the segment.
                if (x[fi] != x[ne]) lambda_1 = (q[0] - x[fi]) / (x[ne] - x[fi]);
                else lambda_1 = (q[1] - y[fi]) / (y[ne] - y[fi]);
                if (lambda_1 < 0) {
                    q[0] = x[fi];
                    q[1] = y[fi];
                    lambda_1 = 0;
                } else if (lambda_1 > 1) {
                    q[0] = x[ne];
                    q[1] = y[ne];
                    lambda_1 = 1;
                }

                // l is the outline length up to q: all full edges before select_i plus the used
                // part of the chosen edge, divided by the perimeter to give λ. Example: for the
                // square (0,0),(10,0),(10,10),(0,10) and the point (12,2), edge 1 is nearest at
                // distance 2. That gives lambda_1=0.2, l=10+2=12, λ=12/40=0.3, dx=2 and dy=0, and
                // cal_label_coord then returns (10,2)+(2,0)=(12,2).
                List<Double> lens = new ArrayList<>();
                for (int i = 0; i < x.length; i++) {
                    lens.add(
                            Calculation.distance_p2p(x[i], y[i], x[(i + 1) % x.length], y[(i + 1) % y.length]));
                }
                l = 0;
                for (int i = 0; i < select_i; i++) {
                    l += lens.get(i);
                }
                l += lens.get(select_i) * lambda_1;
                double sum_l = 0;
                for (int i = 0; i < x.length; i++) {
                    sum_l += lens.get(i);
                }
                lambda = l / sum_l;

                dx = x1 - q[0];
                dy = y1 - q[1];
                break;
            }
            case (SHADE_TYPE_ARC):
            {
                //distance to the chord endpoint1-->endpoint2
                double d12, d_arc;
                double a = y[1] - y[2];
                double b = x[2] - x[1];
                double c = x[1] * y[2] - x[2] * y[1];
                double[] q12 = Calculation.cal_projection_point(x1, y1, a, b, c);
                // d12 is the distance to the chord: perpendicular when the foot lies on it,
                // otherwise to the nearer endpoint.
                if (Calculation.is_point_on_line(q12[0], q12[1],
                        x[1], y[1], x[2], y[2],
                        Line.LINE_TYPE_SEGMENT))
                    d12 = Calculation.distance_p2p(x1, y1, q12[0], q12[1]);
                else
                    d12 = Math.min(
                            Calculation.distance_p2p(x1, y1, x[1], y[1]),
                            Calculation.distance_p2p(x1, y1, x[2], y[2]));
                double r = Calculation.distance_p2p(x[1], y[1], x[0], y[0]);
                double ar1 = Math.atan2(y[1] - y[0], x[1] - x[0]);
                double ar2 = Math.atan2(y[2] - y[0], x[2] - x[0]);
                //distance to the arc
                if (Calculation.is_point_on_circle(x1, y1, x[0], y[0], ar1, ar2, Circle.CIRCLE_TYPE_ARC)) {
                    d_arc = Math.abs(Calculation.distance_p2p(x1, y1, x[0], y[0]) - r);
                } else {
                    d_arc = Math.min(
                            Calculation.distance_p2p(x1, y1, x[1], y[1]),
                            Calculation.distance_p2p(x1, y1, x[2], y[2]));
                }

                // The end angle is wrapped only after is_point_on_circle has received the raw
                // atan2 angles. chord and arc_len then match the lengths used in cal_label_coord.
                if (ar2 < ar1) ar2 += 2 * Math.PI;
                double chord = Calculation.distance_p2p(x[1], y[1], x[2], y[2]);
                double arc_len = (ar2 - ar1) * r;

                // The comparison is strict, so a tie picks the arc. On the chord, λ covers only
                // the chord's share chord/(chord+arc_len) of the outline.
                if (d12 < d_arc) {
                    double lambda_1;
                    if (x[1] != x[2])
                        lambda_1 = (q12[0] - x[1]) / (x[2] - x[1]);
                    else lambda_1 = (q12[1] - y[1]) / (y[2] - y[1]);
                    if (lambda_1 < 0) {
                        q12[0] = x[1];
                        q12[1] = y[1];
                        lambda_1 = 0;
                    } else if (lambda_1 > 1) {
                        q12[0] = x[2];
                        q12[1] = y[2];
                        lambda_1 = 1;
                    }
                    q = q12;
                    lambda = lambda_1 * chord / (chord + arc_len);
                } else {
                    // this_a is lifted to at least ar1. An angle past ar2 lies in the gap outside
                    // the arc, whose middle is (ar1+ar2)/2+π; below that middle it is nearer ar2,
                    // above it nearer ar1. Example: ar1=0 and ar2=π/2 put the middle at 5π/4, so
                    // this_a=π snaps to π/2 and 3π/2 snaps to 0.
                    double this_a = Math.atan2(y1 - y[0], x1 - x[0]);
                    if (this_a < ar1) this_a += 2 * Math.PI;
                    //outside the arc: snap to the nearer end
                    if (this_a > ar2) {
                        if (this_a < (ar1 + ar2) / 2 + Math.PI)
                            this_a = ar2;
                        else this_a = ar1;
                    }
                    double qx = x[0] + r * Math.cos(this_a);
                    double qy = y[0] + r * Math.sin(this_a);
                    q = new double[]{qx, qy};
                    // Angles are counted back from ar2, matching cal_label_coord: this_a=ar2 gives
                    // chord/(chord+arc_len) and this_a=ar1 gives 1. Example: r=10, ar1=0 and
                    // ar2=π/2 give chord 14.14 and arc 15.71, so this_a=π/4 gives
                    // (14.14+7.85)/29.85≈0.74.
                    lambda = (chord + r * (ar2 - this_a)) / (chord + arc_len);
                }

                dx = x1 - q[0];
                dy = y1 - q[1];
                break;
            }
            case (SHADE_TYPE_SECTOR):
            {
                double d12, d13, d_arc;

                //distance to the radius endpoint1-->center
                double a = y[1] - y[0];
                double b = x[0] - x[1];
                double c = x[1] * y[0] - x[0] * y[1];
                double[] q12 = Calculation.cal_projection_point(x1, y1, a, b, c);
                //distance to the radius center-->endpoint2
                double a13 = y[0] - y[2];
                double b13 = x[2] - x[0];
                double c13 = x[0] * y[2] - x[2] * y[0];
                double[] q13 = Calculation.cal_projection_point(x1, y1, a13, b13, c13);
                // Each radius distance is perpendicular when the projected foot lies on that
                // radius, and otherwise to its nearer endpoint.
                if (Calculation.is_point_on_line(q12[0], q12[1],
                        x[1], y[1], x[0], y[0],
                        Line.LINE_TYPE_SEGMENT))
                    d12 = Calculation.distance_p2p(x1, y1, q12[0], q12[1]);
                else
                    d12 = Math.min(
                            Calculation.distance_p2p(x1, y1, x[1], y[1]),
                            Calculation.distance_p2p(x1, y1, x[0], y[0]));
                if (Calculation.is_point_on_line(q13[0], q13[1],
                        x[0], y[0], x[2], y[2],
                        Line.LINE_TYPE_SEGMENT))
                    d13 = Calculation.distance_p2p(x1, y1, q13[0], q13[1]);
                else
                    d13 = Math.min(
                            Calculation.distance_p2p(x1, y1, x[0], y[0]),
                            Calculation.distance_p2p(x1, y1, x[2], y[2]));

                double r = Calculation.distance_p2p(x[1], y[1], x[0], y[0]);
                double ar1 = Math.atan2(y[1] - y[0], x[1] - x[0]);
                double ar2 = Math.atan2(y[2] - y[0], x[2] - x[0]);
                //distance to the arc
                if (Calculation.is_point_on_circle(x1, y1, x[0], y[0], ar1, ar2, Circle.CIRCLE_TYPE_ARC)) {
                    d_arc = Math.abs(Calculation.distance_p2p(x1, y1, x[0], y[0]) - r);
                } else {
                    d_arc = Math.min(
                            Calculation.distance_p2p(x1, y1, x[1], y[1]),
                            Calculation.distance_p2p(x1, y1, x[2], y[2]));
                }
                if (ar2 < ar1) ar2 += 2 * Math.PI;

                // ls repeats the sector outline lengths from cal_label_coord: the radius from
                // point 1, the radius to point 2, then the arc.
                double[] ls = new double[]{
                        Calculation.distance_p2p(x[1], y[1], x[0], y[0]),
                        Calculation.distance_p2p(x[0], y[0], x[2], y[2]),
                        (ar2 - ar1) * r
                };

                // A tie between the two radii goes to the first, and a tie with the arc goes to
                // the arc. λ adds ls[0] before the second radius and ls[0]+ls[1] before the arc,
                // so each piece maps to its own span of 0..1.
                if (d12 <= d13 && d12 < d_arc) {
                    double lambda_1;
                    // The parameter runs from point 1 toward the centre, so 0 is point 1 and 1 is
                    // the centre.
                    if (x[1] != x[0])
                        lambda_1 = (q12[0] - x[1]) / (x[0] - x[1]);
                    else lambda_1 = (q12[1] - y[1]) / (y[0] - y[1]);
                    if (lambda_1 < 0) {
                        q12[0] = x[1];
                        q12[1] = y[1];
                        lambda_1 = 0;
                    } else if (lambda_1 > 1) {
                        q12[0] = x[0];
                        q12[1] = y[0];
                        lambda_1 = 1;
                    }
                    q = q12;
                    lambda = lambda_1 * ls[0] / (ls[0] + ls[1] + ls[2]);
                } else if (d13 <= d12 && d13 < d_arc) {
                    double lambda_1;
                    if (x[0] != x[2])
                        lambda_1 = (q13[0] - x[0]) / (x[2] - x[0]);
                    else lambda_1 = (q13[1] - y[0]) / (y[2] - y[0]);
                    if (lambda_1 < 0) {
                        q13[0] = x[0];
                        q13[1] = y[0];
                        lambda_1 = 0;
                    } else if (lambda_1 > 1) {
                        q13[0] = x[2];
                        q13[1] = y[2];
                        lambda_1 = 1;
                    }
                    q = q13;
                    lambda = (lambda_1 * ls[1] + ls[0]) / (ls[0] + ls[1] + ls[2]);
                } else {
                    double this_a = Math.atan2(y1 - y[0], x1 - x[0]);
                    if (this_a < ar1) this_a += 2 * Math.PI;
                    //outside the arc: snap to the nearer end
                    if (this_a > ar2) {
                        if (this_a < (ar1 + ar2) / 2 + Math.PI)
                            this_a = ar2;
                        else this_a = ar1;
                    }
                    double qx = x[0] + r * Math.cos(this_a);
                    double qy = y[0] + r * Math.sin(this_a);
                    q = new double[]{qx, qy};
                    lambda = (ls[0] + ls[1] + r * (ar2 - this_a)) / (ls[0] + ls[1] + ls[2]);
                }

                dx = x1 - q[0];
                dy = y1 - q[1];
                break;
            }
            case (SHADE_TYPE_CIRCLE): {
                double angle = Math.atan2(y1 - y[0], x1 - x[0]);
                double r = Calculation.distance_p2p(x[0], y[0], x[1], y[1]);
                q[0] = x[0] + r * Math.cos(angle);
                q[1] = y[0] + r * Math.sin(angle);
                dx = x1 - q[0];
                dy = y1 - q[1];
                // This inverts the angle mapping in cal_label_coord: -π gives 0, 0 gives 0.5 and π
                // gives 1, so a point straight right of the centre gives λ=0.5.
                lambda = (Math.PI + angle) / Math.PI / 2.0;
                break;
            }
            // An unknown shade_type returns before the label fields are touched. Otherwise all
            // three are written together below.
            default:return;
        }
        label_dx=dx;
        label_dy=dy;
        label_lambda=lambda;
    }

    void init(int[] info, boolean has_label) {
        // decode_bytes sets the same type value.
        type=4;
        // The colour is taken from info only when has_label is set; otherwise the current colour
        // stays.
        if(has_label)color=info[0];
        super.init(has_label);
    }

    @Override
    public String get_latex(boolean is_user_label) {
        // Without a label, the object is named in bold by its one-based index. A LaTeX label is
        // returned as is, and plain text is wrapped in \text{} with each backslash replaced by
        // \backslash followed by a space.
        if(label==null) return "\\textbf{#"+(index+1)+"}";
        else if(label.isLaTeX()) return label.text;
        else return "\\text{"+label.text.replace("\\","\\backslash ")+"}";
    }

    void copy_info(Shade object, boolean copy_label)
    {
        // clone gives this object its own arrays, so later edits to either shade's points do not
        // reach the other.
        x=object.x.clone();
        y=object.y.clone();
        shade_type=object.shade_type;
        label_lambda=object.label_lambda;
        label_dx=object.label_dx;
        label_dy=object.label_dy;
        super.copy_info(object, copy_label);
    }

    @Override
    public byte[] generate_bytes()
    {
        byte[] super_bytes=super.generate_bytes();
        // The buffer holds a 4-byte point count, 16 bytes per point (x then y, 8 bytes each), 24
        // bytes for the three label values, then the base-class bytes; 28 is the count plus those
        // 24. Example: a triangle needs 4+48+24=76 bytes plus the base part.
        ByteBuffer buffer=ByteBuffer.allocate(super_bytes.length+x.length*16+28)
                .put(tools.getBytes(x.length));
        for(int i=0;i<x.length;i++) buffer.put(tools.getBytes(x[i]))
                .put(tools.getBytes(y[i]));
        buffer.put(tools.getBytes(label_lambda))
                .put(tools.getBytes(label_dx))
                .put(tools.getBytes(label_dy));
        // Base-class bytes go last, so decode_bytes can hand everything after the label values to
        // geometry_object.decode_bytes.
        buffer.put(super_bytes);
        return buffer.array();
    }

    /**
     * Fills an existing Shade from bytes laid out as generate_bytes writes them; the read order
     * must match that layout exactly.
     */
    public static void decode_bytes(Context context, byte[] bytes, int version, Shade shade)
    {
        shade.type=4;
        int x_len=tools.getInt(Arrays.copyOfRange(bytes,0,4));
        // Rejects a negative count, or one whose points could not fit in the bytes after the
        // count. Example: with 100 bytes, at most (100-4)/16=6 points are accepted.
        if(x_len<0||x_len>(bytes.length-4)/16)
            throw new IllegalArgumentException("invalid point count: "+x_len);
        shade.x=new double[x_len];
        shade.y=new double[x_len];
        int offset=4;
        for(int i=0;i<x_len;i++)
        {
            shade.x[i]=tools.getDouble(Arrays.copyOfRange(bytes, offset, offset+8));
            offset+=8;
            shade.y[i]=tools.getDouble(Arrays.copyOfRange(bytes, offset, offset+8));
            offset+=8;
        }
        // After the points come label_lambda, label_dx and label_dy, 8 bytes each.
        shade.label_lambda=tools.getDouble(Arrays.copyOfRange(bytes, offset, offset+8));
        offset+=8;
        shade.label_dx=tools.getDouble(Arrays.copyOfRange(bytes, offset, offset+8));
        offset+=8;
        shade.label_dy=tools.getDouble(Arrays.copyOfRange(bytes, offset, offset+8));
        offset+=8;
        // The rest, from offset to the end, is the base-class data, decoded with the same version.
        geometry_object.decode_bytes(context, Arrays.copyOfRange(bytes, offset, bytes.length), version, shade);
    }
}
