/*
 * Provides three text-rendering helpers that share the host TextView's text size and color.
 * my_quote_span indents every line of a paragraph and draws a translucent stripe in its margin.
 * CenteredImageSpan places a drawable inline, centered on the text line. latex_drawable renders a
 * LaTeX formula through JLaTeXMath and sizes itself to match, so it can be drawn by an image span.
 */
package io.github.lanrano.geometry.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.scilab.forge.jlatexmath.core.AjLatexMath;
import org.scilab.forge.jlatexmath.core.Insets;
import org.scilab.forge.jlatexmath.core.TeXConstants;
import org.scilab.forge.jlatexmath.core.TeXFormula;
import org.scilab.forge.jlatexmath.core.TeXIcon;

public class my_span {
    /**
     * Scales its stripe and gap widths by the TextView's current text size, so the host view must
     * be non-null before layout or drawing begins.
     */
    public static class my_quote_span implements LeadingMarginSpan{

        //以下为参数
        private final int mColor;
        /**
         * 引用符宽度
         */
        private final int mStripeWidth;
        /**
         * 引用符与字之间间距
         */
        private final int mGapWidth;

        TextView textView;
        /**
         * Gives the text size in density-independent units divided by 18, so text at 18dp draws
         * the widths unscaled. For example, 36px at density 2 is 18dp, which gives a factor of 1.
         * The factor is recomputed on every call, so text size changes take effect.
         */
        float cal_factor(){
            return textView.getPaint().getTextSize()/textView.getPaint().density/18;
        }
        public my_quote_span(int mColor, int mStripeWidth, int mGapWidth, TextView textView) {
            this.mColor = mColor;
            this.mStripeWidth = mStripeWidth;
            this.mGapWidth = mGapWidth;
            this.textView=textView;
        }
        /**
         * 返回当前第一行前是否空出相应宽度 返回值为一个px值
         */
        @Override
        public int getLeadingMargin(boolean first) {
            // Ignores first, so every line of the paragraph gets the same indent of stripe plus
            // gap.
            return (int)((mStripeWidth + mGapWidth)*cal_factor());
        }
        /**
         * 绘制图形
         */
        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
            // The Paint is shared with the text drawing, so its style and color are saved here and
            // restored afterwards.
            Paint.Style style = p.getStyle();
            int color = p.getColor();
            p.setStyle(Paint.Style.FILL);
            p.setColor(textView.getCurrentTextColor());
            // Applied after setColor, because setColor would otherwise overwrite the alpha.
            p.setAlpha(48);
            // dir is -1 for right-to-left paragraphs, so multiplying by it makes the stripe extend
            // leftward from x.
            c.drawRect(x, top, x + mStripeWidth * dir * cal_factor(), bottom, p);
            //恢复
            p.setStyle(style);
            // Restoring the color also restores its original alpha.
            p.setColor(color);
        }
    }
    /**
     * Replaces ImageSpan's sizing and drawing so the image's vertical center lines up with the
     * text's vertical center, not with its baseline.
     */
    public static class CenteredImageSpan extends ImageSpan{
        private WeakReference<Drawable> mDrawableRef;

        public CenteredImageSpan(Drawable b) {
            super(b);
        }
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getCachedDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                //ascent, descent, top and bottom are all the same for those images that are aligned center
                Paint.FontMetricsInt tempMetrics = paint.getFontMetricsInt();
                int textHeight = tempMetrics.descent - tempMetrics.ascent;
                int rectHeight = rect.bottom - rect.top;

                // The text's center lies at ascent + textHeight/2 relative to the baseline. With
                // ascent -28, descent 8 and a 50px image, textHeight is 36 and the center is -10,
                // so ascent becomes -35 and bottom becomes 15.
                fm.ascent = (textHeight / 2 + tempMetrics.ascent) - (rectHeight / 2);
                fm.top = fm.ascent;
                fm.bottom = (textHeight / 2 + tempMetrics.ascent) + (rectHeight / 2);
                fm.descent = fm.bottom;
            }
            // The span's width is the drawable's right edge, which assumes its bounds start at x =
            // 0.
            return rect.right;
        }
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getCachedDrawable();
            canvas.save();
            Paint.FontMetricsInt tempMetrics = paint.getFontMetricsInt();
            int textHeight = tempMetrics.descent - tempMetrics.ascent;
            //y represents the baseline; center the drawable vertically on the text
            canvas.translate(x, y + tempMetrics.descent - (textHeight / 2) - ((drawable.getBounds().bottom - drawable.getBounds().top) / 2));
            drawable.draw(canvas);
            canvas.restore();
        }
        /**
         * Returns the drawable, cached through a weak reference.
         */
        private Drawable getCachedDrawable() {
            WeakReference<Drawable> wr = mDrawableRef;
            Drawable d = null;

            if (wr != null)
                d = wr.get();

            // Rebuilds the reference from getDrawable when none exists yet or when the weakly held
            // drawable has been collected.
            if (d == null) {
                d = getDrawable();
                mDrawableRef = new WeakReference<>(d);
            }

            return d;
        }
    }

    /**
     * Paints a formula at its own origin. Its bounds equal the rendered icon's size, so an image
     * span can size and place it.
     */
    public static class latex_drawable extends Drawable {
        TextView textView;
        public void setTextView(TextView textView){
            this.textView=textView;
        }
        int color;
        float scale_factor=1;
        /**
         * Has no TextView, so the formula renders at a fixed size of 14 in this color.
         */
        public latex_drawable(String latex,int color){
            this.color=color;
            init(latex);
        }
        /**
         * Follows the TextView's text size times scale_factor, and its current text color at draw
         * time.
         */
        public latex_drawable(String latex,TextView textView,float scale_factor){
            this.textView=textView;
            this.scale_factor=scale_factor;
            init(latex);
        }
        TeXFormula formula;
        TeXIcon icon;
        private void init(String latex){
            formula = new TeXFormula(true, latex);
            init_icon();
        }
        private void init_icon(){
            TeXFormula.TeXIconBuilder iconBuilder = formula.new TeXIconBuilder()
                    .setStyle(TeXConstants.STYLE_DISPLAY);
            // The text size in pixels divided by density gives dp. For example, 42px at density 3
            // with a scale of 1 gives a size of 14.
            icon=iconBuilder.setSize(textView==null?14:textView.getPaint().getTextSize()*scale_factor/textView.getPaint().density).build();
            icon.setInsets(new Insets(5, 15, 5, 15));
            // Resetting the bounds here means that spans asking for the size after
            // update_text_size see the rebuilt dimensions.
            setBounds(0, 0, icon.getIconWidth(), icon.getIconHeight());
        }
        @Override
        public void setAlpha(int i) { }

        @Override
        public void setColorFilter(ColorFilter colorFilter) { }
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void draw(Canvas canvas) {
            // The library keeps the color as shared state, so it is set again on every draw,
            // before painting.
            if(textView!=null)AjLatexMath.setColor(textView.getCurrentTextColor());
            else AjLatexMath.setColor(color);
            icon.paintIcon(canvas,0,0);
        }
        /**
         * Must be called after the TextView's text size changes; otherwise the formula keeps the
         * size it was built with.
         */
        public void update_text_size(){
            init_icon();
        }

    }
}
