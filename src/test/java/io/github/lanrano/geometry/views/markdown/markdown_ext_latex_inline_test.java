/*
 * Checks that latex_visitor, walked over the commonmark parse of a*b*c, puts the emphasis stars
 * back and rebuilds the exact raw text.
 */
package io.github.lanrano.geometry.views.markdown;

import static org.junit.Assert.assertEquals;

import org.commonmark.parser.Parser;
import org.junit.Test;

public class markdown_ext_latex_inline_test {
    @Test
    public void visitor_rebuilds_the_raw_text() {
        markdown_ext_latex_inline.latex_visitor visitor = new markdown_ext_latex_inline.latex_visitor();
        Parser.builder().build().parse("a*b*c").accept(visitor);
        assertEquals("a*b*c", visitor.latex.toString());
    }
}
