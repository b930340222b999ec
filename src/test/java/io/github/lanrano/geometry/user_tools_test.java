/*
 * Exercises user-made tools end to end: creating them on a tool canvas, listing and managing them
 * in tool_settings_activity, and running them on drawings in main_activity. The helpers stand in
 * for Android's activity hand-offs: canvas() takes the manager's pending start-for-result, runs a
 * main_activity on it and delivers its result back, and the later tests route settings and manager
 * results the same way. The tests share the "tools" preferences, the tool files under
 * geometry_tools, and the static geometry_object state, and they check all three after each step.
 * The main looper is idled after each interaction so that posted UI updates land before the
 * assertions.
 */
package io.github.lanrano.geometry;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.github.lanrano.geometry.geometry_objects.*;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class user_tools_test {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("tools", Context.MODE_PRIVATE);

    /**
     * Writes the built-in palette as three JSON arrays that are parallel by position: tool codes,
     * per-tool input requirements and per-tool content steps. A step such as "mid_ver 0 1" is
     * applied to inputs 0 and 1.
     */
    @Before
    public void seed_palette() {
        // built-in tools as intro stores them: a point, a perpendicular bisector, a line
        prefs.edit().putString("tools_code", "[[\"g\"],[\"point\",\"mid_ver\",\"line\"]]")
                .putString("tools_requirement", "[[[\"\"],[\"1\",\"1\"],[\"1\",\"1\"]]]")
                .putString("tools_content", "[[[\"freepoint\"],[\"mid_ver 0 1\"],[\"line 0 1\"]]]").commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the manager and drains its posted work, so the recycler rows exist before they are
     * read.
     */
    static tool_settings_activity manager() {
        tool_settings_activity m = Robolectric.buildActivity(tool_settings_activity.class).setup().get();
        idle();
        return m;
    }

    /**
     * Opens the canvas the manager asked for, lets it work, hands its result back.
     */
    static void canvas(tool_settings_activity m, Consumer<main_activity> work) {
        // This is the manager's latest start-for-result; if the manager started nothing, started
        // is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
        main_activity c = Robolectric.buildActivity(main_activity.class, started.intent).setup().get();
        idle();
        work.accept(c);
        // The work must end with the canvas finishing itself, as a save does; only then is its
        // result code and intent passed back to the manager.
        assertTrue(c.isFinishing());
        shadowOf(m).receiveResult(started.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        idle();
    }

    /**
     * Sends a down and an up at the same point straight to canvas_view, so the coordinates are in
     * that view's frame, not the screen's. Example: tap(c, 60, 60) hits canvas point (60, 60).
     */
    static void tap(main_activity c, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            c.canvas_view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /**
     * Clicks every tool-bar button whose text equals the name, then taps the coordinates two at a
     * time. Example: "point", 60, 60, 160, 60 places points at (60, 60) and (160, 60). An odd
     * count of coordinates throws at the last index.
     */
    static void tool(main_activity c, String name, float... taps) {
        ViewGroup bar = c.findViewById(R.id.tool_bar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (((Button) bar.getChildAt(i)).getText().toString().equals(name)) bar.getChildAt(i).performClick();
        for (int i = 0; i < taps.length; i += 2) tap(c, taps[i], taps[i + 1]);
    }

    /**
     * The dialogs read their input from the shared myUI.editText, so the text goes there first.
     * The positive button is then clicked on either the AppCompat or the framework AlertDialog,
     * whichever was shown last.
     */
    static void confirm(String text) {
        if (text != null) myUI.editText.setText(text);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) :
                ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    /**
     * Reads only the rows the recycler has attached as children, so rows that are not laid out are
     * not in the list.
     */
    static List<String> shown(tool_settings_activity m) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < m.recyclerView.getChildCount(); i++)
            names.add(((TextView) m.recyclerView.getChildAt(i).findViewById(R.id.tv_txt)).getText().toString());
        return names;
    }

    /**
     * The long click puts the row into selection mode, and the action bar button with the given id
     * then acts on the selected row.
     */
    static void select(tool_settings_activity m, int row, int id) {
        m.recyclerView.getChildAt(row).performLongClick();
        m.findViewById(id).performClick();
        idle();
    }

    static void menu_item(String title) throws Exception {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++)
            // items carry no ids; an item runs its own listener through invoke()
            if (menu.getItem(i).getTitle().toString().equals(title)) menu.getItem(i).getClass().getMethod("invoke").invoke(menu.getItem(i));
        idle();
    }

    /**
     * Each tool's file is named after the tool under geometry_tools in app storage, so a rename or
     * delete shows up as a file change.
     */
    File tool_file(String name) {
        return new File(app.getFilesDir(), "geometry_tools/" + name + ".gtd");
    }

    @Test
    public void bisector_tool_is_made_listed_run_modified_renamed_copied_deleted() throws Exception {
        tool_settings_activity m = manager();
        // add_tool starts the tool canvas for a result, and the canvas() call below picks that
        // start up.
        m.add_tool(null);
        canvas(m, c -> {
            tool(c, "point", 60, 60, 160, 60);
            tool(c, "mid_ver", 60, 60, 160, 60);
            // The canvas holds two points and their bisector; saving asks for a name, and confirm
            // enters it, which finishes the canvas.
            c.on_save(null);
            confirm("中垂线");
        });
        assertEquals(List.of("中垂线"), shown(m));
        // Only the tool's own requirement and steps are stored; the two tapped points are its
        // inputs, each recorded with requirement "1".
        assertEquals("[[\"1\",\"1\"]]", prefs.getString("user_tool_requirement", ""));
        assertEquals("[[\"mid_ver 0 1\"]]", prefs.getString("user_tool_content", ""));

        // run on two other points of a drawing: one undo step, the line is their bisector
        ActivityController<main_activity> drawing = Robolectric.buildActivity(main_activity.class,
                new Intent().putExtra("filename", "图")).setup();
        main_activity d = drawing.get();
        tool(d, "point", 40, 200, 200, 260);
        // With points at (40, 200) and (200, 260), the tool takes them as inputs 0 and 1 and adds
        // a single line.
        tool(d, "中垂线", 40, 200, 200, 260);
        assertEquals("中垂线", d.current_tool);
        List<geometry_object> objects = geometry_object.objects;
        assertEquals(3, objects.size());
        Point p = (Point) objects.get(0), q = (Point) objects.get(1);
        Line l = (Line) objects.get(2);
        // The line has to pass through the midpoint (120, 230), where A·x + B·y + C = 0. Its
        // normal (A, B) has to be parallel to PQ, so the cross product A·(q.y − p.y) − B·(q.x −
        // p.x) is zero. Together these make it the perpendicular bisector.
        assertEquals(0, l.A * (p.x + q.x) / 2 + l.B * (p.y + q.y) / 2 + l.C, 1e-6);
        assertEquals(0, l.A * (q.y - p.y) - l.B * (q.x - p.x), 1e-6);
        // A single undo removes the whole tool run, so a run with several steps has to count as
        // one history step.
        d.on_undo(null);
        assertEquals(2, objects.size());

        // modify: the canvas opens the tool, a line through the inputs is added
        m.recyclerView.getChildAt(0).performClick();
        canvas(m, c -> {
            assertEquals(3, geometry_object.objects.size());
            tool(c, "line", 60, 60, 160, 60);
            c.on_save(null);
        });
        assertEquals(List.of("mid_ver 0 1", "line 0 1"), m.tools.get(0).content);
        assertEquals("[[\"mid_ver 0 1\",\"line 0 1\"]]", prefs.getString("user_tool_content", ""));
        // Loading the saved file shows that the appended line step is in it: two inputs, the
        // bisector and the new line make four objects.
        geometry_file.generate_objects_from_bytes(app, java.nio.file.Files.readAllBytes(tool_file("中垂线").toPath()), false);
        assertEquals(4, geometry_object.objects.size());

        select(m, 0, R.id.rename_selected_file);
        confirm("垂直平分线");
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(tool_file("垂直平分线").exists() && !tool_file("中垂线").exists());
        // Renaming moves the file but leaves the stored steps as they were.
        assertEquals("[[\"mid_ver 0 1\",\"line 0 1\"]]", prefs.getString("user_tool_content", ""));

        select(m, 0, R.id.multi_select_operations);
        // The copy gets the "(1)" suffix and its own file, and is listed after the original.
        menu_item("复制工具");
        assertEquals(List.of("垂直平分线", "垂直平分线(1)"), shown(m));
        assertTrue(tool_file("垂直平分线(1)").exists());

        select(m, 0, R.id.delete_selected_file);
        confirm(null);
        assertEquals(List.of("垂直平分线(1)"), shown(m));
        // Deleting row 0 removes its code from the stored list as well as its file.
        assertEquals("[\"垂直平分线(1)\"]", prefs.getString("user_tool_code", ""));
        assertFalse(tool_file("垂直平分线").exists());

        // back on the drawing, its palette shows the tools as they are now; the chosen one is gone
        drawing.pause().resume();
        List<String> palette = new ArrayList<>();
        ViewGroup bar = d.findViewById(R.id.tool_bar);
        for (int i = d.user_tools; i < bar.getChildCount(); i++) palette.add(((Button) bar.getChildAt(i)).getText().toString());
        assertEquals(List.of("垂直平分线(1)"), palette);
        assertNull(d.tool_steps);
    }

    static List<String> labels() {
        List<String> labels = new ArrayList<>();
        // Objects without a label are named by get_object_name, so the line is also counted when
        // lists are compared.
        for (geometry_object o : geometry_object.objects) labels.add(o.label == null ? o.get_object_name() : o.label.text);
        return labels;
    }

    /**
     * A drawing opens settings, the manager and the tool canvas, where a tool is made. Back in
     * front, the drawing has its own objects, names, view and undo history, and saves them.
     */
    @Test
    public void a_drawing_keeps_its_own_state_when_a_tool_is_made_from_its_settings() {
        ActivityController<main_activity> drawing = Robolectric.buildActivity(main_activity.class,
                new Intent().putExtra("filename", "角")).setup();
        main_activity d = drawing.get();
        // Three points A, B and C and a line through the first two. on_select_tool then leaves
        // drawing mode, so the drag below pans instead of adding anything.
        tool(d, "point", 40, 200, 200, 260, 120, 320);
        tool(d, "line", 40, 200, 200, 260);
        d.on_select_tool(null);
        // a drag on the empty canvas pans the view
        for (int i = 0; i <= 4; i++) {
            MotionEvent e = MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP :
                    MotionEvent.ACTION_MOVE, 300, 100 + 10 * i, 0);
            d.canvas_view.dispatchTouchEvent(e);
            e.recycle();
        }
        float panned = (float) geometry_object.movedY;
        assertNotEquals(0, panned, 0);
        // The object list and labels are copied now, because geometry_object.objects is static and
        // the tool canvas replaces its contents while it runs.
        List<geometry_object> own = new ArrayList<>(geometry_object.objects);
        List<String> own_labels = labels();
        d.findViewById(R.id.button_settings).performClick();
        // The drawing is paused and stopped as it would be under the settings screen; the restart
        // below brings it back in order.
        drawing.pause().stop();
        ShadowActivity.IntentForResult to_settings = shadowOf(d).getNextStartedActivityForResult();
        settings_activity s = Robolectric.buildActivity(settings_activity.class, to_settings.intent).setup().get();
        s.findViewById(R.id.my_tool).performClick();
        ShadowActivity.IntentForResult to_manager = shadowOf(s).getNextStartedActivityForResult();
        tool_settings_activity m = Robolectric.buildActivity(tool_settings_activity.class, to_manager.intent).setup().get();
        idle();
        edit_text_activity_test.view_with_text(m, "添加工具").performClick();
        canvas(m, c -> {
            tool(c, "point", 60, 60, 160, 60);
            tool(c, "mid_ver", 60, 60, 160, 60);
            c.findViewById(R.id.button_save).performClick();
            confirm("中点垂线");
        });
        m.onBackPressed();
        shadowOf(s).receiveResult(to_manager.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        s.onBackPressed();
        // The result is delivered between restart and resume, as the platform does when an
        // activity comes back to the front.
        drawing.restart();
        shadowOf(d).receiveResult(to_settings.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        drawing.resume();
        idle();

        // The static list has to be the drawing's own objects again, the pan has to survive, and
        // each label view has to be back in this drawing's layout.
        assertEquals(own, geometry_object.objects);
        assertEquals(panned, geometry_object.movedY, 1e-9);
        for (geometry_object o : own) if (o.label != null) assertSame(d.canvas_layout, o.label.view.getParent());
        // The taps add the pan offset to A's and C's original positions, so they hit the points
        // where they now sit.
        tool(d, "中点垂线", 40, 200 + panned, 120, 320 + panned);
        tool(d, "point", 300, 60);
        // Objects 0 to 4 are A, B, C, the line and the tool's bisector, so the new point is index
        // 5. The letter D shows that naming continues from the drawing's own labels, not from the
        // tool canvas.
        assertEquals("D", geometry_object.objects.get(5).label.text);
        d.findViewById(R.id.button_undo).performClick();
        d.findViewById(R.id.button_undo).performClick();
        // Three undos remove the point, the bisector and the line. One redo then brings the line
        // back, so the saved drawing matches the earlier snapshot.
        d.findViewById(R.id.button_undo).performClick();
        assertEquals(List.of("A", "B", "C"), labels());
        d.findViewById(R.id.button_redo).performClick();
        d.findViewById(R.id.button_save).performClick();

        homepage_activity home = Robolectric.buildActivity(homepage_activity.class).setup().get();
        idle();
        home.recyclerView.getChildAt(0).performClick();
        // Reopening the first file from the homepage loads the saved drawing into the static list,
        // which is then compared with the labels taken before settings.
        Robolectric.buildActivity(main_activity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals(own_labels, labels());
    }

    /**
     * User tools as the manager stores them; each file holds its own name.
     */
    void seed(String requirement, String content, String... names) throws Exception {
        // Every name gets the same requirement and content JSON. Each file holds only the name's
        // bytes, so a copied file can be matched to its source by content.
        List<String> r = new ArrayList<>(), c = new ArrayList<>();
        for (String name : names) {
            r.add(requirement);
            c.add(content);
            tool_file(name).getParentFile().mkdirs();
            java.nio.file.Files.write(tool_file(name).toPath(), name.getBytes());
        }
        Gson gson = new Gson();
        prefs.edit().putString("user_tool_code", gson.toJson(names)).putString("user_tool_requirement", "[" + String.join(",", r) + "]")
                .putString("user_tool_content", "[" + String.join(",", c) + "]").commit();
    }

    @Test
    public void a_step_that_fails_adds_nothing() throws Exception {
        seed("[\"2\",\"2\"]", "[\"intersect_ll 0 1\"]", "交点");
        main_activity d = Robolectric.buildActivity(main_activity.class, new Intent().putExtra("filename", "平行")).setup().get();
        // Four points make two horizontal lines, at y = 100 and y = 200; parallel lines have no
        // intersection.
        tool(d, "point", 40, 100, 200, 100, 40, 200, 200, 200);
        tool(d, "line", 40, 100, 200, 100);
        tool(d, "line", 40, 200, 200, 200);
        // The taps at x = 120 fall on the two lines. The failed step leaves the count at six (four
        // points and two lines) and shows a toast naming the step.
        tool(d, "交点", 120, 100, 120, 200);
        assertEquals(6, geometry_object.objects.size());
        assertEquals("无法创建intersect_ll", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void naming_refuses_empty_taken_and_a_65th_tool_leaving_changes_nothing() throws Exception {
        String[] names = new String[64];
        for (int i = 0; i < 64; i++) names[i] = "t" + i;
        // 64 stored tools are the limit, so adding another is refused before any canvas starts.
        seed("[\"1\",\"1\"]", "[\"mid_ver 0 1\"]", names);
        String before = prefs.getString("user_tool_code", "");
        tool_settings_activity m = manager();
        m.add_tool(null);
        assertEquals("工具数量已达上限，请尝试删除不常用的工具", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivityForResult());
        select(m, 0, R.id.multi_select_operations);
        // With the debug copy gate off, only the file-copy item is checked, at position 0.
        assertEquals("复制为文件", ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().toString());

        // a canvas opened to create one more refuses the name; leaving returns no name
        main_activity c = Robolectric.buildActivity(main_activity.class, new Intent().putExtra("is_creating_tools", true)).setup().get();
        tool(c, "point", 60, 60, 160, 60);
        tool(c, "mid_ver", 60, 60, 160, 60);
        // Each refused save, whether the name is empty, already taken or one more than the limit,
        // shows its toast and keeps the canvas open.
        for (String[] refused : new String[][]{{"", "工具名称不能为空"}, {"t0", "该工具名称已存在"},
                {"新工具", "工具数量已达上限，请尝试删除不常用的工具"}}) {
            c.on_save(null);
            confirm(refused[0]);
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
            assertFalse(c.isFinishing());
        }
        c.on_back(null);
        // Leaving returns an empty filename, and storage and tool files stay as they were.
        assertEquals("", shadowOf(c).getResultIntent().getStringExtra("filename"));
        assertEquals(before, prefs.getString("user_tool_code", ""));
        assertFalse(tool_file("新工具").exists() || tool_file("").exists());
    }

    /**
     * Drags a row by the centre of its handle. The finger starts at the row's middle and ends at
     * the target row's top plus one row height. Example: rows 0 and 1 of height h end at row 1's
     * bottom edge. Moves i = 1 to 5 cover a fifth of dy each, and the up at i = 6 stays at the
     * full offset.
     */
    static void drag(tool_settings_activity m, int from, int to) {
        View row = m.recyclerView.getChildAt(from), handle = row.findViewById(R.id.drag_button);
        float x = handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f,
                dy = m.recyclerView.getChildAt(to).getTop() - row.getTop() + row.getHeight() / 2f;
        for (int i = 0; i <= 6; i++) {
            MotionEvent e = MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP :
                    MotionEvent.ACTION_MOVE, x, y + dy * Math.min(i, 5) / 5, 0);
            m.recyclerView.dispatchTouchEvent(e);
            e.recycle();
            idle();
        }
        // An extra second of looper time lets the drop animation finish, so the stored order is
        // written before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void manager_reorders_refuses_renames_copies_as_file_and_keeps_the_gate() throws Exception {
        seed("[\"1\",\"1\"]", "[\"mid_ver 0 1\"]", "A", "B", "C");
        // The debug gate turns on code copying, which adds a second item to the row menu.
        app.getSharedPreferences("debug", Context.MODE_PRIVATE).edit().putBoolean("copy_tool", true).commit();
        tool_settings_activity m = manager();
        // Dragging row 0 below row 1 swaps A and B, and the new order is stored at once.
        drag(m, 0, 1);
        assertEquals("[\"B\",\"A\",\"C\"]", prefs.getString("user_tool_code", ""));
        // Row 1 is A after the swap; bringing it to the front restores A, B, C.
        select(m, 1, R.id.bring_selected_to_front);
        assertEquals(List.of("A", "B", "C"), shown(m));
        assertEquals("[\"A\",\"B\",\"C\"]", prefs.getString("user_tool_code", ""));

        for (String[] refused : new String[][]{{"", "工具名称不能为空"}, {"A", "新名称不能与原名称相同"}, {"B", "该工具名称已存在"}}) {
            select(m, 0, R.id.rename_selected_file);
            confirm(refused[0]);
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
            // Backing out after each refusal leaves selection mode, so the next long click starts
            // fresh.
            m.onBackPressed();
        }

        // copy as a drawing file: it joins the homepage's list; code copying stays behind the gate
        select(m, 1, R.id.multi_select_operations);
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(2, menu.size());
        menu_item("复制为文件");
        homepage_activity.check_files_info(m);
        assertEquals(List.of("B"), homepage_activity.generate_filename_list());
        assertArrayEquals("B".getBytes(), file_operations.read_geometry_file(m, "B"));

        m.back(null);
        // Leaving the manager reports result code 1 to the screen that started it.
        assertEquals(1, shadowOf(m).getResultCode());
    }

    @Test
    public void the_current_tool_goes_through_settings_and_comes_back_dropped_once_deleted() throws Exception {
        seed("[\"1\",\"1\"]", "[\"mid_ver 0 1\"]", "A", "B");
        ActivityController<main_activity> canvas = Robolectric.buildActivity(main_activity.class,
                new Intent().putExtra("filename", "图")).setup();
        main_activity d = canvas.get();
        // A tool name with no taps only selects the tool, which makes A the canvas's current tool.
        tool(d, "A");
        d.on_settings(null);
        ShadowActivity.IntentForResult to_settings = shadowOf(d).getNextStartedActivityForResult();
        settings_activity s = Robolectric.buildActivity(settings_activity.class, to_settings.intent).setup().get();
        s.tool_settings(null);
        ShadowActivity.IntentForResult to_manager = shadowOf(s).getNextStartedActivityForResult();
        tool_settings_activity m = Robolectric.buildActivity(tool_settings_activity.class, to_manager.intent).setup().get();
        idle();
        // The current tool travels through settings to the manager.
        assertEquals("A", m.current_tool);
        select(m, 0, R.id.delete_selected_file);
        confirm(null);
        m.back(null);
        shadowOf(s).receiveResult(to_manager.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        s.back(null);
        // The canvas is paused while the settings result is delivered and then resumed. Because A
        // was deleted, both the current tool and its steps are cleared.
        canvas.pause();
        shadowOf(d).receiveResult(to_settings.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        canvas.resume();
        assertNull(d.current_tool);
        assertNull(d.tool_steps);
    }
}
