/*
 * Robolectric tests of the settings screen, opened from the homepage or from the canvas. Static
 * helpers drive it as a user would: tap presses a bar at a fraction of its width, choose picks
 * from a selection view's dialog, click_latest_dialog answers a dialog and click_menu runs a
 * header menu item. Each test checks what lands in the "settings" preferences when the screen
 * closes, or which screen starts next. reset_night_mode puts the process-wide night mode back
 * after every test.
 */
package io.github.lanrano.geometry;

import static io.github.lanrano.geometry.edit_text_activity_test.view_with_text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.internal.view.menu.MenuItemImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings opened from the homepage and from the canvas, driven through its rows, bars, pickers and
 * menu.
 */
@RunWith(RobolectricTestRunner.class)
public class settings_activity_test {
    /**
     * Uses the application's context, so values written by any activity are read back here.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A finger tap on a bar at the given fraction of its width. */
    static void tap(View v, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x = left padding + fraction × content width, e.g. 0.8 lands 80 % across the bar; y is
        // fixed at 5 and the up follows the down 50 ms later at the same point.
        float x = v.getPaddingLeft() + fraction * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Picks item i of the single-choice dialog a selection_view opens. */
    static void choose(View selection_view, int i) {
        selection_view.performClick();
        // The selection view opens a platform AlertDialog, and its shadow clicks item i.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
    }

    /** Taps a button (android.R.id.button1 positive, button2 negative) of the latest dialog. */
    static void click_latest_dialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Idling lets work posted by the button's handler finish before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void reset_night_mode() {
        // setDefaultNightMode is static and process-wide, so a mode chosen by one test would carry
        // into the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void changes_are_written_when_leaving() {
        settings_activity a = Robolectric.buildActivity(settings_activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 0.8 of the bar ends as point_size 8 and 0.3 as line_width 3, as the checks below expect.
        tap(a.findViewById(R.id.seekBar_point), 0.8f);
        tap(a.findViewById(R.id.seekBar_line), 0.3f);
        a.findViewById(R.id.radioButton_dotted).performClick();
        a.findViewById(R.id.text_size_selector).findViewById(R.id.button_plus).performClick();
        // One plus each raises text_size to 19 and value_precision to 3.
        a.findViewById(R.id.value_precision_selector).findViewById(R.id.button_plus).performClick();
        // line colour by hex, circle colour by a preset, shade by the RGB field, text by the red bar
        a.findViewById(R.id.color_target_2).performClick();
        ((EditText) a.findViewById(R.id.color_hex)).setText("00ff00");
        // color_target_n edits object_colors[n − 1]: the hex 00ff00 is stored for entry 1 as
        // -16711936, 0xFF00FF00 with full alpha.
        a.findViewById(R.id.color_target_3).performClick();
        TableLayout presets = a.findViewById(R.id.table_layout);
        ((TableRow) presets.getChildAt(0)).getChildAt(3).performClick();
        // The preset at row 0, column 3 gives entry 2 -16776961; 300 in the blue field leaves
        // entry 3 as -65281, 0xFFFF00FF.
        a.findViewById(R.id.color_target_4).performClick();
        ((EditText) a.findViewById(R.id.colorB_input)).setText("300");
        a.findViewById(R.id.color_target_5).performClick();
        a.findViewById(R.id.edit_rgb_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The red bar pressed at its full width leaves entry 4 as -65536, 0xFFFF0000.
        tap(a.findViewById(R.id.seekBar_colorR), 1f);
        // the paintboard and global sections
        ((View) view_with_text(a, "画板").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 0.4 of the bar is stored as capture_ability 40.
        tap(a.findViewById(R.id.seekBar_capture_ability), 0.4f);
        ((View) a.findViewById(R.id.switch_attach_intersect).getParent()).performClick();
        // Clicking a switch's parent row toggles the switch; auto_attach_intersect ends false.
        choose(a.findViewById(R.id.drag_canvas_selection_view), 1);
        ((View) view_with_text(a, "通用").getParent()).performClick();
        ((View) a.findViewById(R.id.switch_auto_save).getParent()).performClick();
        ((View) a.findViewById(R.id.switch_auto_open).getParent()).performClick();
        // Item 2 takes effect at once as MODE_NIGHT_NO and is stored as dark_mode 2.
        choose(a.findViewById(R.id.dark_mode_selection_view), 2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        a.findViewById(R.id.button_close).performClick();

        SharedPreferences sp = prefs("settings");
        // Entries 0, 5 and 6 were not touched and keep their values.
        assertEquals("-65536,-16711936,-16776961,-65281,-65536,-65281,-8388480", sp.getString("object_colors", ""));
        // a new drawing takes them
        Robolectric.buildActivity(main_activity.class, new Intent().putExtra("filename", "new")).setup();
        assertEquals(8, main_activity.point_size);
        assertEquals(3, main_activity.line_width);
        assertEquals(2, main_activity.line_type);
        assertEquals(19, main_activity.text_size);
        assertEquals(3, main_activity.value_precision);
        assertEquals(-16711936, main_activity.object_colors[1]);
        assertEquals(40, sp.getInt("capture_ability", 0));
        assertFalse(sp.getBoolean("auto_attach_intersect", true));
        assertEquals(1, sp.getInt("drag_canvas_action", 0));
        assertTrue(sp.getBoolean("auto_save", false));
        assertTrue(sp.getBoolean("auto_open", false));
        assertEquals(2, sp.getInt("dark_mode", 0));
    }

    /** A switch of dark mode recreates the screen; every colour and number stays as chosen. */
    @Test
    public void dark_mode_switch_keeps_what_was_chosen() {
        // as in a new process, no screen of an earlier test is left active to be recreated too
        ((androidx.collection.ArraySet<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        ActivityController<settings_activity> c = Robolectric.buildActivity(settings_activity.class).setup();
        settings_activity a = c.get();
        a.findViewById(R.id.color_target_1).performClick();
        ((EditText) a.findViewById(R.id.color_hex)).setText("00ff00");
        a.findViewById(R.id.color_target_3).performClick();
        ((EditText) a.findViewById(R.id.color_hex)).setText("884400");
        a.findViewById(R.id.value_precision_selector).findViewById(R.id.button_plus).performClick();
        ((View) view_with_text(a, "通用").getParent()).performClick();
        // Item 1 changes the mode; idle lets the recreation run, after which the controller holds
        // a new instance.
        choose(a.findViewById(R.id.dark_mode_selection_view), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(a, c.get());
        c.get().findViewById(R.id.button_close).performClick();
        SharedPreferences sp = prefs("settings");
        String[] colors = sp.getString("object_colors", "").split(",");
        // Entry 0 from 00ff00 and entry 2 from 884400, -7846912 or 0xFF884400, survive the
        // recreation.
        assertEquals("-16711936 -7846912", colors[0] + " " + colors[2]);
        // text_size was never changed and reads 18, while precision keeps its raised 3.
        assertEquals(18, sp.getInt("text_size", 18));
        assertEquals(3, sp.getInt("value_precision", 0));
    }

    /** Restore asks first; the restored sizes survive intro's one-time size migration. */
    @Test
    public void restore_defaults_after_confirmation() {
        // Seeds non-default values, with is_object_size_updated already true.
        prefs("settings").edit().putInt("point_size", 8).putString("object_colors", "1,2,3,4,5,6,7")
                .putBoolean("auto_open", true).putBoolean("is_object_size_updated", true).commit();
        settings_activity a = Robolectric.buildActivity(settings_activity.class).setup().get();
        // button2 first cancels and leaves point_size at 8; button1 then confirms, which shows the
        // toast.
        for (int button : new int[]{android.R.id.button2, android.R.id.button1}) {
            click_menu(a, "恢复默认设置");
            click_latest_dialog(button);
            if (button == android.R.id.button2) assertEquals(8, prefs("settings").getInt("point_size", 0));
        }
        assertEquals("已恢复默认设置", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.button_close).performClick();
        // intro runs after the restore, and the restored sizes of 5 must come through its size
        // migration.
        Robolectric.buildActivity(intro_activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences sp = prefs("settings");
        assertEquals(5, sp.getInt("point_size", 0));
        assertEquals(5, sp.getInt("line_width", 0));
        assertEquals(settings_activity.default_colors, sp.getString("object_colors", ""));
        // auto_open is removed, not set to false.
        assertFalse(sp.contains("auto_open"));
    }

    /** Tool manager only from the canvas, test features from the menu, advanced settings; no debug entry. */
    @Test
    public void goes_on_to_other_screens_but_not_debug_options() {
        // Even with a debug password stored, debug_choice stays GONE from both entries.
        prefs("debug").edit().putString("password", "123456").commit();
        // is_from_canvas makes my_tool visible; default_colors is passed as seven ints.
        Intent from_canvas = new Intent().putExtra("is_from_canvas", true).putExtra("default_colors", new int[7]);
        settings_activity a = Robolectric.buildActivity(settings_activity.class, from_canvas).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.debug_choice).getVisibility());
        a.findViewById(R.id.my_tool).performClick();
        assertEquals(tool_settings_activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click_menu(a, "测试功能");
        assertEquals(test_features_activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        view_with_text(a, "高级设置").performClick();
        assertEquals(advanced_settings_activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Opened from the homepage without extras, the screen hides my_tool.
        settings_activity from_home = Robolectric.buildActivity(settings_activity.class).setup().get();
        assertEquals(View.GONE, from_home.findViewById(R.id.my_tool).getVisibility());
        assertEquals(View.GONE, from_home.findViewById(R.id.debug_choice).getVisibility());
    }

    /** Opens the header's "more" menu and taps the item with this title. */
    static void click_menu(settings_activity a, String title) {
        // Titles are CharSequence, so each is compared with contentEquals; every matching item is
        // run through MenuItemImpl.invoke.
        a.findViewById(R.id.button_more).performClick();
        android.view.Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) ((MenuItemImpl) menu.getItem(i)).invoke();
    }
}
