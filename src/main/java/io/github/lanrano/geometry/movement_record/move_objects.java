/*
 * Records how selected objects moved between two snapshots of the object list so that the move can
 * be replayed or undone. The constructor walks the selection and stores each free point's or text
 * item's coordinates, and each point_in_object's lambda, as they were before and after. forward
 * writes the "after" values into a list laid out like those snapshots, and backward writes the
 * "before" values. The index maps are identity maps because a move never adds, removes or reorders
 * objects.
 */
package io.github.lanrano.geometry.movement_record;

import android.content.Context;

import io.github.lanrano.geometry.geometry_objects.Text_and_Value;
import io.github.lanrano.geometry.geometry_objects.geometry_object;
import io.github.lanrano.geometry.geometry_objects.point_freepoint;
import io.github.lanrano.geometry.geometry_objects.point_in_object;

import java.util.ArrayList;
import java.util.List;

public class move_objects extends Movement {

	/**
	 * One recorded change for the object at index; for a point_in_object only the X fields are
	 * used, holding lambda, and the Y fields are 0.
	 */
	static class Move {
		int index;
		double beforeX, beforeY, afterX, afterY;
		Move(int index,double beforeX,double beforeY,double afterX,double afterY) {
			this.index=index;
			this.beforeX=beforeX;
			this.beforeY=beforeY;
			this.afterX=afterX;
			this.afterY=afterY;
		}
	}
	
	List<Move> moves=new ArrayList<>();
	
	int object_num;
	
	/**
	 * before and after must line up by index, and each selected index must hold the same type in
	 * both lists, or the cast throws ClassCastException; selected objects of any other type record
	 * nothing.
	 */
	public move_objects(List<geometry_object> before,List<geometry_object> after,boolean selected[]) {
		init();
		for(int i=0;i<selected.length;i++)
			if(selected[i]){
				geometry_object temp=before.get(i);
				if(temp instanceof point_freepoint) {
					point_freepoint p=(point_freepoint)(temp);
					point_freepoint p2=(point_freepoint)(after.get(i));
					moves.add(new Move(i,p.coordX,p.coordY,p2.coordX,p2.coordY));
				}else if(temp instanceof Text_and_Value) {
					Text_and_Value text=(Text_and_Value)(temp);
					Text_and_Value text2=(Text_and_Value)(after.get(i));
					moves.add(new Move(i,text.coordX,text.coordY,text2.coordX,text2.coordY));
				}else if(temp instanceof point_in_object) {
					point_in_object p=(point_in_object)(temp);
					point_in_object p2=(point_in_object)(after.get(i));
					moves.add(new Move(i,p.lambda,0,p2.lambda,0));
				}
			}
		// Uses the full list length rather than the number of moves, so that the index maps cover
		// every object.
		object_num=before.size();
	}
	
	@Override
	public void forward(Context context, List<geometry_object> result_list) {
		for(int i=0;i<moves.size();i++) {
			// Looks the object up by its recorded index, so result_list must keep the positions
			// the snapshots had.
			geometry_object temp=result_list.get(moves.get(i).index);
			if(temp instanceof point_freepoint) {
				point_freepoint p=(point_freepoint)(temp);
				p.coordX=moves.get(i).afterX;
				p.coordY=moves.get(i).afterY;
			}else if(temp instanceof Text_and_Value) {
				Text_and_Value text=(Text_and_Value)(temp);
				text.coordX=moves.get(i).afterX;
				text.coordY=moves.get(i).afterY;
			}else if(temp instanceof point_in_object) {
				point_in_object p=(point_in_object)(temp);
				// lambda was stored in the X slot, so afterX carries it back.
				p.lambda=moves.get(i).afterX;
			}
		}
	}

	@Override
	public void backward(Context context, List<geometry_object> result_list) {
		for(int i=0;i<moves.size();i++) {
			geometry_object temp=result_list.get(moves.get(i).index);
			if(temp instanceof point_freepoint) {
				point_freepoint p=(point_freepoint)(temp);
				p.coordX=moves.get(i).beforeX;
				p.coordY=moves.get(i).beforeY;
			}else if(temp instanceof Text_and_Value) {
				Text_and_Value text=(Text_and_Value)(temp);
				text.coordX=moves.get(i).beforeX;
				text.coordY=moves.get(i).beforeY;
			}else if(temp instanceof point_in_object) {
				point_in_object p=(point_in_object)(temp);
				p.lambda=moves.get(i).beforeX;
			}
		}
	}

	@Override
	public int[] get_forward_index_map() {
		// Identity map, e.g. object_num 3 gives [0,1,2], since no object changes position.
		int result[]=new int[object_num];
		for(int i=0;i<object_num;i++)result[i]=i;
		return result;
	}
	
	@Override
	public int[] get_backward_index_map() {
		int result[]=new int[object_num];
		for(int i=0;i<object_num;i++) {
			result[i]=i;
		}
		return result;
	}

	@Override
	public String get_description() {
		return "移动对象";
	}

}
