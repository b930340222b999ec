/*
 * A color picker that keeps a preview swatch, a six-digit hex field, three RGB number fields,
 * three RGB seek bars and a grid of preset color buttons in step with each other. Every input
 * funnels into set_color(r, g, b, source), which stores selected_color and rewrites every other
 * input; the source tag stops the input the user is editing from being overwritten. Text is always
 * written through set_text_secure so the field's own watcher does not fire again. User edits then
 * call notify_color_changed, while set_selected_color updates the view without calling the
 * listener.
 */
package io.github.lanrano.geometry.views;

import static android.graphics.Color.blue;
import static android.graphics.Color.green;
import static android.graphics.Color.red;
import static android.graphics.Color.rgb;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.github.lanrano.geometry.R;

public class color_selection_view extends LinearLayout {

    /**
     * Number of preset buttons per table row; the row loop in set_default_colors steps by this
     * value, so it must be positive.
     */
    int max_color_per_row=8;
    /**
     * Preset buttons, index-aligned with colors; both arrays are rebuilt together by
     * set_default_colors.
     */
    color_selection_button[] color_views=new color_selection_button[0];
    int[] colors=new int[0];
    TableLayout tableLayout;
    TextView color_show;
    EditText color_hex;
    EditText color_r_input;
    EditText color_g_input;
    EditText color_b_input;
    SeekBar color_r_seekbar;
    SeekBar color_g_seekbar;
    SeekBar color_b_seekbar;
    onColorChangeListener colorChangeListener;
    public void setOnColorChangeListener(onColorChangeListener listener)
    {
        colorChangeListener=listener;
    }
    /**
     * Reports selected_color to the listener, if one is set; set_color never calls this itself, so
     * only user-driven paths notify.
     */
    private void notify_color_changed()
    {
        if(colorChangeListener!=null)
        {
            colorChangeListener.onColorChange(selected_color);
        }
    }
    Context context;

    /**
     * In the layout editor nothing is inflated and the fields stay null. With no attribute set,
     * initAttrs is skipped, so there are 8 colors per row and no presets until set_default_colors
     * is called.
     */
    public color_selection_view(Context context) {
        super(context);
        if (isInEditMode())
        {
            return;
        }
        this.context=context;
        initView(context);
    }

