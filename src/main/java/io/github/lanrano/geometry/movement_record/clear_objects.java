/*
 * Records emptying the list. Forward clears it, and backward restores a create_objects_copy
 * snapshot taken at construction.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.Arrays;
import java.util.List;

public class clear_objects extends Movement {

    List<geometry_object> before_objects;

    public clear_objects(List<geometry_object> before_objects) {
        super.init();
        // The snapshot must be taken before the caller clears its own list.
        this.before_objects = geometry_object.create_objects_copy(before_objects, true);
    }

    @Override
    public void forward(Context context, List<geometry_object> list) {
        list.clear();
    }

    @Override
    public void backward(Context context, List<geometry_object> list) {
        List<geometry_object> copy_list = geometry_object.create_objects_copy(before_objects, true);
        list.clear();
        list.addAll(copy_list);
    }

    @Override
    public int[] get_forward_index_map(){
        // Every old position maps to -1 because nothing survives the clear.
        int[] index_map = new int[before_objects.size()];
        Arrays.fill(index_map, -1);
        return index_map;
    }

    @Override
    public int[] get_backward_index_map(){
        // After a clear there are no objects, so the backward map is empty.
        return new int[0];
    }

    @Override
    public String get_description() {
        return "清空对象";
    }
}
