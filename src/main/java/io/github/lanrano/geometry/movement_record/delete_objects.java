/*
 * Records deleting the flagged objects. Forward removes them in place and renumbers the survivors;
 * backward restores a snapshot of the list taken before the deletion.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.geometry_object;
import io.github.lanrano.geometry.geometry_objects.value_calculation;

import java.util.List;

public class delete_objects extends Movement {

    List<geometry_object> before_objects;
    /**
     * True at i when the object at pre-deletion index i is deleted.
     */
    boolean[] book_deleted_objects;

    public delete_objects(List<geometry_object> before_objects, boolean[] book_deleted_objects) {
        super.init();
        this.before_objects = geometry_object.create_objects_copy(before_objects, true);
        this.book_deleted_objects = book_deleted_objects;
    }

    @Override
    public void forward(Context context, List<geometry_object> list) {
        int[] index_map = get_forward_index_map();
        // The loop walks from the end, so removing index i does not shift the indices still to be
        // visited. index_map, built from pre-deletion positions, gives each survivor its new
        // index.
        for(int i = list.size() - 1; i >= 0; i--){
            if(book_deleted_objects[i]){
                list.remove(i);
            }else{
                list.get(i).index = index_map[i];
                if(list.get(i) instanceof value_calculation){
                    ((value_calculation)(list.get(i))).refresh_expression(index_map);
                }
            }
        }
    }

    @Override
    public void backward(Context context, List<geometry_object> list) {
        List<geometry_object> copy_list = geometry_object.create_objects_copy(before_objects, true);
        list.clear();
        list.addAll(copy_list);
    }

    @Override
    public int[] get_forward_index_map(){
        int[] index_map = new int[before_objects.size()];
        int cnt = 0;
        // Each survivor shifts down by the number of deletions before it. Flags [F, T, F, T, F]
        // give [0, -1, 1, -1, 2].
        for(int i = 0; i < before_objects.size(); i++){
            if(book_deleted_objects[i]){
                index_map[i] = -1;
                cnt++;
            }
            else index_map[i] = i - cnt;
        }
        return index_map;
    }

    @Override
    public int[] get_backward_index_map(){
        int cnt = 0;
        for(boolean del : book_deleted_objects)if(!del)cnt++;
        int[] index_map = new int[cnt];
        cnt = 0;
        for(int i = 0; i < book_deleted_objects.length; i++)
            if(!book_deleted_objects[i]){
                // Lists the old index of each survivor in order; the same flags give [0, 2, 4].
                index_map[cnt] = i;
                cnt++;
            }
        return index_map;
    }

    @Override
    public String get_description() {
        return "删除对象";
    }
}
