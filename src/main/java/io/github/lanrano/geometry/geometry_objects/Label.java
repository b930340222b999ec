/*
 * Text label for a geometry object, holding its position, colour, size and a font bitmask. When
 * built with a Context it also creates a latex_view set up from those values, and refresh_view_pos
 * places that view through its layout margins. LaTeX, markdown, bold, italic and underline are
 * bits of font. Labels are stored as a 29-byte header followed by the text bytes. get_info dumps
 * every instance field by reflection.
 */
package io.github.lanrano.geometry.geometry_objects;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;

import io.github.lanrano.geometry.tools;
import io.github.lanrano.geometry.views.latex_view;
import io.github.lanrano.geometry.views.my_span;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Label {
    public boolean is_visible;
    public double x, y;
    public String text;
    /**
     * font is an OR of the FONT_* flags; for example, 3 means LaTeX and bold.
     */
    public int color, font, size;
    public static final int FONT_LATEX = 1;
    public static final int FONT_BOLD = 1 << 1;
    public static final int FONT_ITALIC = 1 << 2;
    public static final int FONT_UNDERLINE = 1 << 3;
    public static final int FONT_MARKDOWN = 1 << 4;
    /**
     * Kept so that copy() can build a fresh view.
     */
    Context context;
    public latex_view view;
    /**
     * Leaves view null and is_visible false; set_is_visible and refresh_view_pos check for a null
     * view.
     */
    public Label() {

    }
    public Label(Context context, String text) {
        this(context, text, Color.BLACK, 18, 0);
    }
    public Label(Context context, String text, int color, int size, int font) {
        this.text = text;
        this.color = color;
        this.size = size;
        this.font = font;
        is_visible = true;
        if (context != null) {
            this.context = context;
            view = new latex_view(context);
            // If both the LaTeX and markdown bits are set, LaTeX wins.
            view.setTextType(isLaTeX() ? latex_view.TEXT_LATEX : (isMarkdown() ? latex_view.TEXT_MARKDOWN : latex_view.TEXT_PURE));
            view.setTypeface(null, (isBold() ? android.graphics.Typeface.BOLD : 0) |
                    (isItalic() ? android.graphics.Typeface.ITALIC : 0));
            view.setLaTeXColor(color);
            view.setPadding(15, 5, 15, 5);
            view.show_safe_text = true;
            view.setText(text);
            view.setLaTeXSize(size);
            // The width is measured only after the text and size are set. The height wraps the
            // content.
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(measure_width(view),
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(param);
        }
    }

    public void set_is_visible(boolean is_visible) {
        this.is_visible = is_visible;
        if (view == null) {
            return;
        }
        if (is_visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the label but keeps its layout space.
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void set_color(int color) {
        this.color = color;
        view.setLaTeXColor(color);
    }

    public void set_text_size(int size) {
        this.size = size;
        view.setLaTeXSize(size);
    }

    public boolean isLaTeX() {return (font & FONT_LATEX) == FONT_LATEX;}
    public boolean isBold() {return (font & FONT_BOLD) == FONT_BOLD;}
    public boolean isItalic() {return (font & FONT_ITALIC) == FONT_ITALIC;}
    public boolean isUnderlined() {return (font & FONT_UNDERLINE) == FONT_UNDERLINE;}
    public boolean isMarkdown() {return (font & FONT_MARKDOWN) == FONT_MARKDOWN;}

    public static int measure_width(View view) {
        // An UNSPECIFIED spec lets the view report its natural width.
        int specSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(specSize, specSize);
        return view.getMeasuredWidth();
    }

    public void refresh_view_pos() {
        if (view == null) {
            return;
        }
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The position is applied as the left and top margins, cut to int, so x = 12.7 becomes 12.
        param.setMargins((int) x, (int) y, 0, 0);
    }

    public void setup_span(SpannableString ss, int start, int end, int text_size) {
        // The LaTeX case replaces the range with an image drawn from the view's safe text. The
        // underline and markdown bits are not applied here.
        if (isLaTeX()) {
            my_span.latex_drawable drawable = new my_span.latex_drawable(view.text_safe, text_size);
            // replace with a span that centers its drawable in the text
            ss.setSpan(new my_span.CenteredImageSpan(drawable),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (isBold() | isItalic()) {
            ss.setSpan(new StyleSpan((isBold() ? android.graphics.Typeface.BOLD : 0) |
                            (isItalic() ? android.graphics.Typeface.ITALIC : 0)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public Label copy() {
        // The copy gets its own view instead of sharing this one.
        Label new_label = new Label(context, text, color, size, font);
        new_label.is_visible = is_visible;
        new_label.x = x;
        new_label.y = y;
        return new_label;
    }

    public byte[] generate_bytes() {
        // Header layout: 1 visibility byte, two 8-byte doubles, then three 4-byte ints, 29 bytes
        // in all. The text follows in the platform default charset, the same one decode_bytes
        // reads it with.
        byte[] object_bytes = text.getBytes();
        ByteBuffer buffer = ByteBuffer
                .allocate(29 + object_bytes.length)
                .put(tools.getBytes(is_visible))
                .put(tools.getBytes(x)).put(tools.getBytes(y))
                .put(tools.getBytes(color)).put(tools.getBytes(size)).put(tools.getBytes(font))
                .put(object_bytes);
        return buffer.array();
    }

    static public Label decode_bytes(Context context, byte[] bytes, int version) {
        // An empty array means no label.
        if (bytes.length == 0) {
            return null;
        }
        boolean b_v;
        double b_x, b_y;
        int b_color, b_size, b_font;
        String b_text;
        int n = 0, i = 1, x = 9, y = 17, c = 21, s = 25, f = 29;
        b_v = tools.getBoolean(Arrays.copyOfRange(bytes, n, i));
        b_x = tools.getDouble(Arrays.copyOfRange(bytes, i, x));
        b_y = tools.getDouble(Arrays.copyOfRange(bytes, x, y));
        b_color = tools.getInt(Arrays.copyOfRange(bytes, y, c));
        b_size = tools.getInt(Arrays.copyOfRange(bytes, c, s));
        b_font = tools.getInt(Arrays.copyOfRange(bytes, s, f));
        b_text = new String(Arrays.copyOfRange(bytes, f, bytes.length));
        Label label = new Label(context, b_text, b_color, b_size, b_font);
        // Going through set_is_visible passes the flag to the view. refresh_view_pos then runs
        // after x and y are set.
        label.set_is_visible(b_v);
        label.x = b_x;
        label.y = b_y;
        label.refresh_view_pos();
        return label;
    }

    public String get_info() {
        // Collects the fields declared on this class and every superclass, then prints each
        // non-static one. Views are printed through their own get_info and strings are quoted. A
        // field that cannot be read prints its stack trace and is skipped.
        List<Field> field_list = new ArrayList(Arrays.asList(getClass().getDeclaredFields()));
        Class tmp_class = getClass().getSuperclass();
        while (tmp_class != null) {
            field_list.addAll(Arrays.asList(tmp_class.getDeclaredFields()));
            tmp_class = tmp_class.getSuperclass();
        }
        StringBuilder info = new StringBuilder();
        for (Field field: field_list) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                info.append("        ").append(field.getName()).append(": ");
                if (latex_view.class.isAssignableFrom(field.getType())) {
                    latex_view view = (latex_view) field.get(this);
                    if (view == null) {
                        info.append("null");
                    }
                    else {
                        info.append("\n").append(view.get_info());
                    }
                }
                else if (String.class.isAssignableFrom(field.getType())) {
                    info.append("\"").append(field.get(this)).append("\"");
                }
                else {
                    info.append(field.get(this));
                }
                info.append("\n");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return info.toString();
    }
}
