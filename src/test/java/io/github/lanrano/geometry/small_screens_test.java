/*
 * Drives three smaller screens through Robolectric: the support page, the debug test page and the
 * test-features page. Each test builds its activity directly, clicks views found by id or by their
 * shown text, and checks toasts, content-resolver inserts, started intents, view state and stored
 * preferences. The main looper is idled where the screens post their work, so the results exist
 * before the assertions read them. The crash test swaps the process-wide default
 * uncaught-exception handler and restores it in a finally block, so the change never reaches later
 * tests.
 */
package io.github.lanrano.geometry;

import static io.github.lanrano.geometry.edit_text_activity_test.view_with_text;
import static io.github.lanrano.geometry.settings_activity_test.click_latest_dialog;
import static io.github.lanrano.geometry.settings_activity_test.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import io.github.lanrano.geometry.views.latex_view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * support_activity, test_activity (behind the debug gate, started directly) and
 * test_features_activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class small_screens_test {
    @Test
    public void support_shows_saves_and_sends_the_image() {
        support_activity a = Robolectric.buildActivity(support_activity.class).setup().get();
        // The image is taken as the second child of the head layout's parent rather than by id, so
        // the check depends on that child order.
        ImageView image = (ImageView) ((ViewGroup) a.findViewById(R.id.head_layout).getParent()).getChildAt(1);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        view_with_text(a, "保存图片").performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // The save click must have inserted a MediaStore row; its display name shows which image
        // was written.
        assertEquals("geometry_QRCode.png", shadowOf(a.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        view_with_text(a, "发送到微信").performClick();
        // A successful send starts exactly one activity, and the shadow hands that intent back for
        // inspection instead of launching it.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("io.github.lanrano.geometry.fileProvider", uri.getAuthority());
        // The stream URI must point at a non-empty file under the cache's temp folder, so the
        // image has to be written before the intent goes out.
        assertTrue(new File(a.getCacheDir(), "temp/" + uri.getLastPathSegment()).length() > 0);
        // without the app nothing takes the intent
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view_with_text(a, "发送到微信").performClick();
        assertEquals("无法分享到微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a single-pointer event at the current uptime and sends it through the activity's
     * dispatch, so it goes through the same view hit-testing a real touch would.
     */
    static void touch(test_activity a, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void test_page_shows_latex_and_graph_places_and_drags_text() {
        test_activity a = Robolectric.buildActivity(test_activity.class).setup().get();
        // The page posts work on the main looper during setup, so it is drained before the input
        // is used.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = a.findViewById(R.id.editText_test_calculation);
        input.setText("x^2/2+0.5");
        view_with_text(a, "计算").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The typed expression comes back as LaTeX: the division becomes a fraction and the power
        // gets braces.
        assertEquals("\\frac{{x}^{2}}{2}+0.5", ((TextView) a.findViewById(R.id.textView_test_calculation_latex)).getText().toString());
        // the screen lays the formula out at its own size
        latex_view rendered = a.findViewById(R.id.textView_test_calculation_latex_view);
        // The latex view has to report a valid parse and lay itself out larger than 40 pixels each
        // way; a zero-size or failed render breaks this check.
        assertTrue(rendered.is_valid && rendered.getWidth() > 40 && rendered.getHeight() > 40);
        Bitmap graph = ((BitmapDrawable) a.findViewById(R.id.canvas).getBackground()).getBitmap();
        // y = x^2 passes through the display centre's column, where the origin is
        int red = 0;
        // Only the pixel column at the activity's centerX is scanned for pure red, so the curve
        // has to be drawn in exactly Color.RED and pass through that column.
        for (int y = 0; y < graph.getHeight(); y++) if (graph.getPixel((int) a.centerX, y) == Color.RED) red++;
        assertTrue(red > 0);
        // A valid expression leaves the status text empty; the malformed input below fills it with
        // the error string.
        assertEquals("", ((TextView) a.findViewById(R.id.textView_test_calculation)).getText().toString());
        input.setText("1..2");
        view_with_text(a, "计算").performClick();
        assertEquals("表达式错误", ((TextView) a.findViewById(R.id.textView_test_calculation)).getText().toString());

        // a tap asks for a text and places it there; a drag from it moves it
        RelativeLayout canvas = a.findViewById(R.id.canvas);
        int[] at = new int[2];
        canvas.getLocationOnScreen(at);
        // The tap point is 40 pixels below the canvas's top edge and 50 pixels from the screen's
        // left edge.
        touch(a, MotionEvent.ACTION_DOWN, 50, at[1] + 40);
        touch(a, MotionEvent.ACTION_UP, 50, at[1] + 40);
        // The dialog opened by the tap edits the shared myUI.editText, so the text is set there
        // before the positive button is clicked.
        myUI.editText.setText("hi");
        click_latest_dialog(android.R.id.button1);
        assertEquals(1, canvas.getChildCount());
        TextView text = (TextView) canvas.getChildAt(0);
        assertEquals("hi", text.getText().toString());
        // The new label is laid out only after the looper runs, and before that its screen
        // location is not yet known.
        shadowOf(Looper.getMainLooper()).idle();
        text.getLocationOnScreen(at);
        // The drag starts 5 pixels inside the label and moves 30 right and 20 down. The expected
        // margins of 80 and 60 therefore mean the label started at 50 and 40, the tap point inside
        // the canvas.
        touch(a, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        touch(a, MotionEvent.ACTION_MOVE, at[0] + 35, at[1] + 25);
        touch(a, MotionEvent.ACTION_UP, at[0] + 35, at[1] + 25);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) text.getLayoutParams();
        assertEquals(80, p.leftMargin);
        assertEquals(60, p.topMargin);
    }

    /** The crash button's crash reaches the handler that intro installs, which records its time. */
    @Test
    public void crash_button_crash_is_recorded() {
        // A no-op default handler is put in place before init, so whatever handler init installs
        // has a harmless one behind it, and the process never dies during the test.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {});
        try {
            crash_handler.getInstance().init(RuntimeEnvironment.getApplication());
            test_activity a = Robolectric.buildActivity(test_activity.class).setup().get();
            try {
                // Under Robolectric the click runs on the test thread and the exception is thrown
                // straight out of performClick.
                a.findViewById(R.id.button_generate_crash).performClick();
            } catch (ArrayIndexOutOfBoundsException e) {
                // The caught exception is handed to the current default handler, as the platform
                // would do for an uncaught crash, so the recording code runs.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
            assertNotEquals(0, prefs("crash").getLong("last_crash_time", 0));
        } finally {
            // The original handler comes back even when an assertion fails, because the handler is
            // process-wide.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void test_features_turn_on_only_after_confirmation() {
        test_features_activity a = Robolectric.buildActivity(test_features_activity.class).setup().get();
        // Clicks go to the switch's parent row, which opens the confirmation dialog; clicking the
        // switch itself would skip that path.
        View conic_row = (View) a.findViewById(R.id.switch_conic).getParent();
        conic_row.performClick();
        // The negative button leaves the switch off, so a feature turns on only after the positive
        // button.
        click_latest_dialog(android.R.id.button2);
        assertFalse(((SwitchCompat) a.findViewById(R.id.switch_conic)).isChecked());
        int[] ids = {R.id.switch_geometry_property, R.id.switch_input_help, R.id.switch_conic, R.id.switch_operation_button};
        for (int id : ids) {
            ((View) a.findViewById(id).getParent()).performClick();
            click_latest_dialog(android.R.id.button1);
            assertTrue(((SwitchCompat) a.findViewById(id)).isChecked());
        }
        // turning off needs no confirmation
        ((View) a.findViewById(R.id.switch_input_help).getParent()).performClick();
        a.findViewById(R.id.button_close).performClick();
        assertTrue(prefs("test_features").getBoolean("geometry_property", false));
        assertFalse(prefs("test_features").getBoolean("input_help", true));
        assertTrue(prefs("test_features").getBoolean("conic", false));
        assertTrue(prefs("test_features").getBoolean("operation_button", false));
        // A canvas opened after closing reads the stored flags; with operation_button on, its
        // operation layout is visible.
        main_activity canvas = Robolectric.buildActivity(main_activity.class, new Intent().putExtra("filename", "f")).setup().get();
        assertEquals(View.VISIBLE, canvas.findViewById(R.id.operation_layout).getVisibility());
    }
}
