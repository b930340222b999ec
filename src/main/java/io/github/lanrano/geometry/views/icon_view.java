/*
 * A text view that draws its text with an icon font loaded from the app assets, so characters in
 * its text render as icons. The typeface is loaded on first use and cached in a static field
 * shared by every instance and by callers of getTf.
 */
package io.github.lanrano.geometry.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class icon_view extends AppCompatTextView {

    static Typeface tf;
    /**
     * Loads the font from assets only when the cache is empty, and returns the cached typeface
     * after that.
     */
    public static Typeface getTf(Context context)
    {
        if(tf==null) tf=Typeface.createFromAsset(context.getAssets(),"fonts/icons.ttf");
        return tf;
    }

    private void set_tf(Context context)
    {
        getTf(context);
        this.setTypeface(tf);
    }

    public icon_view(Context context) {
        super(context);
        set_tf(context);
    }

    public icon_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        set_tf(context);
    }

    public icon_view(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        set_tf(context);
    }


}
