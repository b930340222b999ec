/*
 * A settings screen with one selection control. It reads the stored angle unit when created and
 * writes every new selection back at once, so closing needs no save step and returns no result.
 */
package io.github.lanrano.geometry;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.github.lanrano.geometry.views.header_view;
import io.github.lanrano.geometry.views.selection_view;

/**
 * The angle unit that value_angle shows (prefs "settings" angle_unit: 0 degrees, 1 radians); the
 * canvas applies it to geometry_object.angle_unit.
 */
public class advanced_settings_activity extends AppCompatActivity {//高级设置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_settings);
		myUI.set_status_bar(this);
		((header_view) findViewById(R.id.head_layout)).setCloseListener(v -> finish());
		SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
		selection_view angle_unit = findViewById(R.id.angle_unit_selection_view);
		// A missing key reads as 0, so degrees is the default.
		angle_unit.set_selected(sp.getInt("angle_unit", 0));
		// commit() writes synchronously on each change, so the value is stored before the screen
		// can be closed.
		angle_unit.setSelectedChangedListener(view -> sp.edit().putInt("angle_unit", view.get_selected()).commit());
	}
}
