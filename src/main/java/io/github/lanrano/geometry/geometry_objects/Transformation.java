/*
 * Transformation is the abstract base for reflections across a line and rotations about a point.
 * Two factories build one, either from serialized bytes or from a parameter array whose numbers
 * are indices into the shared objects list. Subclasses compute transformed points, lines, circles,
 * arc ranges and shades, and report their parent objects. change_parent swaps an object reference
 * by reflection, so it needs no subclass code.
 */
package io.github.lanrano.geometry.geometry_objects;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Transformation {
    /**
     * Any other type gives null, so callers must check the result.
     */
    public static Transformation get_transformation(transformation_type type, byte[] data, int version, List<geometry_object> objects) {
        switch (type) {
            case REFLECT:
                return transformation_reflect.decode_bytes(data, version, objects);
            case ROTATE:
                return transformation_rotate.decode_bytes(data, version, objects);
            default:
                return null;
        }
    }

    /**
     * parameters[1] is the index of the mirror line or the rotation centre. For a rotation, a
     * length of 3 means parameters[2] is a literal Double angle; otherwise parameters[2] is the
     * index of a Value that supplies the angle.
     */
    public static Transformation get_transformation(transformation_type type, Object[] parameters, List<geometry_object> objects) {
        switch (type) {
            case REFLECT:
                return new transformation_reflect((Line)(objects.get((int)parameters[1])));
            case ROTATE:
                Point center = (Point)(objects.get((int)parameters[1]));
                if (parameters.length == 3) {
                    Double angle = (Double)parameters[2];
                    return new transformation_rotate(center, angle);
                } else {
                    Value angle_value = (Value)(objects.get((int)parameters[2]));
                    return new transformation_rotate(center, angle_value);
                }
            default:
                return null;
        }
    }

    public abstract double[] cal_transformed_point(geometry_object o);

    public abstract double[] cal_transformed_line(geometry_object o);

    public abstract double[] cal_transformed_circle(geometry_object o);

    public abstract double[] cal_transformed_circle_arc_range(geometry_object o);

    public abstract String get_name();

    public enum transformation_type {
        REFLECT,
        ROTATE,
    }

    public abstract boolean is_exist();

    public abstract int get_line_type(geometry_object o);

    public abstract int get_circle_type(geometry_object o);

    public abstract void refresh_transformed_shade(Shade shade, double[] tr_x, double[] tr_y);

    public abstract Object[] get_params(geometry_object o);

    public abstract Transformation copy(List<geometry_object> objects);

    public abstract geometry_object[] get_parent_objects(geometry_object o, boolean before_transformation);

    /**
     * Walks the declared fields of this class and of every superclass. A field is replaced only
     * when it holds the exact same instance, compared with ==. A field that reflection refuses to
     * read or write raises IllegalAccessException, which is printed and skipped so the remaining
     * fields are still checked.
     */
    public void change_parent(geometry_object old, geometry_object new_object) {
        List<Field> fields = new ArrayList<>(Arrays.asList(this.getClass().getDeclaredFields()));
        Class<?> superClass = this.getClass().getSuperclass();
        while (superClass != null) {
            fields.addAll(Arrays.asList(superClass.getDeclaredFields()));
            superClass = superClass.getSuperclass();
        }
        for (Field field : fields)
            try {
                Object obj = field.get(this);
                if (obj == old) field.set(this, new_object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
    }

    public abstract byte[] generate_bytes();
}
