/*
 * Operand backed by a geometry Value object whose field is read again at each get_value call, so
 * later changes to that object show through; toString joins its index and object name.
 */
package io.github.lanrano.geometry.geometry_calculation;

import io.github.lanrano.geometry.geometry_objects.Value;

public class value_geometry_number extends calculate_value {
    public Value value;

    public value_geometry_number(Value value) {
        this.value = value;
    }

    @Override
    public double get_value() {
        return value.v;
    }

    @Override
    public String toString() {
        return value.index+" "+value.get_object_name();
    }
}
