/*
 * Turns a click on a calculation popup key into a call to main_activity.on_calculation_key with
 * two EditTexts and their TextWatchers. The references are final, so one instance always passes
 * the same pair.
 */
package io.github.lanrano.geometry;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Passes both inputs and their watchers, followed by the clicked view, to the owning activity. It
 * keeps no other state.
 */
public final class CalculationInputClickListener implements View.OnClickListener {
    public final main_activity owner;
    public final EditText input;
    public final TextWatcher watcher;
    public final EditText input2;
    public final TextWatcher watcher2;

    public CalculationInputClickListener(main_activity owner, EditText input, TextWatcher watcher, EditText input2, TextWatcher watcher2) {
        this.owner = owner;
        this.input = input;
        this.watcher = watcher;
        this.input2 = input2;
        this.watcher2 = watcher2;
    }

    @Override
    public final void onClick(View view) {
        // Only the view differs between clicks, so anything specific to the key pressed has to
        // come from it.
        this.owner.on_calculation_key(this.input, this.watcher, this.input2, this.watcher2, view);
    }
}
