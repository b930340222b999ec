/*
 * Robolectric tests for latex_view in each text type (LaTeX, Markdown, pure). They set text,
 * measure with an unbounded spec, and check the validity flag, the shown text and the spans. For a
 * formula that parses, they also check its size and the colour and place of its painted pixels.
 * The helper covered maps the i-th span of a type back to the characters it spans. Each test gets
 * its own activity and view, because JUnit creates a new instance per test.
 */
package io.github.lanrano.geometry.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Bitmap and Canvas really draw, so getPixel in the first test reads
 * the rendered formula.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class latex_view_test {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    latex_view view = new latex_view(activity);

    {
        // -2 is WRAP_CONTENT for both sides, so measuring sizes the view to its content. This
        // initializer runs after the field initializers, so view is already set.
        view.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
    }

    void measure() {
        // The same UNSPECIFIED spec is used for width and height, so no bound limits the content's
        // size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    @Test
    public void bad_formula_falls_back_to_text_good_one_is_measured_and_painted_in_its_colour() {
        // a stray closing brace cannot be parsed: the raw text is shown instead
        view.setText("a}b{");
        measure();
        // is_valid records that parsing failed.
        assertFalse(view.is_valid);
        assertEquals("a}b{", view.getText().toString());

        // The colour is set before the formula, and the pixel loop below expects it on every
        // painted pixel.
        view.setLaTeXColor(Color.RED);
        view.setPadding(30, 0, 0, 0);
        view.setText("\\frac{a}{b}+x^2");
        measure();
        assertTrue(view.is_valid);
        assertTrue(view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0);
        // The bitmap is exactly the measured size, and layout uses the same bounds, so draw covers
        // the whole bitmap and nothing is clipped.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
        view.draw(new Canvas(bitmap));
        // every painted pixel is red (glyph edges are only partly opaque) and lies inside the
        // insets: the left padding and 10 pixels on top
        int painted = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    painted++;
                    assertTrue(x >= 30 && y >= 10);
                    // getPixel returns unpremultiplied colour, so an edge pixel keeps pure red
                    // RGB. OR-ing in full alpha then lets it compare equal to Color.RED.
                    assertEquals(Color.RED, bitmap.getPixel(x, y) | 0xff000000);
                }
        // Requiring more than 20 pixels keeps the test from passing when nothing was drawn at all.
        assertTrue(painted > 20);
    }

    @Test
    public void markdown_gives_spans() {
        view.setTextType(latex_view.TEXT_MARKDOWN);
        view.setText("**b** x^2^ H~2~O ~~gone~~ *$x^2$* $a_1*b$");
        measure();
        Spanned s = (Spanned) view.getText();
        // The markers **, ^…^, ~…~ and ~~…~~ are removed, and each $…$ keeps its source without
        // the dollar signs as text. For example, x^2^ becomes x2 and H~2~O becomes H2O.
        assertEquals("b x2 H2O gone x^2 a_1*b", s.toString());
        // Spans are picked by index in getSpans order; here the bold span comes first and the span
        // around the formula x^2 second.
        assertEquals("b", covered(s, StyleSpan.class, 0));
        assertEquals(Typeface.BOLD, s.getSpans(0, s.length(), StyleSpan.class)[0].getStyle());
        assertEquals("x^2", covered(s, StyleSpan.class, 1));
        assertEquals("2", covered(s, SuperscriptSpan.class, 0));
        assertEquals("2", covered(s, SubscriptSpan.class, 0));
        assertEquals("gone", covered(s, StrikethroughSpan.class, 0));
        // Each inline formula becomes one CenteredImageSpan over its source text. The star in
        // a_1*b stays inside the formula and does not start emphasis.
        assertEquals("x^2", covered(s, my_span.CenteredImageSpan.class, 0));
        assertEquals("a_1*b", covered(s, my_span.CenteredImageSpan.class, 1));
    }

    @Test
    public void pure_text_shows_the_stored_text_after_type_and_style_changes() {
        // Switching to pure text shows the stored source unchanged, not a rendering of it.
        view.setText("x_1");
        view.setTextType(latex_view.TEXT_PURE);
        assertEquals("x_1", view.getText().toString());
        view.setTextType(latex_view.TEXT_MARKDOWN);
        // The Markdown source is stored with its markers, so going back to pure text shows them
        // again.
        view.setText("**b**");
        view.setTextType(latex_view.TEXT_PURE);
        assertEquals("**b**", view.getText().toString());
        // italic text gets one trailing no-break space however often the style is set
        view.setTypeface(null, Typeface.ITALIC);
        view.setTypeface(null, Typeface.ITALIC);
        // text keeps the stored source, so the trailing space exists only in the shown text.
        assertEquals("**b**", view.text);
        assertEquals("**b**\u00a0", view.getText().toString());
    }

    @Test
    public void shown_markdown_follows_new_text() {
        // The view is attached to a window and the looper is idled after each setText, so the
        // check sees the shown text after pending work has run. The second text must replace what
        // was shown for the first.
        activity.setContentView(view);
        view.setTextType(latex_view.TEXT_MARKDOWN);
        view.setText("**a**");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a", view.getText().toString());
        view.setText("**c**");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c", view.getText().toString());
    }

    /**
     * Returns the characters under the i-th span of the given type, in getSpans order; an index
     * past the number of such spans throws ArrayIndexOutOfBoundsException.
     */
    static String covered(Spanned s, Class<?> type, int i) {
        Object span = s.getSpans(0, s.length(), type)[i];
        return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
    }
}
