/*
 * Point at one chosen intersection of a line and a circle, recomputed from those parents in
 * refresh_value. Parents are found by index in objects, in the list passed to copy, or in the list
 * passed to decode_bytes, so they must already sit at those indices. Parameters and bytes both
 * keep the order line, circle, intersection index.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

// 直线和圆的交点
public class point_intersect_lc extends Point{
    // 点 P 是直线 l 和圆 c 的第 i 个交点
    Line line;
    Circle circle;
    /**
     * Index into the array returned by Calculation.cal_lc_intersect that selects which
     * intersection this point is.
     */
    int intersect_index;

    point_intersect_lc(){

    }

    public point_intersect_lc(Object[] params, int[] attributes, boolean has_label){
        line=(Line)objects.get((int)params[0]);
        circle =(Circle)objects.get((int)params[1]);
        try{
            // params[2] may arrive boxed as an Integer or as a Double. Casting a Double to int
            // throws ClassCastException, so the fallback unboxes it as a double and truncates it,
            // e.g. 1.0 gives 1.
            intersect_index =(int)params[2];
        }
        catch (ClassCastException e){
            intersect_index =(int)(double)params[2];
        }
        init(attributes,has_label);
    }

    @Override
    public void refresh_value() {
        if (!line.is_exist||!circle.is_exist)
            is_exist=false;
        else{
            int sgn;
            // sgn is 1 when endpoint2 has the larger x, or equal x and larger y, and -1 otherwise.
            // For example, (0,0) to (0,3) gives 1, while (0,0) to (0,-3) or identical endpoints
            // give -1.
            if (line.endpoint2[0]-line.endpoint1[0]>0||(!(line.endpoint2[0]-line.endpoint1[0]<0)&&line.endpoint2[1]-line.endpoint1[1]>0))
                sgn=1;
            else
                sgn=-1;

            double[][] intersection=Calculation.cal_lc_intersect(line.A,line.B,line.C, circle.D, circle.E, circle.F,sgn);
            if (intersection.length==0)
                is_exist=false;
            else{
                x=intersection[intersect_index][0];
                y=intersection[intersect_index][1];
                // An empty result means no intersection. Otherwise the selected entry must also
                // pass both the on-line and on-circle checks for the point to exist.
                is_exist=Calculation.is_point_on_line(x,y,line)&&Calculation.is_point_on_circle(x,y,circle);
            }
        }
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_param){
        return new geometry_object[]{line, circle};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[]{line.index, circle.index, intersect_index};
    }

    @Override
    public geometry_object copy(List<geometry_object> new_prev_objects, boolean copy_label){
        point_intersect_lc obj=new point_intersect_lc();
        obj.line=(Line)new_prev_objects.get(line.index);
        obj.circle=(Circle) new_prev_objects.get(circle.index);
        obj.intersect_index=intersect_index;
        obj.copy_info(this,copy_label);
        return obj;
    }

    @Override
    public String get_object_name() {
        return "intersect_lc";
    }

    @Override
    public byte[] generate_bytes(){
        byte[] bytes=super.generate_bytes();
        // Three 4-byte ints precede the superclass bytes, and decode_bytes reads them back at
        // offsets 0, 4 and 8.
        return ByteBuffer.allocate(bytes.length+12)
                .put(tools.getBytes(line.index))
                .put(tools.getBytes(circle.index))
                .put(tools.getBytes(intersect_index))
                .put(bytes).array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version,List<geometry_object> prev_objects){
        point_intersect_lc obj=new point_intersect_lc();
        obj.line=(Line)prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        obj.circle=(Circle) prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        obj.intersect_index=tools.getInt(Arrays.copyOfRange(bytes, 8, 12));
        decode_bytes(context,Arrays.copyOfRange(bytes, 12, bytes.length),version,obj);
        return obj;
    }
}
