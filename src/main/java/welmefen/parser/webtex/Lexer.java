package welmefen.parser.webtex;

import java.io.IOException;
import java.io.Reader;

/**
 * Cuts WebTeX source into Tokens. In math mode (nextToken) whitespace is skipped, a backslash
 * and the letters after it, or the one non-letter after it, make a command, a run of digits and
 * points makes a number, and any other character is a token of its own. Text mode
 * (nextTextToken) skips nothing, so spaces and newlines come back as tokens too. One token can
 * be pushed back.
 */
public class Lexer
{
    /**
     * The whole input is read into memory at construction; pos indexes into it.
     */
    String	src;
    // index of the next unread character
    int		pos = 0;
    // the token most recently returned, null after the end of input
    Token	last = null;
    /**
     * Only one token is remembered, so a second pushBack before the next read has no extra effect.
     */
    boolean	pushedBack = false;

    public Lexer(Reader r)
    {
	StringBuffer sb = new StringBuffer();
	try {
	    int c;
	    while ((c = r.read()) != -1)
		sb.append((char) c);
	} catch (IOException e) {
	    // webtex reads from a StringReader, which does not throw.
	}
	src = sb.toString();
    }

    /**
     * True when a token was pushed back or anything but whitespace is left. Nothing is consumed.
     */
    public boolean hasMoreTokens()
    {
	// A pushed-back null, left by the end of input, does not count as a token.
	if (pushedBack && last != null)
	    return true;
	for (int i = pos; i < src.length(); i++)
	    if (!Character.isWhitespace(src.charAt(i)))
		return true;
	return false;
    }

    /**
     * Math mode. Returns null at the end of input.
     */
    public Token nextToken()
    {
	// The pushed-back token is returned as it was cut, even if it was read in the other mode.
	if (pushedBack) {
	    pushedBack = false;
	    return last;
	}
	while (pos < src.length() && Character.isWhitespace(src.charAt(pos)))
	    pos++;
	// Setting last to null lets ParseException report the end of input.
	if (pos >= src.length())
	    return last = null;
	char c = src.charAt(pos);
	if (c == '\\') {
	    last = readCommand();
	} else if (isDigit(c)) {
	    int start = pos;
	    // A number starts with a digit and may hold several points, so "1.2.3" is one token and
	    // ".5" is "." then "5".
	    while (pos < src.length() &&
		   (isDigit(src.charAt(pos)) || src.charAt(pos) == '.'))
		pos++;
	    // 2 makes the Token a number without a table lookup
	    last = new Token(src.substring(start, pos), 2);
	} else {
	    pos++;
	    last = new Token(String.valueOf(c));
	}
	return last;
    }

    /**
     * Text mode: every character but a command is a token of its own, whitespace and "\n"
     * included. Returns null at the end of input.
     */
    public Token nextTextToken()
    {
	if (pushedBack) {
	    pushedBack = false;
	    return last;
	}
	// No whitespace is skipped here, unlike in math mode.
	if (pos >= src.length())
	    return last = null;
	char c = src.charAt(pos);
	if (c == '\\') {
	    last = readCommand();
	} else {
	    pos++;
	    last = new Token(String.valueOf(c));
	}
	return last;
    }

    /**
     * The next call to nextToken or nextTextToken returns the last token again.
     */
    public void pushBack()
    {
	pushedBack = true;
    }

    /**
     * Reads "\name" for a backslash and letters, else the backslash and the one character after
     * it, e.g. "\\" or "\{"; a backslash at the end of input stands alone.
     */
    private Token readCommand()
    {
	// The command name keeps its backslash; Token strips it before the table lookup.
	int start = pos++;
	if (pos < src.length() && isLetter(src.charAt(pos))) {
	    while (pos < src.length() && isLetter(src.charAt(pos)))
		pos++;
	} else if (pos < src.length()) {
	    pos++;
	}
	// any type but 2 sends the name through the command tables
	return new Token(src.substring(start, pos), 0);
    }

    private static boolean isLetter(char c)
    {
	// Only ASCII letters count, so a backslash before any other character makes a two-character
	// command.
	return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean isDigit(char c)
    {
	return c >= '0' && c <= '9';
    }
}
