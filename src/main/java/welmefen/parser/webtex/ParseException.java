package welmefen.parser.webtex;

import welmefen.util.ErrorHandler;

/**
 * A WebTeX syntax error. It keeps the token the Lexer had just read and how far into the input
 * the Lexer stood, so the report can show where the error is.
 */
public class ParseException extends Exception
{
    // name of the last token read, null when the input had run out
    String token;
    int position;

    public ParseException(String s, Lexer lexer)
    {
	super(s);
	// Taken at construction, so later reads by the Lexer do not change the report.
	token = (lexer.last == null) ? null : lexer.last.name;
	// pos is already past the token just read, so the position points just after it.
	position = lexer.pos;
    }

    public void printError(ErrorHandler err)
    {
	err.println("WebTeX Syntax Error: " + getMessage());
	if (token != null)
	    err.println("near \"" + token + "\" at character " + position);
	else
	    err.println("at the end of the input");
    }
}
