/*
 * Confirm handler for a text input popup. On click it calls main_activity.on_text_ok with the
 * captured fields and the clicked view: two EditTexts, one TextWatcher, the latex and markdown
 * radio buttons, two ints and a geometry_object. Nothing is read or changed here.
 */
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
    /**
     * Declared before input but assigned after the radio buttons. Only the constructor's parameter
     * order matters, not the order of the declarations.
     */
    public final int type;
    public final int mode;
    public final EditText input;
    public final TextWatcher watcher;
    public final RadioButton latex;
    public final RadioButton markdown;
    /**
     * Held by reference, so the owner gets the very instance given when the listener was built.
     */
    public final geometry_object object;
    public final EditText input2;

    /**
     * The two ints become type and mode, in that order.
     */
    public TextInputClickListener(main_activity owner, EditText input, TextWatcher watcher, RadioButton latex, RadioButton markdown, int type, int mode, geometry_object object, EditText input2) {
        this.owner = owner;
        this.input = input;
        this.watcher = watcher;
        this.latex = latex;
        this.markdown = markdown;
        this.type = type;
        this.mode = mode;
        this.object = object;
        this.input2 = input2;
    }

    @Override
    public final void onClick(View view) {
        // The radio buttons come before type and mode here, as in the constructor.
        this.owner.on_text_ok(this.input, this.watcher, this.latex, this.markdown, this.type, this.mode, this.object, this.input2, view);
    }
}
