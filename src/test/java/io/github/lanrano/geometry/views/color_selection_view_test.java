/*
 * Robolectric tests for color_selection_view. Each test attaches a listener that stores the last
 * reported colour in heard. It then drives the view through its hex field, the preset table or a
 * focus change, and checks the stored value. One test builds the view in code and the other
 * inflates it from R.layout.settings, so both ways of creating it are exercised.
 */
package io.github.lanrano.geometry.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import io.github.lanrano.geometry.R;

@RunWith(RobolectricTestRunner.class)
public class color_selection_view_test {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and heard
     * starts at 0.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A one-element array lets the listener lambda write the value, since captured locals and
     * fields used this way need a fixed reference.
     */
    int[] heard = {0};

    /**
     * Returns the same view, so creating it and registering the recorder fit in one expression.
     */
    color_selection_view listened(color_selection_view v) {
        v.setOnColorChangeListener(c -> heard[0] = c);
        return v;
    }

    @Test
    public void view_built_in_code_takes_typed_colors_and_presets() {
        color_selection_view v = listened(new color_selection_view(activity));
        // Hex typed without a leading sign is reported at once: 00ff00 with full alpha is
        // Color.GREEN.
        v.get_edit_text().setText("00ff00");
        assertEquals(Color.GREEN, heard[0]);
        v.set_selected_color(Color.BLUE);
        // presets laid out with the default 8 per row
        v.set_default_colors(new String[]{"-65536", "-16776961"});
        // Two presets are fewer than a row holds, so the table has a single TableRow.
        TableLayout table = v.findViewById(R.id.table_layout);
        assertEquals(1, table.getChildCount());
        ((TableRow) table.getChildAt(0)).getChildAt(0).performClick();
        // The first cell gives the first preset string, -65536, which as a signed int is
        // 0xffff0000, that is Color.RED.
        assertEquals(Color.RED, heard[0]);
    }

    @Test
    public void cleared_hex_field_tells_the_listener_black_on_leaving() {
        // The settings layout gives the view its real sibling inputs, including colorR_input,
        // which is used below to move the focus away.
        activity.setContentView(R.layout.settings);
        color_selection_view v = listened(activity.findViewById(R.id.color_selection));
        EditText hex = v.get_edit_text();
        // The field must hold the focus first, so that moving the focus later counts as leaving
        // it.
        hex.requestFocus();
        hex.setText("FF0000");
        assertEquals(Color.RED, heard[0]);
        hex.setText("");
        v.findViewById(R.id.colorR_input).requestFocus();
        // Runs main-looper tasks due within 200 ms, so work posted when the field loses focus is
        // done before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // On leaving, the empty field is rewritten as 000000 and black is reported.
        assertEquals("000000", hex.getText().toString());
        assertEquals(Color.BLACK, heard[0]);
    }
}
