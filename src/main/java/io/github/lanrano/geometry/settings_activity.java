/*
 * Settings screen for the drawing app. onCreate fills every control either from intent extras
 * (when opened from the canvas) or from the "settings" SharedPreferences, and only then attaches
 * listeners that raise per-setting changed flags. back(boolean) is the single exit path: it turns
 * the checked radio buttons into numeric codes, optionally returns all values and flags in a
 * result intent, writes changed values to preferences depending on the apply range, and commits.
 * onPause calls it without finishing, so edits are saved however the screen is left. The
 * seven-entry colors array, indexed by current_color_target, is shared by the color picker, the
 * target tabs, the reset menu and back().
 */
package io.github.lanrano.geometry;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import io.github.lanrano.geometry.views.color_selection_view;
import io.github.lanrano.geometry.views.header_view;
import io.github.lanrano.geometry.views.number_selection_view;
import io.github.lanrano.geometry.views.selection_view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps working copies of every setting plus flags recording which ones the user touched, so only
 * those overwrite stored defaults.
 */
public class settings_activity extends AppCompatActivity {//设置活动

	/**
	 * Fallback comma-separated list of seven colour ints, used when preferences hold no
	 * "object_colors"; entry order matches colors indices 0–6.
	 */
	static final String default_colors = "-65536,-16777088,-16744448,-65536,-16777216,-65281,-8388480";//默认的 常用颜色
	SharedPreferences sp;
	/**
	 * A single editor created in onCreate collects puts from the switches, dark mode and back();
	 * nothing reaches storage until back() calls commit, except the reset menu, which replaces
	 * this editor.
	 */
	SharedPreferences.Editor editor;//文件存储
	SeekBar seekBar_point_size, seekBar_line_width, seekBar_capture_ability;//点的大小/线的宽度/捕获能力
	number_selection_view text_size_selector, value_precision_selector;//文本大小/数值精度
	color_selection_view color_selection;//颜色选择
	CheckBox checkBox_use_random_color;//使用随机的颜色
	selection_view drag_canvas_selection_view, dark_mode_selection_view;//拖动画布时/夜间模式
	String current_tool;
	/**
	 * Slot i belongs to tab color_target_(i+1), following the mapping in change_color_target.
	 */
	int[] colors = new int[7];//存储7种颜色 的数组
	/**
	 * Always 0–6; slot 3 is the only one that shows the random-colour checkbox.
	 */
	int current_color_target = 0;//当前正在设置的 颜色目标 的索引 inx
	/**
	 * Change flags are raised only by user interaction, and back() persists a value to preferences
	 * only when its flag is set.
	 */
	boolean is_point_size_changed = false;//是否 改变了点的大小
	boolean is_line_width_changed = false;
	/**
	 * One flag per colors slot; back() takes unflagged slots from the stored string instead of
	 * from colors.
	 */
	boolean[] is_color_changed = {false, false, false, false, false, false, false};//颜色是否改变
	boolean is_line_type_changed = false;
	boolean is_text_size_changed = false;
	boolean is_value_precision_changed = false;
	/**
	 * Raised as soon as the tool settings page is opened, whether or not a different tool comes
	 * back.
	 */
	boolean is_tool_changed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		myUI.set_status_bar(this);
		((header_view)findViewById(R.id.head_layout)).setCloseListener(this::back);
		((header_view)findViewById(R.id.head_layout)).setMoreListener(this::show_menu);

		// Same preferences file that back() rereads when merging colors, so both see one store.
		sp = getSharedPreferences("settings", MODE_PRIVATE);
		editor = sp.edit();

		seekBar_point_size = findViewById(R.id.seekBar_point);
		seekBar_line_width = findViewById(R.id.seekBar_line);
		seekBar_capture_ability = findViewById(R.id.seekBar_capture_ability);
		text_size_selector = findViewById(R.id.text_size_selector);
		value_precision_selector = findViewById(R.id.value_precision_selector);
		color_selection = findViewById(R.id.color_selection);

		checkBox_use_random_color = findViewById(R.id.checkbox_use_random_color);

		drag_canvas_selection_view = findViewById(R.id.drag_canvas_selection_view);
		dark_mode_selection_view = findViewById(R.id.dark_mode_selection_view);

