package welmefen.parser.mathml;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits MathML source into the tokens the mathml parser reads: words
 * (letters, digits, '-', '_', '.' and non-ASCII characters), single
 * characters, whitespace separators and the end of the input.
 */
public class Tokenizer {

  /** End of input. */
  private static final int TT_EOF = -1;
  /** A run of whitespace. */
  private static final int TT_SEP = -2;
  /** A word. */
  private static final int TT_WORD = -3;

  private Reader in;
  // one character of lookahead, -2 when none is held
  private int peekc = -2;
  private Token last = null;
  private boolean pushedBack = false;
  private int line = 1;

  public Tokenizer(Reader r) {
    in = r;
  }

  /**
   * Read errors count as end of input. A newline is counted only when it first comes from the
   * reader, so a character replayed from peekc is not counted twice.
   */
  private int read() {
    int c;
    if (peekc != -2) {
      c = peekc;
      peekc = -2;
      return c;
    }
    try {
      c = in.read();
    } catch (IOException e) {
      c = -1;
    }
    if (c == '\n') {
      line++;
    }
    return c;
  }

  private static boolean isWordChar(int c) {
    return Character.isLetterOrDigit((char)c) || c == '-' || c == '_' || c == '.'
      || c >= 0x80;
  }

  /**
   * Returns the next token, with a run of whitespace returned as a single
   * separator token whose text is one space.
   */
  public Token nextTokenOrSep() {
    if (pushedBack) {
      pushedBack = false;
      return last;
    }
    int c = read();
    if (c == -1) {
      // Makes the next call see end of input again without reading the reader.
      peekc = -1;
      last = new Token(TT_EOF, "");
    } else if (Character.isWhitespace((char)c)) {
      while (c != -1 && Character.isWhitespace((char)c)) {
        c = read();
      }
      // Keeps the non-whitespace character that ended the run, which the loop already consumed.
      peekc = c;
      last = new Token(TT_SEP, " ");
    } else if (isWordChar(c)) {
      StringBuffer buf = new StringBuffer();
      while (c != -1 && isWordChar(c)) {
        buf.append((char)c);
        c = read();
      }
      // Keeps the character that ended the word.
      peekc = c;
      last = new Token(TT_WORD, buf.toString());
    } else {
      last = new Token(c, String.valueOf((char)c));
    }
    return last;
  }

  /**
   * Returns the next token that is not a separator.
   */
  public Token nextToken() {
    Token t = nextTokenOrSep();
    while (t.ttype == TT_SEP) {
      t = nextTokenOrSep();
    }
    return t;
  }

  /**
   * Makes the next call return the last token again.
   */
  public void pushBack() {
    // Only one token is held, so a second pushBack still replays it once. Before any read, this
    // does nothing.
    if (last != null) {
      pushedBack = true;
    }
  }

  /**
   * Returns the current line number.
   */
  public int lineno() {
    return line;
  }

  /**
   * Returns the text of the last token read.
   */
  public String lastText() {
    return last == null ? "" : last.sval;
  }
}
