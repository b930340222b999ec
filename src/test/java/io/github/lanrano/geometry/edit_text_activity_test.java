/*
 * Drives edit_text_activity and settings_activity in Robolectric through their real layouts. Views
 * are found by label text, and result codes, result extras, text and preferences are then checked.
 * view_with_text and the dialog and tap helpers in settings_activity_test are shared with the
 * other test classes.
 */
package io.github.lanrano.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Edit a text and confirm it; turn a settings switch on through its row. Both run through the
 * layouts' views and their android:onClick wiring.
 */
@RunWith(RobolectricTestRunner.class)
public class edit_text_activity_test {

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches a TextView whose text contains the
     * string, ignoring case, so the first match in tree order is taken. A label that contains
     * another label can therefore be picked first, and an empty result throws an
     * IndexOutOfBoundsException.
     */
    static View view_with_text(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void confirm_returns_edited_text() {
        Intent intent = new Intent().putExtra("value", "<map/>");
        edit_text_activity activity = Robolectric.buildActivity(edit_text_activity.class, intent).setup().get();
        EditText edit = activity.findViewById(R.id.editText);
        assertEquals("<map/>", edit.getText().toString());
        edit.setText("<map><int name=\"a\" value=\"1\"/></map>");
        view_with_text(activity, "确定").performClick();
        // Confirming gives result code 1 and returns the edited text in the "value" extra.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("<map><int name=\"a\" value=\"1\"/></map>",
                shadowOf(activity).getResultIntent().getStringExtra("value"));
        assertTrue(activity.isFinishing());
    }

    /** Clearing asks first; the font size bar stops at 2; cancel returns code 0. */
    @Test
    public void clear_after_confirmation_font_size_minimum_and_cancel() {
        Intent intent = new Intent().putExtra("value", "<map/>");
        edit_text_activity activity = Robolectric.buildActivity(edit_text_activity.class, intent).setup().get();
        EditText edit = activity.findViewById(R.id.editText);
        // The negative button, button2, is tried first and must keep "<map/>". The positive
        // button, button1, then clears the field.
        for (int button : new int[]{android.R.id.button2, android.R.id.button1}) {
            view_with_text(activity, "清空").performClick();
            settings_activity_test.click_latest_dialog(button);
            assertEquals(button == android.R.id.button2 ? "<map/>" : "", edit.getText().toString());
        }
        // Posted main-thread work, such as layout, runs before the seek bar is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A tap at the left end of the bar must bottom out at 2, not 0.
        settings_activity_test.tap(activity.findViewById(R.id.seekBar_font_size), 0f);
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.textView_font_size)).getText().toString());
        // The text size is in pixels; dividing by scaledDensity gives the size in sp, which should
        // be 2.
        assertEquals(2, edit.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
        view_with_text(activity, "取消").performClick();
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    @Test
    public void settings_row_turns_on_auto_open() {
        settings_activity activity = Robolectric.buildActivity(settings_activity.class).setup().get();
        // the section header and the switch row carry the click handlers, not their labels
        ((View) view_with_text(activity, "通用").getParent()).performClick();
        ((View) view_with_text(activity, "启动时打开上次的文件").getParent()).performClick();
        // Closing settings returns result code 3, and the switch must already be saved by then.
        activity.findViewById(R.id.button_close).performClick();
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("auto_open", false));
    }
}
