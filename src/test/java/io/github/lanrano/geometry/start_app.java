/*
 * Boots the app under Robolectric as the README's start command does. It finds the launcher
 * activity by matching the manifest text with a regex, then builds each activity in turn and idles
 * the main looper. For every screen it prints the visible texts, saves a PNG of the decor view,
 * and moves on to whatever activity that screen started. The walk stops when a screen starts
 * nothing, or after ten screens, so a pair of screens that start each other cannot loop forever.
 */
package io.github.lanrano.geometry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn test -Dtest=start_app): Robolectric is the app's host here. It boots
 * the launcher activity named in the manifest, lets its posted work run, and follows each activity that
 * the app itself starts, printing each screen's name and texts and writing a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class start_app {
    @Test
    public void start() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        // The pattern matches only an activity tag followed directly by an intent-filter whose
        // first action is MAIN. The group keeps the class name without a leading dot, so ".x" and
        // "x" both resolve under the package prefixed below.
        Matcher m = Pattern.compile("<activity[^>]*android:name=\"\\.?([\\w.]+)\"[^>]*>\\s*<intent-filter>\\s*<action android:name=\"android.intent.action.MAIN\"").matcher(manifest);
        if (!m.find()) throw new IllegalStateException("no launcher activity in the manifest");
        Intent intent = new Intent().setClassName("io.github.lanrano.geometry", "io.github.lanrano.geometry." + m.group(1));
        // The cap of ten screens ends walks where screens keep starting each other; a null next
        // intent ends it earlier.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== screen " + screen + ": " + cls.getSimpleName());
            View root = activity.getWindow().getDecorView();
            print_texts(root);
            // An unmeasured decor view has zero size, and creating a bitmap of that size throws,
            // so such screens are only printed.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new android.graphics.Canvas(bitmap));
                File png = new File("target/screen_" + screen + "_" + cls.getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   screenshot: " + png.getPath());
            }
            // Returns null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Walks the view tree depth-first and prints each non-empty TextView, which includes buttons
     * and edit fields. A view that is not VISIBLE is skipped together with all of its children.
     */
    static void print_texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print_texts(((ViewGroup) view).getChildAt(i));
    }
}
