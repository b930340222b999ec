/*
 * Runs the geometry drawing canvas: it loads a drawing or tool file into the static object list of
 * geometry_object, draws the objects on one custom view and turns its touches into taps, drags,
 * pans and pinch zooms. With a tool chosen, taps collect picks by category, and run_tool then
 * interprets the tool's step lines through create_object and add_object. Every change becomes a
 * Movement in an undo history that undo, redo and after_movement replay. Drawing settings travel
 * as a byte block (generate_settings_bytes, decode_settings_bytes) and live in statics that
 * another canvas may overwrite, so onPause keeps them and onRestart restores them. Popups create
 * texts, buttons and calculations, save_tool turns the drawn objects into a user tool, and an
 * optional search lists geometric properties of the drawing.
 */
package io.github.lanrano.geometry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.lanrano.geometry.geometry_calculation.calculate_utils;
import io.github.lanrano.geometry.geometry_objects.*;
import io.github.lanrano.geometry.geometry_statements.Statement;
import io.github.lanrano.geometry.geometry_statements.geometry_property_search;
import io.github.lanrano.geometry.movement_record.*;
import io.github.lanrano.geometry.views.latex_view;
import io.github.lanrano.geometry.views.info_display_view;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The canvas. Objects live in geometry_object.objects; their label views sit in canvas_layout on
 * top of canvas_view, which draws the objects and takes every touch.
 */
public class main_activity extends AppCompatActivity {

    // Settings of the open drawing, kept in its file; decode_settings_bytes fills them.
    static int point_size = 5, line_width = 5, line_type = 1, text_size = 18, value_precision = 2;
    // Indexed by category - 1: point, line, circle, shade, text, value, conic.
    static int[] object_colors = default_colors(null);
    /**
     * Indexed by category number, so entry 0 is the any-object name and 1..7 follow the category
     * order of object_colors; on_tap shows the entry of the category it waited for in its toast.
     */
    static final String[] CATEGORY_NAMES = {"对象", "点", "线", "圆", "阴影", "文本", "数值", "圆锥曲线"};

    /**
     * Builds a registered object from a step of numbers: object slots are indices into
     * geometry_object.objects, the other slots stay Double. type is the category 1..7 and picks
     * the variant of reflect and rotate. Null on an unknown kind or bad params.
     */
    public static geometry_object create_object(Context context, String name, int type, double[] params, int[] appearance) {
        // Each param is boxed: the first refs slots are truncated to Integer object indices, the
        // rest stay Double. For example a midpoint step {3.0, 5.0} becomes {Integer 3, Integer 5},
        // and freepoint {120.5, 80.0} stays two Doubles.
        Object[] p = new Object[params.length];
        // The count depends on the kind and, for shade and rotate, on how many params the step
        // has.
        int refs = ref_count(name, params.length);
        for (int i = 0; i < p.length; i++) p[i] = i < refs ? (Object) (int) params[i] : (Object) params[i];
        // Empty text and keep true, so the object joins the list, as a step of a loaded file
        // needs.
        return create_object(context, name, type, p, appearance, "", true);
    }

    /**
     * Number of leading params of a kind that are objects.
     */
    static int ref_count(String name, int n) {
        // Object params always come first, so a single count splits a step. Kinds not listed, such
        // as intersections, midpoint, segment and circle, take two objects; a third intersection
        // param is then a plain number choosing the crossing.
        return switch (name) {
            case "freepoint", "text", "button", "calculation" -> 0;
            case "point_in_line", "point_in_circle", "point_in_conic", "clone_point", "shade_arc",
                    "shade_sector", "shade_circle", "m_length", "m_area" -> 1;
            // These take three objects, for example the three points of an angle or of an arc.
            case "bisector", "circle_d", "arc", "m_angle", "ellipse_focus_point", "hyperbola_focus_point" -> 3;
            // A polygon shade is made only of points, so every param is an object.
            case "shade" -> n;
            // A rotation with three params is object, centre and a numeric angle; with four, the
            // first three are objects.
            case "rotate" -> n == 4 ? 3 : 2;
            default -> 2;
        };
    }

    /**
     * Maps a kind to its category 1..7. Everything not listed falls to 1, points and
     * transformations included, which is why run_tool takes the category of a reflect or rotate
     * from the object it transforms.
     */
    static int category(String name) {
        return switch (name) {
            case "segment", "ray", "line", "vertical", "parallel", "bisector", "mid_ver" -> 2;
            case "circle", "circle_d", "arc", "circle_v" -> 3;
            case "shade", "shade_arc", "shade_sector", "shade_circle" -> 4;
            case "text", "button" -> 5;
            case "m_length", "m_distance", "m_angle", "m_area", "calculation" -> 6;
            case "ellipse_focus_point", "hyperbola_focus_point", "parabola_focus_directrix" -> 7;
            default -> 1;
        };
    }

