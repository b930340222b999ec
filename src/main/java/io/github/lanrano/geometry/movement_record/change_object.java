/*
 * Records an edit to one object by keeping create_objects_copy snapshots of the whole list before
 * and after it. Forward and backward replace the list contents with a fresh create_objects_copy of
 * the matching snapshot. Both index maps are the identity, since no object changes position.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.List;

public class change_object extends Movement {

    List<geometry_object> old_objects, new_objects;
    int changed_index;
    String message;

    public change_object(List<geometry_object> old_list, List<geometry_object> new_list, int changed_index, String message) {
        super.init();
        this.old_objects = geometry_object.create_objects_copy(old_list, true);
        this.new_objects = geometry_object.create_objects_copy(new_list, true);
        this.changed_index = changed_index;
        this.message = message;
    }

    @Override
    public void forward(Context context, List<geometry_object> list) {
        // The list receives a new create_objects_copy result rather than new_objects itself, so
        // redo can run again after the live list has been edited.
        List<geometry_object> copy_list = geometry_object.create_objects_copy(new_objects, true);
        list.clear();
        list.addAll(copy_list);
    }

    @Override
    public void backward(Context context, List<geometry_object> list) {
        List<geometry_object> copy_list = geometry_object.create_objects_copy(old_objects, true);
        list.clear();
        list.addAll(copy_list);
    }

    public int[] get_forward_index_map(){
        int[] index_map = new int[old_objects.size()];
        for(int i = 0; i < index_map.length; i++)index_map[i] = i;
        return index_map;
    }

    public int[] get_backward_index_map(){
        int[] index_map = new int[new_objects.size()];
        for(int i = 0; i < index_map.length; i++)index_map[i] = i;
        return index_map;
    }


    @Override
    public String get_description() {
        return this.message;
    }
}