    public color_selection_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode())
        {
            return;
        }
        this.context=context;
        initView(context);
        initAttrs(context,attrs);
    }

    public color_selection_view(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode())
        {
            return;
        }
        this.context=context;
        initView(context);
        initAttrs(context,attrs);
    }

    /**
     * Seek-bar track that paints a horizontal gradient from one color to another in a thin band
     * centred vertically. The band is 1/8 of the bounds height, so with a height of 64 it spans
     * centerY-4 to centerY+4.
     */
    public static class gradient_drawable extends Drawable {

        private final Paint mPaint = new Paint();
        int from;
        int to;

        gradient_drawable(int from, int to)
        {
            this.from=from;
            this.to=to;
        }

        /**
         * Rebuilds the shader from the current bounds on each draw, so the gradient always spans
         * the full width even after a resize.
         */
        void setup_paint()
        {
            Rect rect=this.getBounds();
            Shader shader =new LinearGradient(rect.left,0,rect.right,0,new int[]{from,to},null,Shader.TileMode.MIRROR);
            mPaint.setShader(shader);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            setup_paint();
            Rect bounds=getBounds();
            canvas.drawRect(bounds.left,bounds.centerY()-bounds.height()/16f,bounds.right,bounds.centerY()+bounds.height()/16f,mPaint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Only the band in the middle is painted; the rest of the bounds stays transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }


    /**
     * Which input caused a color change; set_color skips rewriting that input, and SYSTEM rewrites
     * all of them.
     */
    enum set_color_source
    {
        HEX,
        BUTTON,
        RGB_TEXT,
        RGB_SEEKBAR,
        SYSTEM
    }


    /**
     * Only user drags are handled: the programmatic setProgress calls in set_color report fromUser
     * as false, so they do not loop back here.
     */
    SeekBar.OnSeekBarChangeListener seekbar_listener =new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser)
            {
                int r,g,b;
                // All three bars are read, not just the one that moved, so the full color is
                // rebuilt from the bars' current positions.
                r=((SeekBar) findViewById(R.id.seekBar_colorR)).getProgress();
                g=((SeekBar) findViewById(R.id.seekBar_colorG)).getProgress();
                b=((SeekBar) findViewById(R.id.seekBar_colorB)).getProgress();
                set_color(r,g,b,set_color_source.RGB_SEEKBAR);
                notify_color_changed();
                // Dropping focus from the text fields lets their focus listeners fill in any empty
                // value.
                clear_focus();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    TextWatcher rgb_listener =new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field is ignored here; it is filled with 0 by color_focus_change once the
            // field loses focus.
            if(!s.toString().isEmpty()) {
                set_color();
                notify_color_changed();
            }
        }
    };

    TextWatcher hex_listener=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // keep only hex digits (upper-cased) and move the cursor along with the filtered text
            StringBuilder stringBuilder=new StringBuilder();
            // index tracks where the cursor should land in the filtered text. Typing "1g2" with
            // the cursor after 'g' (index 2) drops 'g' at i=1, so index becomes 1, just after the
            // '1'.
            int i,index=color_hex.getSelectionStart();
            char ch;
            for(i=0;i<s.length();i++)
            {
                ch=s.charAt(i);
                if((ch>='0'&&ch<='9')||(ch>='A'&&ch<='F'))
                {
                    stringBuilder.append(ch);
                }
                else if(ch>='a'&&ch<='f')
                {
                    stringBuilder.append((char) ('A'+ch-'a'));
                }
                if(index==i+1) index=stringBuilder.length();
            }
            String str=stringBuilder.toString();
            // Anything past six digits is cut off, and the cursor is clamped to the new length.
            if(str.length()>6)
            {
                str=str.subSequence(0,6).toString();
            }
            if(index>=str.length()) index=str.length();
            // The filtered text is written back without re-entering this watcher.
            set_text_secure(color_hex,str);
            color_hex.setSelection(index);
            if(!str.isEmpty()) {
                set_color_by_hex(str);
                notify_color_changed();
            }
        }
    };

    /**
     * Shared by the three RGB fields: an empty field becomes "0" on blur and the color is
     * recomputed from all three fields.
     */
    View.OnFocusChangeListener color_focus_change =(v, hasFocus) -> {
        if(!hasFocus)
        {
            final EditText editText = (EditText) v;
            String str=editText.getText().toString();
            if(str.isEmpty()) {
                set_text_secure(editText, "0");
                set_color();
                notify_color_changed();
            }
        }
    };

    Handler handler=new Handler();

    /**
     * Left-pads the hex text with zeros to six digits, so "FA" becomes "0000FA". Non-empty text
     * was already applied while typing and keeps the same value, so only an empty field sets the
     * color to 0 and notifies.
     */
    Runnable color_hex_focus_changed_runnable =() ->{
        StringBuilder stringBuilder=new StringBuilder(color_hex.getText().toString());
        boolean was_0=stringBuilder.length()==0;
        int i;
        for(i=stringBuilder.length();i<6;i++) stringBuilder.insert(0,"0");
        set_text_secure(color_hex,stringBuilder.toString());
        if(was_0) {
            set_color(0, set_color_source.HEX);
            notify_color_changed();
        }
    };

    /**
     * Padding runs 100 ms after focus is lost, and it is cancelled if the field regains focus
     * before then.
     */
    View.OnFocusChangeListener color_hex_focus_change =(v, hasFocus) -> {
        if(!hasFocus)
        {
            handler.postDelayed(color_hex_focus_changed_runnable,100);
        }
        else
        {
            handler.removeCallbacks(color_hex_focus_changed_runnable);
        }
    };

    // sets the text without triggering the watcher attached to the field
    void set_text_secure(EditText editText,String s)
    {
        // Any field other than color_hex is assumed to carry rgb_listener.
        if (editText!=color_hex) {
            editText.removeTextChangedListener(rgb_listener);
            editText.setText(s);
            editText.addTextChangedListener(rgb_listener);
        }
        else
        {
            editText.removeTextChangedListener(hex_listener);
            editText.setText(s);
            editText.addTextChangedListener(hex_listener);
        }
    }

    private void initView(Context context)
    {
        // Inflates the layout into this view, then wires the same listener objects to all three
        // bars, to all three RGB fields and to the hex field.
        LayoutInflater.from(context).inflate(R.layout.color_selection, this, true);
        this.setFocusable(true);
        tableLayout=findViewById(R.id.table_layout);
        color_show=findViewById(R.id.color_show);
        color_hex=findViewById(R.id.color_hex);
        color_r_input=findViewById(R.id.colorR_input);
        color_g_input=findViewById(R.id.colorG_input);
        color_b_input=findViewById(R.id.colorB_input);
        color_r_seekbar=findViewById(R.id.seekBar_colorR);
        color_g_seekbar=findViewById(R.id.seekBar_colorG);
        color_b_seekbar=findViewById(R.id.seekBar_colorB);
        color_r_seekbar.setOnSeekBarChangeListener(seekbar_listener);
        color_g_seekbar.setOnSeekBarChangeListener(seekbar_listener);
        color_b_seekbar.setOnSeekBarChangeListener(seekbar_listener);
        color_hex.addTextChangedListener(hex_listener);
        color_r_input.addTextChangedListener(rgb_listener);
        color_g_input.addTextChangedListener(rgb_listener);
        color_b_input.addTextChangedListener(rgb_listener);
        color_r_input.setOnFocusChangeListener(color_focus_change);
        color_g_input.setOnFocusChangeListener(color_focus_change);
        color_b_input.setOnFocusChangeListener(color_focus_change);
        color_hex.setOnFocusChangeListener(color_hex_focus_change);
        // Toggles the editor once and starts the arrow rotation; the zero duration on the next
        // line makes that first rotation jump straight to its end state.
        show_rgb_edit();
        findViewById(R.id.edit_rgb).getAnimation().setDuration(0);
        findViewById(R.id.edit_rgb_parent).setOnClickListener(v -> show_rgb_edit());
        // Posted so it runs after the view is attached and the hex field has a window token to
        // hide the soft keyboard from.
        color_hex.post(()->{
            InputMethodManager imm = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(color_hex.getWindowToken(),0);
        });
    }

    private void initAttrs(Context context, AttributeSet attrs)
    {
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.color_selection_view);
        // Presets are a comma-separated list of decimal color ints; when show_editor is false,
        // both the preview row and the RGB editor are hidden.
        max_color_per_row=typedArray.getInt(R.styleable.color_selection_view_csv_colors_per_row,8);
        String str=typedArray.getString(R.styleable.color_selection_view_csv_default_colors);
        if(str!=null)
        {
            set_default_colors(str.split(","));
        }
        if(!typedArray.getBoolean(R.styleable.color_selection_view_csv_show_editor,true)) {
            findViewById(R.id.layout_color_show).setVisibility(GONE);
            findViewById(R.id.layout_edit_rgb).setVisibility(GONE);
        }
        typedArray.recycle();
    }

    /**
     * Parses each string as a decimal int, builds one button per color, and lays the buttons out
     * in rows of max_color_per_row. The click handler checks only the clicked button and applies
     * its color with source BUTTON, so set_color leaves the check state alone.
     */
    public void set_default_colors(String[] color_strings)
    {
        int i,j;
        colors=new int[color_strings.length];
        color_views =new color_selection_button[color_strings.length];
        OnClickListener onClickListener=v -> {
            color_selection_button button = (color_selection_button) v;
            if(!button.isChecked())
            {
                uncheck_all_buttons();
                button.setChecked(true);
            }
            set_color(button.getColor(), set_color_source.BUTTON);
            notify_color_changed();
            clear_focus();
        };
        for(i=0;i<color_strings.length;i++)
        {
            colors[i]=Integer.parseInt(color_strings[i]);
            color_selection_button button=new color_selection_button(context);
            button.setSize(context,38);
            button.setColor(colors[i]);
            button.setOnClickListener(onClickListener);
            color_views[i] =button;
        }
        tableLayout.removeAllViews();
        for(i=0;i<color_strings.length;i+=max_color_per_row)
        {
            TableRow tableRow=new TableRow(context);
            // Size of the current row: a full row, or the remainder for the last one. With 10
            // colors and 8 per row, the rows hold 8 and 10%8=2; with 16 colors the remainder is 0,
            // so the next line makes the last row a full 8.
            int now= (i+max_color_per_row>=color_strings.length ? color_strings.length%max_color_per_row : max_color_per_row);
            if(now==0) now=max_color_per_row;
            for(j=0;j<now;j++)
            {
                tableRow.addView(color_views[i+j]);
            }
            tableLayout.addView(tableRow);
        }
        // Margins are set after the buttons are added, because the rows give them their layout
        // params then.
        for (color_selection_button color_view : color_views) {
            ((LayoutParams) color_view.getLayoutParams()).setMargins(2, 2, 2, 2);
        }
    }

    void uncheck_all_buttons()
    {
        for (color_selection_button color_view : color_views) {
            color_view.setChecked(false);
        }
    }

    /**
     * index must be a valid position in color_views.
     */
    void check_button(int index)
    {
        uncheck_all_buttons();
        color_views[index].setChecked(true);
    }

    /**
     * Each bar's track runs from 0 to 255 in its own channel, with the other two channels held at
     * the current color; every thumb is tinted with the current color.
     */
    void refresh_seekbar()
    {
        color_r_seekbar.setProgressDrawable(new gradient_drawable(rgb(0,green(selected_color),blue(selected_color)),rgb(255,green(selected_color),blue(selected_color))));
        color_r_seekbar.setThumbTintList(ColorStateList.valueOf(selected_color));
        color_g_seekbar.setProgressDrawable(new gradient_drawable(rgb(red(selected_color),0,blue(selected_color)),rgb(red(selected_color),255,blue(selected_color))));
        color_g_seekbar.setThumbTintList(ColorStateList.valueOf(selected_color));
        color_b_seekbar.setProgressDrawable(new gradient_drawable(rgb(red(selected_color),green(selected_color),0),rgb(red(selected_color),green(selected_color),255)));
        color_b_seekbar.setThumbTintList(ColorStateList.valueOf(selected_color));
    }

    /**
     * Stores the color, paints the preview, and refreshes every input except the one named by src.
     * Then it checks the first preset equal to the color, or unchecks all. The bars are always
     * moved and their tracks rebuilt.
     */
    void set_color(int r,int g,int b,set_color_source src)
    {
        int i;
        boolean find;
        // rgb() returns an opaque color, so a preset matches below only if its alpha byte is 0xFF.
        selected_color=rgb(r,g,b);
        color_show.setBackgroundColor(selected_color);
        if(src!= set_color_source.RGB_TEXT)
        {
            set_text_secure(color_r_input,String.valueOf(r));
            set_text_secure(color_g_input,String.valueOf(g));
            set_text_secure(color_b_input,String.valueOf(b));
        }
        if(src!= set_color_source.HEX)
        {
            // Hex is six upper-case digits: r=255, g=128, b=0 gives "FF8000".
            set_text_secure(color_hex,String.format("%06X",(r<<16)|(g<<8)|b));
        }
        if(src!= set_color_source.BUTTON)
        {
            find=false;
            for (i=0;i<colors.length;i++)
            {
                if(colors[i]==selected_color)
                {
                    check_button(i);
                    find=true;
                    break;
                }
            }
            if(!find)
            {
                uncheck_all_buttons();
            }
        }
        color_r_seekbar.setProgress(r);
        color_g_seekbar.setProgress(g);
        color_b_seekbar.setProgress(b);
        refresh_seekbar();
    }

    /**
     * Splits an int color into channels and drops its alpha, so 0xFF336699 gives r=0x33, g=0x66,
     * b=0x99.
     */
    void set_color(int color,set_color_source src)
    {
        set_color((color&0x00ff0000)>>16,(color&0x0000ff00)>>8,color&0x000000ff,src);
    }

    /**
     * Reads all three RGB fields as decimal. A value above 255 is clamped and written back as
     * "255", so typing 300 shows 255 and uses 255.
     */
    void set_color()
    {
        int r,g,b;
        r=Integer.parseInt(color_r_input.getText().toString());
        g=Integer.parseInt(color_g_input.getText().toString());
        b=Integer.parseInt(color_b_input.getText().toString());
        if(r>255) set_text_secure(color_r_input,"255");
        if(g>255) set_text_secure(color_g_input,"255");
        if(b>255) set_text_secure(color_b_input,"255");
        if(r>255) r=255;
        if(g>255) g=255;
        if(b>255) b=255;
        set_color(r,g,b, set_color_source.RGB_TEXT);
    }

    /**
     * Short input is read as low-order digits: "ABC" is 0x000ABC, giving r=0, g=0x0A, b=0xBC.
     */
    void set_color_by_hex(String hex)
    {
        int color=Integer.parseInt(hex,16);
        set_color((color&0x00ff0000)>>16,(color&0x0000ff00)>>8,color&0x000000ff, set_color_source.HEX);
    }

    /**
     * Last color applied by set_color, with alpha 0xFF; it stays 0 until the first set_color.
     */
    int selected_color;

    public void clear_focus()
    {
        color_r_input.clearFocus();
        color_g_input.clearFocus();
        color_b_input.clearFocus();
        color_hex.clearFocus();
    }

    /**
     * Toggles the RGB editor between visible and gone, rotating the arrow 90 degrees in the
     * matching direction; fill-after keeps the arrow at its rotated angle.
     */
    public void show_rgb_edit()
    {
        View edit_rgb_area=findViewById(R.id.layout_edit_rgb);
        View rotation_view=findViewById(R.id.edit_rgb);
        Animation animation;
        if(edit_rgb_area.getVisibility()==GONE)
        {
            animation= AnimationUtils.loadAnimation(context,R.anim.rotation_clockwise_90);
            animation.setFillAfter(true);
            rotation_view.startAnimation(animation);
            edit_rgb_area.setVisibility(VISIBLE);
        }
        else
        {
            animation= AnimationUtils.loadAnimation(context,R.anim.rotation_anticlockwise_90);
            animation.setFillAfter(true);
            rotation_view.startAnimation(animation);
            edit_rgb_area.setVisibility(GONE);
        }
    }

    /**
     * Updates every input to the given color with source SYSTEM, without notifying the listener.
     */
    public void set_selected_color(int color)
    {
        set_color(color, set_color_source.SYSTEM);
    }

    public EditText get_edit_text()
    {
        return color_hex;
    }

    public interface onColorChangeListener
    {
        void onColorChange(int new_color);
    }
}
