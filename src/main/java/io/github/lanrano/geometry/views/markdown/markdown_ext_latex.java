/*
 * Parses display LaTeX blocks, fenced by lines of two or more dollar signs, into latex_block nodes
 * for the commonmark parser. Registering the extension installs Factory, which checks each
 * candidate line and, on a fence, starts a fresh parser that carries the fence length. That parser
 * keeps every following line through tryContinue and addLine until a closing fence of the same
 * length, skipping the opening line itself. closeBlock then copies the gathered text into the
 * block.
 */
package io.github.lanrano.geometry.views.markdown;

import android.util.Log;

import org.commonmark.Extension;
import org.commonmark.internal.util.Parsing;
import org.commonmark.node.Block;
import org.commonmark.node.CustomBlock;
import org.commonmark.parser.Parser;
import org.commonmark.parser.SourceLine;
import org.commonmark.parser.block.AbstractBlockParser;
import org.commonmark.parser.block.AbstractBlockParserFactory;
import org.commonmark.parser.block.BlockContinue;
import org.commonmark.parser.block.BlockStart;
import org.commonmark.parser.block.MatchedBlockParser;
import org.commonmark.parser.block.ParserState;

public class markdown_ext_latex extends AbstractBlockParser implements Parser.ParserExtension {
    /**
     * Number of dollar signs in the opening fence; only a closing line with this exact count ends
     * the block.
     */
    private final int signs;
    private final latex_block block = new latex_block();
    /**
     * Collects the body lines, each followed by a newline.
     */
    private final StringBuilder builder = new StringBuilder();
    private boolean opening_line = true;

    private static final char DOLLAR = '$';
    private static final char SPACE = ' ';

    markdown_ext_latex(int signs) {
        this.signs = signs;
    }

    @Override
    public void extend(Parser.Builder parserBuilder) {
        parserBuilder.customBlockParserFactory(new markdown_ext_latex.Factory());
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public BlockContinue tryContinue(ParserState parserState) {
        int nextNonSpace = parserState.getNextNonSpaceIndex();
        CharSequence line = parserState.getLine().getContent();
        // On a blank line nextNonSpace equals the length, so the count is 0 and the line stays in
        // the body.
        int dollars = consume(DOLLAR, line, nextNonSpace, line.length());
        // The block ends at a line holding exactly as many dollar signs as the opening fence
        if (parserState.getIndent() < Parsing.CODE_BLOCK_INDENT
                && dollars == signs
                && Parsing.skip(SPACE, line, nextNonSpace + signs, line.length()) == line.length()) {
            return BlockContinue.finished();
        }
        // Any other line, such as $$$ under a $$ fence, is body content; continuing from the
        // current index keeps its leading spaces in the text.
        return BlockContinue.atIndex(parserState.getIndex());
    }

    @Override
    public void addLine(SourceLine sourceLine) {
        // The first call brings what is left of the opening line after the fence: only spaces.
        if (opening_line) {
            opening_line = false;
            return;
        }
        builder.append(sourceLine.getContent());
        builder.append('\n');
    }

    @Override
    public void closeBlock() {
        Log.e("debug", "here5");
        // For body lines "a" and "b" the stored text is "a\nb\n"; a block with no body lines
        // stores the empty string.
        block.setLatex(builder.toString());
    }

    // Counts how many consecutive characters equal to c start at index start
    private static int consume(char c, CharSequence s, int start, int end) {
        // Returns at the first different character; when start equals end the loop is skipped and
        // the result is 0.
        int i = start;
        while (i < end) {
            if (c != s.charAt(i))
                return i - start;
            i++;
        }
        return end - start;
    }

    public static Extension create() {
        // The fence length given here plays no part in parsing: this instance only registers
        // Factory, which builds a new parser with the counted length for each block.
        return new markdown_ext_latex(1);
    }

    /**
     * Block node whose latex field stays null until closeBlock sets it.
     */
    public static class latex_block extends CustomBlock {
        public String latex;
        void setLatex(String latex) {
            this.latex = latex;
        }
    }

    public static class Factory extends AbstractBlockParserFactory {
        @Override
        public BlockStart tryStart(ParserState parserState, MatchedBlockParser matchedBlockParser) {
            int indent = parserState.getIndent();
            Log.e("debug", "here1");
            // A line indented to the code-block indent or deeper belongs to indented code, not to
            // a fence.
            if (indent >= Parsing.CODE_BLOCK_INDENT) {
                return BlockStart.none();
            }
            Log.e("debug", "here2");
            int nextNonSpace = parserState.getNextNonSpaceIndex();
            CharSequence line = parserState.getLine().getContent();
            int dollars = markdown_ext_latex.consume(DOLLAR, line, nextNonSpace, line.length());
            // "$$" counts 2 and passes on, while a lone "$" counts 1 and is rejected.
            if (dollars < 2) {
                return BlockStart.none();
            }
            Log.e("debug", "here3");
            // Only spaces may follow the dollars: for "$$ x" the skip stops at 'x', before the
            // end, so no block starts.
            if (Parsing.skip(SPACE, line, nextNonSpace + dollars, line.length()) != line.length()) {
                return BlockStart.none();
            }
            Log.e("debug", "here4");
            // Moves past the whole opening line, so addLine gets only its empty remainder.
            return BlockStart.of(new markdown_ext_latex(dollars)).atIndex(line.length() + 1);
        }
    }
}
