/*
 * Registers a '~' delimiter processor. Once commonmark has paired an opening and a closing run,
 * the processor moves the nodes between them into a delete_node. create() supplies the instance
 * that is handed to the parser builder as an extension.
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

/**
 * Text between '~~' delimiters becomes a delete_node (strikethrough), mirroring the subscript
 * extension.
 */
public class markdown_ext_delete implements Parser.ParserExtension {
    public static Extension create() {
        return new markdown_ext_delete();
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
                // Runs of two or more '~' come here; single '~' runs go to the subscript extension.
                return 2;
            }
            @Override
            public int process(DelimiterRun openingRun, DelimiterRun closingRun) {
                // "~~a~" is no strikethrough: both sides need two '~'.
                if (closingRun.length() < 2)
                    return 0;
                // The opener is the Text node that holds the opening tildes. Everything after it,
                // up to the closer's node, is content.
                Text opener = openingRun.getOpener();
                Node node = new delete_node();
                SourceSpans sourceSpans = new SourceSpans();
                // The spans are collected in source order: the two opening tildes, then the inner
                // nodes, then the two closing tildes.
                sourceSpans.addAllFrom(openingRun.getOpeners(2));
                // Move every node between the delimiters into the delete node
                for (Node n = opener.getNext(); n != null; ) {
                    // The sibling is read first, because appendChild relinks n into the new node
                    // and n.getNext() would then no longer point at the next content node.
                    Node next = n.getNext();
                    if (n == closingRun.getCloser()) {
                        break;
                    }
                    node.appendChild(n);
                    sourceSpans.addAll(n.getSourceSpans());
                    n = next;
                }
                sourceSpans.addAllFrom(closingRun.getClosers(2));
                node.setSourceSpans(sourceSpans.getSourceSpans());
                // Placed right after the opener, the node sits between the two delimiter texts,
                // where the moved content used to be.
                opener.insertAfter(node);
                // Uses two '~' from each side.
                return 2;
            }
        });
    }

    /**
     * Carries no data; only its type and children mark the struck-through text.
     */
    public static class delete_node extends CustomNode {}
}
