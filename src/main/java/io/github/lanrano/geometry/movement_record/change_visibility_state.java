/*
 * Records toggling the visibility of selected objects. The constructor saves each selected index
 * with its visibility at that moment; forward sets a toggled value computed from that saved state,
 * and backward writes the saved state back. Because forward works from the saved value rather than
 * the current one, applying it twice does not toggle back. No object moves, so both index maps are
 * the identity over object_num.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.ArrayList;
import java.util.List;

public class change_visibility_state extends Movement {

    /**
     * Parallel lists: before_visibility_state.get(i) is the saved visibility of the object at
     * indexes.get(i).
     */
    List<Integer> indexes;
    List<Integer> before_visibility_state;
    String description;
    int object_num;

    public change_visibility_state(List<geometry_object> src_objects, boolean[] selected_objects, String description) {
        super.init();
        indexes = new ArrayList<>();
        before_visibility_state = new ArrayList<>();
        int len = selected_objects.length;
        // selected_objects is read up to its own length, so it must not be longer than
        // src_objects.
        for(int i = 0; i < len; i++) {
            if (selected_objects[i]) {
                indexes.add(i);
                before_visibility_state.add(src_objects.get(i).visibility);
            }
        }
        this.description = description;
        this.object_num = src_objects.size();
    }

    @Override
    public void forward(Context context, List<geometry_object> list) {
        for(int i = 0; i < indexes.size(); i++){
            geometry_object mgo = list.get(indexes.get(i));
            int before = before_visibility_state.get(i);
            // 0 or 1 -> 2, 2 -> 1, anything else unchanged
            if(before == geometry_object.VISIBILITY_GONE || before == geometry_object.VISIBILITY_INVISIBLE)mgo.visibility = geometry_object.VISIBILITY_VISIBLE;
            else if(before == geometry_object.VISIBILITY_VISIBLE)mgo.visibility = geometry_object.VISIBILITY_INVISIBLE;
        }
    }

    @Override
    public void backward(Context context, List<geometry_object> list) {
        for(int i = 0; i < indexes.size(); i++){
            geometry_object mgo = list.get(indexes.get(i));
            int before = before_visibility_state.get(i);
            mgo.visibility = before;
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
        return description;
    }
}
