package welmefen.parser.webtex;

import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * The tokenizer the macro parser reads with: runs of ASCII letters are words, and every other
 * character, whitespace, digits and quotes included, comes back on its own as an ordinary
 * character.
 */
public class MacroTokenizer extends StreamTokenizer {
    public MacroTokenizer(Reader r) {
	super(r);
	// resetSyntax makes every character ordinary, which drops the default whitespace, number and
	// quote handling, so digits come back one at a time rather than as TT_NUMBER.
	resetSyntax();
	wordChars('a', 'z');
	wordChars('A', 'Z');
    }
}
