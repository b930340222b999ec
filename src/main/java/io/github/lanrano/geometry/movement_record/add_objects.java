/*
 * Records objects appended to the end of the list by keeping a create_objects_copy snapshot of the
 * whole list after the addition. Redo puts that snapshot back, and undo trims the trailing
 * added_object_num entries.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.List;

public class add_objects extends Movement {

    //这个操作中所有新加对象都在末尾

    int added_object_num;
    List<geometry_object> after_objects;
    String add_object_info;

    public add_objects(List<geometry_object> source_list, int added_object_num, String add_object_info) {
        super.init();
        // The snapshot is taken here, so source_list must already hold the new objects at its
        // tail.
        this.after_objects = geometry_object.create_objects_copy(source_list, true);
        this.added_object_num = added_object_num;
        this.add_object_info = add_object_info;
    }

    public void forward(Context context, List<geometry_object> list) {
        List<geometry_object> copy_list = geometry_object.create_objects_copy(after_objects, true);
        list.clear();
        list.addAll(copy_list);
    }

    public void backward(Context context, List<geometry_object> list) {
        // Undo relies on the added objects still sitting at the tail. With list size 5 and
        // added_object_num 2, it removes indices 3 and 4.
        list.subList(list.size() - added_object_num, list.size()).clear();
    }

    public int[] get_forward_index_map(){
        int[] index_map = new int[after_objects.size() - added_object_num];
        for(int i = 0; i < index_map.length; i++)index_map[i] = i;
        return index_map;
    }

    public int[] get_backward_index_map(){
        int[] index_map = new int[after_objects.size()];
        for(int i = 0; i < index_map.length - added_object_num; i++)index_map[i] = i;
        for(int i = index_map.length - added_object_num; i < index_map.length; i++)index_map[i] = -1;
        return index_map;
    }

    public String get_description() {
        return add_object_info;
    }
}
