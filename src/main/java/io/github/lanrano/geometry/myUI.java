/*
 * Static helpers for toasts, vibration, dialogs, popup menus, soft-keyboard control, dp
 * conversion, colors and night mode. create_selection_window builds a vertical list of buttons,
 * measures it and stores its size in popupW and popupH. show_selection_window reads those sizes to
 * place the popup, so it positions correctly only for the popup built most recently.
 * create_input_window keeps its EditText in the static editText, which its filename watcher and
 * keyboard callback read and which each new input dialog replaces. setup_dark_mode applies a saved
 * night-mode choice through AppCompatDelegate, and set_status_bar reads the resulting
 * configuration through is_dark_mode.
 */
package io.github.lanrano.geometry;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.List;

public class myUI{



    /**
     * EditText of the input dialog opened most recently; confirm callbacks can read the entered
     * text here, but opening another input dialog replaces it.
     */
    static EditText editText;

    /**
     * Codes for the type argument of create_input_window; INPUT_TYPE_NORMAL, and any value not
     * listed, keep the EditText's default input type.
     */
    static final int INPUT_TYPE_NORMAL = 1;
    static final int INPUT_TYPE_NUMBER_SIGNED = 2;
    static final int INPUT_TYPE_PASSWORD = 3;
    static final int INPUT_TYPE_NUMBER = 4;
    static final int INPUT_TYPE_FILENAME = 5;


    static void show_toast(Context context, String msg)
    {
        show_toast(context, msg, Toast.LENGTH_SHORT);
    }
    static void show_toast(Context context, String msg, int duration)
    {

        Toast.makeText(context, msg, duration).show();

    }


