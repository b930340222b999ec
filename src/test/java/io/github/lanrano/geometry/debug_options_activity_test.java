/*
 * Runs Robolectric tests on debug_options_activity by tapping views found by their visible text.
 * Dialogs are answered with helpers borrowed from the other test classes, and results that
 * Robolectric does not deliver on its own are fed back by hand. Each test then checks shared
 * preferences, toasts, started intents and files on disk. The export and import test depends on
 * its steps running in order: export, overwrite a value, then import the exported data back.
 */
package io.github.lanrano.geometry;

import static io.github.lanrano.geometry.edit_text_activity_test.view_with_text;
import static io.github.lanrano.geometry.settings_activity_test.click_latest_dialog;
import static io.github.lanrano.geometry.settings_activity_test.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The debug options screen sits behind the debug gate, so it is started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class debug_options_activity_test {
    /**
     * setup() runs the full create, start and resume sequence, so the views can be clicked right
     * away.
     */
    static debug_options_activity start() {
        return Robolectric.buildActivity(debug_options_activity.class).setup().get();
    }

    /** Taps a button, types into the input dialog it opens and confirms. */
    static void input(Activity a, String button, String text) {
        // Clicks the button; the dialog that opens is then filled through myUI.editText and
        // confirmed with its positive button, button1.
        view_with_text(a, button).performClick();
        myUI.editText.setText(text);
        click_latest_dialog(android.R.id.button1);
    }

    static String read(File f) throws Exception {
        // Decodes with the platform default charset, which is what the equality checks compare
        // against.
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void switches_are_saved_when_leaving_and_test_page_opens() {
        debug_options_activity a = start();
        // The clicks go to each label's parent, because the row, not its label, carries the
        // handler. One tap per row is expected to leave all six keys true.
        for (String row : new String[]{"允许复制文件", "允许复制工具代码", "允许横屏", "取消缩放限制", "允许查看对象代码", "记录错误日志"})
            ((android.view.View) view_with_text(a, row).getParent()).performClick();
        view_with_text(a, "测试页面").performClick();
        assertEquals(test_activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The keys are only checked after the close button, because the switches are written when
        // the screen is left.
        a.findViewById(R.id.button_close).performClick();
        for (String key : new String[]{"copy_file", "copy_tool", "screen_orientation", "scale_range", "view_code", "error_log"})
            assertTrue(key, prefs("debug").getBoolean(key, false));
    }

    @Test
    public void repair_a_preferences_file_in_the_text_editor() throws Exception {
        // commit() writes synchronously, so settings.xml already exists when the activity looks
        // for it.
        prefs("settings").edit().putInt("point_size", 3).commit();
        debug_options_activity a = start();
        // A name with no preferences file only shows a toast and starts nothing.
        input(a, "数据修复", "nope");
        assertEquals("该微数据库不存在", ShadowToast.getTextOfLatestToast());
        input(a, "数据修复", "settings");
        // The editor intent carries the whole XML file in its "value" extra.
        Intent to_editor = shadowOf(a).getNextStartedActivity();
        assertTrue(to_editor.getStringExtra("value").contains("name=\"point_size\" value=\"3\""));
        edit_text_activity editor = Robolectric.buildActivity(edit_text_activity.class, to_editor).setup().get();
        // a new size, as an edit in the same clock tick is told apart from the loaded file only by it
        String edited = to_editor.getStringExtra("value").replace("value=\"3\"", "value=\"17\"");
        ((EditText) editor.findViewById(R.id.editText)).setText(edited);
        view_with_text(editor, "确定").performClick();
        // Robolectric does not route the editor's result back on its own, so it is handed to the
        // debug activity together with the intent that was originally started.
        shadowOf(a).receiveResult(to_editor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The edited XML is written to disk exactly as typed.
        assertEquals(edited, read(new File(a.get_shared_sp_path(), "settings.xml")));
        // Reading through prefs afterwards sees 17, so the preferences now reflect the rewritten
        // file rather than an older loaded copy.
        assertEquals(17, prefs("settings").getInt("point_size", 0));
    }

    @Test
    public void set_the_file_version() {
        // Each start() builds a separate activity. Empty input fails, while "2" is stored as the
        // file version.
        input(start(), "修改文件版本", "");
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        input(start(), "修改文件版本", "2");
        assertEquals(2, prefs("main").getInt("current_file_version", 0));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /** An export (with the never-written "update" file left out) imports back; escaping names are skipped. */
    @Test
    public void export_then_import_the_preferences() throws Exception {
        prefs("tools").edit().putString("user_tool_code", "[\"A\"]").commit();
        debug_options_activity a = start();
        view_with_text(a, "导出数据").performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent; its stream is a FileProvider Uri whose last segment
        // names the exported file under the cache's temp directory.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("io.github.lanrano.geometry.fileProvider", shared.getAuthority());
        String json = read(new File(a.getCacheDir(), "temp/" + shared.getLastPathSegment()));
        assertTrue(json.contains("user_tool_code"));

        File tools = new File(a.get_shared_sp_path(), "tools.xml");
        String exported = read(tools);
        // The value is overwritten, so only a working import can bring "[\"A\"]" back.
        prefs("tools").edit().putString("user_tool_code", "[]").commit();
        File picked = new File(a.getCacheDir(), "picked.txt");
        // The final ']' of the exported JSON array is cut off, an entry whose name climbs out of
        // the preferences directory is appended, and the array is closed again.
        Files.write(picked.toPath(), (json.substring(0, json.length() - 1) + ",{\"name\":\"../files/x\",\"value\":\"y\"}]").getBytes());
        view_with_text(a, "导入数据").performClick();
        // A confirmation dialog comes before the file picker.
        click_latest_dialog(android.R.id.button1);
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Simulates the user picking the prepared file.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        // tools.xml comes back identical to its exported state.
        assertEquals(exported, read(tools));
        assertEquals("[\"A\"]", prefs("tools").getString("user_tool_code", ""));
        // The "../files/x" entry must not create x.xml in the files directory.
        assertFalse(new File(a.getFilesDir(), "x.xml").exists());
    }
}
