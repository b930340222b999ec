/*
 * Drives homepage_activity under Robolectric against a files directory that each test seeds
 * itself: a JSON index named files_info and drawing files under geometry_files. The helpers write
 * that state, start the activity and read row names from its recycler view. They also press
 * buttons, dialog confirmations and popup menu entries, and each press is followed by idling the
 * main looper so posted work has run before anything is asserted. The tests cover list order and
 * thumbnails, naming new files, the multi-select actions, importing through the system picker, and
 * writing and rereading the index through the activity's static fields.
 */
package io.github.lanrano.geometry;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class homepage_activity_test {
    final Context app = RuntimeEnvironment.getApplication();
    final File files = app.getFilesDir();

    /**
     * Seeds the index as earlier runs left it: name, create, modify, visit time, pin level.
     */
    void seed(String index, String... names) throws Exception {
        // The index must be on disk before start(), because the activity reads it when it is
        // created.
        Files.write(new File(files, "files_info").toPath(), index.getBytes());
        new File(files, "geometry_files").mkdir();
        for (String name : names)
            Files.write(gtd(name).toPath(), new byte[]{1, 2, (byte) name.charAt(0)});
    }

    File gtd(String name) {
        return new File(files, "geometry_files/" + name + ".gtd");
    }

    homepage_activity start() {
        // setup() runs the lifecycle up to resume; idling then runs what the activity posted, such
        // as filling the list.
        homepage_activity act = Robolectric.buildActivity(homepage_activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /**
     * Names come in on-screen order, taken from each row's tv_txt; only rows that are currently
     * children of the recycler view are seen.
     */
    static List<String> shown(homepage_activity act) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < act.recyclerView.getChildCount(); i++)
            names.add(((TextView) act.recyclerView.getChildAt(i).findViewById(R.id.tv_txt)).getText().toString());
        return names;
    }

    static View row(homepage_activity act, String name) {
        return act.recyclerView.getChildAt(shown(act).indexOf(name));
    }

    static void click(Activity act, int id) {
        act.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types text into the latest input window (or none for a confirmation) and confirms it.
     */
    static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With text, it is written into myUI.editText before the positive button is pressed; with
        // null the dialog is only confirmed.
        if (text != null) myUI.editText.setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu_item(String title) {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Checking the first title makes the test fail at once if a different popup menu is open.
        assertEquals(title, menu.getItem(0).getTitle().toString());
        // Menu items carry no ids, so the first one is performed.
        menu.performIdentifierAction(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lists_pinned_then_newest_with_thumbnails_and_opens_on_tap() throws Exception {
        // c is pinned (pin_level 1) and listed first despite the oldest modify_time; the unpinned
        // b (300) then comes before a (100).
        seed("[{\"name\":\"a\",\"create_time\":1,\"modify_time\":100,\"visit_time\":1,\"pin_level\":0,\"file_version\":3},"
                + "{\"name\":\"b\",\"create_time\":1,\"modify_time\":300,\"visit_time\":1,\"pin_level\":0,\"file_version\":3},"
                + "{\"name\":\"c\",\"create_time\":1,\"modify_time\":50,\"visit_time\":1,\"pin_level\":1,\"file_version\":3}]", "a", "b", "c");
        new File(files, "images").mkdir();
        // Only b has a thumbnail, so b's ImageView gets a drawable while a's stays empty.
        try (FileOutputStream out = new FileOutputStream(new File(files, "images/b.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        homepage_activity act = start();
        assertEquals(List.of("c", "b", "a"), shown(act));
        assertNotNull(((ImageView) row(act, "b").findViewById(R.id.thumbnail)).getDrawable());
        assertNull(((ImageView) row(act, "a").findViewById(R.id.thumbnail)).getDrawable());

        // Tapping a row opens main_activity with the row's name as the filename extra.
        row(act, "b").performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(main_activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("b", intent.getStringExtra("filename"));
    }

    @Test
    public void new_file_refuses_empty_name_and_opens_under_a_free_name() throws Exception {
        seed("[{\"name\":\"a\",\"create_time\":1,\"modify_time\":1,\"visit_time\":1,\"pin_level\":0,\"file_version\":3}]", "a");
        homepage_activity act = start();
        click(act, R.id.add_file);
        // An empty name only shows a toast and opens nothing.
        confirm("");
        assertEquals("文件名称不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());

        click(act, R.id.add_file);
        // "a" is taken, so the new file gets the suffix (1), and the new name is also added to the
        // index on disk.
        confirm("a");
        assertEquals("a(1)", shadowOf(act).getNextStartedActivity().getStringExtra("filename"));
        assertTrue(new String(Files.readAllBytes(new File(files, "files_info").toPath())).contains("\"a(1)\""));
    }

    @Test
    public void multi_select_renames_copies_pins_and_deletes() throws Exception {
        seed("[{\"name\":\"a\",\"create_time\":1,\"modify_time\":2,\"visit_time\":1,\"pin_level\":0,\"file_version\":3},"
                + "{\"name\":\"b\",\"create_time\":1,\"modify_time\":1,\"visit_time\":1,\"pin_level\":0,\"file_version\":3}]", "a", "b");
        // latest_open and auto_open make intro_activity open the last drawing, which lets the test
        // see that a rename also moves latest_open.
        app.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("latest_open", "a").commit();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("auto_open", true).commit();
        homepage_activity act = start();
        row(act, "a").performLongClick();
        click(act, R.id.rename_selected_file);
        // Renaming to the existing b is refused; the second attempt reuses the same selection.
        confirm("b");
        assertEquals("该文件名称已存在", ShadowToast.getTextOfLatestToast());
        click(act, R.id.rename_selected_file);
        confirm("d");
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
        assertFalse(gtd("a").exists());
        // The renamed file keeps its bytes, still ending in 'a', while a.gtd is gone.
        assertArrayEquals(new byte[]{1, 2, 'a'}, Files.readAllBytes(gtd("d").toPath()));
        // the next start opens the last opened drawing under its new name
        intro_activity intro = Robolectric.buildActivity(intro_activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("d", shadowOf(intro).getNextStartedActivity().getStringExtra("filename"));

        // A copy takes the free name d(1), copies d's bytes and is listed ahead of d.
        row(act, "d").performLongClick();
        click(act, R.id.multi_select_operations);
        menu_item("复制文件");
        assertArrayEquals(new byte[]{1, 2, 'a'}, Files.readAllBytes(gtd("d(1)").toPath()));
        assertEquals(List.of("d(1)", "d", "b"), shown(act));

        row(act, "b").performLongClick();
        // Bringing b to the front pins it above the two unpinned files.
        click(act, R.id.bring_selected_to_front);
        assertEquals(List.of("b", "d(1)", "d"), shown(act));

        // The long click starts selecting with d(1); in that mode a plain click adds d instead of
        // opening it.
        row(act, "d(1)").performLongClick();
        row(act, "d").performClick();
        click(act, R.id.delete_selected_file);
        // Deleting asks only for confirmation, so no text is typed.
        confirm(null);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("b"), shown(act));
        assertFalse(gtd("d").exists() || gtd("d(1)").exists());
        // The index on disk matches what is shown.
        homepage_activity.check_files_info(act);
        assertEquals(List.of("b"), homepage_activity.generate_filename_list());
        // b keeps the pin level it got from bring_selected_to_front.
        assertEquals(1, homepage_activity.files_info.get(0).pin_level);
    }

    @Test
    public void imports_a_valid_drawing_and_refuses_a_bad_file() throws Exception {
        seed("[]");
        // Clears shared static drawing state before get_file_bytes builds the valid file below.
        geometry_object.destroy_static_info();
        File valid = new File(app.getCacheDir(), "pic.gtd");
        // A well-formed drawing around a one-byte payload, and a plain text file that is not one.
        Files.write(valid.toPath(), geometry_file.get_file_bytes(new byte[]{7}));
        File bad = new File(app.getCacheDir(), "bad.gtd");
        Files.write(bad.toPath(), "hello".getBytes());
        // a provider's stream that gives its document in two parts
        Uri provided = Uri.parse("content://docs/pic.gtd");
        byte[] whole = Files.readAllBytes(valid.toPath());
        // Because the provider's stream is split after byte 4, the import has to keep reading to
        // the end rather than rely on a single read.
        shadowOf(app.getContentResolver()).registerInputStream(provided, new SequenceInputStream(
                new ByteArrayInputStream(whole, 0, 4), new ByteArrayInputStream(whole, 4, whole.length - 4)));
        homepage_activity act = start();
        // The bad file goes first, so the last toast belongs to the good import. Each pass opens
        // the import entry of the more menu, which starts an ACTION_GET_CONTENT picker, and then
        // returns the URI as the picker's result.
        for (Uri uri : new Uri[]{Uri.fromFile(bad), provided}) {
            act.findViewById(R.id.button_more).performClick();
            menu_item("导入文件");
            ShadowActivity.IntentForResult picker = shadowOf(act).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            shadowOf(act).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("已导入", ShadowToast.getTextOfLatestToast());
        // The imported drawing is named after the URI's last segment without .gtd.
        assertEquals(List.of("pic"), shown(act));
        assertArrayEquals(Files.readAllBytes(valid.toPath()), Files.readAllBytes(gtd("pic").toPath()));
        assertFalse(gtd("bad").exists());
        // There are two toasts in all: the format error for bad.gtd and the success for pic.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("文件格式错误，导入失败"));
    }

    @Test
    public void index_round_trip() {
        homepage_activity act = start();
        // file_info takes the name, the create, modify and visit times, and the pin level;
        // file_version is set separately. The commit writes the list to disk, the list is then
        // emptied, and check_files_info must read it back.
        homepage_activity.files_info = new ArrayList<>(List.of(new homepage_activity.file_info("x", 5, 6, 7, 2)));
        homepage_activity.files_info.get(0).file_version = 1;
        homepage_activity.commit_files_info_change(act);
        homepage_activity.files_info = new ArrayList<>();
        homepage_activity.refresh_filename_map();
        homepage_activity.check_files_info(act);
        homepage_activity.file_info info = homepage_activity.files_info.get(0);
        assertEquals(List.of("x", 5L, 6L, 7L, 2, 1), List.of(info.name, info.create_time, info.modify_time, info.visit_time, info.pin_level, info.file_version));
        assertEquals(0, homepage_activity.get_index_by_filename("x"));
        // An unknown name gives -1.
        assertEquals(-1, homepage_activity.get_index_by_filename("y"));
    }
}
