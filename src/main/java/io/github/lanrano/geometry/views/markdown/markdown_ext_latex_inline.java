/*
 * Registers a custom inline parser and defines latex_node, which holds inline LaTeX text, and
 * latex_visitor, which rebuilds source text from Text and Emphasis nodes.
 */
package io.github.lanrano.geometry.views.markdown;

import org.commonmark.Extension;
import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.CustomNode;
import org.commonmark.node.Emphasis;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;

public class markdown_ext_latex_inline implements Parser.ParserExtension {
    @Override
    public void extend(Parser.Builder parserBuilder) {
        // Each inline parser is now built through inline_parser's constructor instead of the
        // default one.
        parserBuilder.inlineParserFactory(inline_parser::new);
    }
    public static Extension create() {
        return new markdown_ext_latex_inline();
    }

    public static class latex_node extends CustomNode {
        public String latex;
        public latex_node(String s) {
            latex = s;
        }
    }

    /**
     * Emphasis gets its delimiters written back, so "*x*" parsed as emphasis reads "*x*" again;
     * other node types fall back to AbstractVisitor, which only visits children, so their own
     * markup is lost.
     */
    static class latex_visitor extends AbstractVisitor {
        StringBuilder latex = new StringBuilder();
        @Override
        public void visit(Text text) {
            latex.append(text.getLiteral());
            visitChildren(text);
        }
        @Override
        public void visit(Emphasis emphasis) {
            latex.append(emphasis.getOpeningDelimiter());
            visitChildren(emphasis);
            latex.append(emphasis.getClosingDelimiter());
        }
    }
}
