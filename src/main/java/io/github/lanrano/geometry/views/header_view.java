/*
 * A title bar that inflates a layout holding a title, a close button and a "more" button, and
 * exposes setters for the title text and the two click listeners. The title and the more button's
 * visibility can come from XML attributes or from code. Hiding uses INVISIBLE, so the button keeps
 * its space and the title stays where it is.
 */
package io.github.lanrano.geometry.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.lanrano.geometry.R;

public class header_view extends LinearLayout {

    private View close_button;
    private View more_button;
    private TextView title_view;

    /**
     * In the layout editor the view is left empty and the fields stay null; the one-argument form
     * skips attributes, so the title is unset and the more button keeps its layout visibility.
     */
    public header_view(Context context) {
        super(context);
        if (isInEditMode())
        {
            return;
        }
        initView(context);
    }

    public header_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode())
        {
            return;
        }
        initView(context);
        initAttrs(context,attrs);
    }

    public header_view(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode())
        {
            return;
        }
        initView(context);
        initAttrs(context,attrs);
    }

    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.header_view, this, true);
        close_button=findViewById(R.id.button_close);
        more_button=findViewById(R.id.button_more);
        title_view=findViewById(R.id.text_title);
    }

    private void initAttrs(Context context, AttributeSet attrs)
    {
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.header_view);
        title_view.setText(typedArray.getString(R.styleable.header_view_hv_title));
        // The more button is shown unless hv_more_enabled is false.
        if(!typedArray.getBoolean(R.styleable.header_view_hv_more_enabled,true))
        {
            more_button.setVisibility(INVISIBLE);
        }
        else
        {
            more_button.setVisibility(VISIBLE);
        }
        typedArray.recycle();
    }

    public void setTitle(String title)
    {
        title_view.setText(title);
    }

    public void setCloseListener(OnClickListener listener)
    {
        close_button.setOnClickListener(listener);
    }

    public void setMoreListener(OnClickListener listener)
    {
        more_button.setOnClickListener(listener);
    }

    public void set_more_enabled(boolean enabled)
    {
        if(enabled)
        {
            more_button.setVisibility(VISIBLE);
        }
        else
        {
            more_button.setVisibility(INVISIBLE);
        }
    }

}
