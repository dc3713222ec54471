package welmefen.parser.mathml;

/**
 * A token read by {@link Tokenizer}: its type (-1 end, -2 separator,
 * -3 word, otherwise the character code of a single-character token)
 * and its text.
 */
public class Token {
  /** The token type. */
  public int ttype;
  /** The token text; never null. */
  public String sval;

  public Token(int ttype, String sval) {
    this.ttype = ttype;
    this.sval = sval;
  }
}
