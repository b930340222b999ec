/*
 * Robolectric tests that drive the drawing screen the way a user would and check the static model
 * behind it. open runs intro_activity and then main_activity for a named drawing. send, tap and
 * drag feed synthetic touches straight to canvas_view, and tool presses a palette button by its
 * label before tapping, so every gesture helper needs open to have set a first. Results are read
 * from the static geometry_object.objects list, the selection, the scale, toasts and saved files.
 * idle drains the main looper after each gesture so that work the handlers post is done before an
 * assertion runs.
 */
package io.github.lanrano.geometry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;



import io.github.lanrano.geometry.geometry_calculation.calculate_utils;
import io.github.lanrano.geometry.geometry_objects.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class main_activity_test {
    /**
     * Set by open and used by every gesture helper, so calling one before open fails on a null
     * activity.
     */
    main_activity a;

    // intro parses res/raw/tools into prefs "tools" first, as at every start
    main_activity open(String name) {
        Robolectric.buildActivity(intro_activity.class).setup();
        // Runs whatever intro queued on the main looper, so main_activity is built only after that
        // work has finished.
        idle();
        // The "filename" extra names the drawing; saved_drawing_reopens_and_draws calls open again
        // with the same name to read back what it saved.
        a = Robolectric.buildActivity(main_activity.class, new Intent().putExtra("filename", name)).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(int action, float x, float y) {
        // Single-pointer event with zero times and no meta state, dispatched to canvas_view
        // directly so no parent layout sees it first; recycle hands it back to the pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        a.canvas_view.dispatchTouchEvent(e);
        e.recycle();
    }

    void tap(float x, float y) {
        send(MotionEvent.ACTION_DOWN, x, y);
        send(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    void drag(float x1, float y1, float x2, float y2) {
        send(MotionEvent.ACTION_DOWN, x1, y1);
        // Four evenly spaced moves, the last at the end point: drag(200, 60, 200, 160) passes y =
        // 85, 110, 135 and 160 before the up.
        for (int i = 1; i <= 4; i++) send(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
        send(MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    /**
     * Clicks every toolbar button whose text equals code; with no match no tool is chosen and the
     * taps go to whichever tool was active. Taps are read as x, y pairs, so an odd count runs past
     * the array end.
     */
    void tool(String code, float... taps) {
        ViewGroup bar = a.findViewById(R.id.tool_bar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (((Button) bar.getChildAt(i)).getText().toString().equals(code)) bar.getChildAt(i).performClick();
        for (int i = 0; i < taps.length; i += 2) tap(taps[i], taps[i + 1]);
    }

    static List<geometry_object> objects() {
        return geometry_object.objects;
    }

    static geometry_object last() {
        return objects().get(objects().size() - 1);
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    // A(60,60) B(200,60) C(60,200) and segment AB
    void triangle() {
        tool("点", 60, 60, 200, 60, 60, 200);
        // Tapping A and then B picks the existing points, which is why the first test sees exactly
        // three freepoints and one segment.
        tool("线段", 60, 60, 200, 60);
    }

    @Test
    public void builds_every_tool_from_taps() {
        open("t");
        triangle();
        assertEquals(Arrays.asList("freepoint", "freepoint", "freepoint", "segment"), names());
        // Centre A and C on the circle give radius 140; (159, 159) is 99·√2 ≈ 140 from A, so it
        // lies on the circle.
        tool("圆", 60, 60, 60, 200);
        assertTrue(last() instanceof circle_circle);
        // (130, 60) picks AB and (159, 159) the circle; the line y = 60 meets the circle at x =
        // 200 and x = -80, and the test expects the crossing at (200, 60), where B stands.
        tool("线圆交点", 130, 60, 159, 159);
        point_intersect_lc p = (point_intersect_lc) last();
        assertEquals(200, p.x, 1e-6);
        assertEquals(60, p.y, 1e-6);
        tool("中点", 60, 60, 200, 60);
        assertEquals(130, ((Point) last()).x, 1e-6);
        // Through C, perpendicular to the horizontal AB picked at (130, 60); the test expects that
        // line's B coefficient to be 0.
        tool("垂线", 60, 200, 130, 60);
        Line v = (Line) last();
        assertEquals(0, v.B, 1e-6);
        tool("多边形", 60, 60, 200, 60, 60, 200, 60, 60);
        assertEquals(3, ((shade_polygon) last()).x.length);
        // AB is 140 px long and the test expects 1.4, a factor of 1/100 between canvas pixels and
        // the reported length at this scale.
        tool("长度", 130, 60);
        assertEquals(1.4, ((Value) last()).v, 1e-9);
        // Taps B, A, C measure the angle at A; the value is in radians, π/2.
        tool("角度", 200, 60, 60, 60, 60, 200);
        assertEquals(Math.PI / 2, ((Value) last()).v, 1e-9);
        // B mirrored in the vertical line tapped at (60, 140): 60 − (200 − 60) = −80, y unchanged.
        tool("对称点", 200, 60, 60, 140);
        assertEquals(-80, ((Point) last()).x, 1e-6);
        // B turned about A asks for an angle; B − A = (140, 0), and after 90 the test expects (60,
        // −80), so with y growing downward a positive angle turns counterclockwise on screen.
        tool("旋转点", 200, 60, 60, 60);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        myUI.editText.setText("90");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(60, ((Point) last()).x, 1e-6);
        assertEquals(-80, ((Point) last()).y, 1e-6);
        assertEquals("rotate", last().get_object_name());
        // a tap on a line with the point tool gives a point on it, near a crossing the crossing
        tool("点", 100, 60);
        // (100, 60) lies only on AB's line, so the new point is bound to it.
        assertTrue(last() instanceof point_in_line);
        tool("点", 60, 61);
        // (60, 61) is 1 px from A, where the line x = 60 meets AB's line; a new intersection
        // object is appended rather than A being picked.
        assertTrue(last() instanceof point_intersect_ll);
    }

    List<String> names() {
        List<String> n = new ArrayList<>();
        for (geometry_object o : objects()) n.add(o.get_object_name());
        return n;
    }

    @Test
    public void wrong_pick_is_ignored_with_a_hint() {
        open("w");
        triangle();
        // (130, 60) hits the segment, not a point, so the tool only shows a hint and keeps
        // waiting; the next two taps still complete the midpoint and the total stays at five.
        tool("中点", 130, 60);
        assertEquals("请选择点", ShadowToast.getTextOfLatestToast());
        tap(60, 60);
        tap(200, 60);
        assertEquals("midpoint", last().get_object_name());
        assertEquals(5, objects().size());
    }

    @Test
    public void dragging_a_point_moves_its_dependents_and_undoes_in_one_step() {
        open("d");
        triangle();
        tool("中点", 60, 60, 200, 60);
        a.on_select_tool(null);
        // B goes from (200, 60) to (200, 160), so the midpoint's y becomes (60 + 160) / 2 = 110.
        drag(200, 60, 200, 160);
        point_midpoint m = (point_midpoint) last();
        assertEquals(110, m.y, 1e-6);
        // One undo reverts the whole drag although it sent four moves; the toast names the undone
        // step.
        click(R.id.button_undo);
        assertEquals(60, ((Point) last()).y, 1e-6);
        assertEquals("移动对象", ShadowToast.getTextOfLatestToast());
        click(R.id.button_redo);
        assertEquals(110, ((Point) last()).y, 1e-6);
        // A's label, above right of A, moves on its own
        Point p = (Point) objects().get(0);
        double dx = p.label_dx;
        // The drag starts 10 px right of and below the label's origin, so it grabs the label
        // rather than A and shifts only label_dx, by 50.
        drag((float) p.label.x + 10, (float) p.label.y + 10, (float) p.label.x + 60, (float) p.label.y + 10);
        assertEquals(dx + 50, p.label_dx, 1e-6);
        assertEquals(60, p.x, 1e-6);
        click(R.id.button_undo);
        assertEquals(dx, ((Point) objects().get(0)).label_dx, 1e-6);
    }

    @Test
    public void pan_and_zoom_change_the_view() {
        open("p");
        tool("点", 100, 100);
        a.on_select_tool(null);
        // With the selection tool a drag on empty canvas pans: (10, 250) to (60, 280) shifts the
        // view by (50, 30), so the point at (100, 100) now reads (150, 130).
        drag(10, 250, 60, 280);
        Point p = (Point) last();
        assertEquals(150, p.x, 1e-6);
        assertEquals(130, p.y, 1e-6);
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        float[][] at = {{100, 200, 140, 200}, {100, 200, 180, 200}};
        for (int i = 0; i < 3; i++) {
            float[] f = at[i == 0 ? 0 : 1];
            MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            c[0].x = f[0] - (i == 2 ? 40 : 0);
            c[0].y = f[1];
            c[1].x = f[2];
            c[1].y = f[3];
            // ACTION_POINTER_DOWN carries index 1 in its index bits, so the view sees the second
            // finger go down; the sequence starts with both fingers already reported.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(0, 0, action, 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0);
            a.canvas_view.dispatchTouchEvent(e);
        }
        // the fingers went from 40 px apart to 80, then to 120: three times the scale
        assertEquals(3, geometry_object.scale, 1e-6);
    }

    @Test
    public void undo_redo_delete_with_dependents_and_clear() {
        open("u");
        triangle();
        tool("中点", 60, 60, 200, 60);
        tool("长度", 130, 60);
        a.on_select_tool(null);
        tap(200, 60);
        // Deleting B also removes what is built on it: the segment, the midpoint and the length.
        click(R.id.button_delete);
        // B, AB, the midpoint and the length go; A and C stay
        assertEquals(Arrays.asList("freepoint", "freepoint"), names());
        // C now sits at index 1, so indexes are renumbered after a delete.
        assertEquals(1, objects().get(1).index);
        // canvas_layout holds one child besides the object labels, so two labels remain.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.canvas_layout)).getChildCount() - 1);
        // The delete is one undo step that restores all six objects; two more undos then drop the
        // length and the midpoint.
        click(R.id.button_undo);
        assertEquals(6, objects().size());
        click(R.id.button_undo);
        click(R.id.button_undo);
        assertEquals(Arrays.asList("freepoint", "freepoint", "freepoint", "segment"), names());
        click(R.id.button_redo);
        assertEquals("midpoint", last().get_object_name());
        click(R.id.button_clear);
        assertTrue(objects().isEmpty());
        // Clearing is undone in one step; the five objects are the triangle and the midpoint
        // brought back by redo.
        click(R.id.button_undo);
        assertEquals(5, objects().size());
    }

    @Test
    public void hide_and_show() {
        open("h");
        triangle();
        a.on_select_tool(null);
        tap(60, 200);
        click(R.id.button_hide);
        geometry_object c = objects().get(2);
        assertEquals(geometry_object.VISIBILITY_INVISIBLE, c.visibility);
        assertEquals(View.INVISIBLE, c.label.view.getVisibility());
        // A hidden point is not picked by a tap, so the selection stays empty.
        tap(60, 200);
        assertTrue(geometry_object.selected_objects.isEmpty());
        click(R.id.button_hide);
        tap(60, 200);
        // The assertion below shows that hide with nothing selected, a tap on C and hide again
        // leave C visible.
        click(R.id.button_hide);
        assertEquals(geometry_object.VISIBILITY_VISIBLE, objects().get(2).visibility);
    }

    @Test
    public void saved_drawing_reopens_and_draws() throws Exception {
        open("s");
        triangle();
        tool("圆", 60, 60, 60, 200);
        click(R.id.button_save);
        // Saving writes the drawing's bytes and a thumbnail file, and check_files_info then lists
        // the drawing for the homepage.
        assertTrue(file_operations.read_geometry_file(a, "s").length > 0);
        assertTrue(new java.io.File(file_operations.get_thumbnail_path(a, "s")).exists());
        homepage_activity.check_files_info(a);
        assertNotEquals(-1, homepage_activity.get_index_by_filename("s"));
        // leaving saves too when auto_save is on, and a canvas with nothing below goes home
        tool("中点", 60, 60, 200, 60);
        List<String> saved = names();
        a.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("auto_save", true).commit();
        click(R.id.button_back);
        assertEquals(homepage_activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        open("s");
        assertEquals(saved, names());
        assertEquals("s", a.getSharedPreferences("main", Context.MODE_PRIVATE).getString("latest_open", null));
        assertEquals("B", objects().get(1).label.text);
        View canvas = a.canvas_view;
        // The canvas is drawn into a fresh ARGB bitmap, where an untouched pixel reads 0.
        Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(b));
        // the segment's middle and a point of the circle are drawn, the empty corner is not
        assertNotEquals(0, b.getPixel(130, 60));
        assertNotEquals(0, b.getPixel(159, 159));
        assertEquals(0, b.getPixel(300, 300));
        // C goes with its circle; a new point is named after the highest name kept, D
        tool("选择", 60, 200);
        click(R.id.button_delete);
        click(R.id.button_save);
        open("s");
        tool("点", 300, 100);
        assertEquals("E", last().label.text);
    }

    @Test
    public void create_object_and_settings_bytes() throws Exception {
        open("");
        // intro's version-1 path: null context, a value's appearance without precision
        geometry_object p = main_activity.create_object(null, "freepoint", 1, new double[]{1, 2}, new int[]{-1, 5});
        main_activity.create_object(null, "freepoint", 1, new double[]{4, 6}, new int[]{-1, 5});
        assertNotNull(main_activity.create_object(null, "m_distance", 6, new double[]{0, 1}, new int[]{-1, 18, 0}));
        assertEquals(2, ((Value) last()).precision);
        // A segment over 0 and 2, an unknown name and a circle over 0 and 9 each return null and
        // add nothing, so the list stays at three.
        assertNull(main_activity.create_object(null, "segment", 2, new double[]{0, 2}, new int[]{-1, 5, 1}));
        assertNull(main_activity.create_object(null, "nothing", 1, new double[]{}, new int[]{-1, 5}));
        assertNull(main_activity.create_object(null, "circle", 3, new double[]{0, 9}, new int[]{-1, 5, 1}));
        assertEquals(3, objects().size());
        assertEquals(p, objects().get(0));
        // Decoded as version 3, the first argument comes back as scale, the third as movedY and
        // the last two as value_precision and text_size, while the six colours gain a seventh
        // entry, -8388480.
        byte[] s = main_activity.generate_settings_bytes(2, 3, 4, 6, 7, 2, new int[]{1, 2, 3, 4, 5, 6}, 3, 20);
        main_activity.decode_settings_bytes(a, s, 3);
        assertEquals(2, geometry_object.scale, 0);
        assertEquals(4, geometry_object.movedY, 0);
        assertEquals(20, main_activity.text_size);
        assertEquals(3, main_activity.value_precision);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, -8388480}, main_activity.object_colors);
        // a long length keeps its exponent once
        assertEquals("1.0\\times10^{10}", calculate_utils.double_to_latex(1.0E10, 1, false));
    }
}