		Intent intent = getIntent();
		// From the canvas, the global section is expanded and the apply-range group preselects
		// "selected" if objects are selected; otherwise it preselects "current" and hides the
		// "selected" choice.
		if (intent.getBooleanExtra("is_from_canvas", false)) {
			show_global_settings(findViewById(R.id.settings_global));
			if (intent.getBooleanExtra("is_any_object_selected", false)) {
				((RadioGroup) findViewById(R.id.ask_apply_range_layout)).check(R.id.apply_select);
			} else {
				((RadioGroup) findViewById(R.id.ask_apply_range_layout)).check(R.id.apply_current);
				findViewById(R.id.apply_select).setVisibility(View.GONE);
			}
		} else {
			// Outside the canvas, the apply range and custom tool rows are hidden; back() then
			// persists changes regardless of the range because of its second condition.
			findViewById(R.id.ask_apply_range_layout).setVisibility(View.GONE);
			findViewById(R.id.my_tool).setVisibility(View.GONE);
			show_appearance_settings(findViewById(R.id.settings_appearance));
		}
		if (intent.getBooleanExtra("is_creating_tools", false)) {
			findViewById(R.id.my_tool).setVisibility(View.GONE);
		}

		// -1 marks a missing extra, which falls back to preferences only when not from the canvas;
		// from the canvas, the extra is used as given.
		int point_size = intent.getIntExtra("point_size", -1);
		if (point_size == -1 && !intent.getBooleanExtra("is_from_canvas", false)) {
			seekBar_point_size.setProgress(sp.getInt("point_size", 5));
		} else {
			seekBar_point_size.setProgress(point_size);
		}
		int line_width = intent.getIntExtra("line_width", -1);
		if (line_width == -1 && !intent.getBooleanExtra("is_from_canvas", false)) {
			seekBar_line_width.setProgress(sp.getInt("line_width", 5));
		} else {
			seekBar_line_width.setProgress(line_width);
		}
		int line_type = intent.getIntExtra("line_type", -1);
		// Not from the canvas, the stored line type always wins; from the canvas, the intent value
		// is used, and any code outside 1–3, including -1, selects dot-dash in the else branch
		// below.
		if ((line_type == -1 && !intent.getBooleanExtra("is_from_canvas", false))
				|| !intent.getBooleanExtra("is_from_canvas", false)) {
			line_type = sp.getInt("line_type", 1);
		}
		// 设置线样式
		if (line_type == 1)
			((RadioButton)findViewById(R.id.radioButton_solid)).setChecked(true);
		else if (line_type == 2)
			((RadioButton)findViewById(R.id.radioButton_dotted)).setChecked(true);
		else if (line_type == 3)
			((RadioButton)findViewById(R.id.radioButton_points)).setChecked(true);
		else
			((RadioButton)findViewById(R.id.radioButton_dot_dash)).setChecked(true);
		int text_size = intent.getIntExtra("text_size", -1);
		if (text_size == -1 && !intent.getBooleanExtra("is_from_canvas", false)) {
			text_size_selector.set_value(sp.getInt("text_size", 18));
		} else {
			text_size_selector.set_value(text_size);
		}
		int value_precision = intent.getIntExtra("value_precision", -1);
		if (value_precision == -1 && !intent.getBooleanExtra("is_from_canvas", false)) {
			value_precision_selector.set_value(sp.getInt("value_precision", 2));
		} else {
			value_precision_selector.set_value(value_precision);
		}

