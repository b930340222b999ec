/*
 * Adds subscript syntax: during inline parsing, text between tilde delimiters is moved into a
 * subscript_node. The delimiter processor regroups the nodes between opener and closer under the
 * new node. It also merges their source spans with those of both delimiter runs.
 */
package io.github.lanrano.geometry.views.markdown;

import org.commonmark.Extension;
import org.commonmark.node.CustomNode;
import org.commonmark.node.Node;
import org.commonmark.node.SourceSpans;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;
import org.commonmark.parser.delimiter.DelimiterProcessor;
import org.commonmark.parser.delimiter.DelimiterRun;

public class markdown_ext_subscript implements Parser.ParserExtension {
    public static Extension create() {
        return new markdown_ext_subscript();
    }
    @Override
    public void extend(Parser.Builder builder) {
        builder.customDelimiterProcessor(new DelimiterProcessor() {
            @Override
            public char getOpeningCharacter() {
                return '~';
            }
            @Override
            public char getClosingCharacter() {
                return '~';
            }
            @Override
            public int getMinLength() {
                // A single ~ on each side is enough, so "H~2~O" qualifies.
                return 1;
            }
            @Override
            public int process(DelimiterRun openingRun, DelimiterRun closingRun) {
                Text opener = openingRun.getOpener();
                Node node = new subscript_node();
                SourceSpans sourceSpans = new SourceSpans();
                sourceSpans.addAllFrom(openingRun.getOpeners(openingRun.length()));
                // Move every node between the delimiters into the subscript node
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
                // The new node goes right after the opening delimiter text, where the moved nodes
                // used to start.
                opener.insertAfter(node);
                // Tells the parser that one delimiter character was used from each run.
                return 1;
            }
        });
    }

    /**
     * Marker node with no fields; its children hold the subscript content.
     */
    public static class subscript_node extends CustomNode {}
}
