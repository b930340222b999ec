/*
 * Point where two lines cross, recomputed in refresh_value from the two Line parents. It is marked
 * non-existent when either parent does not exist or no valid crossing is found. Parameters and
 * serialized bytes both keep the order line1, line2.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

// 两直线的交点
public class point_intersect_ll extends Point{
    Line line1;
    Line line2;

    point_intersect_ll(){

    }

    public point_intersect_ll(Object[] params, int[] attributes, boolean has_label){
        line1=(Line)objects.get((int)params[0]);
        line2=(Line)objects.get((int)params[1]);
        init(attributes,has_label);
    }

    @Override
    public void refresh_value() {
        if (!line1.is_exist||!line2.is_exist)
            is_exist=false;
        else{
            // cal_intersect returns an empty array when it finds no crossing. A found point still
            // counts only if it passes is_point_on_line for both lines, so a crossing of the
            // underlying equations can be rejected.
            double[] intersection=Calculation.cal_intersect(line1.A,line1.B,line1.C,line2.A,line2.B,line2.C);
            if (intersection.length>0&&Calculation.is_point_on_line(intersection,line1)&&Calculation.is_point_on_line(intersection,line2)){
                x=intersection[0];
                y=intersection[1];
                is_exist=true;
            }
            else
                is_exist=false;
        }
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_param){
        return new geometry_object[]{line1, line2};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[] {line1.index, line2.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> new_prev_objects, boolean copy_label){
        point_intersect_ll obj=new point_intersect_ll();
        // Parents are looked up by their index in the new list, so that list must hold the copied
        // lines at the same positions as the originals.
        obj.line1=(Line)new_prev_objects.get(line1.index);
        obj.line2=(Line)new_prev_objects.get(line2.index);
        obj.copy_info(this,copy_label);
        return obj;
    }

    @Override
    public String get_object_name() {
        return "intersect_ll";
    }

    @Override
    public byte[] generate_bytes(){
        byte[] bytes=super.generate_bytes();
        // Eight bytes hold the two 4-byte line indices ahead of the superclass bytes, and
        // decode_bytes must read them back in this order.
        return ByteBuffer.allocate(bytes.length+8)
                .put(tools.getBytes(line1.index))
                .put(tools.getBytes(line2.index))
                .put(bytes).array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version,List<geometry_object> prev_objects){
        point_intersect_ll obj=new point_intersect_ll();
        obj.line1=(Line)prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        obj.line2=(Line)prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        decode_bytes(context,Arrays.copyOfRange(bytes, 8, bytes.length),version,obj);
        return obj;
    }
}
