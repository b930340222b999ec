/*
 * Records reflective field edits on the single object at changed_index. Each field_change holds a
 * Field with its old and new value; forward writes every new value and backward writes every old
 * one. Positions never move, so both index maps are the identity over object_num entries.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.lang.reflect.Field;
import java.util.List;

public class change_field extends Movement {

    /**
     * One field's before and after value; the Field must be accessible for set to succeed on the
     * target object.
     */
    public static class field_change {
        Field field;
        Object before, after;

        public field_change(Field field, Object before, Object after) {
            this.field = field;
            this.before = before;
            this.after = after;
        }
    }

    field_change[] field_changes;
    int changed_index;
    int object_num;

    public change_field(Object[] ob_field_changes, int changed_index, int object_num) {
        super.init();
        this.field_changes = new field_change[ob_field_changes.length];
        // Each element is cast to field_change, so an element of any other type makes the
        // constructor throw ClassCastException.
        for(int i = 0; i < ob_field_changes.length; i++) this.field_changes[i] = (field_change) ob_field_changes[i];
        this.changed_index = changed_index;
        this.object_num = object_num;
    }

    @Override
    public void forward(Context context, List<geometry_object> list) {
        geometry_object changed_object = list.get(changed_index);
        for(field_change fc : field_changes) {
            try {
                // An IllegalAccessException is printed and the loop goes on to the next field.
                // Other exceptions thrown by set are not caught here.
                fc.field.set(changed_object, fc.after);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void backward(Context context, List<geometry_object> list) {
        geometry_object changed_object = list.get(changed_index);
        for(field_change fc : field_changes) {
            try {
                fc.field.set(changed_object, fc.before);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public int[] get_forward_index_map(){
        int[] index_map = new int[object_num];
        for(int i = 0; i < index_map.length; i++)index_map[i] = i;
        return index_map;
    }

    public int[] get_backward_index_map(){
        int[] index_map = new int[object_num];
        for(int i = 0; i < index_map.length; i++)index_map[i] = i;
        return index_map;
    }

    @Override
    public String get_description() {
        return "修改变量";
    }
}
