/*
 * Point at the midpoint of two Point parents, recomputed in refresh_value and existing only while
 * both parents exist. Parameters and serialized bytes keep the order point1, point2. copy and
 * decode_bytes resolve parents by index in the list they are given.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

// 两点的中点
public class point_midpoint extends Point{
    Point point1,point2;

    point_midpoint(){

    }

    /**
     * params[0] and params[1] are indices into objects for the two endpoints.
     */
    public point_midpoint(Object[] params, int[] attributes, boolean has_label){
        point1=(Point)objects.get((int)params[0]);
        point2=(Point)objects.get((int)params[1]);
        init(attributes,has_label);
    }

    @Override
    public void refresh_value(){
        if (!point1.is_exist||!point2.is_exist)
            is_exist=false;
        else{
            // Coordinates are averaged, e.g. (0,0) and (4,2) give (2,1).
            x=(point1.x+point2.x)/2;
            y=(point1.y+point2.y)/2;
            is_exist=true;
        }
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_param){
        return new geometry_object[]{point1, point2};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[] {point1.index, point2.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> new_prev_objects, boolean copy_label){
        point_midpoint obj=new point_midpoint();
        // The new list must already hold copies of both parents at their original indices.
        obj.point1=(Point)new_prev_objects.get(point1.index);
        obj.point2=(Point)new_prev_objects.get(point2.index);
        obj.copy_info(this,copy_label);
        return obj;
    }

    @Override
    public String get_object_name() {
        return "midpoint";
    }

    @Override
    public byte[] generate_bytes(){
        byte[] bytes=super.generate_bytes();
        // Two 4-byte point indices precede the superclass bytes. decode_bytes reads them at
        // offsets 0 and 4 and passes on the rest from offset 8.
        return ByteBuffer.allocate(bytes.length+8)
                .put(tools.getBytes(point1.index))
                .put(tools.getBytes(point2.index))
                .put(bytes).array();
    }
    public static geometry_object decode_bytes(Context context,byte[] bytes,int version,List<geometry_object> prev_objects){
        point_midpoint obj=new point_midpoint();
        obj.point1=(Point)prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        obj.point2=(Point)prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 4, 8)));
        decode_bytes(context,Arrays.copyOfRange(bytes, 8, bytes.length),version,obj);
        return obj;
    }
}
