package io.github.lanrano.geometry;

import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Submit handler for the calculation popup. It forwards both inputs with their watchers, the int
 * type, four checkboxes in order and the name, followed by the clicked view.
 */
public final class CalculationSubmitClickListener implements View.OnClickListener {
    public final main_activity owner;
    public final EditText input;
    public final TextWatcher watcher;
    public final EditText input2;
    public final TextWatcher watcher2;
    public final int type;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final String name;

    /**
     * Arguments are stored in the order given. The checkboxes map to checkBox1 through checkBox4.
     */
    public CalculationSubmitClickListener(main_activity main_activity, EditText editText, TextWatcher textWatcher, EditText editText2, TextWatcher textWatcher2, int i, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, String str) {
        this.owner = main_activity;
        this.input = editText;
        this.watcher = textWatcher;
        this.input2 = editText2;
        this.watcher2 = textWatcher2;
        this.type = i;
        this.checkBox1 = checkBox;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.name = str;
    }

    @Override
    public final void onClick(View view) {
        // The argument order must match the owner method's parameter order exactly, since most of
        // them share types.
        this.owner.on_calculation_ok(this.input, this.watcher, this.input2, this.watcher2, this.type, this.checkBox1, this.checkBox2, this.checkBox3, this.checkBox4, this.name, view);
    }
}
