/*
 * A radio button whose text uses the icon font from the assets. It keeps its own static cache,
 * separate from the one in icon_view, so the font is loaded once for this class on first
 * construction and then reused by every instance.
 */
package io.github.lanrano.geometry.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class icon_view_radioButton extends AppCompatRadioButton {

    static Typeface tf;

    private void set_tf(Context context)
    {
        if(tf==null) tf=Typeface.createFromAsset(context.getAssets(),"fonts/icons.ttf");
        this.setTypeface(tf);
    }

    public icon_view_radioButton(Context context) {
        super(context);
        set_tf(context);
    }

    public icon_view_radioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        set_tf(context);
    }

    public icon_view_radioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        set_tf(context);
    }

}
