/*
 * Robolectric tests for text, button and calculation objects, each made through a dialog after a
 * tap on the canvas. Before every test the input_help test feature is switched on, intro runs and
 * main_activity opens drawing "t". tool and edit keep the dialog they open in d, and type and ok
 * act on that d, so they must follow the call that opened it. Results are read from the static
 * object list and from geometry_file.variable_map.
 */
package io.github.lanrano.geometry;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import io.github.lanrano.geometry.geometry_objects.*;
import io.github.lanrano.geometry.views.latex_view;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class main_activity_text_test {
    main_activity a;
    Dialog d;

    @Before
    public void open() {
        // Set before either activity is built; the calculation dialog's key row depends on it, as
        // input_help_keys_type_into_the_focused_input checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("test_features", Context.MODE_PRIVATE).edit()
                .putBoolean("input_help", true).commit();
        // intro parses res/raw/tools into the palette first, as at every start
        Robolectric.buildActivity(intro_activity.class).setup();
        idle();
        a = Robolectric.buildActivity(main_activity.class, new Intent().putExtra("filename", "t")).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            a.canvas_view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    // chooses a palette entry and taps; a popup it opens becomes d
    void tool(String code, float... taps) {
        ViewGroup bar = a.findViewById(R.id.tool_bar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (((Button) bar.getChildAt(i)).getText().toString().equals(code)) bar.getChildAt(i).performClick();
        for (int i = 0; i < taps.length; i += 2) tap(taps[i], taps[i + 1]);
        // Taken whether or not the taps opened a dialog, so with none it stays the previous one.
        d = ShadowDialog.getLatestDialog();
    }

    /**
     * setText fires the field's text watchers, which is how the calculation preview updates before
     * ok.
     */
    void type(int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    void ok(int id) {
        d.findViewById(id).performClick();
        idle();
    }

    static geometry_object last() {
        return geometry_object.objects.get(geometry_object.objects.size() - 1);
    }

    void undo() {
        a.findViewById(R.id.button_undo).performClick();
        idle();
    }

    // select the object at (x, y) and edit it
    void edit(float x, float y) {
        // Switches to selection so the tap selects the object instead of building one.
        a.on_select_tool(null);
        tap(x, y);
        a.findViewById(R.id.button_edit).performClick();
        d = ShadowDialog.getLatestDialog();
    }

    @Test
    public void text_is_created_at_the_tap_in_its_kind_and_undone() {
        tool("文本", 100, 150);
        // An empty text is refused with a toast and creates nothing.
        ok(R.id.text_ok);
        assertEquals("文本不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(geometry_object.objects.isEmpty());
        type(R.id.text_input, "x^2");
        // The LaTeX option gives the label FONT_LATEX; the label sits at the tap point (100, 150)
        // and its view joins canvas_layout.
        d.findViewById(R.id.text_latex).performClick();
        ok(R.id.text_ok);
        text_text t = (text_text) last();
        assertEquals("x^2", t.label.text);
        assertEquals(Label.FONT_LATEX, t.label.font);
        assertEquals(100, t.label.x, 1e-9);
        assertEquals(150, t.label.y, 1e-9);
        assertSame(a.canvas_layout, t.label.view.getParent());
        // Undo removes the object and its view, leaving canvas_layout with its one other child.
        undo();
        assertTrue(geometry_object.objects.isEmpty());
        assertEquals(1, a.canvas_layout.getChildCount());
    }

    @Test
    public void button_shows_hides_and_opens_when_tapped() {
        tool("点", 50, 50);
        tool("按钮", 100, 200);
        type(R.id.text_input, "hide");
        // Commands name objects by one-based position: #1 is the point at index 0.
        type(R.id.text_commands, "hide #1");
        ok(R.id.text_ok);
        tool("按钮", 100, 300);
        type(R.id.text_input, "show");
        type(R.id.text_commands, "show #1\nopen https://example.org/a");
        ok(R.id.text_ok);
        assertEquals("show #1\nopen https://example.org/a", ((text_button) last()).get_commands_string());
        a.on_select_tool(null);
        // (110, 210) is 10 px inside the first button, so with selection active the tap runs its
        // commands.
        tap(110, 210);
        geometry_object p = geometry_object.objects.get(0);
        assertEquals(geometry_object.VISIBILITY_INVISIBLE, p.visibility);
        assertEquals(View.INVISIBLE, p.label.view.getVisibility());
        tap(110, 310);
        assertTrue(p.is_visible());
        // The open command starts web_activity with the address in the "url" extra.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(web_activity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/a", web.getStringExtra("url"));
        // Running commands adds no undo step, so undo removes the second button and leaves the
        // point and the first button.
        undo();
        assertEquals(2, geometry_object.objects.size());
    }

    @Test
    public void text_and_point_label_are_edited_and_undone() {
        tool("点", 50, 50);
        tool("文本", 100, 200);
        type(R.id.text_input, "old");
        ok(R.id.text_ok);
        edit(110, 210);
        // The edit dialog is prefilled with the current text.
        assertEquals("old", ((EditText) d.findViewById(R.id.text_input)).getText().toString());
        type(R.id.text_input, "**new**");
        d.findViewById(R.id.text_markdown).performClick();
        ok(R.id.text_ok);
        assertEquals("**new**", last().label.text);
        assertEquals(Label.FONT_MARKDOWN, last().label.font);
        // The same edit flow on a point renames its label, and the label view stays in
        // canvas_layout.
        edit(50, 50);
        type(R.id.text_input, "P");
        ok(R.id.text_ok);
        geometry_object p = geometry_object.objects.get(0);
        assertEquals("P", p.label.text);
        assertSame(a.canvas_layout, p.label.view.getParent());
        undo();
        assertEquals("A", geometry_object.objects.get(0).label.text);
        // Each edit is its own undo step, undone newest first.
        undo();
        assertEquals("old", last().label.text);
    }

    @Test
    public void calculation_uses_values_and_refuses_bad_input() {
        tool("点", 50, 50, 150, 50);
        // The points are 100 px apart, so the distance, object #3, holds 1.
        tool("距离", 50, 50, 150, 50);
        tool("计算", 100, 200);
        type(R.id.calculation_expression, "(");
        type(R.id.calculation_expression, "#3*foo");
        // The unknown name foo is marked red at the end of the preview, and ok then refuses the
        // expression.
        assertTrue(((latex_view) d.findViewById(R.id.calculation_preview)).text.endsWith("\\textcolor{red}{foo}"));
        ok(R.id.calculation_ok);
        assertEquals("表达式错误", ShadowToast.getTextOfLatestToast());
        // 2#3 reads as 2 times #3: 2 × 1 = 2.
        type(R.id.calculation_expression, "2#3");
        ((CheckBox) d.findViewById(R.id.calculation_named)).setChecked(true);
        // Ticking the named box fills in a, the first free name.
        assertEquals("a", ((EditText) d.findViewById(R.id.calculation_name)).getText().toString());
        ok(R.id.calculation_ok);
        value_calculation v = (value_calculation) last();
        assertEquals(2, v.v, 1e-9);
        assertEquals("a", v.variable_name);
        // shown as LaTeX in the drawing's precision
        assertEquals("a=2.00", v.label.view.text);
        assertTrue(v.label.view.is_latex() && v.label.view.is_valid);
        // a second one may use a, not take its name
        tool("计算", 100, 300);
        type(R.id.calculation_expression, "a+1");
        ((CheckBox) d.findViewById(R.id.calculation_named)).setChecked(true);
        // nor a name that expressions read as a constant or a function
        for (String taken : new String[]{"a", "pi", "sin"}) {
            type(R.id.calculation_name, taken);
            ok(R.id.calculation_ok);
            assertEquals("变量名已被使用或不合法", ShadowToast.getTextOfLatestToast());
            // Each refusal adds nothing, so v is still last.
            assertSame(v, last());
        }
        type(R.id.calculation_name, "b");
        ok(R.id.calculation_ok);
        // a + 1 = 2 + 1 = 3.
        assertEquals(3, ((Value) last()).v, 1e-9);
        undo();
        assertSame(v, last());
        // Undo also removes b from variable_map.
        assertNull(geometry_file.variable_map.get("b"));
    }

    @Test
    public void input_help_keys_type_into_the_focused_input() {
        tool("计算", 100, 200);
        EditText e = d.findViewById(R.id.calculation_expression);
        type(R.id.calculation_expression, "2");
        e.requestFocus();
        // The cursor is at 0, so the key's text goes before the 2.
        e.setSelection(0);
        ViewGroup keys = d.findViewById(R.id.calculation_keys);
        assertEquals(View.VISIBLE, keys.getVisibility());
        for (int i = 0; i < keys.getChildCount(); i++)
            if (((Button) keys.getChildAt(i)).getText().toString().equals("sqrt(")) keys.getChildAt(i).performClick();
        assertEquals("sqrt(2", e.getText().toString());
    }

    @Test
    public void calculation_edit_renames_in_dependents_and_undoes() {
        tool("计算", 100, 200);
        type(R.id.calculation_expression, "2");
        ((CheckBox) d.findViewById(R.id.calculation_named)).setChecked(true);
        ok(R.id.calculation_ok);
        tool("计算", 100, 300);
        type(R.id.calculation_expression, "a*3");
        ok(R.id.calculation_ok);
        // (110, 210) selects the first calculation, named a.
        edit(110, 210);
        type(R.id.calculation_expression, "5");
        // Renaming a to c rewrites the dependent's expression, and the new value 5 gives 5 × 3 =
        // 15.
        type(R.id.calculation_name, "c");
        ok(R.id.calculation_ok);
        value_calculation b = (value_calculation) last();
        assertEquals("c*3", b.expression);
        assertEquals(15, b.v, 1e-9);
        // One undo restores both the name and the value: a*3 with a = 2 is 6.
        undo();
        b = (value_calculation) last();
        assertEquals("a*3", b.expression);
        assertEquals(6, b.v, 1e-9);
        assertEquals("a", ((value_calculation) geometry_object.objects.get(0)).variable_name);
    }
}
