/*
 * Tests how the canvas activity, main_activity, applies settings. Helpers open a named drawing and
 * add free points by choosing the freepoint tool and tapping. They also round-trip
 * settings_activity: it is built from the intent the settings button started, left with back(),
 * and its result is handed to the canvas with receiveResult, after which the canvas shows the
 * change. The tests cover colour ranges with undo and saving, rectangle selection by dragging, the
 * angle unit, the property search panel and the object code dialog.
 */
package io.github.lanrano.geometry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class main_activity_settings_test {
    /**
     * 0xff00ff00 as a signed int is -16711936, the value range 3 writes first into the stored
     * colour list.
     */
    static final int GREEN = 0xff00ff00;
    /**
     * Reassigned by every open(), so a test that reopens a drawing works on the new activity.
     */
    main_activity a;

    void open(String name) {
        a = Robolectric.buildActivity(main_activity.class, new Intent().putExtra("filename", name)).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Context prefs_context() {
        return RuntimeEnvironment.getApplication();
    }

    // a free point where the point tool is tapped
    void point(double x, double y) {
        // The tool has no requirements, so one tap makes the point.
        a.choose_tool(List.of(), List.of("freepoint"));
        a.on_tap(x, y);
    }

    // the canvas's settings button opens settings_activity for a result
    settings_activity open_settings() {
        a.findViewById(R.id.button_settings).performClick();
        return Robolectric.buildActivity(settings_activity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    // leaves settings and hands its result to the canvas
    void close(settings_activity s) {
        // back() sets the result and finishes settings before that result is passed on.
        s.back(null);
        shadowOf(a).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
    }

    // range: 1 selected, 2 current, 3 all (the radio buttons after the group's label); the colour
    // goes to the target settings opens with
    void set_colour(int range, String hex) {
        settings_activity s = open_settings();
        ((RadioGroup) s.findViewById(R.id.ask_apply_range_layout)).getChildAt(range).performClick();
        s.color_selection.get_edit_text().setText(hex);
        close(s);
    }

    @Test
    public void selected_objects_change_colour_in_one_undo_step() {
        open("range1");
        point(100, 100);
        a.findViewById(R.id.tool_select).performClick();
        // With the select tool active, tapping the point selects it.
        a.on_tap(100, 100);
        set_colour(1, "00FF00");
        assertEquals(GREEN, geometry_object.objects.get(0).color);
        // Range 1 changes only the selection: the first colour for new objects keeps -65536.
        assertEquals(-65536, main_activity.object_colors[0]);
        // The colour change of the selection is a single undo step, so one undo restores it.
        a.findViewById(R.id.button_undo).performClick();
        assertEquals(-65536, geometry_object.objects.get(0).color);
    }

    @Test
    public void range_2_changes_new_objects_of_this_drawing_and_is_saved() {
        open("range2");
        // Range 2 sets the colour for this drawing only. It is saved with the drawing, so new
        // points in the reopened range2 are green too, while the global default in settings stays
        // unchanged.
        set_colour(2, "00FF00");
        point(100, 100);
        assertEquals(GREEN, geometry_object.objects.get(0).color);
        a.findViewById(R.id.button_save).performClick();
        open("range2");
        point(150, 150);
        assertEquals(GREEN, geometry_object.objects.get(1).color);
        assertEquals(settings_activity.default_colors, prefs_context().getSharedPreferences("settings",
                Context.MODE_PRIVATE).getString("object_colors", settings_activity.default_colors));
    }

    @Test
    public void range_3_writes_the_defaults_and_the_canvas_follows() {
        open("range3");
        set_colour(3, "00FF00");
        assertTrue(prefs_context().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("object_colors", "").startsWith("-16711936,"));
        point(100, 100);
        assertEquals(GREEN, geometry_object.objects.get(0).color);
    }

    @Test
    public void dragging_the_canvas_selects_a_rectangle_when_set() {
        // With drag_canvas_action 1, a drag with the select tool draws a selection rectangle
        // instead of moving the canvas.
        prefs_context().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("drag_canvas_action", 1).commit();
        open("drag");
        point(100, 100);
        point(150, 120);
        // The rectangle from (50, 50) to (200, 200) holds the first two points but not (250, 250).
        point(250, 250);
        a.findViewById(R.id.tool_select).performClick();
        long t = SystemClock.uptimeMillis();
        a.canvas_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        a.canvas_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 200, 0));
        a.canvas_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 200, 0));
        assertEquals(List.of(geometry_object.objects.get(0), geometry_object.objects.get(1)), geometry_object.selected_objects);
        // movedX staying 0 shows the canvas was not panned.
        assertEquals(0, geometry_object.movedX, 0);
    }

    @Test
    public void angle_shows_in_radians_after_the_advanced_settings_switch() {
        open("angle");
        // A right angle with its vertex at (100, 100), one arm along x and one along y.
        point(200, 100);
        point(100, 100);
        point(100, 200);
        // The angle tool needs the three points, tapped in the order its code uses them.
        a.choose_tool(List.of("1", "1", "1"), List.of("m_angle 0 1 2"));
        a.on_tap(200, 100);
        a.on_tap(100, 100);
        a.on_tap(100, 200);
        geometry_object angle = geometry_object.objects.get(3);
        assertTrue(angle.label.view.text, angle.label.view.text.endsWith("= 90.00{}^{\\circ}"));
        settings_activity s = open_settings();
        s.advanced_settings(null);
        advanced_settings_activity advanced = Robolectric.buildActivity(advanced_settings_activity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        advanced.findViewById(R.id.angle_unit_selection_view).performClick();
        // Item 1 of the unit list switches angles to radians, so 90° shows as π/2 ≈ 1.57 once the
        // result reaches the canvas.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        advanced.findViewById(R.id.button_close).performClick();
        assertTrue(advanced.isFinishing());
        close(s);
        assertTrue(angle.label.view.text, angle.label.view.text.endsWith("= 1.57"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void property_search_lists_collinear_and_concyclic_points_and_draws_one() {
        // The test_features flag shows the property panel, which starts with a count of zero.
        prefs_context().getSharedPreferences("test_features", Context.MODE_PRIVATE).edit().putBoolean("geometry_property", true).commit();
        open("properties");
        assertEquals("(0)", ((TextView) a.property_view.findViewById(R.id.info_display_num)).getText().toString());
        // A, B and C lie on y = x; D to G are the four points at distance 50 from (200, 130).
        double[][] at = {{20, 20}, {60, 60}, {100, 100}, {250, 130}, {200, 180}, {150, 130}, {200, 80}};
        for (double[] p : at) point(p[0], p[1]);
        ViewGroup content = a.property_view.findViewById(R.id.content_layout);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++)
            listed.add(((TextView) ((ViewGroup) content.getChildAt(i)).getChildAt(0)).getText().toString());
        assertTrue(listed.toString(), listed.contains("A, B, C 共线"));
        int circle = -1;
        // The circle's points may be listed in any order, so a pattern is matched.
        for (int i = 0; i < listed.size(); i++) if (listed.get(i).matches("[DEFG], [DEFG], [DEFG], [DEFG] 共圆")) circle = i;
        assertNotEquals(listed.toString(), -1, circle);
        // The counter in brackets equals the number of listed statements.
        assertEquals("(" + listed.size() + ")", ((TextView) a.property_view.findViewById(R.id.info_display_num)).getText().toString());
        // touching the statement draws its circle (centre (200, 130), radius 50)
        ((ViewGroup) content.getChildAt(circle)).getChildAt(0).performClick();
        Bitmap b = Bitmap.createBitmap(a.canvas_view.getWidth(), a.canvas_view.getHeight(), Bitmap.Config.ARGB_8888);
        a.canvas_view.draw(new Canvas(b));
        // Worked example: (235, 165) is 35 from the centre on each axis, and √(35² + 35²) ≈ 49.5,
        // so it lies on the drawn circle of radius 50.
        assertNotEquals(0, b.getPixel(235, 165));
    }

    @Test
    public void object_code_dialog_shows_the_fields_of_the_selection() {
        // The debug flag view_code makes the code button visible.
        prefs_context().getSharedPreferences("debug", Context.MODE_PRIVATE).edit().putBoolean("view_code", true).commit();
        open("code");
        point(100, 100);
        a.findViewById(R.id.tool_select).performClick();
        a.on_tap(100, 100);
        View button = a.findViewById(R.id.button_view_code);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        String code = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The message starts with "freepoint 0" and lists fields such as the colour and the
        // selection state.
        assertTrue(code, code.startsWith("freepoint 0\n") && code.contains("color: -65536") && code.contains("is_selected: true"));
    }
}
