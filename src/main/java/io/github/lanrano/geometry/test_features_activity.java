/*
 * Settings screen for four test feature flags kept in the "test_features" SharedPreferences.
 * onCreate sets each switch from its stored flag, which defaults to false. Each switch handler
 * works the same way: turning a flag on goes through a confirmation dialog, turning it off happens
 * at once. All changes go into one shared editor and are written only when back() commits, which
 * the header close button and the back key both call.
 */
package io.github.lanrano.geometry;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import io.github.lanrano.geometry.views.header_view;

public class test_features_activity extends AppCompatActivity {
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Warning text shared by all four confirmation dialogs.
     */
    static final String open_test_feature_alert = "测试功能不完整、不稳定，可能存在很多问题。开启后可能导致程序崩溃，甚至可能导致数据丢失，请谨慎开启。测试功能开启后，可能需要重新启动程序才能生效。";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_features);

        myUI.set_status_bar(this);
        ((header_view)findViewById(R.id.head_layout)).setCloseListener(this::back);

        sp = getSharedPreferences("test_features", MODE_PRIVATE);
        // One editor for the whole screen; puts pile up here and reach storage only through
        // back().
        editor = sp.edit();

        ((SwitchCompat) findViewById(R.id.switch_geometry_property)).setChecked(sp.getBoolean("geometry_property", false));
        ((SwitchCompat) findViewById(R.id.switch_input_help)).setChecked(sp.getBoolean("input_help", false));
        ((SwitchCompat) findViewById(R.id.switch_conic)).setChecked(sp.getBoolean("conic", false));
        ((SwitchCompat) findViewById(R.id.switch_operation_button)).setChecked(sp.getBoolean("operation_button", false));
    }

    @Override
    public void onBackPressed() {
        // back ignores its argument, so any View fills the parameter it shares with the header
        // close listener.
        back(new View(this));
    }

    public void back(View v) {
        // commit writes synchronously, so the flags are stored before the screen finishes.
        editor.commit();
        finish();
    }

    public void operation_button(View v) {
        // When the switch is unchecked, only the dialog's listener checks it and stores true;
        // otherwise the switch is unchecked and false is stored at once.
        if (!((SwitchCompat) findViewById(R.id.switch_operation_button)).isChecked()) {
            myUI.create_confirm_window(this, "开启测试功能", open_test_feature_alert, (dialog, which) -> {
                ((SwitchCompat) findViewById(R.id.switch_operation_button)).setChecked(true);
                editor.putBoolean("operation_button", true);
            });
        } else {
            ((SwitchCompat) findViewById(R.id.switch_operation_button)).setChecked(false);
            editor.putBoolean("operation_button", false);
        }
    }

    public void geometry_property(View v) {
        // Same pattern as operation_button, for the geometry_property key.
        if (!((SwitchCompat) findViewById(R.id.switch_geometry_property)).isChecked()) {
            myUI.create_confirm_window(this, "开启测试功能", open_test_feature_alert, (dialog, which) -> {
                ((SwitchCompat) findViewById(R.id.switch_geometry_property)).setChecked(true);
                editor.putBoolean("geometry_property", true);
            });
        } else {
            ((SwitchCompat) findViewById(R.id.switch_geometry_property)).setChecked(false);
            editor.putBoolean("geometry_property", false);
        }
    }

    public void conic(View v) {
        // Same pattern, for the conic key.
        if (!((SwitchCompat) findViewById(R.id.switch_conic)).isChecked()) {
            myUI.create_confirm_window(this, "开启测试功能", open_test_feature_alert, (dialog, which) -> {
                ((SwitchCompat) findViewById(R.id.switch_conic)).setChecked(true);
                editor.putBoolean("conic", true);
            });
        } else {
            ((SwitchCompat) findViewById(R.id.switch_conic)).setChecked(false);
            editor.putBoolean("conic", false);
        }
    }

    public void input_help(View v) {
        // Same pattern, for the input_help key.
        if (!((SwitchCompat) findViewById(R.id.switch_input_help)).isChecked()) {
            myUI.create_confirm_window(this, "开启测试功能", open_test_feature_alert, (dialog, which) -> {
                ((SwitchCompat) findViewById(R.id.switch_input_help)).setChecked(true);
                editor.putBoolean("input_help", true);
            });
        } else {
            ((SwitchCompat) findViewById(R.id.switch_input_help)).setChecked(false);
            editor.putBoolean("input_help", false);
        }
    }
}
