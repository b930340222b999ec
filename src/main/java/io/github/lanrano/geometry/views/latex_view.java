/*
 * Displays a string in one of three modes chosen by text_type: plain text handed to the TextView,
 * a LaTeX formula compiled with JLaTeXMath and painted as an icon, or Markdown parsed by a shared
 * CommonMark parser and turned into a styled Spanned by a nested visitor. Setters store the text
 * and raise need_update rather than rebuilding at once, and onMeasure and onDraw call
 * update_if_need to rebuild the icon or spanned text first. In LaTeX mode the TextView's own text
 * is emptied, its measured size is replaced by the icon size, and the icon is painted on top. A
 * formula that fails to compile falls back to plain text or to nothing, as error_show_type says.
 */
package io.github.lanrano.geometry.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import io.github.lanrano.geometry.R;
import io.github.lanrano.geometry.myUI;
import io.github.lanrano.geometry.views.markdown.markdown_ext_delete;
import io.github.lanrano.geometry.views.markdown.markdown_ext_latex;
import io.github.lanrano.geometry.views.markdown.markdown_ext_latex_inline;
import io.github.lanrano.geometry.views.markdown.markdown_ext_subscript;
import io.github.lanrano.geometry.views.markdown.markdown_ext_superscript;
import io.github.lanrano.geometry.web_activity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.commonmark.Extension;
import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.BlockQuote;
import org.commonmark.node.BulletList;
import org.commonmark.node.Code;
import org.commonmark.node.CustomBlock;
import org.commonmark.node.CustomNode;
import org.commonmark.node.Document;
import org.commonmark.node.Emphasis;
import org.commonmark.node.FencedCodeBlock;
import org.commonmark.node.HardLineBreak;
import org.commonmark.node.Heading;
import org.commonmark.node.Image;
import org.commonmark.node.Link;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.node.SoftLineBreak;
import org.commonmark.node.StrongEmphasis;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;
import org.scilab.forge.jlatexmath.core.AjLatexMath;
import org.scilab.forge.jlatexmath.core.Insets;
import org.scilab.forge.jlatexmath.core.TeXConstants;
import org.scilab.forge.jlatexmath.core.TeXFormula;
import org.scilab.forge.jlatexmath.core.TeXIcon;

public class latex_view extends AppCompatTextView {

    /**
     * When true, setText compiles the brace-balanced copy from generate_safe_string instead of the
     * raw text.
     */
    public boolean show_safe_text;
    public static final int ERROR_SHOW_PLAIN_TEXT=1;
    public static final int ERROR_SHOW_NOTHING=2;
    public static final int TEXT_PURE=1;
    public static final int TEXT_LATEX=2;
    public static final int TEXT_MARKDOWN=3;

    /**
     * One parser shared by every instance; the static block below builds it once with the inline
     * LaTeX, superscript, subscript and strikethrough extensions, so their custom nodes reach
     * my_markdown_visitor.
     */
    static Parser parser;
    static List<Extension> extensions;
    static {
        extensions=new ArrayList<>();
        extensions.add(markdown_ext_latex_inline.create());
        extensions.add(markdown_ext_superscript.create());
        extensions.add(markdown_ext_subscript.create());
        extensions.add(markdown_ext_delete.create());

        parser=Parser.builder().extensions(extensions).build();
    }
    /**
     * Set by setText, setLaTeXSize and setLaTeXColor, and cleared only in update_if_need, so any
     * number of changes between frames cost one rebuild.
     */
    boolean need_update=false;
    void update_if_need(){
        if(need_update){
            // The icon is rebuilt only for a formula that compiled, since reset_icon dereferences
            // formula, which is null after a failure.
            if(is_valid&&is_latex())
                reset_icon();
            if(is_markdown()){
                super.setText(generate_spanned_markdown());
            }
            need_update=false;
        }
    }
    public boolean is_pure_text(){
        return (text_type==TEXT_PURE);
    }
    public boolean is_latex(){
        return (text_type== TEXT_LATEX);
    }
    public boolean is_markdown(){
        return (text_type== TEXT_MARKDOWN);
    }
    public boolean is_italic(){
        return (text_style& Typeface.ITALIC)!=0;
    }

