/*
 * Groups several Movements into one step that is applied and undone as a unit. forward runs the
 * parts in order and backward runs them in reverse, so each part undoes from the state its own
 * forward produced. The constructor and merge compose the parts' index maps so that the group's
 * maps take an index straight across the whole group, with -1 kept for an object that has no
 * counterpart.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class multiple_moves extends Movement {

	List<Movement> movements=new ArrayList<>();
	String description;
	int index_map_forward[],index_map_backward[];
	
	/**
	 * items must not be empty, or items[0] throws ArrayIndexOutOfBoundsException.
	 */
	public multiple_moves(String description, Movement... items) {
		init();
		movements.addAll(Arrays.asList(items));
		this.description=description;
		index_map_forward=items[0].get_forward_index_map();
		for(int i=1;i<items.length;i++) {
			int other[]=items[i].get_forward_index_map();
			for(int j=0;j<index_map_forward.length;j++) {
				// Sends each position through the next map; e.g. first [0,-1,1] then [1,0] gives
				// [1,-1,0], with -1 left alone because it cannot be used as an index.
				if(index_map_forward[j]!=-1)index_map_forward[j]=other[index_map_forward[j]];
			}
		}
		// The backward map is composed from the last part toward the first, which is the order an
		// undo takes.
		index_map_backward=items[items.length-1].get_backward_index_map();
		for(int i=items.length-2;i>=0;i--) {
			int other[]=items[i].get_backward_index_map();
			for(int j=0;j<index_map_backward.length;j++) {
				if(index_map_backward[j]!=-1)index_map_backward[j]=other[index_map_backward[j]];
			}
		}
	}
	
	public void merge(Movement m) {
		movements.add(m);
		int other[]=m.get_forward_index_map();
		for(int i=0;i<index_map_forward.length;i++)
			if(index_map_forward[i]!=-1)index_map_forward[i]=other[index_map_forward[i]];
		other=m.get_backward_index_map();
		// Each entry of the new part's backward map is passed through the existing backward map,
		// giving a map indexed by positions after m.
		for(int i=0;i<other.length;i++) {
			if(other[i]!=-1)other[i]=index_map_backward[other[i]];
		}
		index_map_backward=other;
	}
	
	@Override
	public void forward(Context context, List<geometry_object> result_list) {
		for(Movement m:movements) {
			m.forward(context,result_list);
		}
	}

	@Override
	public void backward(Context context, List<geometry_object> result_list) {
		for(int i=movements.size()-1;i>=0;i--) {
			movements.get(i).backward(context,result_list);
		}
	}

	@Override
	public int[] get_forward_index_map() {
		// Returns a copy, so a caller that edits the array cannot change the group's stored map.
		return index_map_forward.clone();
	}

	@Override
	public int[] get_backward_index_map() {
		return index_map_backward.clone();
	}

	@Override
	public String get_description() {
		return description;
	}

}
