package io.github.lanrano.geometry;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

/**
 * Click handler for a text input popup. It keeps the inputs, watcher, radio buttons, object and
 * two int options captured at creation and hands them, with the clicked view, to the owner.
 */
public final class TextInputClickListener implements View.OnClickListener {
    public final main_activity owner;
    public final int type;
    public final int mode;
    public final EditText input;
    public final TextWatcher watcher;
    public final RadioButton firstButton;
    public final RadioButton secondButton;
    public final geometry_object object;
    public final EditText input2;

    /**
     * The two ints become type and mode, in that order.
     */
    public TextInputClickListener(main_activity main_activity, EditText editText, TextWatcher textWatcher, RadioButton radioButton, RadioButton radioButton2, int i, int i2, geometry_object geometry_object, EditText editText2) {
        this.owner = main_activity;
        this.input = editText;
        this.watcher = textWatcher;
        this.firstButton = radioButton;
        this.secondButton = radioButton2;
        this.type = i;
        this.mode = i2;
        this.object = geometry_object;
        this.input2 = editText2;
    }

    @Override
    public final void onClick(View view) {
        // The radio buttons come before type and mode here, as in the constructor.
        this.owner.on_text_ok(this.input, this.watcher, this.firstButton, this.secondButton, this.type, this.mode, this.object, this.input2, view);
    }
}
