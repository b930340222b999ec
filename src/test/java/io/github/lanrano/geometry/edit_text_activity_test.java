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
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("<map><int name=\"a\" value=\"1\"/></map>",
                shadowOf(activity).getResultIntent().getStringExtra("value"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settings_row_turns_on_auto_open() {
        settings_activity activity = Robolectric.buildActivity(settings_activity.class).setup().get();
        // the section header and the switch row carry the click handlers, not their labels
        ((View) view_with_text(activity, "通用").getParent()).performClick();
        ((View) view_with_text(activity, "启动时打开上次的文件").getParent()).performClick();
        activity.findViewById(R.id.button_close).performClick();
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("auto_open", false));
    }
}