		// The canvas must supply an int array of at least seven entries, or arraycopy fails.
		if (intent.getBooleanExtra("is_from_canvas", false)) {
			System.arraycopy(intent.getIntArrayExtra("default_colors"), 0, colors, 0, 7);
		} else {
			// Stored strings may hold 5, 6 or 7 entries; missing trailing slots get fixed values.
			// Example: a 5-entry string parses slots 0–4 and assigns both slot 5 and slot 6
			// constants.
			String[] s = sp.getString("object_colors", default_colors).split(",");
			for (int i = 0; i < 5; i++) colors[i] = Integer.parseInt(s[i]);
			if (s.length == 5) {
				colors[5] = 0xffff00ff;
				colors[6] = 0xff800080;
			} else if (s.length == 6) {
				colors[5] = Integer.parseInt(s[5]);
				colors[6] = 0xff800080;
			} else {
				colors[5] = Integer.parseInt(s[5]);
				colors[6] = Integer.parseInt(s[6]);
			}
		}
		// Both arrays have six slots for the selected objects; a status >= 0 means that slot
		// applies, and slot 5 is written into colors[6], so colors[5] is never overwritten here.
		// Example: status {-1,-1,2,-1,-1,-1} replaces colors[2] and makes 2 the first index.
		int[] object_colors = intent.getIntArrayExtra("object_colors");
		int[] color_status = intent.getIntArrayExtra("color_status");
		int first_selected_color_index = -1;
		if (object_colors != null && color_status != null) {
			for (int i = 0; i < 6; i++) {
				if (color_status[i] >= 0) {
					colors[(i == 5 ? 6 : i)] = object_colors[i];
					if (first_selected_color_index == -1) {
						first_selected_color_index = i;
					}
				}
			}
		}
		// Opens the tab of the first applying slot: -1 or 0 picks tab 1, 5 picks tab 7, matching
		// the slot 5 → colors[6] remap; tab 6 is never chosen here. Passing true scrolls the tab
		// into view.
		if (first_selected_color_index <= 0) {
			change_color_target(findViewById(R.id.color_target_1), true);
		} else if (first_selected_color_index == 1) {
			change_color_target(findViewById(R.id.color_target_2), true);
		} else if (first_selected_color_index == 2) {
			change_color_target(findViewById(R.id.color_target_3), true);
		} else if (first_selected_color_index == 3) {
			change_color_target(findViewById(R.id.color_target_4), true);
		} else if (first_selected_color_index == 4) {
			change_color_target(findViewById(R.id.color_target_5), true);
		} else {
			change_color_target(findViewById(R.id.color_target_7), true);
		}

		// Capture ability and the switches always come from preferences, never from the intent.
		seekBar_capture_ability.setProgress(sp.getInt("capture_ability", 75));
		((Switch) findViewById(R.id.switch_attach_intersect)).setChecked(
				sp.getBoolean("auto_attach_intersect", true));
		drag_canvas_selection_view.set_selected(sp.getInt("drag_canvas_action", 0));
		((Switch) findViewById(R.id.switch_auto_save)).setChecked(
				sp.getBoolean("auto_save", false));
		((Switch) findViewById(R.id.switch_auto_open)).setChecked(
				sp.getBoolean("auto_open", false));

		dark_mode_selection_view.set_selected(sp.getInt("dark_mode", 0));
		// From the canvas, dark mode is hidden; otherwise a new choice is staged in the editor and
		// applied to the UI at once, while the stored value waits for the commit in back().
		if (intent.getBooleanExtra("is_from_canvas", false)) {
			dark_mode_selection_view.setVisibility(View.GONE);
		} else {
			dark_mode_selection_view.setSelectedChangedListener(selection_view -> {
				int dm = selection_view.get_selected();
				editor.putInt("dark_mode", dm);
				myUI.setup_dark_mode(dm);
			});
		}

		checkBox_use_random_color.setChecked(sp.getBoolean("use_random_color", true));
		// The debug row appears only when the password stored in the "debug" preferences passes
		// about_activity.verify_debug_code.
		if (about_activity.verify_debug_code(getSharedPreferences("debug", MODE_PRIVATE)
				.getString("password", ""))) {
			findViewById(R.id.debug_choice).setVisibility(View.VISIBLE);
		}