    /**
     * Formula drawables of the last Markdown build, replaced wholesale by
     * generate_spanned_markdown each time.
     */
    List<my_span.latex_drawable> latex_drawables=new ArrayList<>();

    public int color=Color.BLACK;
    int text_style=Typeface.NORMAL;
    public int text_type= TEXT_LATEX;
    public int error_show_type= ERROR_SHOW_PLAIN_TEXT;
    /**
     * True only after a LaTeX formula compiles; onDraw and onMeasure ignore the icon while it is
     * false.
     */
    public boolean is_valid;
    public String text;
    public String text_safe;
    TeXFormula formula;
    TeXIcon icon;
    /**
     * Icon size in pixels from reset_icon, each capped at 10000, and used as the measured size in
     * LaTeX mode.
     */
    public int width,height;
    Node markdown;

    public latex_view(Context context) {
        this(context, null);
    }

    public latex_view(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public latex_view(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode())
            return;
        // Runs the attribute text through setText, so with the default TEXT_LATEX any text set in
        // the layout is compiled as a formula.
        setText(getText().toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        update_if_need();
        // In LaTeX mode the TextView text was set to "", so super draws only the background before
        // the icon is painted at the origin.
        super.onDraw(canvas);
        if(!is_valid||!is_latex())return;
        canvas.drawColor(Color.TRANSPARENT);
        // The formula color is set again before painting because setColor is called on the
        // AjLatexMath class, not on this view.
        AjLatexMath.setColor(color);
        icon.paintIcon(canvas,0,0);
        return;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        update_if_need();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(!is_valid||!is_latex())return;
        // Replaces the size TextView computed for its empty text with the icon's size, ignoring
        // the incoming measure specs.
        setMeasuredDimension(width,height);
        return;
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Only plain text keeps a typeface; in LaTeX and Markdown modes the typeface is reset and
        // text_style forced to NORMAL, so is_italic is false there.
        if(is_pure_text()){
            super.setTypeface(tf, style);
            text_style=style;
            // Italic text gets a trailing no-break space; otherwise setText resends the unpadded
            // text.
            if((tf!=null&&tf.isItalic())||is_italic())
                super.setText(text+"\u00a0");
            else
                setText(text);
        }
        else{
            super.setTypeface(null);
            text_style=Typeface.NORMAL;
        }
    }

    public void setText(String text) {
        setText(text,true);
    }
    public void setText(String text,boolean skip_unchanged) {
        // With skip_unchanged true, unchanged LaTeX text returns early so the formula is not
        // recompiled; setTextType passes false to force a rebuild after the type changes.
        if(skip_unchanged&&is_latex()&&text.equals(this.text)) //if the text is not changed, do nothing to avoid recompiling formula
            return;
        this.text=text;
        if(!is_latex()) {
            if(is_markdown()){
                // The parse happens now, but the Spanned build waits for update_if_need so that it
                // sees the current size and color.
                markdown=parser.parse(this.text);
                need_update=true;
                // Nothing else changes the TextView here, so ask for the rebuild explicitly.
                requestLayout();
                invalidate();
            }
            else{
                // Plain text gets the same no-break-space padding as in setTypeface when the style
                // is italic.
                if(is_italic()) super.setText(this.text+"\u00a0");
                else super.setText(this.text);
            }
            return;
        }
        try {
            AjLatexMath.setColor(color);
            // The safe string is always built and stored in text_safe, even when show_safe_text is
            // false and the raw text is compiled.
            text_safe= generate_safe_string(this.text);
            if(show_safe_text)
                formula = new TeXFormula(true, text_safe);
            else
                formula = new TeXFormula(true, this.text);
            // Clearing the TextView text leaves drawing and size to the icon, which onDraw and
            // onMeasure supply once update_if_need has built it.
            super.setText("");
            is_valid=true;
            need_update=true;
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing formula and is_valid together keeps update_if_need from building an icon
            // out of a stale formula.
            is_valid=false;
            formula=null;
            if(error_show_type== ERROR_SHOW_PLAIN_TEXT)
                if(is_italic())
                    super.setText(this.text+"\u00a0");
                else
                    super.setText(this.text);
            else
                super.setText("");
        }
    }

    public void setLaTeXSize(float size){
        setTextSize(size);
        // A new text size changes the icon scale in reset_icon and the base size of Markdown
        // spans, so both modes rebuild; plain text needs only setTextSize.
        if(is_valid&&is_latex())
            need_update=true;
        if(is_markdown())
            need_update=true;
    }

    public void setLaTeXColor(int color) {
        // In LaTeX mode the new color is applied by onDraw through AjLatexMath.setColor, so no
        // rebuild is flagged; Markdown rebuilds because code-span backgrounds take the current
        // text color.
        this.color=color;
        setTextColor(color);
        if(is_markdown())
            need_update=true;
    }

    public void setTextType(int text_type) {
        this.text_type = text_type;
        // Passing false makes setText recompile even when the text is unchanged, as needed after
        // leaving another mode.
        if(is_latex())
            setText(text,false);
        else if(is_markdown()) {
            markdown=parser.parse(text);
            // Unlike setText in Markdown mode, this builds the Spanned at once instead of waiting
            // for update_if_need.
            super.setText(generate_spanned_markdown());
        }
        else
            setText(text,false);
    }

    public void setErrorShowType(int error_show_type) {
        this.error_show_type = error_show_type;
    }

    protected void reset_icon(){
        // The icon size is the paint size divided by screen density, in display style; e.g. a 48
        // px paint at density 3 gives size 16.
        icon = formula.new TeXIconBuilder().setStyle(TeXConstants.STYLE_DISPLAY)
                .setSize(getPaint().getTextSize()/getPaint().density).build();
        // Adds 10 pixels of room above and below on top of the view's own padding.
        icon.setInsets(new Insets(getPaddingLeft(),getPaddingTop()+10,getPaddingRight(),getPaddingBottom()+10));
        width = icon.getIconWidth();
        height = icon.getIconHeight();
        if(width>10000)width=10000;
        if(height>10000)height=10000;
    }

    /**
     * Walks a parsed Markdown tree once, appending text to sb and laying spans over each range it
     * added; heading and script handlers keep current_size_factor so formula drawables scale with
     * the text around them.
     */
    static class my_markdown_visitor extends AbstractVisitor {
        /**
         * Relative sizes for heading levels 1 to 6, picked by getLevel minus one.
         */
        static final float[]heading_size={2.125f,1.75f,1.5f,1.25f,1.125f,1.0f};
        int quote_color,quote_stripe_width=10,quote_gap_width=15;
        SpannableStringBuilder sb=new SpannableStringBuilder();
        latex_view latex_view;
        List<my_span.latex_drawable> drawables=new ArrayList<>();

        /**
         * Nesting depth plus a counter that is 0 inside a bullet list or the next number inside an
         * ordered list; each list handler saves and restores it, so an ordered list inside a
         * bullet list numbers 1, 2 and the bullets resume after it.
         */
        int list_level=0,current_list_item_count=0; //if list_item_count==0 the list is a bullet list else it is an ordered list
        float current_size_factor=1.0f;

        my_markdown_visitor(latex_view latex_view) {
            this.latex_view=latex_view;//get the quote color
            quote_color=myUI.get_color(latex_view.getContext(),R.color.markdown_quote);
        }

        @Override
        public void visit(Document document) {
            Log.e("visit document",document.toString());
            visitChildren(document);
        }

        @Override
        public void visit(Heading heading) {
            Log.e("visit heading",heading.toString()+" "+heading.getLevel());
            // Headings start on a new line unless they open the text, and their span covers only
            // the heading's own characters.
            if(sb.length()!=0) sb.append("\n");
            int prev_len=sb.length();
            // Set before visiting children so formulas inside the heading scale with it, then
            // reset to 1.0 after.
            current_size_factor=heading_size[heading.getLevel()-1];
            visitChildren(heading);
            current_size_factor=1.0f;
            sb.setSpan(new RelativeSizeSpan(heading_size[heading.getLevel() - 1]), prev_len,
                    sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), prev_len,
                    sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        public void visit(Paragraph paragraph) {
            Log.e("visit paragraph",paragraph.toString());
            // Inside a list the item handler has already started a new line, so paragraphs there
            // add none.
            if(sb.length()!=0&&list_level==0) sb.append("\n");
            visitChildren(paragraph);
        }

        @Override
        public void visit(SoftLineBreak soft_line_break) {
            Log.e("visit soft_line_break","");
            if(sb.length()!=0) sb.append("\n");
            visitChildren(soft_line_break);
        }

        @Override
        public void visit(HardLineBreak hard_link_break) {
            Log.e("visit hard_link_break","");
            if(sb.length()!=0) sb.append("\n");
            visitChildren(hard_link_break);
        }

        @Override
        public void visit(Text text) {
            Log.e("visit text",text.getLiteral());
            sb.append(text.getLiteral());
            visitChildren(text);
        }

        @Override
        public void visit(Emphasis emphasis) {
            Log.e("visit emphasis",emphasis.getOpeningDelimiter());
            int prev_len=sb.length();
            visitChildren(emphasis);
            int styling_type=Typeface.ITALIC;
            // Style follows the delimiter length: one character italic, two bold, more bold
            // italic.
            switch (emphasis.getOpeningDelimiter().length()){
                case 1:styling_type=Typeface.ITALIC;break;
                case 2:styling_type=Typeface.BOLD;break;
                default:styling_type=Typeface.BOLD_ITALIC;break;
            }
            Log.e("emphasis",styling_type+"");
            sb.setSpan(new StyleSpan(styling_type), prev_len,
                    sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        public void visit(StrongEmphasis strong_emphasis) {
            Log.e("visit strong emphasis",strong_emphasis.getOpeningDelimiter());
            int prev_len=sb.length();
            visitChildren(strong_emphasis);
            int styling_type;
            switch (strong_emphasis.getOpeningDelimiter().length()){
                case 1:styling_type=Typeface.ITALIC;break;
                case 2:styling_type=Typeface.BOLD;break;
                default:styling_type=Typeface.BOLD_ITALIC;break;
            }
            Log.e("emphasis",styling_type+"");
            sb.setSpan(new StyleSpan(styling_type), prev_len,
                    sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        public void visit(BlockQuote block_quote) {
            Log.e("visit blockQuote",block_quote.toString());
            int prev_len=sb.length();
            visitChildren(block_quote);
            // The quote span covers everything the quote's children appended, nested blocks
            // included.
            sb.setSpan(new my_span.my_quote_span(quote_color, quote_stripe_width, quote_gap_width,latex_view), prev_len,
                    sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        public void visit(BulletList bullet_list) {
            Log.e("visit bulletList",bullet_list.toString());
            list_level=list_level+1;
            int current_list_item_count=this.current_list_item_count;
            this.current_list_item_count=0;
            visitChildren(bullet_list);
            this.current_list_item_count=current_list_item_count;
            list_level=list_level-1;
            Log.e("visit bulletList","end");
        }

        @Override
        public void visit(OrderedList ordered_list) {
            Log.e("visit orderedList",ordered_list.toString());
            list_level=list_level+1;
            int current_list_item_count=this.current_list_item_count;
            this.current_list_item_count=1;
            visitChildren(ordered_list);
            this.current_list_item_count=current_list_item_count;
            list_level=list_level-1;
            Log.e("visit orderedList","end");
        }

        @Override
        public void visit(ListItem list_item) {
            Log.e("visit listItem",list_item.toString());
            sb.append("\n");
            // Level 1 gets no indent and each deeper level four spaces; e.g. a level-3 item starts
            // with eight spaces.
            for(int i = 1; i<list_level; i++)
                sb.append("    ");
            // Bullet items get a middle dot; numbered items print the counter and then advance it
            // for the next sibling.
            if(current_list_item_count==0)
                sb.append("\u00b7 ");
            else{
                sb.append(String.valueOf(current_list_item_count)).append(". ");
                current_list_item_count++;
            }
            visitChildren(list_item);
        }

        @Override
        public void visit(Link link) {
            Log.e("visit link",link.getTitle()+" "+link.getDestination());
            int prev_len=sb.length();
            visitChildren(link);
            // Tapping the link text opens web_activity with the link destination as the url extra
            // and is_official_page false.
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Context context=latex_view.getContext();
                    Intent intent=new Intent();
                    intent.setClass(context,web_activity.class);
                    intent.putExtra("url",link.getDestination());
                    intent.putExtra("is_official_page",false);
                    context.startActivity(intent);
                }
            };
            int link_color=myUI.get_color(latex_view.getContext(), R.color.colorAccent);
            sb.setSpan(clickSpan, prev_len, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(link_color),prev_len,sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        public void visit(FencedCodeBlock fenced_code_block) {
            Log.e("visit code",fenced_code_block.getLiteral());
            sb.append(fenced_code_block.getLiteral());
        }

        @Override
        public void visit(Code code_span) {
            Log.e("visit code",code_span.getLiteral());
            int prev_len=sb.length();
            // A space on each side puts the tinted monospace background a little past the code
            // itself.
            sb.append(" ").append(code_span.getLiteral()).append(" ");
            int color=latex_view.getCurrentTextColor();
            // The background is the current text color at alpha 32 of 255, so it tints lightly in
            // any theme.
            int bg_color=Color.argb(32,Color.red(color),Color.green(color),Color.blue(color));
            sb.setSpan(new BackgroundColorSpan(bg_color),prev_len,sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new TypefaceSpan("monospace"),prev_len,sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        public void visit(Image image) {
            Log.e("visit image",image.getTitle()+" "+image.getDestination());
            // From Android P a one-character icon glyph is added, styled by the Typeface-based
            // TypefaceSpan constructor, which exists only from that level; earlier versions show
            // the title alone.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                sb.append("i");
                sb.setSpan(new TypefaceSpan(icon_view.getTf(latex_view.getContext())),sb.length()-1,sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(image.getTitle()!=null)
                sb.append(image.getTitle());
        }

        @Override
        public void visit(CustomNode custom_node) {
            if(custom_node instanceof markdown_ext_latex_inline.latex_node){
                Log.e("visit latex",custom_node.toString());
                int prev_len=sb.length();
                // Children are visited first, then the LaTeX source is appended as placeholder
                // characters that the image span covers with the rendered formula.
                visitChildren(custom_node);
                String latex=((markdown_ext_latex_inline.latex_node)custom_node).latex;
                my_span.latex_drawable drawable=new my_span.latex_drawable(latex,latex_view,current_size_factor);
                drawables.add(drawable);
                sb.append(latex);
                sb.setSpan(new my_span.CenteredImageSpan(drawable),prev_len,
                        sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else if(custom_node instanceof markdown_ext_superscript.superscript_node){
                Log.e("visit superscript",custom_node.toString());
                int prev_len=sb.length();
                // Scaling by 0.75 and dividing back afterwards restores the factor exactly, so
                // nested scripts multiply; e.g. two levels give 0.5625.
                current_size_factor*=0.75f;
                visitChildren(custom_node);
                current_size_factor/=0.75f;
                sb.setSpan(new SuperscriptSpan(), prev_len,
                        sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new RelativeSizeSpan(0.75f), prev_len,
                        sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else if(custom_node instanceof markdown_ext_subscript.subscript_node){
                Log.e("visit subscript",custom_node.toString());
                int prev_len=sb.length();
                current_size_factor*=0.75f;
                visitChildren(custom_node);
                current_size_factor/=0.75f;
                sb.setSpan(new SubscriptSpan(), prev_len,
                        sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new RelativeSizeSpan(0.75f), prev_len,
                        sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else if(custom_node instanceof markdown_ext_delete.delete_node){
                Log.e("visit delete",custom_node.toString());
                int prev_len=sb.length();
                visitChildren(custom_node);
                sb.setSpan(new StrikethroughSpan(), prev_len,
                        sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        @Override
        public void visit(CustomBlock custom_block) {
            Log.e("visit customBlock",custom_block.toString());
            if(custom_block instanceof markdown_ext_latex.latex_block){
                int prev_len=sb.length();
                String latex=((markdown_ext_latex.latex_block)custom_block).latex;
                // Line breaks inside a block formula become spaces before the source is rendered
                // and used as placeholder text.
                latex=latex.replace("\n"," ");
                Log.e("debug",prev_len+" "+latex);
                my_span.latex_drawable drawable=new my_span.latex_drawable(latex,latex_view,current_size_factor);
                drawables.add(drawable);
                sb.append(latex);
                sb.setSpan(new my_span.CenteredImageSpan(drawable),prev_len,
                        sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    Spanned generate_spanned_markdown(){
        my_markdown_visitor visitor=new my_markdown_visitor(this);
        // The HTML rendering is only logged; the returned text comes solely from the visitor.
        HtmlRenderer renderer = HtmlRenderer.builder().build();
        Log.e("markdown-html", renderer.render(markdown));
        Log.e("start visit",text);
        Log.e("type",markdown.getClass().toString());
        markdown.accept(visitor);
        Log.e("end visit","");
        // Hands the visitor's formula drawables to the view, dropping those of the previous build.
        latex_drawables=visitor.drawables;
        return visitor.sb;
    }

    /**
     * Makes a brace-balanced copy of a formula: the text with every double backslash removed is
     * wrapped as "{" + text + " {}}", and a count of unescaped braces in the original text then
     * adds "{" at the front for each unmatched "}" and "}" at the end for each unclosed "{".
     */
    String generate_safe_string(String str){
        // E.g. "a}b" starts as "{a}b {}}"; its "}" drops the count to -1, one "{" is put in front,
        // and the result is "{{a}b {}}". For "{a" the count ends at 1 and the result is "{{a
        // {}}}".
        StringBuilder safe_str=new StringBuilder("{"+ str.replace("\\\\","")+" {}}");
        int nested_layers=0;
        for(int i=0;i<str.length();i++)
            if(str.charAt(i)=='{'){
                //check escaping
                boolean is_escaped=false;
                // Counts the backslashes just before the brace: an odd run, as in \{, escapes it,
                // while an even run, as in \\{, leaves it live.
                for(int j=i-1;j>=0&&str.charAt(j)=='\\';j--,is_escaped=!is_escaped);
                if(!is_escaped)
                    nested_layers++;
            }
            else if(str.charAt(i)=='}'){
                //check escaping
                boolean is_escaped=false;
                for(int j=i-1;j>=0&&str.charAt(j)=='\\';j--,is_escaped=!is_escaped);
                if(is_escaped)
                    continue;
                nested_layers--;
                // Each "{" inserted at the front matches an unmatched "}" and brings the count
                // back to zero, so later braces count from a balanced state.
                if(nested_layers<0){
                    for(;nested_layers<0;nested_layers++){
                        safe_str.insert(0,"{");
                    }
                }
            }
        // Any "{" still open at the end gets its "}" here.
        for(int i=0;i<nested_layers;i++) safe_str.append("}");
        return safe_str.toString();
    }

    public String get_info(){
        // getDeclaredFields on the runtime class lists only fields declared by that class itself,
        // not by its superclasses.
        List<Field> fields=new ArrayList<>(Arrays.asList(this.getClass().getDeclaredFields()));
        StringBuilder sb=new StringBuilder();
        for(Field f:fields){
            if(Modifier.isStatic(f.getModifiers()))
                continue;
            // The compiled formula and icon are skipped; other instance fields, including the
            // drawables list and the parsed tree, are printed through string concatenation.
            if(f.getName().equals("formula")||f.getName().equals("icon"))
                continue;
            try {
                // Each field is written as an indented "name: value" line, with String values in
                // double quotes.
                sb.append("                ").append(f.getName()).append(": ");
                if(String.class.isAssignableFrom(f.getType()))
                    sb.append("\"").append(f.get(this)).append("\"");
                else
                    sb.append(f.get(this));
                sb.append("\n");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
