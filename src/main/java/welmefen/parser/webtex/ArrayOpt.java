package welmefen.parser.webtex;

import java.util.StringTokenizer;

/**
 * One WebTeX array, row or cell option, checked and turned into the attribute key and value
 * the table elements read. Alignment, line and boolean values may be shortened to the start of
 * a word ("l c r", "s none", "t"); the first word in the list for the option that starts so is
 * taken. Spacings must be plain numbers, spans whole numbers.
 */
public class ArrayOpt
{
    /**
     * Abbreviations take the first word in list order that starts with them, so "b" gives bottom
     * and only "ba" gives baseline. Reordering these arrays changes what short values mean.
     */
    static final String[] ROW_ALIGNS = {"top", "bottom", "center", "baseline", "axis"};
    static final String[] COL_ALIGNS = {"left", "center", "right"};
    static final String[] LINES = {"none", "solid", "dashed"};
    /**
     * "t" and "f" are enough here, since no two words share a first letter.
     */
    static final String[] BOOLEANS = {"true", "false"};

    /**
     * The attribute key, one of 29 to 41, set by whichever constructor branch matched the name.
     */
    short	index;
    String	value;

    /**
     * name is the option command with its backslash, opttype 0 for the table, 1 for a row and 2
     * for a cell. Only \rowalign and \colalign fit a row, and those two and the spans a cell; a
     * span does not fit the table.
     */
    public ArrayOpt(String name, String value, int opttype)
    {
	// \rowalign and \colalign are checked before any opttype test, so they are accepted for the
	// table, a row and a cell alike.
	if (name.equals("\\rowalign")) {
	    index = 30;
	    this.value = expand(value, ROW_ALIGNS);
	} else if (name.equals("\\colalign")) {
	    index = 31;
	    this.value = expand(value, COL_ALIGNS);
	} else if (name.equals("\\rowspan") || name.equals("\\colspan")) {
	    // Spans are refused everywhere but in a cell, and every option after this branch is
	    // refused outside the table.
	    if (opttype != 2)
		throw new IllegalArgumentException(name + " is a cell option");
	    index = (short) (name.equals("\\rowspan") ? 40 : 41);
	    // Reprinting the parsed int normalises the value, e.g. " 03 " becomes "3". A non-integer
	    // throws NumberFormatException.
	    this.value = String.valueOf(Integer.parseInt(value.trim()));
	} else {
	    if (opttype != 0)
		throw new IllegalArgumentException(name + " is not a row or cell option");
	    if (name.equals("\\align")) {
		// an alignment, optionally followed by the number of the row it refers to
		index = 29;
		StringTokenizer st = new StringTokenizer(value);
		// Exactly one or two words are allowed; "c 2 3" is refused.
		if (st.countTokens() < 1 || st.countTokens() > 2)
		    throw new IllegalArgumentException("invalid align value: " + value);
		this.value = expand(st.nextToken(), ROW_ALIGNS);
		// The row number is reprinted through parseInt, so "b 02" becomes "bottom 2".
		if (st.hasMoreTokens())
		    this.value += " " + Integer.parseInt(st.nextToken());
	    } else if (name.equals("\\rowspacing")) {
		index = 32;
		this.value = numbers(value);
	    } else if (name.equals("\\columnspacing")) {
		index = 33;
		this.value = numbers(value);
	    } else if (name.equals("\\rowlines")) {
		index = 34;
		this.value = expand(value, LINES);
	    } else if (name.equals("\\collines")) {
		index = 35;
		this.value = expand(value, LINES);
	    } else if (name.equals("\\frame")) {
		index = 36;
		this.value = single(value, LINES);
	    } else if (name.equals("\\framespacing")) {
		index = 37;
		this.value = numbers(value);
	    } else if (name.equals("\\equalrows")) {
		index = 38;
		this.value = single(value, BOOLEANS);
	    } else if (name.equals("\\equalcols")) {
		index = 39;
		this.value = single(value, BOOLEANS);
	    } else {
		throw new IllegalArgumentException("unknown array option " + name);
	    }
	}
    }

    /**
     * Expands each word of a space separated list; an empty list is refused.
     */
    private static String expand(String list, String[] words)
    {
	StringTokenizer st = new StringTokenizer(list);
	if (!st.hasMoreTokens())
	    throw new IllegalArgumentException("empty option value");
	// Words come back joined by single spaces, e.g. "l  c" becomes "left center".
	String result = word(st.nextToken(), words);
	while (st.hasMoreTokens())
	    result += " " + word(st.nextToken(), words);
	return result;
    }

    private static String single(String val, String[] words)
    {
	StringTokenizer st = new StringTokenizer(val);
	if (st.countTokens() != 1)
	    throw new IllegalArgumentException("one value expected: " + val);
	return word(st.nextToken(), words);
    }

    private static String word(String abbrev, String[] words)
    {
	// The lists are all lower case, so "C" matches center. A word longer than the list word, such
	// as "centre", matches nothing.
	String a = abbrev.toLowerCase();
	for (int i = 0; i < words.length; i++)
	    if (words[i].startsWith(a))
		return words[i];
	throw new IllegalArgumentException("invalid option value: " + abbrev);
    }

    /**
     * A space separated list of plain numbers; Float.valueOf refuses anything else.
     */
    private static String numbers(String list)
    {
	StringTokenizer st = new StringTokenizer(list);
	if (!st.hasMoreTokens())
	    throw new IllegalArgumentException("empty option value");
	String result = "";
	while (st.hasMoreTokens()) {
	    String s = st.nextToken();
	    // The parsed value is dropped and only the check matters. The token is kept as written, so
	    // "1.50" stays "1.50".
	    Float.valueOf(s);
	    // The space goes only between tokens, never before the first.
	    result += (result.length() == 0 ? "" : " ") + s;
	}
	return result;
    }
}
