/*
 * Holds a number defined by a typed expression over other Value objects. set_expression turns the
 * expression text into a unit array and a LaTeX string against a list of objects, and records the
 * Values those units reference as parent objects. refresh_value evaluates the units through
 * calculate_utils.calculate once every parent exists, and refresh_text_view formats the result
 * from variable_name and the three show flags. The two refresh_expression methods rewrite only the
 * expression text, for renumbered '#n' references or renamed identifiers. copy, generate_bytes and
 * decode_bytes rebuild or serialize the object against a list indexed like the shared objects
 * list.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;

import io.github.lanrano.geometry.geometry_calculation.calculate_unit;
import io.github.lanrano.geometry.geometry_calculation.calculate_utils;
import io.github.lanrano.geometry.geometry_calculation.value_geometry_number;
import io.github.lanrano.geometry.tools;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class value_calculation extends Value {
    /**
     * An empty variable_name means the value is unnamed, and refresh_text_view then ignores all
     * three show flags.
     */
    public String expression, variable_name = "";
    /**
     * Distinct Values referenced by the units, in order of first appearance, filled by
     * set_parent_objects.
     */
    geometry_object[] parent_objects;
    public boolean show_variable, show_value, show_definition;
    String latex;
    /**
     * Output of calculate_utils.generate_suffix; refresh_value evaluates it and copy rebuilds it
     * per object.
     */
    calculate_unit[] units;
    /**
     * Used by copy and decode_bytes, which fill the fields themselves.
     */
    value_calculation() {
    }
    public value_calculation(Context context, Object[] params, int[] attributes, boolean has_label,
                             HashMap<String, Value> symbol_map) {
        // params: <expression: String>

        set_expression((String)params[0], symbol_map);
        init(context, attributes, has_label);
    }
    @Override
    public void refresh_value() {
        // One missing parent marks the whole value missing and leaves v at its last result.
        for (geometry_object obj : parent_objects) {
            if (!obj.is_exist) {
                is_exist = false;
                return;
            }
        }
        is_exist = true;
        v = calculate_utils.calculate(units);
    }

    @Override
    public void refresh_text_view() {
        // With no variable name the text is always expression=value, whatever the flags say.
        if ("".equals(variable_name)) {
            // value
            label.view.setText(latex + "=" + calculate_utils.double_to_latex(v, precision, false));
        } else if (show_value) {
            final String v_str = calculate_utils.double_to_latex(v, precision, false);
            // show_variable false hides the name even though one is set, giving expression=value.
            if (!show_variable) {
                label.view.setText(latex + "=" + v_str);
            } else if (show_definition) {
                // a := expression = value

                label.view.setText(variable_name + ":=" + latex + "=" + v_str);
            } else {
                // a = value

                label.view.setText(variable_name + "=" + v_str);
            }
        } else {
            // a := expression

            label.view.setText(variable_name + ":=" + latex);
        }
        reset_text_width(label.view);
    }

    @Override
    public geometry_object[] get_parent_objects(boolean is_temp) {
        // A temporary object reports no parents.
        return is_temp ? new geometry_object[0] : parent_objects;
    }

    @Override
    public Object[] get_params(int mode) {
        return new Object[]{expression};
    }

    @Override
    public String get_latex(boolean editor) {
        return latex;
    }

    /**
     * Deduplicates with List.contains, so an expression using the same Value twice, such as a+a*b,
     * yields parents [a, b].
     */
    void set_parent_objects() {
        List<geometry_object> objs = new ArrayList<>();
        for (calculate_unit unit : units) {
            if (unit instanceof value_geometry_number) {
                Value obj = ((value_geometry_number)unit).value;
                if (!objs.contains(obj))
                    objs.add(obj);
            }
        }
        parent_objects = new geometry_object[objs.size()];
        objs.toArray(parent_objects);
    }
    public void refresh_latex(HashMap<String, Value> symbol_map) {
        // Regenerates only the LaTeX from the current expression against the shared objects list;
        // units and parents are left untouched.
        latex = calculate_utils.generate_latex(expression, objects, symbol_map, false);
    }
    public void set_expression(String expr, HashMap<String, Value> symbol_map) {
        set_expression(expr, objects, symbol_map);
    }
    public void set_expression(String expr, List<geometry_object> ref, HashMap<String, Value> symbol_map) {
        // expression and parent_objects change only when both generators succeed; a thrown
        // exception is printed and swallowed, so the old expression stays in place.
        try {
            units = calculate_utils.generate_suffix(expr, ref, symbol_map, false);
            latex = calculate_utils.generate_latex(expr, ref, symbol_map, false);
            expression = expr;
            set_parent_objects();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void refresh_expression(int[] map) {
        // map: old -> new

        StringBuilder new_expr = new StringBuilder();
        // Each '#' followed by digits is a 1-based object reference; the digits are mapped through
        // the 0-based map and written back 1-based, so with map[2] == 0, "#3*2" becomes "#1*2".
        // Only the text changes; units, latex and parent_objects keep their old values.
        for (int i = 0; i < expression.length(); ) {
            char c = expression.charAt(i);
            if (c == '#') {
                int index = 0;
                i++;
                while (i < expression.length()) {
                    c = expression.charAt(i);
                    if (c >= '0' && c <= '9') {
                        index = index * 10 + c - '0';
                        i++;
                    } else {
                        break;
                    }
                }
                new_expr.append('#').append(map[index - 1] + 1);
            } else {
                new_expr.append(c);
                i++;
            }
        }
        expression = new_expr.toString();
    }
    public void refresh_expression(int index, String o_name, String n_name) {
        // if n_name is "", then replace with #index

        StringBuilder new_expr = new StringBuilder();
        // Scans identifiers that start with a letter and continue with letters or digits; anything
        // else, including '#n' references, is copied one character at a time, so references are
        // never renamed.
        for (int i = 0; i < expression.length(); ) {
            char c = expression.charAt(i);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                int j = i;
                while (j < expression.length()) {
                    c = expression.charAt(j);
                    if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9') {
                        j++;
                    } else {
                        break;
                    }
                }
                String name = expression.substring(i, j);
                // An identifier directly followed by '(' is a function call and is kept. With
                // o_name "a" and n_name "b", "a+sin(a)*ab" becomes "b+sin(b)*ab"; with n_name ""
                // and index 4, each a becomes "#5".
                if ((j == expression.length() || expression.charAt(j) != '(') && name.equals(o_name)) {
                    if (n_name.equals("")) {
                        new_expr.append("#");
                        new_expr.append(index + 1);
                    } else {
                        new_expr.append(n_name);
                    }
                } else
                    new_expr.append(name);
                i = j;
            } else {
                new_expr.append(c);
                i++;
            }
        }
        expression = new_expr.toString();
    }

    @Override
    public geometry_object copy(List<geometry_object> _objects, boolean copy_label) {
        // latex is copied as text, not regenerated. Units that reference a Value are rebuilt to
        // point at the entry with the same index in _objects, so _objects must be indexed like the
        // original list; all other units are shared with the original.
        value_calculation new_obj = new value_calculation();
        new_obj.expression = expression;
        new_obj.latex = latex;
        new_obj.variable_name = variable_name;
        new_obj.show_variable = show_variable;
        new_obj.show_value = show_value;
        new_obj.show_definition = show_definition;
        int len = units.length;
        calculate_unit[] new_units = new calculate_unit[len];
        for (int i = 0; i < len; i++) {
            if (units[i] instanceof value_geometry_number) {
                new_units[i] = new value_geometry_number(
                        (Value)_objects.get(((value_geometry_number)units[i]).value.index));
            } else {
                new_units[i] = units[i];
            }
        }
        new_obj.units = new_units;
        // Parents are recomputed from the new units so that they point into _objects.
        new_obj.set_parent_objects();
        new_obj.copy_info(this, copy_label);
        return new_obj;
    }

    @Override
    public byte[] generate_bytes() {
        byte[] expr_bytes = expression.getBytes();
        byte[] variable_name_bytes = variable_name.getBytes();
        byte[] extra_bytes = super.generate_bytes();
        // Layout: 4-byte expression length, expression bytes, 4-byte name length, name bytes, one
        // byte per flag, then the base Value bytes. For example, expression "#1+2" and name "a"
        // take 4+4+4+1+3 = 16 bytes before the base part. String.getBytes uses the platform
        // default charset, as new String does in decode_bytes.
        return ByteBuffer.allocate(
                4 + expr_bytes.length + 4 + variable_name_bytes.length + 1 + 1 + 1 + extra_bytes.length)
                .put(tools.getBytes(expr_bytes.length)).put(expr_bytes)
                .put(tools.getBytes(variable_name_bytes.length)).put(variable_name_bytes)
                .put(tools.getBytes(show_variable)).put(tools.getBytes(show_value))
                .put(tools.getBytes(show_definition)).put(extra_bytes).array();
    }
    /**
     * Every object referenced by the expression must already be in _objects. A version of 1 reads a
     * layout without the name and flags: variable_name stays "", and the flags default to showing
     * the variable and the value.
     */
    public static geometry_object decode_bytes(Context context, byte[] bytes, int version,
                                               List<geometry_object> _objects, HashMap<String, Value> symbol_map) {
        value_calculation new_obj = new value_calculation();
        int start = 0;
        // Each Arrays.copyOfRange(bytes, start, start += n) reads n bytes: Java evaluates
        // arguments left to right, so from is the old start and to is the advanced one.
        int expr_len = tools.getInt(Arrays.copyOfRange(bytes, start, start += 4));
        // The expression is parsed against _objects, not against the shared list.
        new_obj.set_expression(new String(Arrays.copyOfRange(bytes, start, start += expr_len)),
                _objects, symbol_map);
        if (version == 1) {
            Value.decode_bytes(context, Arrays.copyOfRange(bytes, start, bytes.length), version, new_obj);
            new_obj.show_variable = true;
            new_obj.show_value = true;
            new_obj.show_definition = false;
        } else {
            int variable_name_len = tools.getInt(Arrays.copyOfRange(bytes, start, start += 4));
            new_obj.variable_name = new String(
                    Arrays.copyOfRange(bytes, start, start += variable_name_len));
            // start++ as from and the updated start as to give a one-byte range, e.g. from 20 to
            // 21.
            new_obj.show_variable = tools.getBoolean(Arrays.copyOfRange(bytes, start++, start));
            new_obj.show_value = tools.getBoolean(Arrays.copyOfRange(bytes, start++, start));
            new_obj.show_definition = tools.getBoolean(Arrays.copyOfRange(bytes, start++, start));
            // The base Value part takes whatever bytes remain after the three flags.
            Value.decode_bytes(context, Arrays.copyOfRange(bytes, start, bytes.length), version, new_obj);
        }
        return new_obj;
    }

    @Override
    public String get_object_name() {
        return "calculation";
    }
}
