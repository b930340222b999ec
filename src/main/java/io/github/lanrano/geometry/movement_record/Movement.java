/*
 * Base for undoable edits to a list of geometry objects: forward redoes an edit on the list in
 * place, backward undoes it, and the index maps relate object positions before and after.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.List;

public abstract class Movement {

    /**
     * Creation time in milliseconds, set by init, which each subclass constructor calls first.
     */
    long move_time;

    protected void init(){
        move_time = System.currentTimeMillis();
    }

    public abstract void forward(Context context, List<geometry_object> list);
    public abstract void backward(Context context, List<geometry_object> list);
    // the index map of objects after forward
    public abstract int[] get_forward_index_map();
    public abstract int[] get_backward_index_map();
    public abstract String get_description();

}
