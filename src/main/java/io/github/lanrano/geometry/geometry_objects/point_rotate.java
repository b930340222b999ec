/*
 * Point obtained by rotating a Point about a center Point, either by a fixed angle or by a linked
 * Value. refresh_value passes get_angle to Calculation.cal_rotate_point. The point is marked
 * non-existent when any parent in use does not exist.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

// 点 P 是点 P0 绕点 O 旋转 x° 的位置
// 有参
// 若 value=null，x有效；否则旋转角度由 value 的值决定，x无效
public class point_rotate extends Point{
    Point center,point;
    Value value;
    double angle;

    /**
     * Returns the stored angle when no Value is linked; otherwise it returns the linked value
     * negated, so v = 30 gives -30.
     */
    double get_angle(){
        if (value==null)
            return angle;
        else
            return -value.v;
    }

    point_rotate(){

    }

    public point_rotate(Object[] params, int[] attributes, boolean has_label){
        center=(Point)objects.get((int)params[0]);
        point=(Point)objects.get((int)params[1]);
        // A 3-element params array carries the angle itself; a longer one carries a Value index in
        // params[2].
        if (params.length==3)
            angle=(double)params[2];
        else{
            value=(Value)objects.get((int)params[2]);
        }
        init(attributes,has_label);
    }

    @Override
    public void refresh_value(){
        if (!point.is_exist||!center.is_exist||(value!=null&&!value.is_exist))
            is_exist=false;
        else{
            double[] rotation_point=Calculation.cal_rotate_point(point.x,point.y,center.x,center.y,get_angle());
            x=rotation_point[0];
            y=rotation_point[1];
            is_exist=true;
        }
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_param){
        // The Value is listed as a parent only when is_param is false and a Value is linked.
        if (is_param||value==null)
            return new geometry_object[]{center,point};
        else
            return new geometry_object[]{center,point,value};
    }

    @Override
    public Object[] get_params(int mode) {
        if (value==null)
            return new Object[]{center.index,point.index,angle};
        else
            return new Object[]{center.index,point.index,value.index,0};
    }

    @Override
    public geometry_object copy(List<geometry_object> new_prev_objects, boolean copy_label){
        point_rotate obj=new point_rotate();
        obj.point=(Point)new_prev_objects.get(point.index);
        obj.center=(Point)new_prev_objects.get(center.index);
        obj.angle=angle;
        if (value!=null)
            obj.value=(Value) new_prev_objects.get(value.index);
        obj.copy_info(this,copy_label);
        return obj;
    }

    @Override
    public String get_object_name() {
        return "rotate";
    }

    @Override
    public byte[] generate_bytes(){
        byte[] bytes=super.generate_bytes();
        // The 20 bytes are the center and point indices (4 each), the angle (8, written even when
        // a Value is linked) and the Value index, where -1 means none.
        return ByteBuffer.allocate(bytes.length+20)
                .put(tools.getBytes(center.index))
                .put(tools.getBytes(point.index))
                .put(tools.getBytes(angle))
                .put(tools.getBytes(value==null?-1:value.index))
                .put(bytes).array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version,List<geometry_object> prev_objects){
        point_rotate obj=new point_rotate();
        obj.center=(Point) prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        obj.point=(Point)prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        obj.angle=tools.getDouble(Arrays.copyOfRange(bytes, 8, 16));
        // Version 1 data has no Value index field, so the superclass bytes start at offset 16.
        // Later versions read the index at 16 and start at 20; a negative index leaves value null.
        if (version==1)
            decode_bytes(context,Arrays.copyOfRange(bytes, 16, bytes.length),version,obj);
        else{
            int value_index=tools.getInt(Arrays.copyOfRange(bytes, 16, 20));
            if (value_index>=0)
                obj.value=(Value)prev_objects.get(value_index);
            decode_bytes(context,Arrays.copyOfRange(bytes, 20, bytes.length),version,obj);
        }
        return obj;
    }
}
