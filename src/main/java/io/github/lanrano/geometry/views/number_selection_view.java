/*
 * Provides a numeric stepper: minus and plus buttons around a text field that holds a BigDecimal
 * value. The value moves by delta within [min, max], or, when available_values is set, jumps to
 * the neighbouring entry in that list. Typed text updates the value, every button step rewrites
 * the text, and each successful step notifies the listener. Long-pressing a button repeats the
 * step on a shared Timer, and the click fired on release cancels the repeat.
 */
package io.github.lanrano.geometry.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.lanrano.geometry.R;
import io.github.lanrano.geometry.main_activity;
import io.github.lanrano.geometry.myUI;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class number_selection_view extends LinearLayout {
    private TextView button_minus,button_plus;
    private EditText editText;

    // 0 as the attributes default to, for a view built in code
    private BigDecimal value=BigDecimal.ZERO;
    private BigDecimal min=BigDecimal.ZERO;
    private BigDecimal max=BigDecimal.ZERO;
    private BigDecimal delta=BigDecimal.ZERO;
    private boolean is_editable;
    private onValueChangedListener value_changed_lister;
    int text_size,button_size;
    /**
     * When non-null it overrides delta, min and max. The position search expects the entries in
     * ascending order.
     */
    BigDecimal[] available_values;
    private Activity activity;
    /**
     * Replaced after every cancel, because a cancelled Timer cannot schedule new tasks.
     */
    Timer timer=new Timer();

    public number_selection_view(Context context) {
        super(context);
        // In the layout editor nothing is inflated and none of the fields that refer to views get
        // set.
        if(isInEditMode())return;
        initView(context);
        init_listeners();
    }

    public number_selection_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        initView(context);
        initAttrs(context,attrs);
        init_listeners();
    }

    public number_selection_view(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) return;
        initView(context);
        initAttrs(context,attrs);
        init_listeners();
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.number_selection_view,this,true);
        button_minus=findViewById(R.id.button_minus);
        button_plus=findViewById(R.id.button_plus);
        editText=findViewById(R.id.editText_value);
        // The context must be an Activity; long-press steps post back to the UI thread through it.
        this.activity = (Activity) context;
    }



    private void initAttrs(Context context,AttributeSet attrs){
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.number_selection_view);
        String value_string=typedArray.getString(R.styleable.number_selection_view_nsv_value);
        // Attribute strings are parsed as BigDecimal, so a malformed number makes inflation throw
        // NumberFormatException.
        value=value_string==null?BigDecimal.ZERO:new BigDecimal(value_string);


        String min_string=typedArray.getString(R.styleable.number_selection_view_nsv_minimum);
        min=min_string==null?BigDecimal.ZERO:new BigDecimal(min_string);

        String max_string=typedArray.getString(R.styleable.number_selection_view_nsv_maximum);
        max=max_string==null?BigDecimal.ZERO:new BigDecimal(max_string);

        String delta_string=typedArray.getString(R.styleable.number_selection_view_nsv_delta);
        delta=delta_string==null?BigDecimal.ZERO:new BigDecimal(delta_string);

        String available_values_strings = typedArray.getString(R.styleable.number_selection_view_nsv_available_values);
        if(available_values_strings!=null){
            // Splits the values on commas only, so the attribute must contain no spaces or blank
            // entries.
            String[] splits=available_values_strings.split(",");
            set_available_values(splits);
        }

        is_editable=typedArray.getBoolean(R.styleable.number_selection_view_nsv_editable,false);
        if(!is_editable) editText.setEnabled(false);

        text_size=typedArray.getInt(R.styleable.number_selection_view_nsv_text_size,18);

        button_size=typedArray.getInt(R.styleable.number_selection_view_nsv_button_size,20);
        editText.setTextSize(text_size);
        button_minus.setTextSize(button_size);
        button_plus.setTextSize(button_size);
        // The buttons are made square, using the height measured after their text size has been
        // set.
        int button_height=myUI.measure_height(button_minus);
        button_minus.setWidth(button_height);
        button_minus.setHeight(button_height);
        button_plus.setWidth(button_height);
        button_plus.setHeight(button_height);

        int min_width=typedArray.getInt(R.styleable.number_selection_view_nsv_min_width,0);
        // When no minimum width is given, the field uses its own measured width plus a 30-unit
        // margin.
        if(min_width==0){
            min_width=myUI.measure_width(editText);
            editText.setMinWidth(min_width+30);
        }
        else editText.setMinWidth(min_width);

        refresh_showed_text();

        typedArray.recycle();
    }

    private void init_listeners(){
        // Typed text becomes the value, so stepping starts from it. Text that is not a number yet
        // (empty, "-", ".") keeps the previous value.
        editText.addTextChangedListener(main_activity.text_watcher(() -> {
            try {
                value=new BigDecimal(editText.getText().toString());
            } catch (NumberFormatException e) {
                // not a number yet
            }
        }));

        // On release after a long press this click also runs, because the long-click listeners
        // return false. It steps once more and stops the repeating task by cancelling the timer.
        button_minus.setOnClickListener(v->{
            subtract_value();
            timer.cancel();
            timer=new Timer();
        });
        button_plus.setOnClickListener(v->{
            add_value();
            timer.cancel();
            timer=new Timer();
        });

        button_minus.setOnLongClickListener(v->{
            TimerTask task = new TimerTask() {
                public void run() {
                    activity.runOnUiThread(()->subtract_value());
                }
            };
            // Runs the first step at once, then once every 80ms on the timer thread, and hops to
            // the UI thread for each step.
            timer.schedule(task, 0,80);
            // Returning false leaves the press unconsumed, so the release still delivers the click
            // that ends the repeat.
            return false;
        });
        button_plus.setOnLongClickListener(v->{
            TimerTask task = new TimerTask() {
                public void run () {
                    activity.runOnUiThread(() -> add_value());
                }
            };
            timer.schedule(task, 0,80);
            return false;
        });
    }

    // Each timer runs its own thread. Detaching ends it, and with it any long-press repeat still
    // running; attaching starts a fresh one.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        timer.cancel();
        timer=new Timer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }

    void subtract_value(){
        if(available_values!=null) {
            int pos = find_current_value_pos();
            // A position of 0 or 1 means the value is before or equal to the first entry, so there
            // is nothing smaller to step to.
            if (pos <= 1) return;
            // Both even 2i and odd 2i+1 positions step to index i-1. With [1,2,5] and a value of
            // 3, the position is 4 and the value becomes 2.
            value=available_values[pos/2-1];
            refresh_showed_text();
            if (value_changed_lister != null) value_changed_lister.onValueChanged(this);
            return;
        }
        // A step that would go below min is skipped whole rather than clamped, so the value and
        // the listener stay unchanged.
        if (value.subtract(delta).compareTo(min) >= 0) {
            value = value.subtract(delta);
            refresh_showed_text();
            if (value_changed_lister != null) value_changed_lister.onValueChanged(this);
        }
    }

    void add_value(){
        if(available_values!=null){
            int pos=find_current_value_pos();
            // Stops when the value equals the last entry (2n-1) or lies beyond all of them (2n).
            if(pos>=available_values.length*2-1) return;
            // An even position means the value sits just before entry pos/2, so it moves to that
            // entry. An odd position means it equals entry pos/2, so it moves to the next one.
            // With [1,2,5], a value of 3 goes to 5 and a value of 2 goes to 5.
            if(pos%2==0) value=available_values[pos/2];
            else value=available_values[pos/2+1];
            refresh_showed_text();
            if (value_changed_lister != null) value_changed_lister.onValueChanged(this);
            return;
        }
        if(value.add(delta).compareTo(max)<=0) {
            value = value.add(delta);
            refresh_showed_text();
            if (value_changed_lister != null) value_changed_lister.onValueChanged(this);
        }
    }

    // Odd result 2i+1: value equals available_values[i]; even result 2i: value lies just before available_values[i]
    int find_current_value_pos(){
        // Returns at the first entry that is greater than or equal to the value, so with ascending
        // entries the first match wins.
        for(int i=0;i<available_values.length;i++){
            int tmp=available_values[i].compareTo(value);
            if(tmp>0) return i*2;
            if(tmp==0) return i*2+1;
        }
        // The value is larger than every entry, or the list is empty, in which case this returns
        // 0.
        return available_values.length*2;
    }

    private void refresh_showed_text(){
        // Setting the text fires the text watcher, which parses it back into the same value.
        editText.setText(value.toString());
    }

    public BigDecimal get_value() {
        return value;
    }
    /**
     * Changes the value without checking min or max and without notifying the listener.
     */
    public void set_value(String value) {
        this.value = new BigDecimal(value);
        refresh_showed_text();
    }
    public void set_value(int value){
        set_value(String.valueOf(value));
    }
    /**
     * Replaces the stepping rule with these values. They are parsed as BigDecimal and must be in
     * ascending order.
     */
    public void set_available_values(String[] values){
        available_values=new BigDecimal[values.length];
        for(int i=0;i<values.length;i++)available_values[i]=new BigDecimal(values[i]);
    }
    public BigDecimal get_min() {
        return min;
    }
    public void set_min(String min) {
        this.min = new BigDecimal(min);
    }
    public BigDecimal get_max() {
        return max;
    }
    public void set_max(String max) {
        this.max = new BigDecimal(max);
    }
    public BigDecimal get_delta() {
        return delta;
    }
    public void set_delta(String delta) {
        this.delta = new BigDecimal(delta);
    }
    public boolean get_editable(){
        return is_editable;
    }
    public void set_editable(boolean editable){
        is_editable=editable;
        // A disabled field blocks typing, but the buttons still step the value.
        editText.setEnabled(editable);
    }

    public interface onValueChangedListener{
        void onValueChanged(number_selection_view value_view);
    }

    public void set_value_changed_listener(onValueChangedListener lsn){
        value_changed_lister =lsn;
    }
}
