/*
 * Point at one chosen intersection of a line and a conic, recomputed in refresh_value from both
 * parents. Calculation.cal_lq_intersect takes the Line and Conic objects themselves rather than
 * their coefficients. The result is tested only against the line. Parameters and bytes keep the
 * order line, conic, intersection index.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

// 直线和二次曲线的交点
public class point_intersect_lq extends Point{
    // 点 P 是直线 l 和二次曲线 q 的第 i 个交点
    Line line;
    Conic conic;
    /**
     * Position in the array returned by cal_lq_intersect; refresh_value reads that row directly.
     */
    int intersect_index;

    point_intersect_lq(){

    }

    public point_intersect_lq(Object[] params, int[] attributes, boolean has_label){
        line=(Line)objects.get((int)params[0]);
        conic=(Conic)objects.get((int)params[1]);
        try{
            // A Double-boxed params[2] makes the int cast throw ClassCastException, so the
            // fallback unboxes it as a double and truncates it, e.g. 2.0 gives 2.
            intersect_index =(int)params[2];
        }
        catch (ClassCastException e){
            intersect_index =(int)(double)params[2];
        }
        init(attributes,has_label);
    }

    @Override
    public void refresh_value() {
        if (!line.is_exist||!conic.is_exist)
            is_exist=false;
        else{
            double[][] intersection=Calculation.cal_lq_intersect(line,conic);
            if (intersection.length==0)
                is_exist=false;
            else{
                x=intersection[intersect_index][0];
                y=intersection[intersect_index][1];
                // After a non-empty result, existence rests only on is_point_on_line; no on-conic
                // test is made here.
                is_exist=Calculation.is_point_on_line(x,y,line);
            }
        }
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_param){
        return new geometry_object[]{line, conic};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[]{line.index, conic.index, intersect_index};
    }

    @Override
    public geometry_object copy(List<geometry_object> new_prev_objects, boolean copy_label){
        point_intersect_lq obj=new point_intersect_lq();
        obj.line=(Line)new_prev_objects.get(line.index);
        obj.conic=(Conic) new_prev_objects.get(conic.index);
        obj.intersect_index=intersect_index;
        obj.copy_info(this,copy_label);
        return obj;
    }

    @Override
    public String get_object_name() {
        return "intersect_lq";
    }

    @Override
    public byte[] generate_bytes(){
        byte[] bytes=super.generate_bytes();
        // Three 4-byte ints come before the superclass bytes, and decode_bytes reads them back at
        // offsets 0, 4 and 8.
        return ByteBuffer.allocate(bytes.length+12)
                .put(tools.getBytes(line.index))
                .put(tools.getBytes(conic.index))
                .put(tools.getBytes(intersect_index))
                .put(bytes).array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version,List<geometry_object> prev_objects){
        point_intersect_lq obj=new point_intersect_lq();
        obj.line=(Line)prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        obj.conic=(Conic) prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        obj.intersect_index=tools.getInt(Arrays.copyOfRange(bytes, 8, 12));
        decode_bytes(context,Arrays.copyOfRange(bytes, 12, bytes.length),version,obj);
        return obj;
    }
}
