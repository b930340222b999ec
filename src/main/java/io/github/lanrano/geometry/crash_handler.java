/*
 * Puts a process-wide uncaught exception handler in front of whatever handler was installed
 * before. init keeps the application context and installs the handler. uncaughtException uses that
 * context to store the crash time and, when enabled, a log entry, and then delegates. The handler
 * is only installed by init, so the context is always set before uncaughtException can run.
 */
package io.github.lanrano.geometry;

import android.content.Context;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Records every uncaught exception and hands it on to the handler that was installed before, so
 * the platform still reports the crash. It never ends the process itself.
 */
public class crash_handler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly as the single instance. Because init always deals with this same object, the
     * check in init can tell whether it is already installed.
     */
    private static final crash_handler instance = new crash_handler();
    private Thread.UncaughtExceptionHandler previous_handler;
    private Context context;

    public static crash_handler getInstance() {
        return instance;
    }

    /**
     * intro calls this on every start. The handler is installed once, so the previous handler is
     * never this one.
     */
    public void init(Context context) {
        // The application context outlives the calling activity, so holding it here keeps no
        // activity alive.
        this.context = context.getApplicationContext();
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous_handler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * last_crash_time lets intro skip auto_open for 10 s after a crash. With debug.error_log on,
     * the stack trace is appended to files/error_log.txt.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            long now = System.currentTimeMillis();
            // commit() writes synchronously, because the process may end right after.
            context.getSharedPreferences("crash", Context.MODE_PRIVATE).edit().putLong("last_crash_time", now).commit();
            if (context.getSharedPreferences("debug", Context.MODE_PRIVATE).getBoolean("error_log", false)) {
                // FileWriter in append mode keeps earlier entries, and try-with-resources closes
                // the file even when printing throws.
                try (PrintWriter writer = new PrintWriter(new FileWriter(context.getFilesDir() + "/error_log.txt", true))) {
                    writer.println(new Date(now) + " " + thread.getName());
                    e.printStackTrace(writer);
                }
            }
        } catch (Exception ignored) {
            // Recording must never hide the original crash.
        }
        // When no handler was installed before, nothing more happens here after the record.
        if (previous_handler != null)
            previous_handler.uncaughtException(thread, e);
    }
}
