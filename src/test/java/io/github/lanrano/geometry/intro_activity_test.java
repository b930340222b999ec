/*
 * Checks where intro_activity sends the user at start and what its uncaught-exception handler
 * does. Each start builds intro, runs its posted work and returns the intent it started before
 * finishing. Preferences set between starts decide the target, and a crash recorded by the handler
 * makes the next start go to the homepage again.
 */
package io.github.lanrano.geometry;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class intro_activity_test {
    static Intent start_intro() {
        intro_activity intro = Robolectric.buildActivity(intro_activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // intro finishes itself after starting the next screen.
        assertTrue(intro.isFinishing());
        return shadowOf(intro).getNextStartedActivity();
    }

    /**
     * Homepage by default; with auto_open the latest file in the canvas, until a crash is recorded
     * by the handler intro installs (which also passes the crash on and logs it with error_log).
     */
    @Test
    public void start_goes_to_homepage_or_latest_file_unless_just_crashed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(homepage_activity.class.getName(), start_intro().getComponent().getClassName());

        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("auto_open", true).commit();
        app.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putString("latest_open", "f1").commit();
        app.getSharedPreferences("debug", Context.MODE_PRIVATE).edit().putBoolean("error_log", true).commit();
        // intro wraps whatever default handler is set when it starts, so a recording stub is
        // installed first. The original handler is put back in finally for later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passed_on = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed_on.add(e));
        try {
            Intent intent = start_intro();
            assertEquals(main_activity.class.getName(), intent.getComponent().getClassName());
            assertEquals("f1", intent.getStringExtra("filename"));

            RuntimeException crash = new RuntimeException("boom");
            // The default handler is now the one intro installed, wrapping the stub.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), passed_on);
            long last = app.getSharedPreferences("crash", Context.MODE_PRIVATE).getLong("last_crash_time", 0);
            // The recorded time must be fresh, within 10 seconds of now.
            assertTrue(System.currentTimeMillis() - last < 10000);
            assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "error_log.txt").toPath())).contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        // Right after a crash, the same auto_open settings lead to the homepage instead.
        assertEquals(homepage_activity.class.getName(), start_intro().getComponent().getClassName());
    }
}
