/*
 * Records appearance edits to selected objects. For each selected index, the constructor captures
 * an appearance_info from the before list and another from the after list. Forward or backward
 * then writes the matching capture onto the object at that index in the live list. Only style
 * fields are touched and no object moves, so both index maps are the identity over object_num.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.Line_and_Circle;
import io.github.lanrano.geometry.geometry_objects.Value;
import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.ArrayList;
import java.util.List;

public class modify_appearance extends Movement {

    /**
     * Value snapshot of an object's style fields. The text fields are read only when a label
     * exists, line_style only for Line_and_Circle, and value_precision only for Value; otherwise
     * they stay 0.
     */
    static class appearance_info{
        int color, size;
        int visibility;
        boolean is_selectable;
        boolean is_tracked;
        int text_color, text_size;

        int line_style;
        int value_precision;

        appearance_info(geometry_object obj){
            this.color = obj.color;
            this.size = obj.size;
            this.visibility = obj.visibility;
            this.is_selectable = obj.is_selectable;
            this.is_tracked = obj.is_tracked;
            if(obj.label != null){
                this.text_color = obj.label.color;
                this.text_size = obj.label.size;
            }
            if(obj instanceof Line_and_Circle){
                this.line_style = ((Line_and_Circle) obj).line_style;
            }
            if(obj instanceof Value){
                this.value_precision = ((Value) obj).precision;
            }
        }

        /**
         * Writes the snapshot back field by field. For the label, it calls set_color and
         * set_text_size, and only when the saved value differs from the current one.
         */
        void set_appearance(geometry_object obj){
            obj.color = color;
            obj.size = size;
            obj.visibility = visibility;
            obj.is_selectable = is_selectable;
            obj.is_tracked = is_tracked;
            if(obj.label != null){
                if(obj.label.color != text_color)obj.label.set_color(text_color);
                if(obj.label.size != text_size)obj.label.set_text_size(text_size);
            }
            if(obj instanceof Line_and_Circle){
                ((Line_and_Circle) obj).line_style = line_style;
            }
            if(obj instanceof Value){
                ((Value) obj).precision = value_precision;
            }
        }
    }

    /**
     * Pairs a list index with the appearance before and after the edit.
     */
    static class Modify {
        int index;
        appearance_info appearance_before;
        appearance_info appearance_after;

        Modify(int index, appearance_info appearance_before, appearance_info appearance_after) {
            this.index = index;
            this.appearance_before = appearance_before;
            this.appearance_after = appearance_after;
        }
    }

    List<Modify> modifies;
    int object_num;

    public modify_appearance(List<geometry_object> before_objects, List<geometry_object> after_objects, boolean[] is_selected) {
        super.init();
        modifies = new ArrayList<>();
        // Both lists are read at each selected index, so before_objects and after_objects must
        // line up position by position with is_selected.
        for(int i = 0; i < is_selected.length; i++)if(is_selected[i]){
            appearance_info appearance_before = new appearance_info(before_objects.get(i));
            appearance_info appearance_after = new appearance_info(after_objects.get(i));
            modifies.add(new Modify(i, appearance_before, appearance_after));
        }
        // object_num comes from the before list and fixes the length of both index maps.
        this.object_num = before_objects.size();
    }

    @Override
    public void forward(Context context, List<geometry_object> list) {
        // Objects are looked up by their stored index at replay time, so the live list must keep
        // the ordering it had when the edit was recorded.
        for(Modify m : modifies){
            m.appearance_after.set_appearance(list.get(m.index));
        }
    }

    @Override
    public void backward(Context context, List<geometry_object> list) {
        for(Modify m : modifies){
            m.appearance_before.set_appearance(list.get(m.index));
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
        return "修改属性";
    }
}
