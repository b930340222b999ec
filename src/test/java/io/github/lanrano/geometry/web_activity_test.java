/*
 * Robolectric test from canvas to browser page. A Markdown text with a link is placed in
 * main_activity. With the select tool, a tap beside the link selects the text and a tap on the
 * link starts web_activity, with the address in the url extra. web_activity loads that address in
 * its WebView and finishes when its close button is pressed. The helpers tool and tap from
 * user_tools_test drive tools and taps by canvas coordinates.
 */
package io.github.lanrano.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static io.github.lanrano.geometry.user_tools_test.tap;
import static io.github.lanrano.geometry.user_tools_test.tool;

import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.webkit.WebView;
import android.widget.EditText;

import io.github.lanrano.geometry.geometry_objects.geometry_object;
import io.github.lanrano.geometry.views.latex_view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class web_activity_test {
    /**
     * A Markdown text on the canvas: with the select tool, a tap on its link opens the page, a tap
     * beside the link selects the text.
     */
    @Test
    public void link_in_a_text_opens_its_page_and_close_finishes() {
        intro_activity intro = Robolectric.buildActivity(intro_activity.class).setup().get();
        shadowOf(intro).getNextStartedActivity();
        main_activity a = Robolectric.buildActivity(main_activity.class, new Intent().putExtra("filename", "w")).setup().get();
        // Using the text tool at (100, 200) opens the input dialog, which is then taken as the
        // latest dialog.
        tool(a, "文本", 100, 200);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.text_input)).setText("见[示例页](https://example.org/page)");
        // Markdown is chosen before OK, so the bracket syntax is turned into a link.
        d.findViewById(R.id.text_markdown).performClick();
        d.findViewById(R.id.text_ok).performClick();
        // Idling lets the new object and its label view be created and laid out before its Layout
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // objects is static, and index 0 expects the new text to be the only or first object.
        geometry_object text = geometry_object.objects.get(0);
        latex_view view = text.label.view;
        Layout l = view.getLayout();
        // left is the x where the text's first character begins, the view position plus its
        // padding. y is halfway down the first line, inside the glyphs.
        float left = view.getX() + view.getTotalPaddingLeft(), y = view.getY() + view.getTotalPaddingTop() + l.getLineBottom(0) / 2f;

        // One pixel past left hits the leading character, which lies outside the link. So nothing
        // starts and the text is selected.
        tool(a, "选择", left + 1, y);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(text.is_selected);
        // Offset 3 falls within the link words, which begin at offset 1 after the leading
        // character.
        tap(a, left + l.getPrimaryHorizontal(3), y);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("https://example.org/page", intent.getStringExtra("url"));

        // web_activity is built from the very intent the tap produced, so the last loaded URL
        // shows that it reads the url extra.
        web_activity web = Robolectric.buildActivity(web_activity.class, intent).setup().get();
        WebView web_view = web.findViewById(R.id.web_view);
        assertEquals("https://example.org/page", shadowOf(web_view).getLastLoadedUrl());
        web.findViewById(R.id.button_close).performClick();
        // The close button finishes the activity.
        assertTrue(web.isFinishing());
    }
}
