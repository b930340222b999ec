/*
 * Adds superscript syntax with caret delimiters: during inline parsing, a matched pair of ^ runs
 * has every node between them wrapped in a superscript_node. The source spans of both delimiter
 * runs and of the wrapped nodes are combined on that node, so positions in the input remain
 * traceable.
 */
package io.github.lanrano.geometry.views.markdown;

import android.util.Log;

import org.commonmark.Extension;
import org.commonmark.node.CustomNode;
import org.commonmark.node.Node;
import org.commonmark.node.SourceSpans;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;
import org.commonmark.parser.delimiter.DelimiterProcessor;
import org.commonmark.parser.delimiter.DelimiterRun;

public class markdown_ext_superscript implements Parser.ParserExtension {
    public static Extension create() {
        return new markdown_ext_superscript();
    }
    @Override
    public void extend(Parser.Builder builder) {
        builder.customDelimiterProcessor(new DelimiterProcessor() {
            @Override
            public char getOpeningCharacter() {
                return '^';
            }
            @Override
            public char getClosingCharacter() {
                return '^';
            }
            @Override
            public int getMinLength() {
                // One caret per side suffices, so "x^2^" gives a superscript holding "2".
                return 1;
            }
            @Override
            public int process(DelimiterRun openingRun, DelimiterRun closingRun) {
                Log.e("I'm here", "superscript");
                Text opener = openingRun.getOpener();
                Node node = new superscript_node();
                SourceSpans sourceSpans = new SourceSpans();
                sourceSpans.addAllFrom(openingRun.getOpeners(openingRun.length()));
                // Move every node between the delimiters into the superscript node
                for (Node n = opener.getNext(); n != null; ) {
                    Node next = n.getNext();
                    if (n == closingRun.getCloser()) {
                        break;
                    }
                    node.appendChild(n);
                    sourceSpans.addAll(n.getSourceSpans());
                    n = next;
                }
                sourceSpans.addAllFrom(closingRun.getClosers(closingRun.length()));
                node.setSourceSpans(sourceSpans.getSourceSpans());
                // Inserted directly after the opening delimiter text, taking the place of the
                // nodes it now contains.
                opener.insertAfter(node);
                // Reports one caret consumed from the opening run and one from the closing run.
                return 1;
            }
        });
    }

    /**
     * Carries no data of its own; its children are the raised content.
     */
    public static class superscript_node extends CustomNode {}
}