    /**
     * text is the text of a text or button; a button's commands and a calculation's expression
     * are params[2] and params[0]. keep false gives a temporary object outside the list.
     */
    static geometry_object create_object(Context c, String name, int type, Object[] p, int[] a, String text, boolean keep) {
        // values also show their precision, which intro does not pass
        if (type == 6 && a.length < 4) {
            // Copying pads with zeros before the precision is set, for example {color, 18, font}
            // becomes {color, 18, font, value_precision}.
            a = Arrays.copyOf(a, 4);
            a[3] = value_precision;
        }
        // Only the reflect and rotate branch reads t, so for every other kind its value does not
        // matter.
        Transformation.transformation_type t = name.equals("reflect") ?
                Transformation.transformation_type.REFLECT : Transformation.transformation_type.ROTATE;
        // Any exception thrown while building, such as a wrong boxed type or an index outside the
        // list, becomes null, which callers treat as a failed step.
        try {
            return switch (name) {
                case "freepoint" -> new point_freepoint(p, a, keep);
                case "point_in_line" -> new point_in_line(p, a, keep);
                case "point_in_circle" -> new point_in_circle(p, a, keep);
                case "point_in_conic" -> new point_in_conic(p, a, keep);
                case "intersect_ll" -> new point_intersect_ll(p, a, keep);
                case "intersect_lc" -> new point_intersect_lc(p, a, keep);
                case "intersect_cc" -> new point_intersect_cc(p, a, keep);
                case "intersect_lq" -> new point_intersect_lq(p, a, keep);
                case "midpoint" -> new point_midpoint(p, a, keep);
                case "clone_point" -> new point_clone(p, a, keep);
                case "segment" -> new line_segment(p, a, keep);
                case "ray" -> new line_ray(p, a, keep);
                case "line" -> new line_line(p, a, keep);
                case "vertical" -> new line_vertical(p, a, keep);
                case "parallel" -> new line_parallel(p, a, keep);
                case "bisector" -> new line_bisector(p, a, keep);
                case "mid_ver" -> new line_mid_ver(p, a, keep);
                case "circle" -> new circle_circle(p, a, keep);
                case "circle_d" -> new circle_circle_d(p, a, keep);
                case "arc" -> new circle_arc(p, a, keep);
                case "circle_v" -> new circle_circle_v(p, a, keep);
                case "shade" -> new shade_polygon(p, a, keep);
                case "shade_arc" -> new shade_arc(p, a, keep);
                case "shade_sector" -> new shade_sector(p, a, keep);
                case "shade_circle" -> new shade_circle(p, a, keep);
                case "text" -> new text_text(c, p, a, text, keep);
                // A button with no command string gets an empty one as its third param.
                case "button" -> new text_button(c, p.length > 2 ? p : new Object[]{p[0], p[1], ""}, a, text, keep);
                case "m_length" -> new value_length(c, p, a, keep);
                case "m_distance" -> new value_distance(c, p, a, keep);
                case "m_angle" -> new value_angle(c, p, a, keep);
                case "m_area" -> new value_area(c, p, a, keep);
                // A calculation resolves the variable names in its expression through the shared
                // variable map.
                case "calculation" -> new value_calculation(c, p, a, keep, geometry_file.variable_map);
                // The transformed object's category picks the class; a text, value or conic gives
                // null.
                case "reflect", "rotate" -> switch (type) {
                    case 1 -> new point_transformation(t, p, a, keep);
                    case 2 -> new line_transformation(t, p, a, keep);
                    case 3 -> new circle_transformation(t, p, a, keep);
                    case 4 -> new shade_transformation(t, p, a, keep);
                    default -> null;
                };
                case "ellipse_focus_point" -> new conic_ellipse_focus_point(p, a, keep);
                case "hyperbola_focus_point" -> new conic_hyperbola_focus_point(p, a, keep);
                case "parabola_focus_directrix" -> new conic_parabola_focus_directrix(p, a, keep);
                default -> null;
            };
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Layout (big-endian): scale, movedX, movedY; point_size, line_width, line_type; the colour
     * count and the colours; value_precision, text_size.
     */
    public static byte[] generate_settings_bytes(double scale, double movedX, double movedY, int point_size,
                                                 int line_width, int line_type, int[] object_colors,
                                                 int value_precision, int text_size) {
        // 24 bytes hold the three doubles and 4 * 6 the six ints; each colour adds 4. With seven
        // colours the block is 24 + 24 + 28 = 76 bytes, written big-endian, the ByteBuffer
        // default.
        ByteBuffer b = ByteBuffer.allocate(24 + 4 * 6 + 4 * object_colors.length)
                .putDouble(scale).putDouble(movedX).putDouble(movedY)
                .putInt(point_size).putInt(line_width).putInt(line_type).putInt(object_colors.length);
        // The colour count goes before the colours so a reader knows how many ints to take.
        for (int color : object_colors) b.putInt(color);
        // Precision and text size come after the colours, so their position depends on the count.
        return b.putInt(value_precision).putInt(text_size).array();
    }

    public static void decode_settings_bytes(Context context, byte[] settings, int file_version) {
        // Reads in exactly the order generate_settings_bytes writes; any change to one must be
        // made to the other.
        ByteBuffer b = ByteBuffer.wrap(settings);
        geometry_object.scale = b.getDouble();
        geometry_object.movedX = b.getDouble();
        geometry_object.movedY = b.getDouble();
        point_size = b.getInt();
        line_width = b.getInt();
        // sizes before version 3 were a third of today's, as intro's migration of the global ones takes them
        if (file_version < 3) {
            // Tripled and capped, for example a stored 2 becomes 6 and a stored 4 becomes 12, then
            // 10.
            point_size = Math.min(10, point_size * 3);
            line_width = Math.min(10, line_width * 3);
        }
        line_type = b.getInt();
        // intro writes six colours; the rest come from the settings defaults
        object_colors = default_colors(context);
        // Defaults were loaded first, so with n = 6 indices 0..5 come from the file and index 6
        // keeps its default.
        int n = b.getInt();
        for (int i = 0; i < n; i++) {
            int color = b.getInt();
            // Colours past the seventh are still read, so the position stays right for precision
            // and text size.
            if (i < 7) object_colors[i] = color;
        }
        // The last two ints of the block.
        value_precision = b.getInt();
        text_size = b.getInt();
    }

    // the open drawing's settings block, as its file keeps it
    static byte[] current_settings_bytes() {
        // Used to write the drawing, a tool file, and the copy onPause keeps.
        return generate_settings_bytes(geometry_object.scale, geometry_object.movedX, geometry_object.movedY, point_size,
                line_width, line_type, object_colors, value_precision, text_size);
    }

    static int[] default_colors(Context context) {
        // With a null context only the built-in default list is used; otherwise the stored list,
        // which may be shorter.
        String[] d = settings_activity.default_colors.split(","), s = context == null ? d :
                context.getSharedPreferences("settings", MODE_PRIVATE)
                        .getString("object_colors", settings_activity.default_colors).split(",");
        int[] colors = new int[7];
        // Missing stored entries are filled position by position, for example a stored list of
        // three colours gives those three and defaults for indices 3..6.
        for (int i = 0; i < 7; i++) colors[i] = Integer.parseInt(i < s.length ? s[i] : d[i]);
        return colors;
    }

    /**
     * The opened file's name, empty when the intent brings none.
     */
    String filename;
    /**
     * True when this canvas draws a user tool instead of a drawing; save then names and stores the
     * tool.
     */
    boolean is_creating_tools;
    SharedPreferences settings;
    FrameLayout canvas_layout;
    View canvas_view;
    Paint paint = new Paint();
    // traces of tracked objects, dropped when the view changes
    Bitmap trace;
    // undo history; history_pos steps of it are done
    List<Movement> history = new ArrayList<>();
    /**
     * Steps below history_pos can be undone, those from it on redone.
     */
    int history_pos;
    // the chosen tool (null: select and move) and the inputs picked for it so far
    List<String> tool_requirement, tool_steps;
    /**
     * The objects picked for the chosen tool, in pick order; they become the tool's inputs 0, 1,
     * and so on.
     */
    List<geometry_object> picks = new ArrayList<>();
    // a typed rotation angle for the tool being run
    Double angle;
    /**
     * Screen position of the last tap; it places new points, texts and calculations and chooses
     * between two intersections.
     */
    double[] tap = new double[2];
    boolean show_hidden;
    /**
     * Half the side, in pixels, of the square around a tap in which objects are hit; read_settings
     * sets it.
     */
    double capture;
    // touch state: last position, pinch distance, the object or label being dragged
    float down_x, down_y, last_x, last_y;
    /**
     * Distance between the first two pointers at the previous pinch step.
     */
    double pinch;
    /**
     * Set once a finger passes the touch slop or a second finger lands; at lift it tells a drag
     * from a tap.
     */
    boolean moved, drag_label;
    geometry_object dragged;
    /**
     * Offset from the finger to the dragged label's position, so the label keeps the point where
     * it was grabbed.
     */
    double drag_dx, drag_dy;
    /**
     * Copy of the list taken when a drag starts; it is the before state of the recorded move.
     */
    List<geometry_object> before_drag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myUI.setup_dark_mode(this);
        // Locks the canvas to portrait unless the debug flag allows rotating.
        if (!getSharedPreferences("debug", MODE_PRIVATE).getBoolean("screen_orientation", false))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.main_activity);
        // A missing extra leaves an empty name, not null, so later file calls get a string.
        filename = getIntent().getStringExtra("filename");
        if (filename == null) filename = "";
        is_creating_tools = getIntent().getBooleanExtra("is_creating_tools", false);
        // A tool canvas reports OK with an empty name from the start; save_tool replaces it with
        // the tool's name when one is stored.
        if (is_creating_tools) setResult(RESULT_OK, new Intent().putExtra("filename", ""));
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        // Must follow setContentView, since it may show the view-code button.
        read_settings();
        if (getSharedPreferences("test_features", MODE_PRIVATE).getBoolean("operation_button", false))
            findViewById(R.id.operation_layout).setVisibility(View.VISIBLE);
        canvas_layout = findViewById(R.id.canvas_layout);
        // The one view that draws all objects and takes every touch; its callbacks hand work to
        // the activity.
        canvas_view = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                draw_objects(canvas);
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                // The larger side is kept as the screen size of the objects.
                geometry_object.screen_size = Math.max(w, h);
                // The trace bitmap has the old size, so it is dropped.
                trace = null;
                refresh_all();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                on_touch(event);
                // Returning true keeps the rest of the gesture, moves and lifts, coming to this
                // view.
                return true;
            }
        };
        // At child 0, below the label views added later; sync_labels keeps child 0 and removes the
        // rest.
        canvas_layout.addView(canvas_view, 0, new FrameLayout.LayoutParams(-1, -1));
        geometry_object.set_selection_color(myUI.get_color(this, R.color.colorAccent));
        // a new drawing takes the global settings, an existing one its own
        point_size = settings.getInt("point_size", 5);
        line_width = settings.getInt("line_width", 5);
        line_type = settings.getInt("line_type", 1);
        text_size = settings.getInt("text_size", 18);
        value_precision = settings.getInt("value_precision", 2);
        object_colors = default_colors(this);
        geometry_object.destroy_static_info();
        // a new drawing loads nothing, so no names of the last one may stay
        geometry_file.variable_map.clear();
        try {
            // A tool canvas reads the tool file, otherwise the drawing file, by the same name.
            geometry_file.generate_objects_from_bytes(this, is_creating_tools ?
                    file_operations.read_geometry_tool(this, filename) : file_operations.read_geometry_file(this, filename));
        } catch (Exception e) {
            // A failed read only shows a toast; the canvas stays open with whatever was loaded.
            myUI.show_toast(this, "文件读取错误");
        }
        // new names go on after the highest loaded name of each kind
        for (geometry_object o : geometry_object.objects) {
            // For example a point labelled C gives 2 and a line labelled b gives 1; a label of
            // more than one character, or a point labelled with a lower-case letter (32 or more),
            // gives no number.
            int n = o.has_label() && o.label.text.length() == 1 ? o.label.text.charAt(0) - (o instanceof Point || o instanceof Conic ? 'A' : 'a') : -1;
            // The counter becomes one past the highest, so after C the next point takes the fourth
            // letter.
            if (n >= 0 && n < 26) geometry_object.current_label[o.type - 1] = Math.max(geometry_object.current_label[o.type - 1], n + 1);
        }
        // Built-in buttons go first; onResume counts them once and appends the user's tools after
        // them.
        build_palette();
        if (!is_creating_tools) {
            // Remembered as the last opened drawing.
            getSharedPreferences("main", MODE_PRIVATE).edit().putString("latest_open", filename).apply();
            update_files_info(false);
        }
        // Puts the loaded objects' label views on the canvas and runs the first refresh.
        sync_labels();
    }

    void build_palette() {
        SharedPreferences sp = getSharedPreferences("tools", MODE_PRIVATE);
        Gson gson = new Gson();
        // codes.get(0) holds the group names and codes.get(g + 1) the entry names of group g;
        // requirements and contents are indexed [g][e] in the same way.
        List<List<String>> codes = gson.fromJson(sp.getString("tools_code", "[[]]"),
                new TypeToken<List<List<String>>>() {}.getType());
        List<List<List<String>>> requirements = gson.fromJson(sp.getString("tools_requirement", "[]"),
                new TypeToken<List<List<List<String>>>>() {}.getType());
        List<List<List<String>>> contents = gson.fromJson(sp.getString("tools_content", "[]"),
                new TypeToken<List<List<List<String>>>>() {}.getType());
        boolean conic = getSharedPreferences("test_features", MODE_PRIVATE).getBoolean("conic", false);
        LinearLayout bar = findViewById(R.id.tool_bar);
        for (int g = 0; g < codes.get(0).size(); g++) {
            // A hidden conic group skips its buttons while g keeps counting, so the other groups
            // stay aligned with their lists.
            if (!conic && codes.get(0).get(g).equals("conic")) continue;
            for (int e = 0; e < codes.get(g + 1).size(); e++) {
                Button button = new Button(this);
                button.setText(codes.get(g + 1).get(e));
                // A copy, so removing from it leaves the parsed list alone.
                List<String> requirement = new ArrayList<>(requirements.get(g).get(e));
                // List.remove(Object) drops only the first empty token, for example ["1", ""]
                // becomes ["1"].
                requirement.remove("");
                List<String> steps = contents.get(g).get(e);
                // Each button keeps its own requirement and steps.
                button.setOnClickListener(v -> choose_tool(requirement, steps));
                bar.addView(button);
            }
        }
    }

    /**
     * A tool is its requirement tokens (the category of each input to pick) and its step lines;
     * built-in and user tools are chosen alike. Null chooses select-and-move.
     */
    void choose_tool(List<String> requirement, List<String> steps) {
        tool_requirement = requirement;
        tool_steps = steps;
        // A built-in choice clears the user tool's name; choose_user_tool sets it again after this
        // call.
        current_tool = null;
        // Picks of a previous tool never carry over to the new one.
        picks.clear();
        geometry_object.clear_selected_objects();
        canvas_view.invalidate();
    }

    public void on_select_tool(View v) {
        choose_tool(null, null);
    }

    // hidden objects show faintly while show_hidden is on
    boolean shown(geometry_object o) {
        // A hidden object counts as shown only in the invisible state while show_hidden is on; it
        // then draws faintly and can be hit.
        return o.is_exist && (o.is_visible() || show_hidden && o.visibility == geometry_object.VISIBILITY_INVISIBLE);
    }

    void draw_objects(Canvas canvas) {
        // The trace goes under the objects.
        if (trace != null) canvas.drawBitmap(trace, 0, 0, null);
        for (geometry_object o : geometry_object.objects) {
            if (!shown(o)) continue;
            reset_paint();
            // The last argument is true for a hidden object, which is then drawn faintly.
            o.draw(canvas, paint, !o.is_visible());
            if (o.is_tracked) {
                // The trace is made at the canvas size on first need; every frame draws tracked
                // objects into it, so their paths pile up until the trace is dropped.
                if (trace == null) trace = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                reset_paint();
                o.draw(new Canvas(trace), paint, true);
            }
        }
        // The statement touched in the property list is drawn over everything.
        if (shown_statement != null) shown_statement.draw(canvas);
    }

    void reset_paint() {
        // Shade leaves the paint filled
        paint.reset();
        // Every object starts from the same stroke style, so no object inherits another's paint.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Recomputes every object and moves and shows its label view.
     */
    void refresh_all() {
        // Objects are recomputed first, then their label views follow the new positions.
        geometry_object.refresh();
        for (geometry_object o : geometry_object.objects) {
            if (o.label == null || o.label.view == null) continue;
            // The view position comes from the label's definition and the recomputed object.
            o.label.refresh_view_pos();
            // INVISIBLE, not GONE, so a hidden label keeps its size for later layout.
            o.label.view.setVisibility(o.label.is_visible && shown(o) ? View.VISIBLE : View.INVISIBLE);
        }
        // Moved label views need a new layout pass to show at their places.
        canvas_layout.requestLayout();
        canvas_view.invalidate();
        // Runs the property search on every refresh, since statements hold screen positions.
        search_properties();
    }

    /**
     * Puts the label views of the current objects, and only those, into canvas_layout.
     */
    void sync_labels() {
        // Child 0 is canvas_view, which stays.
        canvas_layout.removeViews(1, canvas_layout.getChildCount() - 1);
        for (geometry_object o : geometry_object.objects) {
            if (o.label == null || o.label.view == null) continue;
            // A view can have one parent only, so a label still in another layout is taken out
            // before it is added.
            if (o.label.view.getParent() != null) ((FrameLayout) o.label.view.getParent()).removeView(o.label.view);
            // Labels are added in list order, so later objects' labels lie on top.
            canvas_layout.addView(o.label.view);
        }
        refresh_all();
    }

    /**
     * Objects that take a tap at (x, y): points before lines, circles, texts and values, shades
     * last. category 0 takes any.
     */
    List<geometry_object> hits(double x, double y, int category) {
        List<geometry_object> result = new ArrayList<>();
        // Three passes, points first, then lines, circles, texts and values, then shades; within a
        // pass the list is walked from its end, so the last drawn object comes first.
        for (int rank = 0; rank < 3; rank++)
            for (int i = geometry_object.objects.size() - 1; i >= 0; i--) {
                geometry_object o = geometry_object.objects.get(i);
                // Rank 0 is type 1, rank 2 is type 4 and rank 1 is every other type; category 0
                // lets any type through.
                if ((o.type == 1 ? 0 : o.type == 4 ? 2 : 1) != rank || !shown(o) || !o.is_selectable ||
                        category != 0 && o.type != category)
                    continue;
                // The hit square has side 2 * capture, for example capture 20 and a tap at (100,
                // 100) give (80, 80) to (120, 120); a shade is also hit when the tap lies inside
                // it.
                if (o.is_in_area(x - capture, y - capture, x + capture, y + capture) ||
                        o instanceof Shade && Calculation.is_point_in_shade(x, y, (Shade) o))
                    result.add(o);
            }
        return result;
    }

    geometry_object hit(double x, double y, int category) {
        List<geometry_object> h = hits(x, y, category);
        // The first object of that order, or null when nothing is hit.
        return h.isEmpty() ? null : h.get(0);
    }

    void on_touch(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                // Both the start and the last position are the touch point, so the first pan step
                // is measured from here.
                down_x = last_x = x;
                down_y = last_y = y;
                moved = false;
                // Decides at touch time what a later move drags.
                find_dragged(x, y);
            }
            case MotionEvent.ACTION_POINTER_DOWN -> {
                // Starts a pinch and cancels any drag; the gesture will no longer end in a tap.
                pinch = Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
                moved = true;
                dragged = null;
            }
            case MotionEvent.ACTION_POINTER_UP -> {
                // Lifting one of two fingers makes the other the pan reference, so the canvas does
                // not jump; when pointer 0 lifts, pointer 1 is used.
                int rest = e.getActionIndex() == 0 ? 1 : 0;
                last_x = e.getX(rest);
                last_y = e.getY(rest);
            }
            case MotionEvent.ACTION_MOVE -> {
                // Once past the slop, moved stays true until the next touch starts.
                if (Math.hypot(x - down_x, y - down_y) > ViewConfiguration.get(this).getScaledTouchSlop()) moved = true;
                if (!moved) return;
                if (e.getPointerCount() > 1) {
                    double d = Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
                    // Zooms about the midpoint of the two fingers; for example pinch 200, new
                    // distance 220 and scale 1 give scale 1.1.
                    zoom((e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2, geometry_object.scale * d / pinch);
                    pinch = d;
                    return;
                }
                // With the area option on, a drag on empty canvas selects instead of panning.
                if (dragged == null && area_select(x, y)) return;
                if (dragged == null) {
                    // A pan shifts the screen offsets by the finger's step.
                    geometry_object.movedX += x - last_x;
                    geometry_object.movedY += y - last_y;
                    // The trace holds old screen positions, so it is dropped.
                    trace = null;
                } else if (drag_label) dragged.refresh_label_pos_definition(x + drag_dx, y + drag_dy);
                else if (dragged instanceof Text_and_Value) ((Text_and_Value) dragged).setCoord(new double[]{x + drag_dx, y + drag_dy});
                else if (dragged instanceof point_freepoint) ((point_freepoint) dragged).setCoord(new double[]{x, y});
                else ((point_in_object) dragged).refresh_lambda(x, y);
                // Only single-finger moves update the reference point.
                last_x = x;
                last_y = y;
                // Recomputes every object and label during the drag.
                refresh_all();
            }
            case MotionEvent.ACTION_UP -> {
                // No movement means a tap.
                if (!moved) on_tap(x, y);
                else if (dragged != null) {
                    // Only the dragged object is flagged; the record compares the copy taken at
                    // touch with the list now.
                    boolean[] flags = new boolean[geometry_object.objects.size()];
                    flags[dragged.index] = true;
                    // A label drag is recorded as a text change, anything else as a move.
                    record(drag_label ? new modify_text(before_drag, geometry_object.objects, flags) :
                            new move_objects(before_drag, geometry_object.objects, flags));
                }
                dragged = null;
            }
        }
    }

    /**
     * Without a tool, a touch on a free point or a point on an object drags it; one on a label
     * drags the label (a text or value moves with it).
     */
    void find_dragged(double x, double y) {
        dragged = null;
        drag_label = false;
        // While a tool is chosen, touches never drag.
        if (tool_steps != null) return;
        // Points are found before labels, so a point under a label is dragged.
        geometry_object point = hit(x, y, 1);
        // Only free points and points on objects can be dragged; other points depend on their
        // parents.
        if (point instanceof point_freepoint || point instanceof point_in_object) dragged = point;
        else for (geometry_object o : geometry_object.objects) {
            // The loop keeps the last label under the finger in list order, the one drawn on top.
            View v = o.label == null ? null : o.label.view;
            if (v != null && v.getVisibility() == View.VISIBLE && x >= v.getX() && x <= v.getX() + v.getWidth() &&
                    y >= v.getY() && y <= v.getY() + v.getHeight()) {
                dragged = o;
                // A text or value moves itself; another object's label moves alone.
                drag_label = !(o instanceof Text_and_Value);
                drag_dx = o.label.x - x;
                drag_dy = o.label.y - y;
            }
        }
        // The before copy for the move that ACTION_UP records.
        if (dragged != null) before_drag = geometry_object.create_objects_copy(geometry_object.objects, false);
    }

    void zoom(double x, double y, double new_scale) {
        // Without the debug flag the scale stays within 0.2 to 5.
        if (!getSharedPreferences("debug", MODE_PRIVATE).getBoolean("scale_range", false))
            new_scale = Math.max(0.2, Math.min(5, new_scale));
        // Keeps the world point under (x, y) in place: with movedX 0, scale 1, x 100 and new scale
        // 2, movedX becomes 100 - 100 * 2 = -100, and world point 100 again lands at 100 * 2 - 100
        // = 100.
        geometry_object.movedX = x - (x - geometry_object.movedX) * new_scale / geometry_object.scale;
        geometry_object.movedY = y - (y - geometry_object.movedY) * new_scale / geometry_object.scale;
        geometry_object.scale = new_scale;
        // Screen positions changed, so the trace is dropped.
        trace = null;
        refresh_all();
    }

    void on_tap(double x, double y) {
        // Stored first, since tools and popups read the position from here.
        tap = new double[]{x, y};
        if (tool_steps == null) {
            // Without a tool a tap selects, presses buttons and follows links.
            geometry_object o = hit(x, y, 0);
            // A link tap is handled alone and selects nothing.
            if (o instanceof text_text && open_link(o.label.view, x, y)) return;
            // A button both runs its commands and toggles its selection below.
            if (o instanceof text_button) press((text_button) o);
            // A tap on empty canvas clears the selection.
            if (o == null) geometry_object.clear_selected_objects();
            else o.change_selection_state();
            canvas_view.invalidate();
            return;
        }
        // a polygon picks points until its first point is picked again
        boolean polygon = tool_steps.get(0).equals("shade");
        // Each requirement token is a category; for example ["1", "2"] first waits for a point,
        // then for a line.
        if (polygon || picks.size() < tool_requirement.size()) {
            // A polygon always waits for points.
            int category = polygon ? 1 : Integer.parseInt(tool_requirement.get(picks.size()));
            geometry_object o = hit(x, y, category);
            // Nothing of that category was hit: a toast names it and the pick is not counted.
            if (o == null) {
                myUI.show_toast(this, "请选择" + CATEGORY_NAMES[category]);
                return;
            }
            // Picking the first point again closes a polygon, but only after three or more picks.
            if (!polygon || picks.isEmpty() || o != picks.get(0)) {
                picks.add(o);
                if (!o.is_selected) o.change_selection_state();
                canvas_view.invalidate();
                // Returns until the last input is picked; that tap falls through and runs the
                // tool.
                if (polygon || picks.size() < tool_requirement.size()) return;
            } else if (picks.size() < 3) return;
        }
        List<String> steps = tool_steps;
        if (polygon) {
            StringBuilder step = new StringBuilder("shade");
            // The picked points become one step, for example four points give "shade 0 1 2 3".
            for (int i = 0; i < picks.size(); i++) step.append(' ').append(i);
            steps = List.of(step.toString());
        }
        // A copy, since run_tool clears picks once it succeeds.
        run_tool(steps, new ArrayList<>(picks));
    }

    /**
     * A tap on a link in a text runs the link's span, which opens the page, as a tap in a
     * TextView with links does.
     */
    static boolean open_link(latex_view v, double x, double y) {
        Layout l = v.getLayout();
        if (l == null || !(v.getText() instanceof Spanned)) return false;
        // Canvas coordinates become text coordinates: the view's position and padding are
        // subtracted and its scroll added.
        int line = l.getLineForVertical((int) (y - v.getY()) - v.getTotalPaddingTop() + v.getScrollY());
        int offset = l.getOffsetForHorizontal(line, (float) (x - v.getX()) - v.getTotalPaddingLeft() + v.getScrollX());
        // Only spans covering the tapped character count.
        ClickableSpan[] links = ((Spanned) v.getText()).getSpans(offset, offset, ClickableSpan.class);
        // Runs only the first span found.
        if (links.length > 0) links[0].onClick(v);
        return links.length > 0;
    }

    /**
     * The tool interpreter. A step is "kind arg...", object args being local numbers: the inputs,
     * then the objects of earlier steps. Numbers a step leaves out come from the last tap (where a
     * point goes, which intersection) or from the angle asked for a rotation.
     */
    void run_tool(List<String> steps, List<geometry_object> inputs) {
        // A text, button or calculation tool opens its popup instead of running steps.
        if (popup_tool(steps.get(0))) return;
        // A rotation step with only object and centre needs an angle, asked once for the whole
        // tool.
        for (String step : steps)
            if (angle == null && step.startsWith("rotate ") && step.split(" ").length == 3) {
                myUI.create_input_window(this, "旋转角度", null, "", "角度", 1, myUI.INPUT_TYPE_NUMBER_SIGNED, (d, w) -> {
                    try {
                        // Stored negated in radians, for example 90 becomes -π/2.
                        angle = -Math.toRadians(Double.parseDouble(myUI.editText.getText().toString()));
                    } catch (NumberFormatException e) {
                        myUI.show_toast(this, "请输入角度");
                        return;
                    }
                    // Re-enters with the same steps and inputs; angle is now set, so the prompt is
                    // skipped.
                    run_tool(steps, inputs);
                });
                // Nothing runs until the angle is entered.
                return;
            }
        Double typed = angle;
        // Cleared so the next run asks again.
        angle = null;
        // Size before the tool, the point to roll back to.
        int before = geometry_object.objects.size();
        // Local numbers: the inputs 0..k-1, then each created object in step order.
        List<geometry_object> local = new ArrayList<>(inputs);
        for (String step : steps) {
            String[] t = step.split(" ");
            String kind = t[0];
            Object[] p = new Object[t.length - 1];
            int refs = ref_count(kind, p.length);
            for (int i = 0; i < p.length; i++)
                p[i] = i < refs ? (Object) local.get(Integer.parseInt(t[i + 1])).index : (Object) Double.parseDouble(t[i + 1]);
            geometry_object o;
            // A freepoint step with no params places a point at the tap, which may land on a curve
            // or a crossing.
            if (p.length == 0 && kind.equals("freepoint")) o = add_point(tap[0], tap[1]);
            else {
                // Missing values come from the tap: the parameter on the object, the crossing
                // nearest the tap, or the typed angle.
                if (p.length == 1 && kind.startsWith("point_in_")) p = new Object[]{p[0], on_object_param(
                        geometry_object.objects.get((Integer) p[0]), tap[0], tap[1])};
                else if (p.length == 2 && kind.matches("intersect_(lc|cc|lq)")) p = new Object[]{p[0], p[1],
                        (int) nearest_intersection(kind, p, tap)[0]};
                else if (p.length == 2 && kind.equals("rotate")) p = new Object[]{p[0], p[1], typed};
                // A transformed object keeps the category of the object it transforms.
                int type = kind.equals("reflect") || kind.equals("rotate") ?
                        geometry_object.objects.get((Integer) p[0]).type : category(kind);
                o = add_object(kind, type, p);
            }
            // A failed or non-existent result removes every object this run added, from the end,
            // so a partial tool leaves nothing behind.
            if (o == null || !o.is_exist) {
                while (geometry_object.objects.size() > before)
                    geometry_object.objects.get(geometry_object.objects.size() - 1).remove();
                // Drops the label views of removed objects.
                sync_labels();
                myUI.show_toast(this, "无法创建" + kind);
                return;
            }
            local.add(o);
        }
        picks.clear();
        geometry_object.clear_selected_objects();
        // The whole run is one history step, covering every object it added.
        record(new add_objects(geometry_object.objects, geometry_object.objects.size() - before, "添加对象"));
        refresh_all();
    }

    /**
     * Registers a new object with the drawing's colour and size, gives it a label view.
     */
    geometry_object add_object(String kind, int type, Object[] p) {
        // Colours are indexed by category - 1.
        int color = object_colors[type - 1];
        // Shades may instead get a random hue at full saturation and brightness.
        if (type == 4 && settings.getBoolean("use_random_color", true))
            color = Color.HSVToColor(new float[]{(float) (Math.random() * 360), 1, 1});
        // Points take colour and size; lines, circles and conics colour, width and style; shades
        // colour only.
        int[] appearance = switch (type) {
            case 1 -> new int[]{color, point_size};
            case 2, 3, 7 -> new int[]{color, line_width, line_type};
            case 4 -> new int[]{color};
            // Texts and values: colour, text size, LaTeX font and precision.
            default -> new int[]{color, text_size, Label.FONT_LATEX, value_precision};
        };
        geometry_object o = create_object(this, kind, type, p, appearance, "", true);
        if (o == null) return null;
        // Computed before the label is made, so the label finds the object's position.
        o.refresh_value();
        if (o.has_explicit_label()) {
            // Labels of other objects take the text colour, entry 4.
            o.create_label(this, canvas_layout, object_colors[4], text_size, Label.FONT_LATEX, geometry_file.variable_map);
            o.find_text_location();
        } else if (o.label != null) {
            ((Text_and_Value) o).setCoord(tap);
            // An object that brings its own label view is placed at the tap and its view joins the
            // canvas.
            canvas_layout.addView(o.label.view);
        }
        // A refresh follows every added object, so later steps see its computed values.
        refresh_all();
        return o;
    }

    /**
     * The point a tap makes: on a crossing of two curves (when auto_attach_intersect is on), on
     * one curve, or free.
     */
    geometry_object add_point(double x, double y) {
        List<geometry_object> curves = new ArrayList<>();
        // Only lines, circles and conics count, in hit order.
        for (geometry_object o : hits(x, y, 0)) if (o.type == 2 || o.type == 3 || o.type == 7) curves.add(o);
        if (curves.size() > 1 && settings.getBoolean("auto_attach_intersect", true)) {
            geometry_object a = curves.get(0), b = curves.get(1);
            // Sorted so the lower category comes first, for example a circle hit before a line
            // gives a = line and b = circle.
            if (a.type > b.type) {
                geometry_object c = a;
                a = b;
                b = c;
            }
            // Line with line, circle or conic, and circle with circle, have a crossing kind;
            // circle with conic or conic with conic has none.
            String kind = a.type == 2 ? (b.type == 2 ? "intersect_ll" : b.type == 3 ? "intersect_lc" : "intersect_lq") :
                    b.type == 3 ? "intersect_cc" : null;
            if (kind != null) {
                // Only intersect_ll has no crossing number; the others start at 0 and are set
                // below.
                Object[] p = kind.equals("intersect_ll") ? new Object[]{a.index, b.index} : new Object[]{a.index, b.index, 0};
                double[] near = nearest_intersection(kind, p, new double[]{x, y});
                // The crossing is used only when within capture of the tap; otherwise the point
                // goes onto the first curve.
                if (near[1] < capture) {
                    if (p.length == 3) p[2] = (int) near[0];
                    return add_object(kind, 1, p);
                }
            }
        }
        if (!curves.isEmpty()) {
            geometry_object c = curves.get(0);
            // The point sits on the first curve at the parameter of the tap.
            return add_object(c.type == 2 ? "point_in_line" : c.type == 3 ? "point_in_circle" : "point_in_conic", 1,
                    new Object[]{c.index, on_object_param(c, x, y)});
        }
        // No curve under the tap gives a free point.
        return add_object("freepoint", 1, new Object[]{x, y});
    }

    // lambda on a line, the angle on a circle or conic
    static Double on_object_param(geometry_object o, double x, double y) {
        // Anything not a Line or a Circle is cast to Conic.
        return o instanceof Line ? Calculation.cal_lambda(x, y, (Line) o) : o instanceof Circle ?
                Calculation.cal_theta(x, y, (Circle) o) : Calculation.cal_theta(x, y, (Conic) o);
    }

    /**
     * {which intersection, its distance from the tap}; the distance is infinite when none exists.
     */
    double[] nearest_intersection(String kind, Object[] p, double[] at) {
        // Index 0 and an infinite distance until a crossing is found.
        double[] best = {0, Double.POSITIVE_INFINITY};
        // Each of the two crossings is tried as a temporary point outside the list.
        for (int k = 0; k < 2; k++) {
            // A null appearance is passed, as nothing is drawn.
            geometry_object q = create_object(this, kind, 1, new Object[]{p[0], p[1], k}, null, "", false);
            if (q == null) continue;
            q.refresh_value();
            double d = Math.hypot(((Point) q).x - at[0], ((Point) q).y - at[1]);
            // Only an existing crossing counts; for example distances 30 and 12 give {1, 12}.
            if (q.is_exist && d < best[1]) best = new double[]{k, d};
        }
        return best;
    }

    void record(Movement m) {
        // A new step drops the redo tail; with 5 steps and history_pos 3, two go and the new one
        // becomes step 4.
        history.subList(history_pos, history.size()).clear();
        history.add(m);
        history_pos++;
    }

    // runs a new step and records it
    void apply(Movement m) {
        // Recorded first, then performed, so undo can reach it right away.
        record(m);
        m.forward(this, geometry_object.objects);
        after_movement(m);
    }

    /**
     * After a step replaced or changed the list: count, selection, variables, label views.
     */
    void after_movement(Movement m) {
        // The count and selection are rebuilt from the list the step left.
        geometry_object.object_num = geometry_object.objects.size();
        geometry_object.selected_objects.clear();
        // Rebuilt from the named calculations, so every name points at an object of the current
        // list.
        geometry_file.variable_map.clear();
        for (geometry_object o : geometry_object.objects) {
            if (o.is_selected) geometry_object.selected_objects.add(o);
            if (o instanceof value_calculation && !"".equals(((value_calculation) o).variable_name))
                geometry_file.variable_map.put(((value_calculation) o).variable_name, (Value) o);
        }
        // Picks may refer to objects that changed, so they are cleared.
        picks.clear();
        // The trace holds old positions, so it is dropped.
        trace = null;
        sync_labels();
        myUI.show_toast(this, m.get_description());
    }

    public void on_undo(View v) {
        // Nothing to undo.
        if (history_pos == 0) return;
        // Steps back first, then undoes the step at the new position.
        Movement m = history.get(--history_pos);
        m.backward(this, geometry_object.objects);
        after_movement(m);
    }

    public void on_redo(View v) {
        // Nothing to redo.
        if (history_pos == history.size()) return;
        // Redoes the step at history_pos, then moves past it.
        Movement m = history.get(history_pos++);
        m.forward(this, geometry_object.objects);
        after_movement(m);
    }

    /**
     * Deletes the selection with everything built on it.
     */
    public void on_delete(View v) {
        if (geometry_object.selected_objects.isEmpty()) return;
        // Indexed by list position.
        boolean[] deleted = new boolean[geometry_object.objects.size()];
        for (geometry_object o : geometry_object.objects) {
            // One pass in list order marks each selected object and any object with a deleted
            // parent; it needs parents to come before their children in the list.
            deleted[o.index] = o.is_selected;
            for (geometry_object parent : o.get_parent_objects(false)) deleted[o.index] |= deleted[parent.index];
        }
        // One undoable step for the whole deletion.
        apply(new delete_objects(geometry_object.objects, deleted));
    }

    public void on_clear(View v) {
        // An empty drawing records nothing.
        if (!geometry_object.objects.isEmpty()) apply(new clear_objects(geometry_object.objects));
    }

    /**
     * Hides or shows the selection; with nothing selected, shows hidden objects faintly so that
     * they can be picked and shown again.
     */
    public void on_hide(View v) {
        if (geometry_object.selected_objects.isEmpty()) {
            // With nothing selected the button only toggles faint display of hidden objects.
            show_hidden = !show_hidden;
            refresh_all();
            return;
        }
        // Flags of the selected objects, taken before the selection is cleared.
        boolean[] selected = new boolean[geometry_object.objects.size()];
        for (geometry_object o : geometry_object.selected_objects) selected[o.index] = true;
        geometry_object.clear_selected_objects();
        // Hiding or showing the flagged objects is one undoable step.
        apply(new change_visibility_state(geometry_object.objects, selected, "隐藏/显示对象"));
    }

    // the settings round trip: open_settings, on_settings_result
    public void on_settings(View v) {
        open_settings();
    }

    public void on_save(View v) {
        // A tool canvas names and stores the tool instead.
        if (is_creating_tools) {
            finish_tool();
            return;
        }
        save();
        myUI.show_toast(this, "已保存");
    }

    public void on_back(View v) {
        finish();
    }

    @Override
    public void finish() {
        // Auto save applies to drawings, never to tool canvases.
        if (!is_creating_tools && settings.getBoolean("auto_save", false)) save();
        // opened by intro, nothing lies below
        if (isTaskRoot()) startActivity(new Intent(this, homepage_activity.class));
        // Runs after the optional save and homepage start.
        super.finish();
    }

    /**
     * Writes the drawing, its image and thumbnail, and its modify time.
     */
    void save() {
        // The file holds the objects and this drawing's settings block.
        file_operations.write_geometry_file(this, filename, geometry_file.get_file_bytes(current_settings_bytes()));
        int w = canvas_layout.getWidth(), h = canvas_layout.getHeight();
        // The image is made only once the layout has a size.
        if (w > 0 && h > 0) {
            Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            // White first, so the image has no transparent background.
            canvas.drawColor(Color.WHITE);
            // Draws the layout, so labels are in the image as well as objects.
            canvas_layout.draw(canvas);
            file_operations.write_geometry_image(this, filename, image);
            // The thumbnail is at least 1 by 1 pixels, however small the layout.
            file_operations.write_thumbnail(this, filename, Bitmap.createScaledBitmap(image,
                    Math.max(1, w / file_operations.THUMBNAIL_COMPRESS_RATE), Math.max(1, h / file_operations.THUMBNAIL_COMPRESS_RATE), true));
        }
        // The save counts as a modification.
        update_files_info(true);
    }

    /**
     * Marks the drawing visited (and modified) in the homepage index; a saved new drawing joins it.
     */
    void update_files_info(boolean modified) {
        homepage_activity.check_files_info(this);
        int i = homepage_activity.get_index_by_filename(filename);
        // A new drawing that was opened but never saved stays out of the index.
        if (i == -1 && !modified) return;
        // A first save adds it.
        if (i == -1) homepage_activity.files_info.add(new homepage_activity.file_info(filename));
        else {
            homepage_activity.file_info info = homepage_activity.files_info.get(i);
            // A visit sets the visit time; a save sets the modify time to the same value.
            info.visit_time = System.currentTimeMillis();
            if (modified) info.modify_time = info.visit_time;
        }
        // Writes the changed index back.
        homepage_activity.commit_files_info_change(this);
    }

    // user tools, made and run on the canvas
    // the steps of the chosen user tool, whose name is current_tool
    List<String> user_steps;
    // the user's tools close the palette from this position on
    int user_tools = -1;
    /**
     * Gson types for the stored name list and for the requirement and step lists.
     */
    static final Type NAMES = new TypeToken<List<String>>() {}.getType(), LISTS = new TypeToken<List<List<String>>>() {}.getType();

    <T> T tools_pref(String key, Type type) {
        // A missing key reads as an empty list.
        return new Gson().fromJson(getSharedPreferences("tools", MODE_PRIVATE).getString(key, "[]"), type);
    }

    /**
     * Rebuilds the user's group, since the tool manager may have changed the tools. A chosen user
     * tool is taken again by the name that came back, with its new steps; once gone, it leaves
     * select-and-move.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout bar = findViewById(R.id.tool_bar);
        // Counted once, before any user button exists, so later resumes remove only user buttons.
        if (user_tools == -1) user_tools = bar.getChildCount();
        // Removes the previous user buttons before adding them again.
        bar.removeViews(user_tools, bar.getChildCount() - user_tools);
        // Names, requirements and steps are parallel lists with one entry per tool.
        List<String> names = tools_pref("user_tool_code", NAMES);
        List<List<String>> requirements = tools_pref("user_tool_requirement", LISTS), contents = tools_pref("user_tool_content", LISTS);
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            List<String> requirement = requirements.get(i), steps = contents.get(i);
            Button button = new Button(this);
            button.setText(name);
            button.setOnClickListener(v -> choose_user_tool(name, requirement, steps));
            bar.addView(button);
        }
        // Only a chosen user tool has tool_steps that are the very list in user_steps; built-in
        // tools are left alone.
        if (tool_steps == null || tool_steps != user_steps) return;
        // Looks the tool up again by the name that came back from settings.
        int i = names.indexOf(current_tool);
        // A deleted tool falls back to select and move.
        if (i == -1) choose_tool(null, null);
        else choose_user_tool(current_tool, requirements.get(i), contents.get(i));
    }

    // the drawing's state that every canvas keeps in statics, kept while another canvas may reset it
    List<geometry_object> own_objects, own_selected;
    HashMap<String, Value> own_variables;
    int[] own_labels;
    byte[] own_settings;

    @Override
    protected void onPause() {
        super.onPause();
        // The list objects themselves are kept, since another canvas may set new lists in their
        // place.
        own_objects = geometry_object.objects;
        own_selected = geometry_object.selected_objects;
        // The map and the counters are copied, since another canvas clears or changes them.
        own_variables = new HashMap<>(geometry_file.variable_map);
        own_labels = geometry_object.current_label.clone();
        // The settings statics are kept as their byte block.
        own_settings = current_settings_bytes();
    }

    /**
     * Back in front after other screens, a tool canvas among them: the drawing's state is put back
     * before a result or onResume reads it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Puts back this drawing's lists before any other code reads the statics.
        geometry_object.objects = own_objects;
        geometry_object.selected_objects = own_selected;
        // The count follows the restored list.
        geometry_object.object_num = own_objects.size();
        geometry_file.variable_map = own_variables;
        geometry_object.current_label = own_labels;
        // Decoded as the current file version, so no size conversion is applied.
        decode_settings_bytes(this, own_settings, geometry_file.FILE_VERSION);
        // The trace may hold another canvas's drawing, so it is dropped.
        trace = null;
        // The label views in canvas_layout are replaced by this drawing's.
        sync_labels();
    }

    void choose_user_tool(String name, List<String> requirement, List<String> steps) {
        // choose_tool clears current_tool, so the name is set after it.
        choose_tool(requirement, steps);
        current_tool = name;
        // The same list as tool_steps, which onResume compares by identity.
        user_steps = steps;
    }

    /**
     * Finishing a tool: a new one is named first, a modified one keeps its name.
     */
    void finish_tool() {
        // A tool opened for changes keeps the file name as its tool name.
        if (getIntent().getBooleanExtra("is_modifying_tools", false)) {
            save_tool(filename);
            return;
        }
        // A new tool asks for a name first.
        myUI.create_input_window(this, "工具名称", "", "请输入工具名称", 1, myUI.INPUT_TYPE_FILENAME, (d, w) -> {
            String name = myUI.editText.getText().toString();
            List<String> names = tools_pref("user_tool_code", NAMES);
            // An empty name, a taken name or a full list of 64 tools gets a toast, and the input
            // is not saved.
            if (name.equals("")) myUI.show_toast(this, "工具名称不能为空");
            else if (names.contains(name)) myUI.show_toast(this, "该工具名称已存在");
            else if (names.size() >= 64) myUI.show_toast(this, "工具数量已达上限，请尝试删除不常用的工具");
            else save_tool(name);
        });
    }

    /**
     * The objects without parents are the inputs (the requirement is their categories), every
     * other object is a step, both in list order. Writes the tool file and its entry, and returns
     * the name; with no step nothing is made and the name stays empty.
     */
    void save_tool(String name) {
        List<String> requirement = new ArrayList<>(), steps = new ArrayList<>();
        List<geometry_object> inputs = new ArrayList<>(), made = new ArrayList<>();
        // An object with no parents becomes an input, any other a step, both in list order.
        for (geometry_object o : geometry_object.objects)
            (o.get_parent_objects(false).length == 0 ? inputs : made).add(o);
        // tool-local numbers: the inputs, then the objects of the steps
        int[] local = new int[geometry_object.objects.size()];
        // Inputs take local numbers 0, 1, and so on, and their category becomes a requirement
        // token.
        for (geometry_object o : inputs) {
            local[o.index] = requirement.size();
            requirement.add(String.valueOf(o.type));
        }
        for (geometry_object o : made) {
            // Params as stored: object indices first, then plain values.
            Object[] p = o.get_params(0);
            StringBuilder step = new StringBuilder(o.get_object_name());
            int refs = ref_count(o.get_object_name(), p.length);
            // Object params are written as local numbers, the rest as their own text.
            for (int i = 0; i < p.length; i++) step.append(' ').append(i < refs ? local[(Integer) p[i]] : p[i]);
            // Steps are numbered after the inputs, so two inputs and one segment give the segment
            // the number 2.
            local[o.index] = requirement.size() + steps.size();
            steps.add(step.toString());
        }
        // No steps means no tool: nothing is written and the result keeps the empty name set in
        // onCreate.
        if (steps.isEmpty()) {
            finish();
            return;
        }
        // The tool's objects are also kept as a file, so the tool can be opened for changes.
        file_operations.write_geometry_tool(this, name, geometry_file.get_file_bytes(current_settings_bytes()));
        List<String> names = tools_pref("user_tool_code", NAMES);
        List<List<String>> requirements = tools_pref("user_tool_requirement", LISTS), contents = tools_pref("user_tool_content", LISTS);
        // A known name replaces its entry in place; a new one is appended.
        int i = names.indexOf(name);
        if (i == -1) {
            names.add(name);
            requirements.add(requirement);
            contents.add(steps);
        } else {
            requirements.set(i, requirement);
            contents.set(i, steps);
        }
        Gson gson = new Gson();
        // commit writes synchronously, so the stored lists are complete before this canvas
        // finishes.
        getSharedPreferences("tools", MODE_PRIVATE).edit().putString("user_tool_code", gson.toJson(names))
                .putString("user_tool_requirement", gson.toJson(requirements))
                .putString("user_tool_content", gson.toJson(contents)).commit();
        // The tool's name goes back to the caller.
        setResult(RESULT_OK, new Intent().putExtra("filename", name));
        finish();
    }

    // texts, buttons and calculations, whose content comes from a popup

    AlertDialog popup;

    /**
     * The palette's text, button and calculation entries ask for a tap (their position) and then
     * open their popup instead of running a step.
     */
    boolean popup_tool(String step) {
        // Only the first step is checked, so these kinds work as single-step tools.
        switch (step) {
            case "text" -> init_popup_text_input(0, 0, null);
            case "button" -> init_popup_text_input(1, 0, null);
            case "calculation" -> init_popup_calculation_input(null);
            default -> {
                return false;
            }
        }
        // True tells run_tool the popup took over.
        return true;
    }

    // a tapped button runs its commands, which may show or hide objects
    void press(text_button button) {
        // The commands may change which objects show, so a refresh follows.
        button.operate(this);
        refresh_all();
    }

    /**
     * Edits the one selected object: a calculation in its popup, the text of a text, button or
     * labelled object in the text popup.
     */
    public void on_edit(View v) {
        // Only a single selected object can be edited.
        geometry_object o = geometry_object.selected_objects.size() == 1 ? geometry_object.selected_objects.get(0) : null;
        // A calculation is edited in its own popup; a text, button or labelled object in the text
        // popup.
        if (o instanceof value_calculation) init_popup_calculation_input((value_calculation) o);
        else if (o instanceof Text || o != null && o.has_label()) init_popup_text_input(o instanceof text_button ? 1 : 0, 1, o);
        else myUI.show_toast(this, "请选择一个文本、有标签的对象或计算");
    }

    /**
     * Wraps a callback run after each change of the text.
     */
    public static TextWatcher text_watcher(Runnable changed) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the after-change hook does work.
                changed.run();
            }
        };
    }

    /**
     * type 0 a text, 1 a button, whose commands go in the second input; mode 0 creates it at the
     * last tap, 1 changes the text of object (a text, a button or an object's label).
     */
    void init_popup_text_input(int type, int mode, geometry_object object) {
        // One layout serves texts and buttons.
        View v = getLayoutInflater().inflate(R.layout.popup_text_input, null);
        EditText input = v.findViewById(R.id.text_input), input2 = v.findViewById(R.id.text_commands);
        RadioGroup kind = v.findViewById(R.id.text_kind);
        RadioButton latex = v.findViewById(R.id.text_latex), markdown = v.findViewById(R.id.text_markdown);
        latex_view preview = v.findViewById(R.id.text_preview);
        // The preview follows the chosen kind: LaTeX, Markdown, or plain when neither is checked.
        Runnable show = () -> {
            preview.setTextType(latex.isChecked() ? latex_view.TEXT_LATEX : markdown.isChecked() ? latex_view.TEXT_MARKDOWN : latex_view.TEXT_PURE);
            preview.setText(input.getText().toString());
        };
        // Kept so on_text_ok can remove it before the popup closes.
        TextWatcher watcher = text_watcher(show);
        input.addTextChangedListener(watcher);
        // Changing the kind also redraws the preview.
        kind.setOnCheckedChangeListener((g, id) -> show.run());
        // Editing loads the current text and its kind; in create mode a button also shows its
        // commands field.
        if (mode == 1) {
            input.setText(object.label.text);
            // Checking the radio redraws the preview through the listener.
            if (object.label.isLaTeX()) latex.setChecked(true);
            else if (object.label.isMarkdown()) markdown.setChecked(true);
        } else if (type == 1) input2.setVisibility(View.VISIBLE);
        // The OK button carries every input the result needs.
        v.findViewById(R.id.text_ok).setOnClickListener(new TextInputClickListener(this, input, watcher, latex, markdown, type, mode, object, input2));
        // Kept so the OK handler can close it.
        popup = new AlertDialog.Builder(this).setTitle(mode == 1 ? "修改文本" : type == 0 ? "文本" : "按钮").setView(v).show();
    }

    void on_text_ok(EditText input, TextWatcher watcher, RadioButton latex, RadioButton markdown, int type, int mode, geometry_object object, EditText input2, View clicked) {
        // An empty text is refused while the popup stays open.
        String text = input.getText().toString();
        if (text.isEmpty()) {
            myUI.show_toast(this, "文本不能为空");
            return;
        }
        // Removed before the popup closes, so the preview is not updated after it.
        input.removeTextChangedListener(watcher);
        popup.dismiss();
        // 0 means plain text.
        int font = latex.isChecked() ? Label.FONT_LATEX : markdown.isChecked() ? Label.FONT_MARKDOWN : 0;
        // Mode 0 creates a new text or button at the last tap.
        if (mode == 0) {
            // The coordinates 0, 0 are set to the tap just after; the third param is the button's
            // commands.
            geometry_object o = create_object(this, type == 0 ? "text" : "button", 5, new Object[]{0.0, 0.0,
                    input2.getText().toString()}, new int[]{object_colors[4], text_size, font}, text, true);
            ((Text_and_Value) o).setCoord(tap);
            canvas_layout.addView(o.label.view);
            // Adding one object is one undoable step.
            record(new add_objects(geometry_object.objects, 1, type == 0 ? "添加文本" : "添加按钮"));
            refresh_all();
            return;
        }
        // a new label in place of the old one, which the record keeps
        List<geometry_object> before = geometry_object.create_objects_copy(geometry_object.objects, false);
        // The old label is replaced, not changed, so the before copy keeps the old text.
        Label old = object.label;
        // Only the LaTeX and Markdown bits are replaced; any other font bits of the old label
        // stay.
        object.label = new Label(this, text, old.color, old.size, old.font & ~(Label.FONT_LATEX | Label.FONT_MARKDOWN) | font);
        // The new label keeps the old position and visibility.
        object.label.x = old.x;
        object.label.y = old.y;
        object.label.is_visible = old.is_visible;
        boolean[] modified = new boolean[geometry_object.objects.size()];
        modified[object.index] = true;
        // Only the edited object is flagged as changed.
        record(new modify_text(before, geometry_object.objects, modified));
        // Rebuilds the LaTeX of objects whose text may refer to others.
        geometry_object.refresh_object_latex(geometry_file.variable_map);
        // Swaps the old label view for the new one on the canvas.
        sync_labels();
    }

    // objects a calculation at index may not use: itself and everything after it (-1: none)
    static boolean[] is_child(int index) {
        boolean[] is_child = new boolean[geometry_object.objects.size()];
        // For example index 3 in a list of six gives false, false, false, true, true, true.
        if (index >= 0) Arrays.fill(is_child, index, is_child.length, true);
        return is_child;
    }

    /**
     * Creates a calculation at the last tap, or edits object. The preview shows the expression's
     * LaTeX, its faults in red.
     */
    void init_popup_calculation_input(value_calculation object) {
        View v = getLayoutInflater().inflate(R.layout.popup_calculation_input, null);
        EditText input = v.findViewById(R.id.calculation_expression), input2 = v.findViewById(R.id.calculation_name);
        CheckBox named = v.findViewById(R.id.calculation_named), show_variable = v.findViewById(R.id.calculation_show_variable),
                show_value = v.findViewById(R.id.calculation_show_value), show_definition = v.findViewById(R.id.calculation_show_definition);
        latex_view preview = v.findViewById(R.id.calculation_preview);
        // -1 for a new calculation, which may use every object.
        int index = object == null ? -1 : object.index;
        // Computed once, when the popup opens.
        boolean[] is_child = is_child(index);
        // The preview is rebuilt from both fields on every change.
        TextWatcher watcher = text_watcher(() -> {
            String latex = "";
            try {
                // Uses the same exclusions as the final check.
                latex = calculate_utils.generate_latex(input.getText().toString(), geometry_object.objects, is_child, geometry_file.variable_map, false);
            } catch (RuntimeException e) {
                // an empty expression or a lone bracket has no LaTeX yet
            }
            // A name is shown as "name:=" before the expression.
            preview.setText((input2.length() == 0 ? "" : input2.getText() + ":=") + latex);
        });
        // Both fields share the one watcher.
        input.addTextChangedListener(watcher);
        input2.addTextChangedListener(watcher);
        String name = object == null ? "" : object.variable_name;
        // A new or unnamed calculation offers the first free name; a named one keeps its own.
        named.setOnCheckedChangeListener(new CalculationCheckedListener(this, input2, named, name.isEmpty() ? free_name() : name, show_variable));
        // Editing fills every field from the calculation.
        if (object != null) {
            input.setText(object.expression);
            named.setChecked(!name.isEmpty());
            show_variable.setChecked(object.show_variable);
            show_value.setChecked(object.show_value);
            show_definition.setChecked(object.show_definition);
        }
        LinearLayout keys = v.findViewById(R.id.calculation_keys);
        // The key row shows only with the input help feature on; its buttons get listeners either
        // way.
        if (getSharedPreferences("test_features", MODE_PRIVATE).getBoolean("input_help", false)) keys.setVisibility(View.VISIBLE);
        for (int i = 0; i < keys.getChildCount(); i++)
            keys.getChildAt(i).setOnClickListener(new CalculationInputClickListener(this, input, watcher, input2, watcher));
        // The OK handler gets the index and the old name to tell an edit from a new calculation.
        v.findViewById(R.id.calculation_ok).setOnClickListener(new CalculationSubmitClickListener(this, input, watcher,
                input2, watcher, index, named, show_variable, show_value, show_definition, name));
        // Kept so on_calculation_ok can close it.
        popup = new AlertDialog.Builder(this).setTitle(object == null ? "计算" : "修改计算").setView(v).show();
    }

    // the first letter that names no variable yet (e is a constant)
    static String free_name() {
        // Tries letters from a upward, skipping e; for example with a and b taken it gives c.
        for (char c = 'a'; ; c++)
            if (c != 'e' && !geometry_file.variable_map.containsKey(c + "")) return c + "";
    }

    // naming the variable turns on its name field, with a free name, and showing it
    void on_calculation_named_changed(EditText input, CheckBox checkBox, String text, Button button, CompoundButton changed, boolean isChecked) {
        // The name field and the show-variable box work only while naming is on.
        input.setEnabled(isChecked);
        // Turning naming off clears the name, so the calculation stays unnamed.
        input.setText(isChecked ? text : "");
        button.setEnabled(isChecked);
    }

    // an input help key types its text into the focused input
    void on_calculation_key(EditText input, TextWatcher watcher, EditText input2, TextWatcher watcher2, View clicked) {
        // The name field when it has focus, otherwise the expression.
        EditText e = input2.hasFocus() ? input2 : input;
        // A field with no cursor reports -1, which becomes 0.
        int a = Math.max(0, e.getSelectionStart()), b = Math.max(0, e.getSelectionEnd());
        // Replaces the selection, in either order, for example from 5 back to 2 replaces 2..5.
        e.getText().replace(Math.min(a, b), Math.max(a, b), ((Button) clicked).getText());
    }

    /**
     * index is the edited calculation's, -1 for a new one; name its variable name before. A new
     * name of an edited calculation goes into every expression that used the old one.
     */
    void on_calculation_ok(EditText input, TextWatcher watcher, EditText input2, TextWatcher watcher2, int index, CheckBox named, CheckBox show_variable, CheckBox show_value, CheckBox show_definition, String name, View clicked) {
        // An unchecked name box means no name.
        String expression = input.getText().toString(), new_name = named.isChecked() ? input2.getText().toString() : "";
        try {
            // Parsing is the check: it fails on a bad expression or on a reference to the
            // calculation itself or a later object.
            calculate_utils.generate_suffix(expression, geometry_object.objects, is_child(index), geometry_file.variable_map, false);
        } catch (Exception e) {
            myUI.show_toast(this, "表达式错误");
            return;
        }
        // A changed name must be free, a letter followed by letters or digits, or empty, and must
        // not be a function or constant name.
        if (!new_name.equals(name) && (geometry_file.variable_map.containsKey(new_name) || !new_name.matches("[A-Za-z][A-Za-z0-9]*|") ||
                calculate_utils.generate_calculate_function(new_name) != null || calculate_utils.generate_const(new_name, null, new HashMap<>(), false) != null)) {
            myUI.show_toast(this, "变量名已被使用或不合法");
            return;
        }
        // Closes only once both checks pass.
        popup.dismiss();
        // The before copy is needed only for an edit.
        List<geometry_object> before = index < 0 ? null : geometry_object.create_objects_copy(geometry_object.objects, false);
        // A new calculation is added like any object; an edit takes the existing one.
        value_calculation c = (value_calculation) (index < 0 ? add_object("calculation", 6, new Object[]{expression}) : geometry_object.objects.get(index));
        if (index >= 0) c.set_expression(expression, geometry_file.variable_map);
        // A changed name updates the map and every expression that used the old name.
        if (!new_name.equals(name)) {
            geometry_file.variable_map.remove(name);
            if (!new_name.isEmpty()) geometry_file.variable_map.put(new_name, c);
            // Expressions are updated only when an old name existed.
            if (!name.isEmpty()) for (geometry_object o : geometry_object.objects)
                if (o instanceof value_calculation) ((value_calculation) o).refresh_expression(c.index, name, new_name);
        }
        c.variable_name = new_name;
        c.show_variable = show_variable.isChecked();
        c.show_value = show_value.isChecked();
        c.show_definition = show_definition.isChecked();
        // Rebuilds the LaTeX, since names and display flags may have changed.
        geometry_object.refresh_object_latex(geometry_file.variable_map);
        // A new calculation records an add; an edit records a change of that one object.
        record(index < 0 ? new add_objects(geometry_object.objects, 1, "添加计算") : new change_object(before, geometry_object.objects, index, "修改计算"));
        refresh_all();
    }

    // appearance through settings, behaviour settings, angle unit, property search, object code

    // the user tool chosen on the canvas, handed through settings to the tool manager and back
    String current_tool;
    /**
     * Whether the property search runs; read_settings sets it.
     */
    boolean property_search;
    info_display_view property_view;
    /**
     * The statements now listed, in the order of the list view.
     */
    List<Statement> statements = new ArrayList<>();
    // the statement touched in the list, drawn over the objects
    Statement shown_statement;
    /**
     * Registered as a field, when the activity is created, as activity result launchers must be.
     */
    ActivityResultLauncher<Intent> settings_launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), r -> on_settings_result(r.getResultCode(), r.getData()));

    /**
     * The prefs the canvas follows; read at start and again when settings returns.
     */
    void read_settings() {
        // In dp, 5 plus a fifth of the setting; the default 75 gives 20 dp.
        capture = myUI.dp2px(this, 5 + settings.getInt("capture_ability", 75) / 5f);
        // Used by the objects to show angles.
        geometry_object.angle_unit = settings.getInt("angle_unit", 0);
        property_search = getSharedPreferences("test_features", MODE_PRIVATE).getBoolean("geometry_property", false);
        // A debug flag shows the button that shows object code.
        if (getSharedPreferences("debug", MODE_PRIVATE).getBoolean("view_code", false))
            findViewById(R.id.button_view_code).setVisibility(View.VISIBLE);
    }

    void open_settings() {
        // the selection's colour per colour target; as settings reads them, entry 5 is the conics'
        int[] colors = new int[6], status = new int[6];
        // -1 means no selected object uses that colour target.
        Arrays.fill(status, -1);
        // The first selected object of each target gives its colour; values have none here.
        for (geometry_object o : geometry_object.selected_objects) {
            // Targets 0..4 are types 1..5; conics go to 5.
            int i = o.type == 7 ? 5 : o.type - 1;
            if (o.type != 6 && status[i] < 0) {
                colors[i] = o.color;
                status[i] = 0;
            }
        }
        // Settings gets the drawing's settings, the selection's colours and the chosen tool's
        // name.
        settings_launcher.launch(new Intent(this, settings_activity.class).putExtra("is_from_canvas", true)
                .putExtra("is_any_object_selected", !geometry_object.selected_objects.isEmpty())
                .putExtra("is_creating_tools", is_creating_tools).putExtra("point_size", point_size)
                .putExtra("line_width", line_width).putExtra("line_type", line_type).putExtra("text_size", text_size)
                .putExtra("value_precision", value_precision).putExtra("default_colors", object_colors)
                .putExtra("object_colors", colors).putExtra("color_status", status).putExtra("current_tool", current_tool));
    }

    // the value settings reports for key, -1 when unchanged
    static int changed(Intent data, String key) {
        // For example is_point_size_changed true with point_size 7 gives 7.
        return data.getBooleanExtra("is_" + key + "_changed", false) ? data.getIntExtra(key, 0) : -1;
    }

    /**
     * The result code is the apply range: 1 the selected objects, as one modify_appearance step;
     * 2 this drawing's settings, saved in its file and used for new objects; 3 the same from the
     * defaults, which settings has already written to prefs.
     */
    void on_settings_result(int range, Intent data) {
        // Prefs may have changed in settings, so they are read first.
        read_settings();
        if (data != null) {
            // The tool name comes back, possibly changed or cleared.
            current_tool = data.getStringExtra("current_tool");
            // A comma list of seven colours, indexed by category - 1.
            String[] c = data.getStringExtra("object_colors").split(",");
            boolean[] color_changed = data.getBooleanArrayExtra("is_color_changed");
            // Each value is -1 when unchanged.
            int ps = changed(data, "point_size"), lw = changed(data, "line_width"), lt = changed(data, "line_type"),
                    ts = changed(data, "text_size"), vp = changed(data, "value_precision");
            // Range 1 changes the selected objects; any other code changes the drawing's settings.
            if (range == 1) {
                // Changes go into a copy, so the step has before and after lists.
                List<geometry_object> after = geometry_object.create_objects_copy(geometry_object.objects, true);
                boolean[] modified = new boolean[after.size()];
                boolean any = false;
                for (geometry_object s : geometry_object.selected_objects) {
                    // The copy of the selected object, at the same index.
                    geometry_object o = after.get(s.index);
                    int t = o.type;
                    // Only a colour changed for this object's category is applied.
                    if (color_changed[t - 1]) o.color = Integer.parseInt(c[t - 1]);
                    // Points take the point size, lines and circles the line width.
                    if (t == 1 && ps >= 0 || o instanceof Line_and_Circle && lw >= 0) o.size = t == 1 ? ps : lw;
                    if (o instanceof Line_and_Circle && lt >= 0) ((Line_and_Circle) o).line_style = lt;
                    if (o instanceof Value && vp >= 0) ((Value) o).precision = vp;
                    // a text or value is its label; other labels take the text colour
                    if (o.label != null) {
                        // A text or value shows through its label, so the label takes its colour.
                        if (t >= 5) o.label.color = o.color;
                        else if (color_changed[4]) o.label.color = Integer.parseInt(c[4]);
                        // Any label takes a changed text size.
                        if (ts >= 0) o.label.size = ts;
                    }
                    if (t >= 5 && ts >= 0) o.size = ts;
                    // Only objects that differ from their originals are flagged.
                    any |= modified[s.index] = !geometry_object.is_info_equal(s, o);
                }
                // Nothing is recorded when no object changed.
                if (any) apply(new modify_appearance(geometry_object.objects, after, modified));
            } else {
                // Only changed values replace this drawing's settings.
                if (ps >= 0) point_size = ps;
                if (lw >= 0) line_width = lw;
                if (lt >= 0) line_type = lt;
                if (ts >= 0) text_size = ts;
                if (vp >= 0) value_precision = vp;
                // Only colours marked changed are taken.
                for (int i = 0; i < 7; i++) if (color_changed[i]) object_colors[i] = Integer.parseInt(c[i]);
            }
        }
        // Redraws with the new settings and prefs.
        refresh_all();
    }

    /**
     * With drag_canvas_action 1, dragging the empty canvas with the select tool selects what lies
     * in the dragged rectangle instead of panning.
     */
    boolean area_select(float x, float y) {
        // Only the select tool with the area option on selects by dragging.
        if (tool_steps != null || settings.getInt("drag_canvas_action", 0) != 1) return false;
        // Each move starts again, so the selection matches the current rectangle.
        geometry_object.clear_selected_objects();
        // The rectangle spans from the touch start to the finger, in either direction.
        for (geometry_object o : geometry_object.objects)
            if (o.is_exist && o.is_selectable && o.is_visible() && o.is_in_area(Math.min(down_x, x),
                    Math.min(down_y, y), Math.max(down_x, x), Math.max(down_y, y)))
                o.change_selection_state();
        // Redraws the new selection.
        canvas_view.invalidate();
        return true;
    }

    /**
     * Lists the collinear points, concyclic points and parallel lines among the drawn objects. It
     * runs on every refresh, as statements hold screen positions; the list is rebuilt only when
     * the statements change.
     */
    void search_properties() {
        // Off unless the test feature is on.
        if (!property_search) return;
        // Searches the current objects each time.
        geometry_property_search search = new geometry_property_search(geometry_object.objects);
        List<Statement> found = new ArrayList<>(search.get_collinear_points());
        found.addAll(search.get_concyclic_points());
        found.addAll(search.get_parallel_vertical());
        // Statements are new objects each time, so the shown one is found again by its
        // description.
        String shown = shown_statement == null ? null : shown_statement.description;
        shown_statement = null;
        // The shown statement is cleared when its description is no longer found.
        for (Statement s : found) if (s.description.equals(shown)) shown_statement = s;
        // The list view is rebuilt only on the first run or when the descriptions change.
        if (property_view == null || !descriptions(found).equals(descriptions(statements))) {
            FrameLayout frame = (FrameLayout) canvas_layout.getParent();
            // Keeps whether the list was open across the rebuild.
            int open = property_view == null ? View.GONE : property_view.findViewById(R.id.content_layout).getVisibility();
            // The old list view leaves the canvas's parent frame.
            frame.removeView(property_view);
            property_view = new info_display_view(this);
            property_view.set_title("几何性质");
            ((TextView) property_view.findViewById(R.id.info_display_num)).setText("(0)");
            // The new list opens or stays closed as the old one did.
            property_view.findViewById(R.id.content_layout).setVisibility(open);
            for (Statement s : found) property_view.add_info(s.description);
            // touching the shown statement again hides it
            property_view.setOnItemTouchedListener(i -> {
                // The touched index refers to statements, which holds found by the time of a
                // touch.
                shown_statement = statements.get(i) == shown_statement ? null : statements.get(i);
                canvas_view.invalidate();
            });
            // Sized to its content over the canvas.
            frame.addView(property_view, new FrameLayout.LayoutParams(-2, -2));
        }
        // Kept for the next comparison and for the touch listener.
        statements = found;
    }

    static List<String> descriptions(List<Statement> statements) {
        // Statements compare by their text only.
        List<String> d = new ArrayList<>();
        for (Statement s : statements) d.add(s.description);
        return d;
    }

    public void on_view_code(View v) {
        // Nothing selected: a toast instead of a popup.
        if (geometry_object.selected_objects.isEmpty()) {
            myUI.show_toast(this, "请选择对象");
            return;
        }
        StringBuilder info = new StringBuilder();
        // Each selected object's code, with an empty line between objects.
        for (geometry_object o : geometry_object.selected_objects) info.append(info.length() > 0 ? "\n\n" : "").append(o.get_info());
        // Shows the code in a dialog with one button that closes it.
        new AlertDialog.Builder(this).setTitle("对象代码").setMessage(info).setPositiveButton("确定", null).show();
    }
}
