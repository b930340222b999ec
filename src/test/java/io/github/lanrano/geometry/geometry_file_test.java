/*
 * Builds geometry objects the way tool steps do, saves them with geometry_file.get_file_bytes,
 * clears the static object list, reads the bytes back and compares each object's info and
 * parameters. A second test changes one byte of a valid file at a time and expects a specific
 * error message for each. All objects live in the static geometry_object.objects, so each test
 * starts with destroy_static_info.
 */
package io.github.lanrano.geometry;

import android.content.Context;
import android.widget.FrameLayout;

import io.github.lanrano.geometry.geometry_objects.geometry_object;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class geometry_file_test {
    /**
     * These arrays are passed as the a argument of create_object: P for point kinds and shades, L
     * for lines, circles, arcs and conics, V for values, texts and buttons.
     */
    static final int[] P = {-65536, 5}, L = {-16777088, 5, 1}, V = {-65281, 18, 0};

    final Context c = RuntimeEnvironment.getApplication();
    /**
     * Serves only as a parent for labels; it is never displayed.
     */
    final FrameLayout layout = new FrameLayout(c);

    /**
     * As a tool step makes an object on the canvas: registered, refreshed and labelled.
     */
    void make(String kind, int type, int[] a, Object... p) {
        geometry_object o = main_activity.create_object(c, kind, type, p, a, "hi", true);
        assertNotNull(kind, o);
        o.refresh_value();
        // Only objects that report an explicit label get one, using the shared variable map.
        if (o.has_explicit_label()) o.create_label(c, layout, 0, 18, 1, geometry_file.variable_map);
    }

    static List<String> infos() {
        // Everything is refreshed before reading, so the values compared after loading are
        // recomputed as well.
        geometry_object.refresh();
        List<String> infos = new ArrayList<>();
        // a transformation is printed by its hash; its parents show in get_params
        for (geometry_object o : geometry_object.objects)
            infos.add(o.get_info().replaceAll("@[0-9a-f]+", "") + Arrays.deepToString(o.get_params()));
        // Each entry is the info text with "@hex" hashes removed, followed by the nested
        // parameters flattened by deepToString.
        return infos;
    }

    /**
     * Every kind, built as a tool step builds it, is written and read back with the same kind,
     * parents and values.
     */
    @Test
    public void every_kind_round_trips() throws Exception {
        // Integer parameters below refer to earlier objects by their index in objects; for
        // example, segment 0,1 joins the first two points, and the trailing comments mark indices
        // 10, 15, 20, 25, 30, 35 and 40.
        geometry_object.destroy_static_info();
        make("freepoint", 1, P, 0.0, 0.0);
        make("freepoint", 1, P, 200.0, 0.0);
        make("freepoint", 1, P, 100.0, 150.0);
        make("segment", 2, L, 0, 1);
        make("ray", 2, L, 0, 2);
        make("line", 2, L, 1, 2);
        make("vertical", 2, L, 2, 3);
        make("parallel", 2, L, 2, 3);
        make("bisector", 2, L, 0, 2, 1);
        make("mid_ver", 2, L, 0, 1);
        make("circle", 3, L, 0, 2);                  // 10
        make("circle_d", 3, L, 0, 1, 2);
        make("arc", 3, L, 0, 1, 2);
        // Object 13, a length value, is the one circle_v uses next as its size.
        make("m_length", 6, V, 3);
        make("circle_v", 3, L, 2, 13);
        make("shade", 4, P, 0, 1, 2);                // 15
        make("shade_arc", 4, P, 12);
        make("shade_sector", 4, P, 12);
        make("shade_circle", 4, P, 10);
        make("m_distance", 6, V, 0, 2);
        make("m_angle", 6, V, 0, 2, 1);              // 20
        make("m_area", 6, V, 15);
        make("calculation", 6, V, "#14+1");
        make("text", 5, V, 50.0, 60.0);
        make("button", 5, V, 70.0, 80.0, "");
        make("point_in_line", 1, P, 3, 0.3);         // 25
        make("point_in_circle", 1, P, 10, 0.5);
        make("intersect_ll", 1, P, 4, 5);
        make("intersect_lc", 1, P, 5, 10, 0.0);
        make("intersect_cc", 1, P, 10, 11, 1.0);
        make("midpoint", 1, P, 0, 1);                // 30
        make("clone_point", 1, P, 2);
        make("ellipse_focus_point", 7, L, 0, 1, 2);
        make("hyperbola_focus_point", 7, L, 0, 2, 1);
        make("parabola_focus_directrix", 7, L, 2, 3);
        make("point_in_conic", 1, P, 32, 0.5);       // 35
        make("intersect_lq", 1, P, 5, 32, 0.0);
        make("reflect", 1, P, 2, 3);
        make("reflect", 2, L, 5, 3);
        make("reflect", 3, L, 10, 3);
        make("reflect", 4, P, 15, 3);                // 40
        make("rotate", 1, P, 2, 0, 0.5);
        make("rotate", 2, L, 5, 0, 20, 0);
        make("rotate", 3, L, 10, 0, 1.0);
        make("rotate", 4, P, 15, 0, 1.0);
        List<String> before = infos();
        // One fixed settings block is reused for both saves, so their lengths can be compared.
        byte[] settings = main_activity.generate_settings_bytes(1, 0, 0, 5, 5, 1, new int[7], 2, 18);
        byte[] bytes = geometry_file.get_file_bytes(settings);
        geometry_object.destroy_static_info();
        geometry_file.generate_objects_from_bytes(c, bytes, false);
        // Indices 0 through 44 were made, so all 45 objects must come back.
        assertEquals(45, geometry_object.objects.size());
        // Infos are recomputed after loading, so equality covers kind, parents and values.
        assertEquals(before, infos());
        // saved again, the drawing keeps its size
        assertEquals(bytes.length, geometry_file.get_file_bytes(settings).length);
    }

    /**
     * A file with a bad magic, a newer version or a length past its end is refused.
     */
    @Test
    public void bad_files_are_refused() {
        geometry_object.destroy_static_info();
        make("freepoint", 1, P, 1.0, 2.0);
        // A three-byte settings block keeps the file small. Each case writes 9 into the byte at
        // the given offset and expects the paired message.
        byte[] good = geometry_file.get_file_bytes(new byte[]{1, 2, 3});
        String[][] cases = {{"0", "Invalid file type!"}, {"7", "File version bigger than current max version!"},
                {"10", "Invalid settings size!"}, {"21", "Invalid object length!"}};
        for (String[] bad : cases) {
            // Each case starts from a fresh copy, so exactly one byte differs from the valid file.
            byte[] b = good.clone();
            b[Integer.parseInt(bad[0])] = 9;
            Exception e = assertThrows(Exception.class, () -> geometry_file.generate_objects_from_bytes(c, b, false));
            assertEquals(bad[1], e.getMessage());
        }
    }
}
