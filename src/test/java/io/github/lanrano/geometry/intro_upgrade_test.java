/*
 * Tests the one-time upgrade intro_activity performs on start. It takes the bundled tool palette
 * when that is newer than the stored one, scales object sizes, moves version-1 drawings and tools
 * out of SharedPreferences into files, and reads version-2 drawings at today's sizes. Each test
 * seeds preferences, starts intro and moves the main looper's clock on so the stepwise upgrade can
 * finish. It then checks preferences, files and the static objects that geometry_file loads.
 */
package io.github.lanrano.geometry;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.lanrano.geometry.geometry_objects.Point;
import io.github.lanrano.geometry.geometry_objects.geometry_object;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class intro_upgrade_test {
    final Context app = RuntimeEnvironment.getApplication();
    final Gson gson = new Gson();

    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static intro_activity start() {
        intro_activity intro = Robolectric.buildActivity(intro_activity.class).setup().get();
        // the upgrade takes one 1 ms step per file
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return intro;
    }

    /**
     * The bundled palette is newer than the one an earlier version stored, so it replaces it.
     */
    @Test
    public void newer_bundled_tools_are_parsed_into_prefs() {
        // A stored palette with one group "old" holding the code "o", in the same layout
        // tools_code keeps.
        prefs("tools").edit().putInt("tool_version", 1).putString("tools_code", "[[\"old\"],[\"o\"]]").commit();
        start();
        // The bundled file uses CRLF lines: the version comes first, then groups that each start
        // with "----" followed by the group name.
        String[] lines = new String(file_operations.read_file(app.getResources().openRawResource(R.raw.tools))).split("\r\n");
        assertEquals(Integer.parseInt(lines[0]), prefs("tools").getInt("tool_version", 0));
        List<String> groups = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) if (lines[i].equals("----")) groups.add(lines[i + 1]);
        List<List<String>> codes = gson.fromJson(prefs("tools").getString("tools_code", ""), new TypeToken<List<List<String>>>(){}.getType());
        List<List<List<String>>> req = gson.fromJson(prefs("tools").getString("tools_requirement", ""), new TypeToken<List<List<List<String>>>>(){}.getType());
        List<List<List<String>>> content = gson.fromJson(prefs("tools").getString("tools_content", ""), new TypeToken<List<List<List<String>>>>(){}.getType());
        assertEquals(groups, codes.get(0));
        // tools_code starts with the list of group names, then holds one list of codes per group,
        // hence one more entry than there are groups.
        assertEquals(groups.size() + 1, codes.size());
        int g = 0;
        while (!codes.get(g + 1).contains("线上的点")) g++;
        int e = codes.get(g + 1).indexOf("线上的点");
        assertEquals(List.of("2"), req.get(g).get(e));
        assertEquals(List.of("point_in_line 0"), content.get(g).get(e));
    }

    /**
     * A bundled file with an empty line in it.
     */
    @Implements(Resources.class)
    public static class malformed_tools extends ShadowResources {
        @Implementation
        protected InputStream openRawResource(int id) {
            return new ByteArrayInputStream("9\r\n----\r\npoint\r\n> point \r\n\r\nfreepoint\r\n".getBytes());
        }
    }

    @Test
    @Config(shadows = malformed_tools.class)
    public void malformed_bundled_tools_leave_the_stored_ones() {
        prefs("tools").edit().putInt("tool_version", 1).putString("tools_code", "[[\"old\"],[\"o\"]]").commit();
        start();
        assertEquals("工具文件解析错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs("tools").getInt("tool_version", 0));
        assertEquals("[[\"old\"],[\"o\"]]", prefs("tools").getString("tools_code", ""));
    }

    /**
     * Sizes of an earlier version are tripled and capped at 10, once.
     */
    @Test
    public void object_sizes_are_migrated_once() {
        // Worked example: point size 2 becomes 6, and line width 4 becomes 12 and is capped to 10.
        prefs("settings").edit().putInt("point_size", 2).putInt("line_width", 4).commit();
        start();
        assertEquals(6, prefs("settings").getInt("point_size", 0));
        assertEquals(10, prefs("settings").getInt("line_width", 0));
        // A second start must not migrate again, or 6 would be tripled once more.
        start();
        assertEquals(6, prefs("settings").getInt("point_size", 0));
    }

    /**
     * A version-1 install: a drawing in the preferences "$old" and a tool in "tools", as the old
     * version kept them.
     */
    @Test
    public void version_1_data_is_upgraded_to_files() throws Exception {
        geometry_object.destroy_static_info();
        // The drawing list and the file version live in the "main" preferences, and the drawing
        // itself in "$old", named after the file.
        prefs("main").edit().putInt("current_file_version", 1).putString("files", "[\"old\"]").commit();
        // A version-1 free point, with its position and label filled in by formatted().
        String point = """
                {"type":1,"params":[%s],"name":"freepoint","text_appearance":[-16777216,18,0],"appearance":[-65536,2],
                "visibility":2,"isTracked":false,"isSelectable":true,"label":"%s","is_label_shown":true,"label_params":[20.0,-70.0]}""";
        // Objects by index: 0 is A (100, 200), 1 is B (300, 200), 2 is the segment AB, 3 is a
        // distance between 0 and 1, 4 is the text "hi", 5 is C (200, 100), and 6 is a reflect
        // whose old params list the segment before the point.
        String objects = "[" + point.formatted("100.0,200.0", "A") + "," + point.formatted("300.0,200.0", "B") + """
                ,{"type":2,"params":[0.0,1.0],"name":"segment","text_appearance":[],"appearance":[-16777088,2,1],
                "visibility":2,"isTracked":false,"isSelectable":true,"label":"","is_label_shown":false,"label_params":[]}
                ,{"type":6,"params":[0.0,1.0],"name":"m_distance","text_appearance":[-65281],"appearance":[],
                "visibility":2,"isTracked":false,"isSelectable":true,"label":"","is_label_shown":true,"label_params":[50.0,60.0]}
                ,{"type":5,"params":[],"name":"text","text_appearance":[-16777216,20],"appearance":[],
                "visibility":1,"isTracked":false,"isSelectable":true,"label":"hi","is_label_shown":true,"label_params":[30.0,40.0]}
                ,%s,{"type":1,"params":[2.0,5.0],"name":"reflect","text_appearance":[-16777216,18,0],"appearance":[-65536,2],
                "visibility":2,"isTracked":false,"isSelectable":true,"label":"D","is_label_shown":true,"label_params":[]}]"""
                .formatted(point.formatted("200.0,100.0", "C"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The old drawing also kept its thumbnail as Base64, its view (scale 2, moved by 10 and
        // 20), the selected segment by index, and its own sizes and colours.
        prefs("$old").edit().putString("objects", objects).putString("image", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))
                .putFloat("scale", 2f).putFloat("movedX", 10f).putFloat("movedY", 20f).putString("selected_objects", "[2]")
                .putInt("point_size", 2).putInt("line_width", 3).putInt("line_type", 1)
                .putString("object_colors", "-65536,-16777088,-16744448,-65536,-16777216,-65281")
                .putLong("create_time", 1000).putLong("modify_time", 2000).putLong("visit_time", 3000).putInt("pin_level", 0).commit();
        // A user tool "t" whose steps use the old parameter order for reflect and rotate, with its
        // two points stored in "$t".
        prefs("tools").edit().putString("user_tool_code", "[\"t\"]").putString("user_tool_requirement", "[[\"1\",\"1\"]]")
                .putString("user_tool_content", "[[\"reflect 1 0\",\"rotate 2 0 0.5\",\"midpoint 0 1\"]]")
                .putString("$t", "[" + point.formatted("0.0,0.0", "A") + "," + point.formatted("9.0,0.0", "B") + "]").commit();

        intro_activity intro = start();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.update_file_layout).getVisibility());
        assertEquals("100%", ((TextView) intro.findViewById(R.id.update_file_progress_text)).getText().toString());
        assertEquals(3, prefs("main").getInt("current_file_version", 0));
        // After the upgrade the drawing's preferences are emptied, the tool's objects are gone
        // from "tools", and the thumbnail is written as an image file.
        assertTrue(prefs("$old").getAll().isEmpty());
        assertFalse(prefs("tools").contains("$t"));
        assertTrue(new File(file_operations.get_geometry_image_path(intro, "old")).exists());
        // Upgrading swaps the first two parameters of reflect and rotate: "reflect 1 0" becomes
        // "reflect 0 1" and "rotate 2 0 0.5" becomes "rotate 0 2 0.5", while midpoint stays as it
        // was.
        assertEquals(List.of(List.of("reflect 0 1", "rotate 0 2 0.5", "midpoint 0 1")), gson.fromJson(prefs("tools").getString("user_tool_content", ""), List.class));
        // a run cut off before its last step leaves version 1; the rerun keeps the converted tool
        prefs("main").edit().putInt("current_file_version", 1).commit();
        // The swap must not be applied a second time, or the steps would go back to the old order.
        start();
        assertEquals(List.of(List.of("reflect 0 1", "rotate 0 2 0.5", "midpoint 0 1")), gson.fromJson(prefs("tools").getString("user_tool_content", ""), List.class));

        // Reading the tool file fills geometry_object.objects with its two points; the drawing
        // read next replaces them.
        geometry_file.generate_objects_from_bytes(intro, file_operations.read_geometry_tool(intro, "t"));
        assertEquals(2, geometry_object.objects.size());
        geometry_file.generate_objects_from_bytes(intro, file_operations.read_geometry_file(intro, "old"));
        List<geometry_object> o = geometry_object.objects;
        List<String> kinds = new ArrayList<>();
        for (geometry_object g : o) kinds.add(g.get_object_name());
        assertEquals(List.of("freepoint", "freepoint", "segment", "m_distance", "text", "freepoint", "reflect"), kinds);
        // Parents come back as objects, resolved from the old indices 0 and 1.
        assertArrayEquals(new Object[]{o.get(0), o.get(1)}, o.get(2).get_parent_objects());
        assertArrayEquals(new Object[]{o.get(0), o.get(1)}, o.get(3).get_parent_objects());
        assertEquals("[100.0, 200.0]", Arrays.toString(o.get(0).get_params()));
        // C reflected in the segment AB, point size 2 of then is 6 now
        assertEquals("[5, 2]", Arrays.toString(o.get(6).get_params()));
        // Worked example: C (200, 100) mirrored in y = 200 lies at y 300, and with scale 2 and
        // movedY 20 that is 300 × 2 + 20 = 620.
        assertEquals(620, ((Point) o.get(6)).y, 1e-9);
        assertEquals(6, o.get(6).size);
        assertEquals("B", o.get(1).label.text);
        assertEquals("hi", o.get(4).label.text);
        assertEquals("[30.0, 40.0]", Arrays.toString(o.get(4).get_params()));
        // The text's old visibility 1 becomes VISIBILITY_INVISIBLE.
        assertEquals(geometry_object.VISIBILITY_INVISIBLE, o.get(4).visibility);
        // The old selection "[2]" selects the segment.
        assertEquals(List.of(o.get(2)), geometry_object.selected_objects);
        assertEquals(2, geometry_object.scale, 0);
        assertEquals(10, geometry_object.movedX, 0);

        Intent next = shadowOf(intro).getNextStartedActivity();
        homepage_activity home = Robolectric.buildActivity(homepage_activity.class, next).setup().get();
        assertEquals("old", ((TextView) home.recyclerView.getChildAt(0).findViewById(R.id.tv_txt)).getText().toString());
        homepage_activity.file_info info = homepage_activity.files_info.get(0);
        // The homepage index entry keeps the three times stored in "$old".
        assertEquals(List.of(1000L, 2000L, 3000L), List.of(info.create_time, info.modify_time, info.visit_time));
        // the drawing's own point size 2 of then is 6 now, for its new points too
        home.recyclerView.getChildAt(0).performClick();
        assertEquals(6, new_point_size(shadowOf(home).getNextStartedActivity()));
    }

    /**
     * Opens the canvas, draws a point with the palette and gives its size.
     */
    static int new_point_size(Intent open) {
        user_tools_test.tool(Robolectric.buildActivity(main_activity.class, open).setup().get(), "点", 300, 500);
        return geometry_object.objects.get(geometry_object.objects.size() - 1).size;
    }

    /**
     * A drawing saved by version 2 holds sizes of then; opened now, it draws at today's scale.
     */
    @Test
    public void version_2_drawing_draws_at_todays_size() {
        intro_activity intro = start();
        // The sizes written here are scaled the way object_sizes_are_migrated_once shows, tripled
        // and capped at 10, which gives the 10 and 6 checked below.
        byte[] bytes = geometry_file.get_file_bytes(main_activity.generate_settings_bytes(1, 0, 0, 4, 2, 1, new int[7], 2, 18));
        // the version field, big-endian at bytes 4..7
        bytes[7] = 2;
        file_operations.write_geometry_file(intro, "v2", bytes);
        assertEquals(10, new_point_size(new Intent().putExtra("filename", "v2")));
        assertEquals(6, main_activity.line_width);
    }
}