    /**
     * Does nothing when the vibrator service is unavailable; the duration is in milliseconds.
     */
    static void vibrate(Context context, int miliseconds){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null)
            vibrator.vibrate(miliseconds);
    }


    /**
     * Shows a spinner beside a large message at once and returns the dialog; because back presses
     * and outside touches can't cancel it, the caller must dismiss it.
     */
    static AlertDialog create_progress_dialog(Context context, String message)
    {
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(50,50,50,50);

        ProgressBar progressBar=new ProgressBar(context);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(100,100));
        linearLayout.addView(progressBar);

        TextView textView=new TextView(context);
        textView.setText(message);
        textView.setTextSize(24);
        textView.setTextColor(get_color(context, R.color.black));
        textView.setPadding(50,0,0,0);
        linearLayout.addView(textView);

        return new AlertDialog.Builder(context)
                .setView(linearLayout)
                .setCancelable(false)
                .show();
    }

    /**
     * Root view of the last popup built by create_selection_window and its measured size in
     * pixels, kept so show_selection_window can keep the popup inside the screen.
     */
    static View popupView;
    static int popupW;
    static int popupH;
    /**
     * Adds one single-line, left-aligned button per item, all sharing onClickListener, so the
     * listener tells them apart by view id.
     */
    static PopupWindow create_selection_window(Context context, List<String> items, List<Integer> ids, View.OnClickListener onClickListener){

        popupView = LayoutInflater.from(context).inflate(R.layout.popup_template, null);
        LinearLayout parent = popupView.findViewById(R.id.popup_parent_view);
        int default_color = get_color(context, R.color.black);
        for(int i=0;i<items.size();++i){
            Button button=new Button(context);
            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText(items.get(i));
            button.setBackground(new ColorDrawable(0xffffff));
            // View.setForeground exists only from API 23, so older devices get the buttons without
            // the ripple.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Drawable s = ContextCompat.getDrawable(context, R.drawable.ripple);
                button.setForeground(s);
            }
            button.setMinWidth(0);
            button.setTextColor(default_color);
            button.setTextSize(16);
            button.setPadding(dp2px(context, 10), 0, dp2px(context, 20), 0);
            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            button.setSingleLine(true);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setOnClickListener(onClickListener);
            // With no ids list each button's id is its index, so id 0 means the first item; a
            // given ids list must hold at least as many entries as items.
            if(ids != null)
                button.setId(ids.get(i));
            else
                button.setId(i);
            parent.addView(button);
        }

        // Measuring with no size limits gives the popup's natural size before it is shown, which
        // the placement math needs because the window itself is WRAP_CONTENT.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        popupW=popupView.getMeasuredWidth();
        popupH=popupView.getMeasuredHeight();

        // A focusable window that is outside-touchable closes when the user taps outside it.
        PopupWindow popupwindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupwindow.setOutsideTouchable(true);

        return popupwindow;
    }


    static PopupWindow create_selection_window(Context context, List<String> items, View.OnClickListener onClickListener){
        return create_selection_window(context, items, null, onClickListener);
    }


    /**
     * Same as the full overload with no offset added to the anchor's position.
     */
    static void show_selection_window(Context context, PopupWindow window, View anchorView, View view, int x, int y, int style) {
        show_selection_window(context, window, anchorView, view, x, y, 0, 0, style);
    }


    /**
     * Placement styles for show_selection_window: ANIM_SCALE opens from a touch point, ANIM_SIDE
     * opens beside the anchor view.
     */
    static final int ANIM_SCALE = 1;
    static final int ANIM_SIDE = 2;
    static void show_selection_window(Context context, PopupWindow window, View anchorView, View view, int x, int y, int offX, int offY, int style)
   {

       // A non-null background lets outside touches dismiss the popup on older platform versions.
       window.setBackgroundDrawable(new ColorDrawable());
       DisplayMetrics dm = context.getResources().getDisplayMetrics();

       // The quadrant of (x, y) picks the direction the popup grows, away from the nearest edges.
       // Example: on a 1080x1920 screen with a 400x300 popup, a touch at (900, 1500) falls in the
       // bottom-right branch and shows at (500, 1200), so the popup's lower-right corner sits on
       // the touch.
       if(style == ANIM_SCALE){

           if(x <= dm.widthPixels / 2){
               if(y < dm.heightPixels / 2){
                   window.setAnimationStyle(R.style.popup_lt);
                   // Clamping keeps at least 10 px between the popup and the right and bottom
                   // edges.
                   window.showAtLocation(anchorView, 0, Math.min(dm.widthPixels - popupW - 10, x), Math.min(dm.heightPixels - popupH - 10, y));
               }
               else{
                   window.setAnimationStyle(R.style.popup_lb);
                   // In the bottom half the popup ends at y and grows upward, but its top never
                   // goes above 40 px.
                   window.showAtLocation(anchorView, 0, Math.min(dm.widthPixels - popupW - 10, x), Math.max(y - popupH, 40));
               }
           }
           else {
               if(y < dm.heightPixels / 2){
                   window.setAnimationStyle(R.style.popup_rt);
                   window.showAtLocation(anchorView, 0, Math.max(x - popupW, 40), Math.min(dm.heightPixels - popupH - 10, y));
               }
               else{
                   window.setAnimationStyle(R.style.popup_rb);
                   window.showAtLocation(anchorView, 0, Math.max(x - popupW, 40), Math.max(y - popupH, 40));
               }
           }

           window.update();
       }
       else if(style == ANIM_SIDE){

           // ANIM_SIDE ignores x and y and works from the anchor's screen position plus the
           // offsets.
           int[] location = new int[2] ;

           anchorView.getLocationOnScreen(location);
           location[0] += offX;
           location[1] += offY;

           window.setAnimationStyle(R.style.popup_alpha);

           int h = dm.heightPixels;
           int new_x, new_y;
           // The popup goes left of the anchor only when it fits there with a 15 px margin and
           // would overflow the right edge; otherwise it sits at the anchor's right side.
           if(location[0] > popupW + 15 && location[0] + anchorView.getWidth() + popupW + 15 > dm.widthPixels)
               new_x = location[0] - popupW;
           else new_x = location[0] + anchorView.getWidth();
           // Vertically the popup is centred on the anchor's middle and pulled inside the screen.
           // Example: anchor top 100, height 80, popup 400 high: 100 + 40 - 200 - 20 = -80 is
           // below 0, so it is pinned at y = 20.
           if(location[1] + anchorView.getHeight() * 0.5 + popupH * 0.5 + 20 > h){
               if(popupH + 20 <= h) new_y = h - popupH;
               else new_y = 20;
           }
           else if(location[1] + anchorView.getHeight() * 0.5 - popupH * 0.5 - 20 < 0){
               new_y = 20;
           }
           else new_y = (int)(location[1] + anchorView.getHeight() * 0.5 - popupH * 0.5);

           // Unlike ANIM_SCALE, this style uses the separate view argument as the parent of the
           // popup window.
           window.showAtLocation(view, 0,
                   new_x,
                   new_y);

       }
   }

    /**
     * Shorthand for a scale-style popup at a touch point, with the anchor also used as the parent
     * view.
     */
    static void show_selection_window(Context context, PopupWindow window, View anchorView, int x, int y) {
        show_selection_window(context, window, anchorView, anchorView, x, y, 0, 0, ANIM_SCALE);
    }



    /**
     * Builds and shows a dialog wrapped around a new EditText held in the static editText, and
     * opens the keyboard once the dialog appears.
     */
    static void create_input_window(Context context, boolean cancelable, DialogInterface.OnClickListener cancel, DialogInterface.OnCancelListener onCancel, String title, String message, String content, String hint, int lines, int type, DialogInterface.OnClickListener confirm){


        editText = new EditText(context);
        // Zero or a negative lines value sets no line limit and keeps the field multi-line; only 1
        // makes it single-line.
        if(lines > 0)
            editText.setMaxLines(lines);
        editText.setSingleLine(lines == 1);
        editText.setText(content);
        editText.setHint(hint);
        // Puts the cursor after any preset text.
        editText.setSelection(editText.getText().length());
        editText.setPadding(25, editText.getPaddingTop(), 25, editText.getPaddingBottom());
        if(type == INPUT_TYPE_NUMBER_SIGNED) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if(type == INPUT_TYPE_PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if(type == INPUT_TYPE_NUMBER) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if(type == INPUT_TYPE_FILENAME) {
            // strips '/' from typed text while keeping the cursor/selection in place
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Rebuilds the text with '/' removed from the newly inserted range [start,
                    // start + count) and moves the selection ends to match.
                    StringBuilder builder = new StringBuilder();
                    int selectionStart = editText.getSelectionStart();
                    int selectionEnd = editText.getSelectionEnd();
                    // length counts the characters kept so far, starting from the untouched
                    // prefix, so it is where the next kept character lands.
                    int length = start;
                    for (int i = start; i < start + count; i++){
                        if (selectionStart == i) {
                            selectionStart = length;
                        }
                        if (selectionEnd == i) {
                            selectionEnd = length;
                        }
                        char ch = s.charAt(i);
                        if (ch != '/') {
                            builder.append(ch);
                            length++;
                        }
                    }
                    // Selection ends after the inserted range shift back by the removed slashes.
                    // Example: pasting "c/d" after "ab" gives start 2, count 3, cursor 5; two
                    // characters are kept, so length is 4 and the cursor becomes 5 - 2 - 3 + 4 = 4
                    // in "abcd".
                    if (selectionStart >= start + count) {
                        selectionStart = selectionStart - start - count + length;
                    }
                    if (selectionEnd >= start + count) {
                        selectionEnd = selectionEnd - start - count + length;
                    }
                    // The unchanged text before and after the inserted range is put back around
                    // the filtered part.
                    builder.insert(0, s.subSequence(0, start)).append(s.subSequence(start + count, s.length()));
                    // The watcher is detached around setText, since the text change it causes
                    // would otherwise call onTextChanged again.
                    editText.removeTextChangedListener(this);
                    editText.setText(builder);
                    editText.setSelection(selectionStart, selectionEnd);
                    editText.addTextChangedListener(this);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            editText.addTextChangedListener(textWatcher);
        }


        // The FrameLayout wrapper is what lets the EditText keep margins inside the dialog.
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;
        params.rightMargin = 75;
        editText.setLayoutParams(params);

        container.addView(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setView(container)
                .setPositiveButton("确定", confirm)
                .setNegativeButton("取消",cancel)
                .setMessage(message)
                .setCancelable(cancelable);

        // onCancel runs only when the dialog is cancelled by back or outside touch; the cancel
        // button goes through the cancel click listener.
        if(onCancel != null)
            builder.setOnCancelListener(onCancel);

        AlertDialog ad = builder.create();

        ad.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The short delay lets the dialog window take focus before the keyboard is
                // requested; the request goes to the static editText.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        show_input(context, editText);
                    }
                }, 50);

            }
        });
        ad.show();
    }
    static void create_input_window(Context context, boolean cancelable, String title, String message, String content, String hint, int lines, int type, DialogInterface.OnClickListener confirm){
        create_input_window(context, cancelable, null, null, title, message, content, hint, lines, type, confirm);
    }
    static void create_input_window(Context context, String title, String message, String content, String hint, int lines, int type, DialogInterface.OnClickListener confirm){
        create_input_window(context, true, title, message, content, hint, lines, type, confirm);
    }
    static void create_input_window(Context context, String title, String message, String content, int lines, int type, DialogInterface.OnClickListener confirm){
        create_input_window(context, title, null, message, content, lines, type, confirm);
    }
    static void create_input_window(Context context, String title, String message, String content, int lines, DialogInterface.OnClickListener confirm){
        create_input_window(context, title, null, message, content, lines, INPUT_TYPE_NORMAL, confirm);
    }
    static void create_input_window(Context context, String title, String message, String content, String hint, int lines,  DialogInterface.OnClickListener confirm){
        create_input_window(context, title, message, content, hint, lines, INPUT_TYPE_NORMAL, confirm);
    }
    static void create_input_window(Context context, String title, String message, String content, DialogInterface.OnClickListener confirm){
        create_input_window(context, title, null, message, content, 1, INPUT_TYPE_NORMAL, confirm);
    }


    /**
     * Returns the wrapping FrameLayout, not the EditText, so callers must look up its child to
     * read the text; this EditText isn't stored in the static field.
     */
    static View create_input_view(Context context, String content, String hint, int lines){
        EditText editText = new EditText(context);
        editText.setMaxLines(lines);
        editText.setText(content);
        editText.setHint(hint);
        editText.setSelection(editText.getText().length());
        editText.setPadding(25, editText.getPaddingTop(), 25, editText.getPaddingBottom());

        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;
        params.rightMargin = 75;
        editText.setLayoutParams(params);

        container.addView(editText);

        return container;
    }


    /**
     * A null listener on the negative button just closes the dialog.
     */
    static void create_confirm_window(Context context, String title, String message, DialogInterface.OnClickListener confirm){

        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", confirm)
                .setNegativeButton("取消",null).show();

    }


    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.
     */
    public static int dp2px(Context context, float dpVal) {
        return (int)(dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The field takes focus first, because the input method shows the keyboard for the focused
     * view.
     */
    static void show_input(Context context, EditText editText){
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    /**
     * Hiding works through the field's window token, so it has no effect once the field is
     * detached from a window.
     */
    static void dismiss_input(Context context, EditText editText){
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static int get_color(Context context, int res) {
        return ContextCompat.getColor(context, res);
    }
    /**
     * Reads the night bits of the current configuration, which reflect the mode chosen through
     * setup_dark_mode.
     */
    public static boolean is_dark_mode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
    /**
     * Paints the status bar white and chooses dark icons in light mode and light icons in dark
     * mode.
     */
    public static void set_status_bar(Activity activity)
    {
        // Dark status-bar icons need API 23 or later, so older devices keep their default bar.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }
        boolean is_dark = is_dark_mode(activity);

        Window window = activity.getWindow();
        window.setStatusBarColor(get_color(activity, R.color.white));

        // On API 30 and later the insets controller sets the icon appearance; the older visibility
        // flags are used only when that controller isn't available.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(window.getDecorView());
            if(windowInsetsController != null) {
                windowInsetsController.setAppearanceLightStatusBars(!is_dark);
                return;
            }
        }
        // Setting 0 clears every system UI visibility flag, not only the light-status-bar one.
        if(is_dark) {
            window.getDecorView().setSystemUiVisibility(0);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
    /**
     * Measures with no size limits and returns the natural width; measure_height below does the
     * same for the height.
     */
    public static int measure_width(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredWidth();
    }
    public static int measure_height(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }


    /**
     * 0 follows the system, 1 forces night mode, and any other value forces day mode.
     */
    public static void setup_dark_mode(int mode) {
        if(mode == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if(mode == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
    /**
     * Reads the saved "dark_mode" value from the "settings" preferences, where a missing value
     * means 0, following the system.
     */
    public static void setup_dark_mode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int dark_mode = sp.getInt("dark_mode", 0);
        setup_dark_mode(dark_mode);
    }




}
