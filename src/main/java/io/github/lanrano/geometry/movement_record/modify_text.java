/*
 * Records label edits on flagged objects. Each Modify keeps Label.copy() results taken before and
 * after the edit, together with the label placement values, and forward or backward installs one
 * side onto the object at the stored index. A missing label on that side removes the object's
 * label. No object moves, so both index maps are the identity over object_num.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.Circle;
import io.github.lanrano.geometry.geometry_objects.Label;
import io.github.lanrano.geometry.geometry_objects.Line;
import io.github.lanrano.geometry.geometry_objects.Point;
import io.github.lanrano.geometry.geometry_objects.Shade;
import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.ArrayList;
import java.util.List;

public class modify_text extends Movement {

    /**
     * One object's label change. The dx, dy and lambda fields hold placement values for both sides
     * and stay 0 for types that lack them.
     */
    static class Modify{
        int index;
        Label label_before, label_after;
        double dx_before, dy_before, dx_after, dy_after;
        double lambda_before, lambda_after;

        Modify(int index, geometry_object object_before, geometry_object object_after){

            this.index = index;
            // A null label on either side stays null, and forward or backward then clears the
            // object's label.
            if(object_before.label != null)this.label_before = object_before.label.copy();
            if(object_after.label != null)this.label_after = object_after.label.copy();

            // The type of object_before picks the branch, and object_after is cast to that same
            // type, so both must be the same kind of object or the cast throws ClassCastException.
            // Point has no lambda, so both lambda fields stay 0 for points.
            if(object_before instanceof Point){

                Point p_before = (Point) object_before;
                Point p_after = (Point) object_after;

                dx_before = p_before.label_dx;
                dy_before = p_before.label_dy;

                dx_after = p_after.label_dx;
                dy_after = p_after.label_dy;

            }
            else if(object_before instanceof Line){

                Line l_before = (Line) object_before;
                Line l_after = (Line) object_after;

                dx_before = l_before.label_dx;
                dy_before = l_before.label_dy;
                lambda_before = l_before.label_lambda;

                dx_after = l_after.label_dx;
                dy_after = l_after.label_dy;
                lambda_after = l_after.label_lambda;

            }
            else if(object_before instanceof Circle){

                Circle c_before = (Circle) object_before;
                Circle c_after = (Circle) object_after;

                dx_before = c_before.label_dx;
                dy_before = c_before.label_dy;
                lambda_before = c_before.label_lambda;

                dx_after = c_after.label_dx;
                dy_after = c_after.label_dy;
                lambda_after = c_after.label_lambda;

            }
            else if(object_before instanceof Shade){

                Shade s_before = (Shade) object_before;
                Shade s_after = (Shade) object_after;

                dx_before = s_before.label_dx;
                dy_before = s_before.label_dy;
                lambda_before = s_before.label_lambda;

                dx_after = s_after.label_dx;
                dy_after = s_after.label_dy;
                lambda_after = s_after.label_lambda;

            }

        }

        /**
         * Writes the before values when backward is true and the after values otherwise, into the
         * same-named fields of the object's type. A Point takes only dx and dy, and objects of
         * other types are left unchanged.
         */
        void set_object_label_pos_variables(geometry_object object, boolean backward){

            double dx = backward ? dx_before : dx_after;
            double dy = backward ? dy_before : dy_after;
            double lambda = backward ? lambda_before : lambda_after;

            // The instanceof order mirrors the constructor, so each type gets back exactly the
            // fields captured for it.
            if(object instanceof Point){

                Point p = (Point) object;
                p.label_dx = dx;
                p.label_dy = dy;

            }
            else if(object instanceof Line){

                Line l = (Line) object;
                l.label_dx = dx;
                l.label_dy = dy;
                l.label_lambda = lambda;

            }
            else if(object instanceof Circle){

                Circle c = (Circle) object;
                c.label_dx = dx;
                c.label_dy = dy;
                c.label_lambda = lambda;

            }
            else if(object instanceof Shade){

                Shade s = (Shade) object;
                s.label_dx = dx;
                s.label_dy = dy;
                s.label_lambda = lambda;

            }

        }

    }

    List<Modify> modifies;
    int object_num;

    /**
     * src_list and new_list are read at each flagged index, so they must hold the same objects in
     * the same order.
     */
    public modify_text(List<geometry_object> src_list, List<geometry_object> new_list, boolean[] modified) {
        super.init();
        modifies = new ArrayList<>();
        for(int i = 0; i < modified.length; i++)if(modified[i]){
            modifies.add(new Modify(i, src_list.get(i), new_list.get(i)));
        }
        // object_num is the size of the source list and sets the length of both identity index
        // maps.
        this.object_num = src_list.size();
    }

    @Override
    public void forward(Context context, List<geometry_object> list) {
        for(Modify m : modifies){
            if(m.label_after != null){
                // Placement is written only when a label is installed. With no label on this side,
                // the offsets are left as they are.
                list.get(m.index).label = m.label_after.copy();
                m.set_object_label_pos_variables(list.get(m.index), false);
            }
            else list.get(m.index).label = null;
        }
    }

    @Override
    public void backward(Context context, List<geometry_object> list) {
        for(Modify m : modifies){
            if(m.label_before != null){
                // Mirrors forward with the before side, passing true so that the before offsets
                // are written.
                list.get(m.index).label = m.label_before.copy();
                m.set_object_label_pos_variables(list.get(m.index), true);
            }
            else list.get(m.index).label = null;
        }
    }

    @Override
    public int[] get_forward_index_map(){
        int[] index_map = new int[object_num];
        for(int i = 0; i < index_map.length; i++)index_map[i] = i;
        return index_map;
    }

    @Override
    public int[] get_backward_index_map(){
        int[] index_map = new int[object_num];
        for(int i = 0; i < index_map.length; i++)index_map[i] = i;
        return index_map;
    }

    @Override
    public String get_description() {
        return "修改文本";
    }
}