		// Flags are raised only when a drag ends, so the setProgress calls above, made before
		// these listeners exist, never mark a change.
		seekBar_point_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				is_point_size_changed = true; }
		});
		seekBar_line_width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				is_line_width_changed = true; }
		});
		// Capture ability needs no flag because back() stores it on every call.
		seekBar_capture_ability.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
		});
		// The picker writes into the slot of the current tab and flags that slot, so switching
		// tabs first is what directs the edit.
		color_selection.setOnColorChangeListener(color -> {
			colors[current_color_target] = color;
			commit_color_change();
		});
		((RadioGroup) findViewById(R.id.radio_group)).setOnCheckedChangeListener((group, checkedId) ->
				is_line_type_changed = true);
		// These listeners are attached after the initial set_value calls, so loading values cannot
		// raise these flags.
		value_precision_selector.set_value_changed_listener(number_view -> {
			is_value_precision_changed = true; });
		text_size_selector.set_value_changed_listener(number_view -> {
			is_text_size_changed = true; });
		// Passed back unchanged unless the tool settings page returns a new value.
		current_tool = intent.getStringExtra("current_tool");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves without setting a result or finishing. After back(true) finishes the activity,
		// this runs once more and commits the same values again.
		back(false);

	}

	void commit_color_change() {
		is_color_changed[current_color_target] = true;
	}

	void change_color_target(View view, boolean to_scroll) {//改变 颜色的目标  输入view
		// Grays all seven tabs, then marks only the chosen one black.
		int gray = myUI.get_color(this, R.color.unselected_gray);//灰色
		((TextView)findViewById(R.id.color_target_1)).setTextColor(gray);
		((TextView)findViewById(R.id.color_target_2)).setTextColor(gray);
		((TextView)findViewById(R.id.color_target_3)).setTextColor(gray);
		((TextView)findViewById(R.id.color_target_4)).setTextColor(gray);
		((TextView)findViewById(R.id.color_target_5)).setTextColor(gray);
		((TextView)findViewById(R.id.color_target_6)).setTextColor(gray);
		((TextView)findViewById(R.id.color_target_7)).setTextColor(gray);
		((TextView)view).setTextColor(myUI.get_color(this, R.color.black));//设置text颜色
		// Maps the tab's view id to slot 0–6; any other id leaves current_color_target unchanged.
		switch (view.getId()) {
			case R.id.color_target_1:
				current_color_target = 0;
				break;
			case R.id.color_target_2:
				current_color_target = 1;
				break;
			case R.id.color_target_3:
				current_color_target = 2;
				break;
			case R.id.color_target_4:
				current_color_target = 3;
				break;
			case R.id.color_target_5:
				current_color_target = 4;
				break;
			case R.id.color_target_6:
				current_color_target = 5;
				break;
			case R.id.color_target_7:
				current_color_target = 6;
				break;
		}
		color_selection.set_selected_color(colors[current_color_target]);
		// The random-colour checkbox belongs to slot 3 only.
		if (current_color_target == 3) {
			checkBox_use_random_color.setVisibility(View.VISIBLE);
		} else {
			checkBox_use_random_color.setVisibility(View.GONE);
		}

		// Posted so it runs after layout, when getLeft and getWidth are measured; it aligns the
		// tab's right edge with the scroll view's right edge. Example: left 600, width 100 and
		// scroll width 400 give scrollTo(300).
		if (to_scroll) {
			HorizontalScrollView scrollView = findViewById(R.id.scrollView_color);
			view.post(() -> {
				scrollView.scrollTo(view.getLeft() + view.getWidth() - scrollView.getWidth(), 0);
			});
		}
	}
	/**
	 * Click entry for the tabs; it does not scroll.
	 */
	public void change_color_target(View view) {
		change_color_target(view, false);
	}

	public void help_capture_ability(View v) {
		new AlertDialog.Builder(this)
				.setTitle("捕获能力")
				.setMessage("该参数越大，将越容易选中画板中的几何对象。")
				.setPositiveButton("我知道了", null)
				.show();
	}

	public void help_attach_intersect(View v) {
		new AlertDialog.Builder(this)
				.setTitle("自动吸附交点")
				.setMessage("开启后，将在使用“选择”工具时自动选中附近的交点，" +
						"即使该交点未被作出。")
				.setPositiveButton("我知道了", null)
				.show();
	}

	public void help_apply_at(View v) {
		new AlertDialog.Builder(this)
				.setTitle("应用于")
				.setMessage("选中：仅应用更改于当前选中的对象\n" +
						"当前：应用更改于当前画板中所有新的对象\n" +
						"所有：应用更改于所有新建画板")
				.setPositiveButton("我知道了", null)
				.show();
	}

	/**
	 * The row click toggles the switch and stages the new value; the commit happens in back().
	 */
	public void auto_attach_intersect(View v) {
		boolean tmp = ((Switch) findViewById(R.id.switch_attach_intersect)).isChecked();
		((Switch) findViewById(R.id.switch_attach_intersect)).setChecked(!tmp);
		editor.putBoolean("auto_attach_intersect", !tmp);
	}

	public void auto_save(View v) {
		boolean tmp = ((Switch) findViewById(R.id.switch_auto_save)).isChecked();
		((Switch) findViewById(R.id.switch_auto_save)).setChecked(!tmp);
		editor.putBoolean("auto_save", !tmp);
	}

	public void auto_open(View v) {
		boolean tmp = ((Switch) findViewById(R.id.switch_auto_open)).isChecked();
		((Switch) findViewById(R.id.switch_auto_open)).setChecked(!tmp);
		editor.putBoolean("auto_open", !tmp);
	}

	/**
	 * Close button: saves, returns the result and finishes.
	 */
	public void back(View v) {
		back(true);
	}

	public void back(boolean end_this_activity) {
		// Apply range codes: 1 = selected, 2 = current, and 3 for "all" or when nothing is
		// checked. The code also becomes the result code.
		int apply_range_id = ((RadioGroup)findViewById(R.id.ask_apply_range_layout)).getCheckedRadioButtonId();
		int apply_range;
		if (apply_range_id == R.id.apply_select) {
			apply_range = 1;
		} else if (apply_range_id == R.id.apply_current) {
			apply_range = 2;
		} else {
			apply_range = 3;
		}

		// Same codes that onCreate maps to radio buttons: 1 solid, 2 dotted, 3 points, anything
		// else 4.
		int line_style = 0;
		int sel = ((RadioGroup)findViewById(R.id.radio_group)).getCheckedRadioButtonId();
		if (sel == R.id.radioButton_solid) {
			line_style = 1;
		} else if (sel == R.id.radioButton_dotted) {
			line_style = 2;
		} else if (sel == R.id.radioButton_points) {
			line_style = 3;
		} else {
			line_style = 4;
		}

		// The result intent is built only when finishing; the onPause path leaves the result
		// untouched.
		if (end_this_activity) {
			Intent intent = new Intent();
			intent.putExtra("is_point_size_changed", is_point_size_changed);
			intent.putExtra("is_line_width_changed", is_line_width_changed);
			intent.putExtra("is_line_type_changed", is_line_type_changed);
			intent.putExtra("is_text_size_changed", is_text_size_changed);
			intent.putExtra("is_value_precision_changed", is_value_precision_changed);
			intent.putExtra("is_color_changed", is_color_changed);
			intent.putExtra("is_tool_changed", is_tool_changed);
			intent.putExtra("point_size", seekBar_point_size.getProgress());
			intent.putExtra("line_width", seekBar_line_width.getProgress());
			intent.putExtra("text_size", text_size_selector.get_value().intValue());
			intent.putExtra("value_precision", value_precision_selector.get_value().intValue());
			intent.putExtra("current_tool", current_tool);
			intent.putExtra("line_type", line_style);
			// Colors go back as one comma string in the stored preference format, although they
			// arrived as an int array.
			intent.putExtra("object_colors", "" + colors[0] + "," + colors[1] + ","
					+ colors[2] + "," + colors[3] + "," + colors[4] + "," + colors[5]
					+ "," + colors[6]);
			// The apply range is passed as the result code, so the caller receives 1–3 instead of
			// RESULT_OK.
			setResult(apply_range, intent);
		}

		// Stored defaults change only for the "all" range or outside the canvas; for "selected" or
		// "current", values are reported to the caller but not saved.
		if (apply_range == 3 || !getIntent().getBooleanExtra("is_from_canvas", false)) {
			if (is_point_size_changed) {
				editor.putInt("point_size", seekBar_point_size.getProgress());
			}
			if (is_line_width_changed) {
				editor.putInt("line_width", seekBar_line_width.getProgress());
			}
			if (is_line_type_changed) {
				editor.putInt("line_type", line_style);
			}
			if (is_text_size_changed) {
				editor.putInt("text_size", text_size_selector.get_value().intValue());
			}
			if (is_value_precision_changed) {
				editor.putInt("value_precision", value_precision_selector.get_value().intValue());
			}
			// Merges against the stored string: changed slots come from colors and the rest keep
			// their stored text, so untouched slots survive even if the canvas sent different
			// values.
			String[] tmp = getSharedPreferences("settings", MODE_PRIVATE)
					.getString("object_colors", default_colors).split(",");
			// Pads older formats to seven entries: a 5-entry string gets two additions, a 6-entry
			// string one.
			if (tmp.length <= 6) {
				List<String> tmp_list = new ArrayList<>(Arrays.asList(tmp));
				// 旧的存储格式只有5种颜色时，补上第6种的默认值
				if (tmp_list.size() == 5) tmp_list.add("-65281");
				tmp_list.add("-8388480");
				tmp = tmp_list.toArray(new String[0]);
			}
			StringBuilder str = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if (i != 0) str.append(",");
				if (is_color_changed[i]) {
					str.append(colors[i]);
				} else {
					str.append(tmp[i]);
				}
			}
			editor.putString("object_colors", str.toString());
		}
		// These three are written on every call, whatever the range.
		editor.putBoolean("use_random_color", checkBox_use_random_color.isChecked());
		editor.putInt("capture_ability", seekBar_capture_ability.getProgress());
		editor.putInt("drag_canvas_action", drag_canvas_selection_view.get_selected());
		// commit writes synchronously, so the values are stored before finish.
		editor.commit();
		if (end_this_activity) finish();
	}

	@Override
	public void onBackPressed() {
		back(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {//触摸操作
		// Any press clears the picker's focus and hides the keyboard, then the event is dispatched
		// as usual.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {//ACTION_DOWN代表按下动作
			//颜色表现的聚焦
			color_selection.clear_focus(); myUI.dismiss_input(this, color_selection.get_edit_text());
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Registered as a field initializer, so the launcher exists before the activity starts, as the
	 * Activity Result API requires. A result with no data keeps the previous tool.
	 */
	ActivityResultLauncher<Intent> tool_settings_result_launcher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
					result -> {//工具设置页面的回调
						Intent intent = result.getData();
						if (intent == null) return;
						current_tool = intent.getStringExtra("current_tool");
						Log.e("debug1", "" + current_tool);
					});

	public void tool_settings(View v) {//自定义工具按下,打开工具设置页面
		// The flag is set before any result arrives, so even cancelling the tool page reports a
		// change.
		is_tool_changed = true;
		Intent intent = new Intent();
		intent.setClass(this, tool_settings_activity.class);
		intent.putExtra("current_tool", current_tool);
		tool_settings_result_launcher.launch(intent);
	}

	public void debug_options(View v) {
		Intent intent = new Intent();
		intent.setClass(this, debug_options_activity.class);
		startActivity(intent);
	}

	/**
	 * Overflow menu with reset and test-feature items; returning false from the handlers leaves
	 * default menu handling in place.
	 */
	public void show_menu(View view) {
		PopupMenu popup = new PopupMenu(this, view);
		Menu menu = popup.getMenu();
		menu.add("恢复默认设置").setOnMenuItemClickListener(menuItem -> {
			myUI.create_confirm_window(this, "恢复默认设置",
					"清除所有个性化设置，但之前绘制的图形的属性不受影响。",
					(dialogInterface, i) -> {
						// clear() drops every key except dark mode and the size migration flag (else intro
						// would triple the restored sizes), so unset switches fall back to
						// their read defaults. All change flags are set so that back() stores the
						// defaults again and reports every value as changed.
						editor = sp.edit();
						// The fresh editor drops anything staged earlier, such as switch toggles;
						// later toggles and back() use this one.
						editor.clear().putInt("dark_mode", dark_mode_selection_view.get_selected())
								.putBoolean("is_object_size_updated", true).commit();

						is_point_size_changed = true;
						is_line_width_changed = true;
						is_line_type_changed = true;
						is_text_size_changed = true;
						is_value_precision_changed = true;
						is_color_changed[0] = true;
						is_color_changed[1] = true;
						is_color_changed[2] = true;
						is_color_changed[3] = true;
						is_color_changed[4] = true;
						is_color_changed[5] = true;
						is_color_changed[6] = true;

						// Resets the controls to the same fallbacks onCreate reads for missing
						// keys: 5, 5, 75, 18, 2 and solid.
						seekBar_point_size.setProgress(5);
						seekBar_line_width.setProgress(5);
						seekBar_capture_ability.setProgress(75);
						text_size_selector.set_value(18);
						value_precision_selector.set_value(2);
						((RadioButton) findViewById(R.id.radioButton_solid)).setChecked(true);
						colors[0] = (0xffff0000); colors[1] = (0xff000080); colors[2] = (0xff008000);
						colors[3] = (0xffff0000); colors[4] = (0xff000000); colors[5] = (0xffff00ff);
						colors[6] = (0xff800080);
						((Switch)findViewById(R.id.switch_attach_intersect)).setChecked(true);
						((Switch)findViewById(R.id.switch_auto_save)).setChecked(false);
						((Switch)findViewById(R.id.switch_auto_open)).setChecked(false);
						checkBox_use_random_color.setChecked(true);
						drag_canvas_selection_view.set_selected(0);

						// Reselects the current tab so the picker and checkbox show the reset
						// colour for that slot.
						switch (current_color_target) {
							case 0:
								change_color_target(findViewById(R.id.color_target_1));
								break;
							case 1:
								change_color_target(findViewById(R.id.color_target_2));
								break;
							case 2:
								change_color_target(findViewById(R.id.color_target_3));
								break;
							case 3:
								change_color_target(findViewById(R.id.color_target_4));
								break;
							case 4:
								change_color_target(findViewById(R.id.color_target_5));
								break;
							case 5:
								change_color_target(findViewById(R.id.color_target_6));
								break;
							case 6:
								change_color_target(findViewById(R.id.color_target_7));
								break;
						}

						Toast.makeText(this, "已恢复默认设置", Toast.LENGTH_SHORT).show();
					});
			return false;
		});
		menu.add("测试功能").setOnMenuItemClickListener(menuItem -> {
			Intent intent = new Intent();
			intent.setClass(this, test_features_activity.class);
			startActivity(intent);
			return false;
		});
		popup.show();
	}

	public void advanced_settings(View view) {
		Intent intent = new Intent();
		intent.setClass(this, advanced_settings_activity.class);
		startActivity(intent);
	}

	/**
	 * Each show_* method toggles its section and rotates the arrow by 90 degrees; setFillAfter
	 * keeps the arrow at its rotated angle.
	 */
	public void show_appearance_settings(View v) {
		View layout = findViewById(R.id.layout_appearance_settings);
		View arrow = findViewById(R.id.settings_appearance);
		if (layout.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotation_clockwise_90);
			animation.setFillAfter(true);
			arrow.startAnimation(animation);

			layout.setVisibility(View.VISIBLE);
		} else {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotation_anticlockwise_90);
			animation.setFillAfter(true);
			arrow.startAnimation(animation);

			layout.setVisibility(View.GONE);
		}
	}

	public void show_paintboard_settings(View v) {
		View layout = findViewById(R.id.layout_paintboard_settings);
		View arrow = findViewById(R.id.settings_draw);
		if (layout.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotation_clockwise_90);
			animation.setFillAfter(true);
			arrow.startAnimation(animation);

			layout.setVisibility(View.VISIBLE);
		} else {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotation_anticlockwise_90);
			animation.setFillAfter(true);
			arrow.startAnimation(animation);

			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * After expanding, it also smooth-scrolls to the bottom of the section once layout has given
	 * it a height.
	 */
	public void show_global_settings(View v) {
		View layout = findViewById(R.id.layout_global_settings);
		View arrow = findViewById(R.id.settings_global);
		if (layout.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotation_clockwise_90);
			animation.setFillAfter(true);
			arrow.startAnimation(animation);

			layout.setVisibility(View.VISIBLE);
			// 滚动到展开区域的底部
			layout.post(() -> ((ScrollView) findViewById(R.id.scrollView))
					.smoothScrollTo(0, layout.getTop() + layout.getHeight()));
		} else {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotation_anticlockwise_90);
			animation.setFillAfter(true);
			arrow.startAnimation(animation);

			layout.setVisibility(View.GONE);
		}
	}
}
