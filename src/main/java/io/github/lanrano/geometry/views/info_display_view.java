/*
 * A collapsible list with a header row showing a title and an item count in parentheses. Tapping
 * the header row toggles the content area and rotates an arrow. add_info appends a text row that
 * reports its zero-based insertion index when tapped. Expanding, collapsing and adding an item all
 * call the height listener, so a parent can re-measure.
 */
package io.github.lanrano.geometry.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.lanrano.geometry.R;

public class info_display_view extends LinearLayout {

    TextView title;
    TextView info_num_view;
    LinearLayout content_layout;
    /**
     * Count of items added so far; it is the index given to the next item and the number shown as
     * "(n)".
     */
    int info_display_num=0;
    Context context;

    public info_display_view(Context context) {
        super(context);
        init_view(context);
    }

    public info_display_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_view(context);
    }

    public info_display_view(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_view(context);
    }

    private onHeightChangedListener height_changed_lister;
    public void set_height_changed_listener(onHeightChangedListener listener)
    {
        height_changed_lister=listener;
    }

    private void init_view(Context context) {
        this.context=context;
        this.setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.info_display_view, this, true);
        title=findViewById(R.id.info_display_title);
        info_num_view=findViewById(R.id.info_display_num);
        content_layout=findViewById(R.id.content_layout);
        // The first child of the inflated layout acts as the header and toggles content_layout.
        this.getChildAt(0).setOnClickListener(v -> {
            View expand_view=findViewById(R.id.info_expand);
            Animation animation;
            if(content_layout.getVisibility()==GONE)
            {
                animation=AnimationUtils.loadAnimation(context,R.anim.rotation_clockwise_90);
                animation.setFillAfter(true);
                expand_view.startAnimation(animation);
                content_layout.setVisibility(VISIBLE);
            }
            else
            {
                animation=AnimationUtils.loadAnimation(context,R.anim.rotation_anticlockwise_90);
                animation.setFillAfter(true);
                expand_view.startAnimation(animation);
                content_layout.setVisibility(GONE);
            }
            if(height_changed_lister!=null)
            {
                height_changed_lister.onHeightChanged(this);
            }
        });
    }

    private onItemTouchedListener mOnItemTouchedListener;

    public void setOnItemTouchedListener(onItemTouchedListener listener)
    {
        mOnItemTouchedListener=listener;
    }

    /**
     * Builds one row holding a text view indented 50 px on the left; its click reports the index
     * captured here.
     */
    private LinearLayout generate_info_layout(String s)
    {
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        TextView textView=new TextView(context);
        textView.setText(s);
        textView.setPadding(50,0,0,0);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        // The index is captured before add_info increments the count, so the first item reports 0,
        // the second 1, and so on.
        int i=info_display_num;
        textView.setOnClickListener(v -> {
            if(mOnItemTouchedListener!=null)
            {
                mOnItemTouchedListener.onItemTouched(i);
            }
        });
        linearLayout.addView(textView);
        return linearLayout;
    }

    public void set_title(String s)
    {
        title.setText(s);
    }

    /**
     * Appends the row, updates the "(n)" label, then notifies the height listener.
     */
    public void add_info(String s)
    {
        LinearLayout linearLayout=generate_info_layout(s);
        content_layout.addView(linearLayout);
        info_display_num++;
        info_num_view.setText("("+info_display_num+")");
        if(height_changed_lister!=null)
        {
            height_changed_lister.onHeightChanged(this);
        }
    }

    public interface onItemTouchedListener
    {
        void onItemTouched(int id);
    }

    public interface onHeightChangedListener
    {
        void onHeightChanged(info_display_view view);
    }

}
