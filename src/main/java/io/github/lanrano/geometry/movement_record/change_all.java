/*
 * Records an arbitrary change to the whole list by keeping create_objects_copy snapshots of the
 * list before and after it. Forward and backward replace the list contents with a fresh
 * create_objects_copy of the matching snapshot. An optional caller-supplied map, indexed by old
 * position, gives each object's new position or -1.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.Arrays;
import java.util.List;

public class change_all extends Movement {

    List<geometry_object> old_objects, new_objects;
    int[] index_map_forward, index_map_backward;
    String description;

    public change_all(List<geometry_object> old_list, List<geometry_object> new_list, int[] index_map_forward, String description) {
        super.init();
        this.old_objects = geometry_object.create_objects_copy(old_list, true);
        this.new_objects = geometry_object.create_objects_copy(new_list, true);
        // With no map given, both maps stay null and the getters report every object as unmatched
        // (-1).
        if(index_map_forward != null){
            this.index_map_forward = index_map_forward;
            // maps each new index back to its old index
            this.index_map_backward = new int[new_list.size()];
            Arrays.fill(index_map_backward, -1);
            for(int i = 0; i < index_map_forward.length; i++){
                int target_index = index_map_forward[i];
                // Inverts the forward map. Old [1, -1, 0] over a new list of size 2 gives backward
                // [2, 0].
                if(target_index != -1) index_map_backward[target_index] = i;
            }
        }
        this.description = description;
    }

    public void forward(Context context, List<geometry_object> list) {
        // The list receives a new create_objects_copy result rather than new_objects itself, so
        // later edits to the live list do not go through the stored list.
        List<geometry_object> copy_list = geometry_object.create_objects_copy(new_objects, true);
        list.clear();
        list.addAll(copy_list);
    }

    public void backward(Context context, List<geometry_object> list) {
        List<geometry_object> copy_list = geometry_object.create_objects_copy(old_objects, true);
        list.clear();
        list.addAll(copy_list);
    }

    public int[] get_forward_index_map() {
        if(index_map_forward != null) return index_map_forward;
        else{
            int[] index_map = new int[old_objects.size()];
            Arrays.fill(index_map, -1);
            return index_map;
        }
    }

    public int[] get_backward_index_map() {
        if(index_map_backward != null) return index_map_backward;
        else{
            int[] index_map = new int[new_objects.size()];
            Arrays.fill(index_map, -1);
            return index_map;
        }
    }

    public String get_description() {
        return description;
    }
}
