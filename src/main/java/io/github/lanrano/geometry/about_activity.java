/*
 * Declares the about screen and a package-level static check that other activities call without
 * needing an instance of it.
 */
package io.github.lanrano.geometry;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The about screen. It also holds the check of the debug code that settings and tool settings
 * use to show their debug entries.
 */
public class about_activity extends AppCompatActivity {
    /**
     * No debug code exists, so every code is refused and the debug entries stay hidden.
     */
    static boolean verify_debug_code(String code) {
        return false;
    }
}
