/*
 * Robolectric tests for number_selection_view. One inflates the view from the settings layout and
 * switches editing on and off. The other builds it in code, with the step and maximum given as
 * strings. Both press the plus button and read the result from the field and from get_value.
 */
package io.github.lanrano.geometry.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.github.lanrano.geometry.R;

@RunWith(RobolectricTestRunner.class)
public class number_selection_view_test {
    @Test
    public void editable_view_steps_from_the_typed_number() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.settings);
        number_selection_view v = activity.findViewById(R.id.text_size_selector);
        EditText field = v.findViewById(R.id.editText_value);
        // In the settings layout, text_size_selector starts not editable, so its field is
        // disabled.
        assertFalse(field.isEnabled());
        v.set_editable(true);
        assertTrue(field.isEnabled());
        // Plus starts from the number typed in the field and writes the result back, so 30 becomes
        // 31. get_value reads the same number.
        field.setText("30");
        v.findViewById(R.id.button_plus).performClick();
        assertEquals("31", field.getText().toString());
        assertEquals(31, v.get_value().intValue());
        v.set_editable(false);
        assertFalse(field.isEnabled());
    }

    @Test
    public void view_built_in_code_steps_from_zero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        number_selection_view v = new number_selection_view(activity);
        activity.setContentView(v);
        // Step and maximum are strings. Starting from 0, one plus gives 0 + 2 = 2, which is still
        // under the maximum of 5.
        v.set_delta("2");
        v.set_max("5");
        v.findViewById(R.id.button_plus).performClick();
        assertEquals(2, v.get_value().intValue());
    }
}
