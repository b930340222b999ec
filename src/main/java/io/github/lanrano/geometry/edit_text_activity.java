/*
 * Shows the text passed in the "value" extra in an editable field, with a seek bar that sets its
 * font size. Every exit path goes through back(), which returns the current text under "value".
 * Confirming sets result code 1, while closing, the back button or cancelling sets 0, so the
 * caller can ignore unconfirmed edits.
 */
package io.github.lanrano.geometry;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.lanrano.geometry.views.header_view;

public class edit_text_activity extends AppCompatActivity {

    EditText editText;
    SeekBar seekBar;
    TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_text);
        myUI.set_status_bar(this);
        ((header_view)findViewById(R.id.head_layout)).setCloseListener((view) -> back(false));
        editText = findViewById(R.id.editText);
        // A missing extra yields null, which leaves the field empty.
        editText.setText(getIntent().getStringExtra("value"));
        seekBar = findViewById(R.id.seekBar_font_size);
        textView = findViewById(R.id.textView_font_size);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Holds the font size at 2 or more; setProgress fires this listener again with 2,
                // so the label and size then show the clamped value.
                if (progress < 2) seekBar.setProgress(2);
                textView.setText(seekBar.getProgress() + "");
                editText.setTextSize(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        back(false);
    }

    // Result code 1 marks a confirmed edit, 0 a cancelled one
    public void back(boolean confirmed) {
        Intent intent = new Intent();
        EditText edit = findViewById(R.id.editText);
        // The text is attached on both paths; telling a confirmed edit from a cancelled one rests
        // on the result code alone.
        intent.putExtra("value", edit.getText().toString());
        if (confirmed) setResult(1, intent);
        else setResult(0, intent);
        finish();
    }

    public void cancel(View view) {
        back(false);
    }

    public void confirm(View view) {
        back(true);
    }

    /**
     * Clearing asks for confirmation first; it only empties the field, and the empty text is
     * returned only if the user then confirms.
     */
    public void clear(View view) {
        new AlertDialog.Builder(this)
                .setTitle("清空")
                .setMessage("确认清空吗？")
                .setPositiveButton("确定", (di, i) -> {
                    ((EditText)findViewById(R.id.editText)).setText("");
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
