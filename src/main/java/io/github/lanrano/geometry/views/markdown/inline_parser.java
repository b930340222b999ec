/*
 * Parses one block's inline content in three passes that share the formulas list: unescaped
 * dollars are paired from left to right, the rewritten lines go to InlineParserImpl, and then the
 * resulting nodes are walked to put the formulas back. The list is cleared at the start of every
 * parse, so a placeholder's number is only meaningful within that one call. A formula that spans a
 * line break collapses into its single placeholder, so the rewritten text can have fewer lines
 * than the source.
 */
package io.github.lanrano.geometry.views.markdown;

import org.commonmark.internal.InlineParserImpl;
import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.Code;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.InlineParser;
import org.commonmark.parser.InlineParserContext;
import org.commonmark.parser.SourceLine;
import org.commonmark.parser.SourceLines;

import java.util.ArrayList;
import java.util.List;

/**
 * Inline parsing with "$...$" formulas. Each formula is cut out first and replaced by one
 * private-use character (U+E000 + its number), so '*', '_', '^' and '~' inside it are never read as
 * markdown. The rest goes to commonmark's own inline parser, which still sees the formula as one
 * letter-like character (emphasis may wrap it). Afterwards every such character in a Text node
 * becomes a latex_node, and in a code span the "$...$" text is put back.
 */
class inline_parser implements InlineParser {
    /**
     * The placeholder for formula n is FIRST + n, so n is recovered by subtracting FIRST.
     */
    private static final char FIRST = '\uE000';
    private final InlineParserImpl parser;
    /**
     * Indexed by placeholder number, in the order the formulas appear in the block.
     */
    private final List<String> formulas = new ArrayList<>();

    inline_parser(InlineParserContext context) {
        parser = new InlineParserImpl(context);
    }

    @Override
    public void parse(SourceLines lines, Node block) {
        formulas.clear();
        String s = lines.getContent();
        StringBuilder sb = new StringBuilder();
        int start = 0;
        // i is an opening dollar and j its closing one. For "a$x$b$$c$y": 1 and 3 give the formula
        // "x"; 5 and 6 are "$$" and stay text; 8 finds no partner, so "$y" stays text.
        for (int i = next_dollar(s, 0); i >= 0; ) {
            int j = next_dollar(s, i + 1);
            if (j < 0)
                break;
            // "$$" holds no formula; both dollars stay text
            if (j > i + 1) {
                sb.append(s, start, i).append((char) (FIRST + formulas.size()));
                formulas.add(s.substring(i + 1, j));
                start = j + 1;
            }
            // The search restarts after j, so a closing dollar, including the second one of "$$",
            // never opens the next pair.
            i = next_dollar(s, j + 1);
        }
        sb.append(s, start, s.length());
        SourceLines replaced = new SourceLines();
        // The limit -1 keeps trailing empty strings, so an empty last line is not dropped.
        for (String line : sb.toString().split("\n", -1))
            replaced.addLine(SourceLine.of(line, null));
        parser.parse(replaced, block);
        if (formulas.isEmpty())
            return;
        block.accept(new AbstractVisitor() {
            @Override
            public void visit(Text text) {
                // Splits one Text node around its placeholders. For "a" + placeholder 0 + "b", it
                // inserts Text "a", a latex_node and Text "b" before the original, then removes
                // the original.
                String t = text.getLiteral();
                int from = 0;
                for (int k = 0; k < t.length(); k++) {
                    // Ordinary characters lie below FIRST, so n is negative and they are skipped.
                    int n = t.charAt(k) - FIRST;
                    if (n < 0 || n >= formulas.size())
                        continue;
                    if (k > from)
                        text.insertBefore(new Text(t.substring(from, k)));
                    text.insertBefore(new markdown_ext_latex_inline.latex_node(formulas.get(n)));
                    from = k + 1;
                }
                // from stays 0 only when no placeholder was found, because a placeholder at index
                // 0 already sets it to 1; the node is then left untouched.
                if (from == 0)
                    return;
                if (from < t.length())
                    text.insertBefore(new Text(t.substring(from)));
                // The pieces all go before the current node, so the walk does not reach them
                // again.
                text.unlink();
            }
            @Override
            public void visit(Code code) {
                // Code spans keep their literal text, so a formula inside one goes back to
                // "$...$".
                code.setLiteral(restore(code.getLiteral()));
            }
        });
    }

    /** Index of the next '$' at or after from that no backslash escapes, or -1. */
    private static int next_dollar(String s, int from) {
        // A dollar preceded by an even number of backslashes is unescaped: in "\\$" the
        // backslashes escape each other, while "\$" is skipped and left for commonmark to
        // unescape.
        for (int i = s.indexOf('$', from); i >= 0; i = s.indexOf('$', i + 1)) {
            int slashes = 0;
            for (int j = i - 1; j >= 0 && s.charAt(j) == '\\'; j--)
                slashes++;
            if (slashes % 2 == 0)
                return i;
        }
        return -1;
    }

    /**
     * Turns each placeholder back into its formula wrapped in dollars and copies every other
     * character unchanged.
     */
    private String restore(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            int n = c - FIRST;
            if (n >= 0 && n < formulas.size())
                sb.append('$').append(formulas.get(n)).append('$');
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
