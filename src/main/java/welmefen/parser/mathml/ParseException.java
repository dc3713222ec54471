package welmefen.parser.mathml;

import welmefen.util.ErrorHandler;

/**
 * Thrown by the MathML parser on malformed input; remembers where in the
 * input the tokenizer stood.
 */
public class ParseException extends Exception {

  private int line = 0;
  private String near = "";

  public ParseException(String msg, Tokenizer st) {
    super(msg);
    if (st != null) {
      line = st.lineno();
      near = st.lastText();
    }
  }

  /**
   * Reports the error and its position to the error handler.
   */
  public void printError(ErrorHandler err) {
    err.println("MathML parse error: " + getMessage());
    err.println("  at line " + line + ", near \"" + near + "\"");
  }
}
