/*
 * Relays a calculation popup checkbox's change to main_activity.on_calculation_named_changed. It
 * puts the four values captured at construction in front of the compound button and its new state.
 * All captured values are final, so each popup needs its own listener instance.
 */
package io.github.lanrano.geometry;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Forwards check changes of a calculation popup checkbox to the owning activity. It passes the
 * input, checkbox, text and button captured when the listener was built.
 */
public final class CalculationCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Every change goes to this one activity; the listener has no other target.
     */
    public final main_activity owner;
    public final EditText input;
    public final CheckBox checkBox;
    public final String text;
    public final Button button;

    /**
     * Only stores the references and checks none of them, so a null argument reaches the owner
     * unchanged.
     */
    public CalculationCheckedListener(main_activity owner, EditText input, CheckBox checkBox, String text, Button button) {
        this.owner = owner;
        this.input = input;
        this.checkBox = checkBox;
        this.text = text;
        this.button = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The compound button and new checked state are passed last.
        this.owner.on_calculation_named_changed(this.input, this.checkBox, this.text, this.button, compoundButton, isChecked);
    }
}
