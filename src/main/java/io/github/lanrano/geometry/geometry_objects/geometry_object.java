/*
 * Defines the common base of the figure classes and the static registry they share. The objects
 * list holds registered figures in creation order, init stores each one's position as its index,
 * and object_num counts them. remove, change_index and change_object adjust indices, list slots
 * and selected_objects when entries are dropped, moved or replaced. Subclasses supply geometry,
 * drawing, labels and parent links. This class handles labelling, selection, bulk refresh,
 * reflective parent rewiring, copying, a debugging dump and the 16-byte display header of the
 * binary format.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import io.github.lanrano.geometry.geometry_calculation.calculate_function;
import io.github.lanrano.geometry.geometry_calculation.calculate_unit;
import io.github.lanrano.geometry.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class geometry_object {
    public int type;//{"value", "point", "line", "segment", "ray", "circle", "conic"};
    /**
     * Position in objects, set by init. -1 marks an object that was never registered, and remove
     * and change_object then leave the list alone.
     */
    public int index;
    public Label label;
    public int color, size;
    public boolean is_selected;
    public boolean is_selectable = true;
    public boolean is_tracked;
    public boolean is_exist;
    /**
     * Holds one of the three constants below, and only VISIBILITY_VISIBLE makes is_visible true.
     */
    public int visibility = VISIBILITY_VISIBLE;
    public static final int VISIBILITY_VISIBLE = 2;
    public static final int VISIBILITY_INVISIBLE = 1;
    public static final int VISIBILITY_GONE = 0;
    public boolean is_visible() {return visibility == VISIBILITY_VISIBLE;}
    public geometry_object[] get_parent_objects() {return get_parent_objects(false);}
    public abstract geometry_object[] get_parent_objects(boolean in_exist);
    public abstract Object[] get_params(int mode);
    public Object[] get_params() {return get_params(0);}
    /**
     * Only types 0 to 4 and 7 carry a shown label, and has_label additionally needs a Label object
     * to exist.
     */
    public boolean has_explicit_label() {return type <= 4 || type == 7;}
    public boolean has_label() {return label != null && (type <= 4 || type == 7);}
    /**
     * Next-letter counter per type, indexed by type - 1. create_label takes the counter modulo 26,
     * so a counter of 28 gives 'C' for points and conics or 'c' otherwise, and the counter then
     * becomes 29.
     */
    public static int[] current_label = new int[] {0, 9, 2, 0, 0, 0, 0, 2};
    public abstract boolean is_in_area(double x1, double y1, double x2, double y2);
    /**
     * Returns true when it created a label or made a hidden one visible again, and false if the
     * label was already visible.
     */
    public boolean create_label(Context context, ViewGroup parent, int touchX, int touchY,
                                int screen_w, HashMap<String, Value> values) {
        if(label == null) {
            // points and conics get upper-case labels, everything else lower-case
            boolean is_point = this instanceof Point;
            char c = (char) ((is_point || this instanceof Conic ? 65 : 97) +
                    (current_label[type - 1]++ % 26));
            String text = c + "";
            label = new Label(context, text, touchX, touchY, screen_w);
            if(is_point) find_text_location();
            // The view is attached hidden even though label.is_visible is set to true.
            label.view.setVisibility(View.INVISIBLE);
            parent.addView(label.view);
            label.is_visible = true;

            // Every value_calculation in objects then rebuilds its latex from values.
            refresh_object_latex(values);

            return true;
        }
        if(!label.is_visible) {
            label.is_visible = true;
            return true;
        }
        return false;
    }
    public abstract void cal_label_coord();
    public abstract void find_text_location();
    public abstract void refresh_label_pos_definition(double x, double y);
    public abstract void refresh_label();
    public abstract void refresh_value();
    public abstract String get_object_name();
    /**
     * View transform shared by all objects; destroy_static_info restores scale 1 and zero offsets.
     */
    public static double scale = 1, screen_size;
    public static double movedX = 0, movedY = 0;
    /**
     * refresh walks this list front to back, and change_object rewires only entries after the
     * replaced one, so both rely on dependents following their parents.
     */
    public static List<geometry_object> objects = new ArrayList<geometry_object>();
    /**
     * change_selection_state and clear_selected_objects keep this list in step with each object's
     * is_selected flag.
     */
    public static List<geometry_object> selected_objects = new ArrayList<geometry_object>();
    public static void clear_selected_objects() {
        for(geometry_object object : selected_objects) object.is_selected = false;
        selected_objects.clear();
    }
    public static int object_num = 0;
    static Xfermode src_mode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    static int selection_color, alpha_color, alpha_color_2;
    public static int angle_unit = 0;
    /**
     * ANDing the alpha byte with 0x80 and 0x20 keeps the RGB bits and caps the alpha at those
     * values, so 0xFF112233 gives 0x80112233 and 0x20112233.
     */
    public static void set_selection_color(int color) {
        selection_color = color;
        alpha_color = color & 0x80FFFFFF;
        alpha_color_2 = color & 0x20FFFFFF;
    }
    /**
     * Only labelled objects join objects, taking the next index and raising object_num; the others
     * get index -1 and stay off the list.
     */
    public void init(boolean has_label) {
        if(has_label) {
            index = object_num;
            objects.add(this);
            object_num++;
        }
        else index = -1;
    }
    /**
     * Resets all shared registry, view and label-counter state. The lists are replaced rather than
     * cleared, so any old reference still sees the old contents.
     */
    public static void destroy_static_info() {
        object_num = 0;
        objects = new ArrayList<geometry_object>();
        selected_objects = new ArrayList<geometry_object>();
        movedX = 0;
        movedY = 0;
        scale = 1;
        current_label = new int[] {0, 9, 2, 0, 0, 0, 0, 2};
    }
    /**
     * Recomputes every registered object in list order and re-places labels only for objects that
     * exist and have a label.
     */
    public static void refresh() {
        for(geometry_object object : objects) {
            object.refresh_value();
            if(object.label != null && object.is_exist) object.refresh_label();
        }
    }
    public static void change_object(geometry_object old_object, geometry_object new_object) {
        change_object(old_object, new_object, false);
    }
    /**
     * The new object takes over the old one's index, label and display state, and its slot in
     * selected_objects if selected, so a selected old_object must be in that list. When
     * change_parent is true, every later entry has its references to old_object redirected to
     * new_object.
     */
    public static void change_object(geometry_object old_object, geometry_object new_object, boolean change_parent) {
        new_object.index = old_object.index;
        new_object.label = old_object.label;
        new_object.color = old_object.color;
        new_object.size = old_object.size;
        new_object.is_selected = old_object.is_selected;
        if(old_object.is_selected) {
            selected_objects.set(selected_objects.indexOf(old_object), new_object);
        }
        new_object.is_selectable = old_object.is_selectable;
        new_object.is_tracked = old_object.is_tracked;
        new_object.is_exist = old_object.is_exist;
        new_object.visibility = old_object.visibility;
        int index = new_object.index;
        if(index != -1) {
            objects.set(index, new_object);
            if(change_parent) for(int i = new_object.index + 1; i < objects.size(); i++) {
                objects.get(i).change_parent(old_object, new_object);
            }
        }
    }
    /**
     * Compares only display settings, not geometry: label size and color, size, color, visibility,
     * tracking, selectability, plus line style or precision for those kinds. object2 is cast to
     * object1's kind, so both must be of the same kind.
     */
    public static boolean is_info_equal(geometry_object object1, geometry_object object2) {
        boolean labels_equal;
        if(object1.label == null) labels_equal = object2.label == null;
        else labels_equal = object2.label != null && object1.label.size == object2.label.size &&
                object1.label.color == object2.label.color;
        boolean result = labels_equal && object1.size == object2.size &&
                object1.color == object2.color && object1.visibility == object2.visibility &&
                object1.is_tracked == object2.is_tracked && object1.is_selectable == object2.is_selectable;
        if(object1 instanceof Line_and_Circle) {
            result = result && ((Line_and_Circle) object1).line_style == ((Line_and_Circle) object2).line_style;
        }
        if(object1 instanceof Value) {
            result = result && ((Value) object1).precision == ((Value) object2).precision;
        }
        return result;
    }
    /**
     * Copies index and display state. The label is duplicated only when copy_label is set;
     * otherwise both objects share one Label.
     */
    public void copy_info(geometry_object object, boolean copy_label) {
        type = object.type;
        index = object.index;
        if(copy_label && object.label != null) label = object.label.copy();
        else label = object.label;
        color = object.color;
        size = object.size;
        is_selected = object.is_selected;
        is_selectable = object.is_selectable;
        is_tracked = object.is_tracked;
        is_exist = object.is_exist;
        visibility = object.visibility;
    }
    public static void refresh_object_latex(HashMap<String, Value> values) {
        Log.v("geometry_object", "start refresh object latex: " + (System.currentTimeMillis()));
        for(geometry_object object : objects) {
            if(object instanceof value_calculation)
                ((value_calculation) object).refresh_latex(values);
        }
        Log.v("geometry_object", "end refresh object latex: " + (System.currentTimeMillis()));
    }
    public void change_selection_state() {
        if(is_selected) {
            is_selected = false;
            selected_objects.remove(this);
        }
        else {
            is_selected = true;
            selected_objects.add(this);
        }
    }
    /**
     * Walks the declared fields of this class and all its superclasses by reflection, swapping any
     * field that holds old_object by identity and forwarding into Transformation fields. Fields
     * that cannot be read are logged and skipped, and array contents are not searched.
     */
    public void change_parent(geometry_object old_object, geometry_object new_object) {
        List<Field> fields = new ArrayList<Field>(Arrays.asList(getClass().getDeclaredFields()));
        Class<?> current = getClass().getSuperclass();
        while(current != null) {
            fields.addAll(Arrays.asList(current.getDeclaredFields()));
            current = current.getSuperclass();
        }
        for(Field field : fields) {
            try {
                Object value = field.get(this);
                if(value == old_object) field.set(this, new_object);
                else if(value instanceof Transformation) {
                    ((Transformation) value).change_parent(old_object, new_object);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if(this instanceof value_calculation) ((value_calculation) this).set_parent_objects();
    }
    public abstract geometry_object copy(List<geometry_object> new_objects, boolean copy_label);
    /**
     * Copies in list order, handing each copy the partly built list so it can fetch its
     * already-copied parents by index.
     */
    public static List<geometry_object> create_objects_copy(List<geometry_object> objects, boolean copy_label) {
        List<geometry_object> new_objects = new ArrayList<geometry_object>();
        for(geometry_object object : objects) {
            new_objects.add(object.copy(new_objects, copy_label));
        }
        return new_objects;
    }
    public abstract void draw(Canvas canvas, Paint paint, boolean is_tracking);
    public abstract String get_latex(boolean for_name);
    /**
     * Builds a debug dump: a header with name and index, then one name: value line per instance
     * field. Referenced objects are shown as index and name, and labels through their own
     * get_info.
     */
    public String get_info() {
        List<Field> fields = new ArrayList<Field>(Arrays.asList(getClass().getDeclaredFields()));
        Class<?> current = getClass().getSuperclass();
        while(current != null) {
            fields.addAll(Arrays.asList(current.getDeclaredFields()));
            current = current.getSuperclass();
        }
        StringBuilder info = new StringBuilder(get_object_name() + " " + index + "\n");
        for(Field field : fields) {
            if(Modifier.isStatic(field.getModifiers())) continue;
            try {
                info.append(field.getName()).append(": ");
                if(geometry_object.class.isAssignableFrom(field.getType())) {
                    geometry_object object = (geometry_object) field.get(this);
                    if(object == null) info.append("null");
                    else info.append(object.index).append(" ").append(object.get_object_name());
                }
                else if(Label.class.isAssignableFrom(field.getType())) {
                    Label label = (Label) field.get(this);
                    if(label == null) info.append("null");
                    else info.append("\n").append(label.get_info());
                }
                else if(field.getType().isArray()) {
                    // Arrays are tried as Object[] first; a double[] fails that cast and is
                    // printed in the catch instead.
                    try {
                        Object[] array = (Object[]) field.get(this);
                        if(array == null) info.append("null");
                        else {
                            info.append("[");
                            for(int i = 0; i < array.length; i++) {
                                if(i != 0) info.append(", ");
                                if(array[i] instanceof geometry_object) {
                                    geometry_object object = (geometry_object) array[i];
                                    info.append(object.index).append(" ").append(object.get_object_name());
                                }
                                else if(array[i] instanceof calculate_unit) {
                                    if(array[i] instanceof calculate_function) {
                                        info.append(((calculate_function) array[i]).get_function_name());
                                    }
                                    else {
                                        info.append(array[i]);
                                    }
                                }
                                else info.append(array[i]);
                            }
                            info.append("]");
                        }
                    } catch (ClassCastException e) {
                        double[] array = (double[]) field.get(this);
                        if(array == null) info.append("null");
                        else {
                            info.append("[");
                            for(int i = 0; i < array.length; i++) {
                                if(i != 0) info.append(", ");
                                info.append(array[i]);
                            }
                            info.append("]");
                        }
                    }

                }
                else if(String.class.isAssignableFrom(field.getType())) {
                    info.append("\"").append(field.get(this)).append("\"");
                }
                else info.append(field.get(this));
                info.append("\n");
            } catch (IllegalAccessException e) {
                info.append("Access Denied. \n");
                e.printStackTrace();
            }
        }
        // Drops the final newline; the header's newline means the builder is never empty here.
        info.replace(info.length() - 1, info.length(), "");
        return info.toString();
    }

    /**
     * Decrements the index of every later object and then removes this one, so positions keep
     * matching indices. Unregistered objects with index -1 are ignored, and objects depending on
     * this one are not touched here.
     */
    public void remove() {
        if(index != -1) {
            for(int i = index + 1; i < object_num; i++) objects.get(i).index--;
            object_num--;
            objects.remove(index);
            selected_objects.remove(this);
        }
    }

    /**
     * Puts this object at new_index, replacing the entry there. With remove set, its old slot is
     * deleted first, which shifts later entries left without changing their index fields.
     * Selection passes from the replaced object to this one.
     */
    public void change_index(int new_index, boolean remove) {
        if(remove) {
            objects.remove(index);
            object_num--;
        }
        index = new_index;
        geometry_object old_object = objects.get(index);
        if(old_object.is_selected) {
            selected_objects.remove(old_object);
            if(!is_selected) {
                is_selected = true;
                selected_objects.add(this);
            }
        }
        objects.set(index, this);
    }

    /**
     * Header layout: visibility int (bytes 0-3), then is_exist, is_selected, is_tracked and
     * is_selectable at one byte each (4-7), color (8-11), size (12-15), then the label bytes,
     * which are empty when there is no label. decode_bytes reads the same offsets.
     */
    public byte[] generate_bytes() {
        byte[] label_bytes;
        if(label == null) label_bytes = new byte[0];
        else label_bytes = label.generate_bytes();
        return ByteBuffer.allocate(4 * 4 + label_bytes.length)
                .put(tools.getBytes(visibility))
                .put(tools.getBytes(is_exist)).put(tools.getBytes(is_selected))
                .put(tools.getBytes(is_tracked)).put(tools.getBytes(is_selectable))
                .put(tools.getBytes(color)).put(tools.getBytes(size))
                .put(label_bytes).array();
    }
    /**
     * Restores only the display header and label, and reads new_object.type as it stands when this
     * runs.
     */
    public static void decode_bytes(Context context, byte[] bytes,
                                    int data_version, geometry_object new_object) {
        new_object.visibility = tools.getInt(Arrays.copyOfRange(bytes, 0, 4));
        new_object.is_exist = tools.getBoolean(Arrays.copyOfRange(bytes, 4, 5));
        new_object.is_selected = tools.getBoolean(Arrays.copyOfRange(bytes, 5, 6));
        new_object.is_tracked = tools.getBoolean(Arrays.copyOfRange(bytes, 6, 7));
        new_object.is_selectable = tools.getBoolean(Arrays.copyOfRange(bytes, 7, 8));
        new_object.color = tools.getInt(Arrays.copyOfRange(bytes, 8, 12));
        new_object.size = tools.getInt(Arrays.copyOfRange(bytes, 12, 16));
        // For data version 2 or earlier, types up to 3 have their size tripled, so a stored 2
        // becomes 6.
        if(data_version <= 2 && new_object.type <= 3) new_object.size *= 3;
        new_object.label = Label.decode_bytes(context, Arrays.copyOfRange(bytes, 16,
                bytes.length), data_version);
    }
}
