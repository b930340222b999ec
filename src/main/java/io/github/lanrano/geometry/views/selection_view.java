/*
 * Provides a labelled row that shows the current choice from a comma-separated list. Tapping it
 * opens a single-choice dialog, and a pick updates the shown text and notifies the listener. An
 * optional help icon opens a dialog containing the title and help text. Attributes are read before
 * init, because init relies on show_help to decide whether to attach the help action.
 */
package io.github.lanrano.geometry.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.lanrano.geometry.R;

public class selection_view extends LinearLayout {
    private TextView title_view,current_selection_view,require_help_view;
    /**
     * Starts out empty, so a row built in code ignores taps until the selections are filled.
     */
    String[] selections=new String[0];
    int selected_index;
    String title,help_text;
    boolean show_help;
    onSelectedChangedListener selectedChangedListener;
    public selection_view(Context context) {
        super(context);
        initView(context);
        init();
    }

    public selection_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttrs(context,attrs);
        init();
    }

    public selection_view(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttrs(context,attrs);
        init();
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.selection_view,this,true);
        title_view=findViewById(R.id.selection_name);
        current_selection_view=findViewById(R.id.current_selection);
        require_help_view=findViewById(R.id.help);
    }
    private void init(){
        this.setOnClickListener(v->{
            // With no choices there is nothing to show, so the tap is ignored.
            if(selections.length==0)return;
            // The current index is checked in the dialog. A pick sets it, notifies the listener
            // and closes the dialog at once, without a confirm button.
            new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(selections, selected_index, (dialog, which) -> {
                        set_selected(which);
                        if(selectedChangedListener!=null)selectedChangedListener.onSelectedChanged(this);
                        dialog.dismiss();
                    })
                    .setCancelable(true).show();
        });
        // Evaluated only once, at construction, so a row built in code or with the help attribute
        // unset never gets a help action.
        if(show_help)require_help_view.setOnClickListener(v->{
            new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(help_text)
                    .setPositiveButton("我知道了",null)
                    .show();
        });
    }
    private void initAttrs(Context context,AttributeSet attrs){
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.selection_view);
        title=typedArray.getString(R.styleable.selection_view_sv_title);
        title_view.setText(title);

        String available_selections_strings = typedArray.getString(R.styleable.selection_view_sv_selections);
        if(available_selections_strings!=null){
            // Split on commas only. A non-empty string always yields at least one entry.
            selections=available_selections_strings.split(",");
        }
        selected_index=typedArray.getInt(R.styleable.selection_view_sv_selected_index,0);
        // Only a non-empty list is indexed, so a missing attribute cannot cause an out-of-range
        // access here.
        if(available_selections_strings==null||available_selections_strings.length()==0){
            current_selection_view.setText("");
        }
        else set_selected(selected_index);

        // The icon becomes visible only when this attribute is true; otherwise it keeps the
        // visibility the layout gives it.
        show_help=typedArray.getBoolean(R.styleable.selection_view_sv_show_help,false);
        if(show_help) require_help_view.setVisibility(VISIBLE);
        help_text=typedArray.getString(R.styleable.selection_view_sv_help_text);
        if(help_text==null)help_text="";



        typedArray.recycle();
    }

    public void setTitle(String text){
        title=text;
        title_view.setText(text);
    }
    public void set_selected(int index){
        selected_index=index;
        // The index must be within selections; otherwise this throws
        // ArrayIndexOutOfBoundsException. It does not notify the listener.
        current_selection_view.setText(selections[index]);
    }
    public int get_selected(){
        return selected_index;
    }

    public interface onSelectedChangedListener {
        void onSelectedChanged(selection_view selection_view);
    }
    public void setSelectedChangedListener(onSelectedChangedListener lsn){
        selectedChangedListener=lsn;
    }
}
