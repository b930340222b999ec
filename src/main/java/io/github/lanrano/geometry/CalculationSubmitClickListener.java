/*
 * Holds what the calculation popup's confirm button needs and hands it to
 * main_activity.on_calculation_ok on click. The index and name are captured as values when the
 * popup is built. The inputs, watchers and checkboxes are captured as references, so the owner
 * sees those objects as they are at click time.
 */
package io.github.lanrano.geometry;

import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Submit handler for the calculation popup. It forwards both inputs with their watchers, the int
 * index, four checkboxes in order and the name, followed by the clicked view.
 */
public final class CalculationSubmitClickListener implements View.OnClickListener {
    public final main_activity owner;
    public final EditText input;
    public final TextWatcher watcher;
    public final EditText input2;
    public final TextWatcher watcher2;
    /**
     * Passed through unchanged; this class gives it no meaning of its own.
     */
    public final int index;
    /**
     * The four CheckBox fields share a type, so swapping two in the constructor call still
     * compiles but hands the owner the wrong box.
     */
    public final CheckBox named;
    public final CheckBox show_variable;
    public final CheckBox show_value;
    public final CheckBox show_definition;
    /**
     * Forwarded as given, null included.
     */
    public final String name;

    /**
     * Arguments are stored in the order given.
     */
    public CalculationSubmitClickListener(main_activity owner, EditText input, TextWatcher watcher, EditText input2, TextWatcher watcher2, int index, CheckBox named, CheckBox show_variable, CheckBox show_value, CheckBox show_definition, String name) {
        this.owner = owner;
        this.input = input;
        this.watcher = watcher;
        this.input2 = input2;
        this.watcher2 = watcher2;
        this.index = index;
        this.named = named;
        this.show_variable = show_variable;
        this.show_value = show_value;
        this.show_definition = show_definition;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        // The argument order must match the owner method's parameter order exactly, since most of
        // them share types.
        this.owner.on_calculation_ok(this.input, this.watcher, this.input2, this.watcher2, this.index, this.named, this.show_variable, this.show_value, this.show_definition, this.name, view);
    }
}
