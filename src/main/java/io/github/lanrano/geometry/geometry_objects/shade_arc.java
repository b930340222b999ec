/*
 * Shading attached to a circle's arc, recomputed in refresh_value from the Circle parent. Its
 * three stored points are the circle's centre and the two arc ends. Parameters and bytes hold only
 * the circle index.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

// 圆的圆弧部分涂色
public class shade_arc extends Shade{
    Circle circle;

    shade_arc(){

    }

    public shade_arc(Object[] params, int[] attributes, boolean has_label){
        circle=(Circle) objects.get((int)params[0]);
        // Index 0 holds the centre, 1 the arc start and 2 the arc end.
        x=new double[3];
        y=new double[3];
        shade_type=SHADE_TYPE_ARC;
        init(attributes,has_label);
    }

    @Override
    public void refresh_value() {
        if (!circle.is_exist)
            is_exist=false;
        else{
            // The centre is (-D/2, -E/2), matching a circle written as x² + y² + Dx + Ey + F = 0.
            x[0]=-circle.D/2;
            y[0]=-circle.E/2;

            double r= circle.cal_r();
            // The arc ends lie at radius r along the angles arc_range[0] and arc_range[1], in
            // radians as Math.cos expects. For example, centre (2,0), r = 2 and range {0, π/2}
            // give ends (4,0) and (2,2).
            x[1]=x[0]+Math.cos(circle.arc_range[0])*r;
            y[1]=y[0]+Math.sin(circle.arc_range[0])*r;
            x[2]=x[0]+Math.cos(circle.arc_range[1])*r;
            y[2]=y[0]+Math.sin(circle.arc_range[1])*r;

            is_exist=true;
        }
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_param){
        return new geometry_object[]{circle};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[]{circle.index};
    }

    @Override
    public geometry_object copy(List<geometry_object> new_prev_objects, boolean copy_label){
        shade_arc obj=new shade_arc();
        obj.circle=(Circle)new_prev_objects.get(circle.index);
        obj.copy_info(this,copy_label);
        return obj;
    }

    @Override
    public String get_object_name() {
        return "shade_arc";
    }

    @Override
    public byte[] generate_bytes(){
        byte[] bytes=super.generate_bytes();
        return ByteBuffer.allocate(bytes.length+4)
                .put(tools.getBytes(circle.index))
                .put(bytes).array();
    }
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version,List<geometry_object> prev_objects){
        shade_arc obj=new shade_arc();
        obj.circle=(Circle)prev_objects.get(tools.getInt(Arrays.copyOfRange(bytes, 0, 4)));
        // The no-argument constructor leaves shade_type unset, so decoding sets it here.
        obj.shade_type=SHADE_TYPE_ARC;

        decode_bytes(context,Arrays.copyOfRange(bytes, 4, bytes.length),version,obj);
        return obj;
    }
}
