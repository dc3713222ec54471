package welmefen.parser.webtex;

/**
 * The type codes a WebTeX Token can carry. Each is a distinct power of two; a Token whose name
 * matches no table keeps type 0.
 */
public interface TokenTypes {
    /** \mathrm, \mathbf, \fontcolor, \displaystyle and the other style commands. */
    public static final int FONT          = 1;
    /** Identifiers: letters, \alpha and the like. */
    public static final int SYMBOL        = 2;
    /** A run of digits and points. */
    public static final int NUMBER        = 4;
    /** Operators such as + - = and \leq. */
    public static final int OPERATOR      = 8;
    /** Spaces such as \, \quad \rlap \rule. */
    public static final int SPACE         = 16;
    /** Accents such as \hat, \widetilde and the two-character \^ \= \. \" \~. */
    public static final int ACCENT        = 32;
    /** \href, \statusline, \fghilight, \bghilight, \toggle. */
    public static final int ACTION        = 64;
    /** Function names such as \sin and \log, and \mathop. */
    public static final int LOGLIKE       = 128;
    /** Fences such as ( ) [ ] | \langle. */
    public static final int DELIMITER     = 256;
    /** The script characters ^ _ and the prime '. */
    public static final int SPECIAL       = 512;
    /** Layout schemata such as \frac, \sqrt, \left, \text, \overline. */
    public static final int SCHEMA        = 1024;
    /** \array and the array option names. */
    public static final int ARRAY         = 2048;
    /** A token that is read and dropped. */
    public static final int IGNORED       = 4096;
    /** The opening brace {. */
    public static final int BEGIN_GROUP   = 8192;
    /** Closing delimiters: } & $ \\ \right \floatright. */
    public static final int END_DELIMITER = 16384;
}
