/*
 * Point at the mirror image of a Point across a Line. refresh_value computes it with
 * Calculation.cal_reflection_point from the point's coordinates and the line's coefficients A, B
 * and C. Constructor parameters, get_params and the serialized bytes all place the axis first and
 * the point second.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

// 点 P 是点 P0 关于直线 l 的反射位置
public class point_reflect extends Point{
    Line axis;
    Point point;

    point_reflect(){

    }

    /**
     * params[0] is the axis line index and params[1] is the reflected point's index; both are
     * looked up in objects.
     */
    public point_reflect(Object[] params, int[] attributes, boolean has_label){
        axis=(Line) objects.get((int)params[0]);
        point=(Point)objects.get((int)params[1]);
        init(attributes,has_label);
    }

    @Override
    public void refresh_value(){
        if (!point.is_exist||!axis.is_exist)
            is_exist=false;
        else{
            double[] reflection_point=Calculation.cal_reflection_point(point.x,point.y,axis.A,axis.B,axis.C);
            x=reflection_point[0];
            y=reflection_point[1];
            // No further check is made: the image exists whenever both parents exist.
            is_exist=true;
        }
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_param){
        return new geometry_object[]{axis, point};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[]{axis.index, point.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> new_prev_objects, boolean copy_label){
        // Parents are looked up by index in the new list, so the order of these assignments does
        // not matter.
        point_reflect obj=new point_reflect();
        obj.point=(Point)new_prev_objects.get(point.index);
        obj.axis=(Line)new_prev_objects.get(axis.index);
        obj.copy_info(this,copy_label);
        return obj;
    }

    @Override
    public String get_object_name() {
        return "reflect";
    }

    @Override
    public byte[] generate_bytes(){
        byte[] bytes=super.generate_bytes();
        // Axis index, then point index, 4 bytes each, come before the superclass bytes;
        // decode_bytes reads them at offsets 0 and 4.
        return ByteBuffer.allocate(bytes.length+8)
                .put(tools.getBytes(axis.index))
                .put(tools.getBytes(point.index))
                .put(bytes).array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version,List<geometry_object> prev_objects){
        point_reflect obj=new point_reflect();
        obj.axis=(Line)prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        obj.point=(Point)prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        decode_bytes(context,Arrays.copyOfRange(bytes, 8, bytes.length),version,obj);
        return obj;
    }
}
