/*
 * Point fixed at the coordinates given to its constructor and tagged with a point_property. It has
 * no parent objects or parameters, and refresh_value leaves x and y as they are.
 */
package io.github.lanrano.geometry.geometry_objects;

import io.github.lanrano.geometry.geometry_statements.point_property;

import java.util.List;

// 标记点
public class point_mark extends Point{
    /**
     * Property attached to this marked point; this class only stores it.
     */
    point_property property;

    public point_mark(double x, double y, point_property property){
        this.x=x;
        this.y=y;
        this.property=property;
    }

    @Override
    public void refresh_value() {

    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_param){
        return new geometry_object[]{};
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[]{};
    }

    @Override
    public geometry_object copy(List<geometry_object> new_prev_objects, boolean copy_label){
        return null;
    }

    @Override
    public String get_object_name() {
        return null;
    }
}
