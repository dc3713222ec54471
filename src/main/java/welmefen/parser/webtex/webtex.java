/*
 * Parses a WebTeX math string into a tree of MathML-style schema boxes under a caller-supplied
 * Box. parse expands macros, builds a Lexer over the result and calls parseSequence, which wraps
 * content in an MRow and hands each token to parseEntity. parseEntity dispatches by token type to
 * builders that create MI, MO, MFrac, MSubsup, MTable and similar boxes, often recursing through
 * parseBraced and parseSequence for nested groups. All methods share one lexer and rely on its
 * pushBack so a callee can re-read the token that selected it. Scripts and primes attach to the
 * preceding sibling by taking it back out of its parent with removeChild, and the font flags carry
 * state from parseFont down to parseSymbol.
 */
package welmefen.parser.webtex;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.StringTokenizer;

import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.parser.Parser;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSpace;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnderover;
import welmefen.util.BoxUtilities;
import welmefen.util.ErrorHandler;

/**
 * Recursive-descent parser: each parseX method consumes the tokens of one construct from the
 * shared lexer and appends the boxes it builds to the Box it is given. The stop-flag constants
 * below form a bitmask that tells parseSequence which closing tokens end the current run.
 */
public class webtex extends Parser implements AttributeConstants, TokenTypes
{
    static final String copyright =
        "Webtex: Copyright (c) 1997 Example Holdings";

    static PrintStream so = System.out;
    /**
     * Static, so one handler is shared by all instances; the four-argument parse sets it, and the
     * three-argument parse reports macro expansion failures through it.
     */
    static ErrorHandler err = null;

    /**
     * Created anew by each three-argument parse call and read by every parse method;
     * ParseException is also given it when an error is raised.
     */
    Lexer lexer = null;

    boolean unary = false;

    // is there a fraktur command pending?
    boolean convertToFraktur = false;

    // is there a caligraphic command pending?
    boolean convertToCal = false;

    // is there a blackboard bold command pending?
    boolean convertToBbb = false;

    /**
     * Stop flags for parseSequence, one bit each so they can be combined; EOF is zero, meaning no
     * closing token is accepted. Array cells pass AMPERSAND | BACKSLASH | BRACE, which is 2 + 4 +
     * 16 = 22.
     */
    static final int EOF = 0;
    static final int DOLLAR = 1;
    static final int AMPERSAND = 2;
    static final int BACKSLASH = 4;
    static final int RIGHT = 8;
    static final int BRACE = 16;

    /**
     * Source text after macro expansion; set by the three-argument parse and returned by
     * expandedSrc.
     */
    String equation = "";

    /**
     * Entry point that installs the error handler and delegates to the three-argument overload
     * with box.ppeer as the target. A ParseException is printed through the handler and then
     * rethrown unchanged, so callers see the original message.
     */
    public void parse(String equation, String macros, Box box, ErrorHandler err) throws ParseException
    {
        // Must be stored before parsing starts, because macro expansion failures in the overload
        // are reported through this handler.
        this.err = err;    // save for later use

        try
        {
            parse(equation, macros, box.ppeer);
        }
        catch(ParseException e)
        {
            e.printError(webtex.err);
            throw(e);
        }
        catch(Exception e)
        {
            // Other exceptions are reported and rethrown as a ParseException.
            webtex.err.println("Unknown parsing problem...");
            throw new ParseException("Unknown parsing problem: " + e, lexer);
        }
    }

    /**
     * Returns the text that was actually lexed: the macro-expanded string, or the raw input when
     * no macros were given or expansion threw.
     */
    public String expandedSrc()
    {
        return equation;
    }

    /**
     * Expands macros, then parses the whole string as one sequence under box. The outer level uses
     * stop flags EOF (zero), so any ending-delimiter token that reaches the outer sequence raises
     * 'unexpected ending delimiter'.
     */
    public void parse(String equation, String macros, Box box) throws ParseException
    {
        // Expand Webtex macros
        if(macros != null)
        {
            WebtexMacroParser macroParser =
                new WebtexMacroParser(new StringReader(macros));
            // The raw input is stored first so that, if expansion throws, parsing continues on the
            // unexpanded string after the failure is reported.
            this.equation = equation;
            try
            {
                this.equation = macroParser.expandString(equation);
            }
            catch(Exception e)
            {
                err.println("Macro Expansion Failed: " + e.getMessage());
            }
        }
        else
        {
            this.equation = equation;
        }

        // Parse the expanded WebTeX expression
        StringReader r = new StringReader(this.equation);
        lexer = new Lexer(r);
        // parseSequence appends one MRow to box and fills it until the input runs out.
        parseSequence(box, EOF);
    }

    /**
     * Adds a new MRow to box and parses entities into it until input ends or an ending delimiter
     * permitted by stops appears. Each permitted delimiter is consumed or pushed back depending on
     * whether the caller must see it: } is pushed back for parseBraced to check, $ and & are
     * consumed, \\ is pushed back only inside array cells, and \right is handed to parseRight so
     * the closing delimiter lands in this MRow. Any other ending delimiter throws.
     */
    public void parseSequence(Box box, int stops) throws ParseException
    {
        MRow mrow = new MRow(box);
        box.addChild(mrow);
        while (lexer.hasMoreTokens())
        {
            Token currtok = lexer.nextToken();
            if (currtok.type == BEGIN_GROUP)
                {
                    // The group token goes back to the lexer because parseBraced reads the opening
                    // brace itself.
                    lexer.pushBack();
                    parseBraced(mrow);
                }
            else
                if (currtok.type == END_DELIMITER)
                    {
                        if (currtok.name.equals("}") &&
                            (stops & BRACE) != 0)
                            {
                                lexer.pushBack();
                                break;
                            }
                        if (currtok.name.equals("$") &&
                            (stops & DOLLAR) != 0)
                            break;
                        if (currtok.name.equals("\\\\") &&
                            (stops & BACKSLASH) != 0)
                            {
                                // Inside an array cell (AMPERSAND also set) the row break is left
                                // for parseArrayRow, which uses it to end the row; otherwise it is
                                // consumed.
                                if ((stops & AMPERSAND) != 0)
                                    {
                                        lexer.pushBack();
                                    }
                                break;
                            }
                        if (currtok.name.equals("&") &&
                            (stops & AMPERSAND) != 0)
                            {
                                break;
                            }
                        if ((currtok.name.equals("\\right") ||
                             currtok.name.equals("\\floatright")) &&
                            (stops & RIGHT) != 0)
                            {
                                // The right delimiter is appended to this row before the loop
                                // ends, so parseLeft finds it as the last child of the inner MRow.
                                parseRight(mrow, currtok);
                                break;
                            }
                        throw new ParseException("unexpected ending delimiter", lexer);
                    }
                else
                    {
                        lexer.pushBack();
                        parseEntity(mrow);
                    }
        }
    }

    /**
     * Parses {…} and appends its contents as one MRow child of box. A group whose first token is
     * an ending delimiter, such as {}, consumes that token and adds nothing, which parseBracedRow
     * detects by counting children. After the inner sequence, the next token only has to be of
     * ending-delimiter type.
     */
    public void parseBraced(Box box) throws ParseException
    {
        strip_first_brace("");
        Token t = safeGetToken("unexpected end of line");
        if (t.type == END_DELIMITER) return;
        lexer.pushBack();
        parseSequence(box, BRACE);
        t = lexer.nextToken();
        if (t != null && t.type == END_DELIMITER) return;
        throw new ParseException("no matching '}'", lexer);
    }

    /**
     * Reads one token and routes it by type to the matching builder, each of which appends to box.
     * Returns without change at end of input; an ending delimiter is pushed back for the enclosing
     * parseSequence to judge, and IGNORED tokens are consumed with no output.
     */
    public void parseEntity(Box box) throws ParseException
    {
        if (!lexer.hasMoreTokens()) return;
        int basicOp = 0;
        Token currtok;
        currtok = lexer.nextToken();
        String dormevelOp = null;
        switch (currtok.type) {
            case BEGIN_GROUP:
            {
                lexer.pushBack();
                parseBraced(box);
                break;
            }
            case END_DELIMITER:
            { //Parent mRow will deal with it
                lexer.pushBack();
                return;
            }
            case SYMBOL:
            {
                parseSymbol(box, currtok);
                break;
            }
            case SPECIAL:
            {
                parseSpecial(box, currtok);
                break;
            }
            case DELIMITER:
            {
                parseDelim(box, currtok);
                break;
            }
            case LOGLIKE:
            {
                parseLoglike(box, currtok);
                break;
            }
            case SPACE:
            {
                parseSpace(box, currtok);
                break;
            }
            case SCHEMA:
            {
                parseSchema(box, currtok);
                break;
            }
            case FONT:
            {
                parseFont(box, currtok);
                break;
            }
            case OPERATOR:
            {
                parseOp(box, currtok);
                break;
            }
            case NUMBER:
            {
                parseNUMBER(box, currtok);
                break;
            }
            case ACCENT:
            {
                parseAccent(box, currtok);
                break;
            }
            case ARRAY:
            {
                parseArray(box, currtok);
                break;
            }
            case ACTION:
            {
                parseAction(box, currtok);
                break;
            }
            case IGNORED:
            { // token is consumed without building anything
                break;
            }
            default:
            {
                throw new ParseException("Unrecognized command: ", lexer);
            }
        }
    }

    /**
     * Handles font and style commands. The three alphabet commands only set a flag while their
     * braced group is parsed, so parseSymbol converts every letter built inside it, and the flag
     * is cleared once the group returns. The remaining commands parse their group to a single row
     * and re-parent it under a new MStyle carrying the attribute for that command.
     */
    private void parseFont(Box box, Token currtok) throws ParseException {
        Box newbx = null;
        if (currtok.name.equals("\\mathfr")) {
            convertToFraktur = true;
            parseBraced(box);
            convertToFraktur = false;
        } else if (currtok.name.equals("\\mathcal")) {
            convertToCal = true;
            parseBraced(box);
            convertToCal = false;
        } else if (currtok.name.equals("\\mathbb")) {
            convertToBbb = true;
            parseBraced(box);
            convertToBbb = false;
        } else if(currtok.name.equals("\\fontcolor")) {
            // \fontcolor takes a literal argument first and the expression second, as in
            // \fontcolor{value}{expr}.
            String color = getLiteralArg("\\fontcolor");
            // The braced group is parsed and its MRow is taken back out and re-parented under the
            // new MStyle, which takes its place.
            Box mrow = parseBracedRow(box);
            newbx = new MStyle(box);
            newbx.setAttributeByKey((short) 4, color);
            box.addChild(newbx);
            newbx.addChild(mrow);
            mrow.setParent(newbx);
        } else if(currtok.name.equals("\\displaystyle") ||
                  currtok.name.equals("\\textstyle")) {
            // Key 21 is set to "false" for \textstyle and "true" for \displaystyle; the size
            // commands below set key 20 to 0, 1 or 2.
            Box mrow = parseBracedRow(box);
            newbx = new MStyle(box);
            if(currtok.name.equals("\\textstyle"))
                newbx.setAttributeByKey((short) 21, "false");
            else
                newbx.setAttributeByKey((short) 21, "true");
            box.addChild(newbx);
            newbx.addChild(mrow);
            mrow.setParent(newbx);
        } else if(currtok.name.equals("\\textsize") ||
                  currtok.name.equals("\\scriptsize") ||
                  currtok.name.equals("\\scriptscriptsize")) {
            Box mrow = parseBracedRow(box);
            newbx = new MStyle(box);
            if(currtok.name.equals("\\textsize"))
                newbx.setAttributeByKey((short) 20, "0");
            else if(currtok.name.equals("\\scriptsize"))
                newbx.setAttributeByKey((short) 20, "1");
            else
                newbx.setAttributeByKey((short) 20, "2");
            box.addChild(newbx);
            newbx.addChild(mrow);
            mrow.setParent(newbx);
        } else {
            // Remaining font commands; a name matching none of the tests below still gets an
            // MStyle, just without an attribute.
            Box mrow = parseBracedRow(box);
            newbx = new MStyle(box);
            // A one-child row is unwrapped so the MStyle holds the element directly, e.g.
            // \mathbf{x} styles the MI for x rather than an MRow around it.
            if (mrow.getNumChildren() == 1) {
                mrow = mrow.removeChild();
            }
            if (currtok.name.equals("\\mathrm"))
                newbx.setAttributeByKey((short) 2, "normal");
            else if (currtok.name.equals("\\mathsf"))
                newbx.setAttributeByKey((short) 3, "Helvetica");
            else if (currtok.name.equals("\\mathtt"))
                newbx.setAttributeByKey((short) 3, "Courier");
            else if (currtok.name.equals("\\mathbf"))
                newbx.setAttributeByKey((short) 1, "bold");
            else if (currtok.name.equals("\\mathit"))
                newbx.setAttributeByKey((short) 2, "italic");
            box.addChild(newbx);
            newbx.addChild(mrow);
            mrow.setParent(newbx);
        }
    }

    /**
     * Parses one braced group and returns it as a single box not yet attached as a child. The MRow
     * that parseBraced appended is taken back out of box with removeChild, or, when the group
     * added nothing, a fresh empty MRow is created. Callers attach the result where they need it,
     * which lets them reorder children, as parseRoot and parseFont do.
     */
    private Box parseBracedRow(Box box) throws ParseException {
        int n = box.getNumChildren();
        parseBraced(box);
        if (box.getNumChildren() == n)
            return new MRow(box);
        return box.removeChild();
    }

    /**
     * Builds an MI from the token text. When a font flag from parseFont is set, convertFont
     * rewrites the udata and convertFontName the adata of the new MI, so letters inside \mathfr,
     * \mathcal or \mathbb are converted one symbol at a time.
     */
    private void parseSymbol(Box box, Token currtok) {
        Box mi = new MI(box);
        String tmpString = get_XML_string(currtok);
        // "&epsilon;" is always emitted as "&epsi;".
        if ("&epsilon;".equals(tmpString))
            tmpString = "&epsi;";
        mi.addData(tmpString);
        if (convertToFraktur || convertToCal || convertToBbb) {
            mi.setUData(convertFont(mi.udata));
            mi.setAData(convertFontName(mi.adata));
        }
        box.addChild(mi);
    }

    /**
     * Number tokens keep their text as is, without the entity or escape handling of
     * get_XML_string.
     */
    private void parseNUMBER(Box box, Token currtok) {
        Box mn = new MN(box);
        mn.addData(currtok.name);
        box.addChild(mn);
    }

    /**
     * Operators go through get_XML_string, so a multi-letter command becomes an entity such as
     * &times; for \times, and < or > are escaped.
     */
    private void parseOp(Box box, Token currtok) {
        Box mo = new MO(box);
        mo.addData(get_XML_string(currtok));
        box.addChild(mo);
    }

    /**
     * Handles overlap, phantom, explicit space and named space commands. The overlap test looks at
     * characters 2 to 4: for \rlap, substring(2,5) is "lap" and charAt(1) is 'r', which becomes
     * the value of key 48; letters other than r, l, d and u get no attribute. Both phantom forms
     * take their braced argument as content.
     */
    private void parseSpace(Box box, Token currtok)
            throws ParseException {
        if (currtok.name.length() > 4 &&
                currtok.name.substring(2, 5).equals("lap")) {
            Box mphantom = new MPhantom(box);
            box.addChild(mphantom);
            switch (currtok.name.charAt(1)) {
                case 'r':
                    mphantom.setAttributeByKey((short) 48, "r");
                    break;
                case 'l':
                    mphantom.setAttributeByKey((short) 48, "l");
                    break;
                case 'd':
                    mphantom.setAttributeByKey((short) 48, "d");
                    break;
                case 'u':
                    mphantom.setAttributeByKey((short) 48, "u");
                    break;
            }
            parseBraced(mphantom);
        } else if (currtok.name.equals("\\phantom")) {
            MPhantom mphantom = new MPhantom(box);
            box.addChild(mphantom);
            parseBraced(mphantom);
        } else if (currtok.name.equals("\\rule") ||
                currtok.name.equals("\\space") ||
                currtok.name.equals("\\mspace")) {
            // The three literal arguments are read into depth, height and width in that order, so
            // \space{a}{b}{c} sets key 15 to a, 16 to b and 14 to c; \rule alone also sets key 49.
            String depth, height, width;
            depth = getLiteralArg("space/rule dimensions");
            height = getLiteralArg("space/rule dimensions");
            width = getLiteralArg("space/rule dimensions");
            MSpace mspace = new MSpace(box);
            mspace.setAttributeByKey((short) 15, depth);
            mspace.setAttributeByKey((short) 16, height);
            mspace.setAttributeByKey((short) 14, width);
            box.addChild(mspace);
            if (currtok.name.equals("\\rule"))
                mspace.setAttributeByKey((short) 49, "true");
        } else if (currtok.name.equals("\\,") ||
                currtok.name.equals("\\!") ||
                currtok.name.equals("\\:") ||
                currtok.name.equals("\\;")) {
                Box mtext = new MText(box);
                if(currtok.name.equals("\\,"))
                    mtext.addData("&ThinSpace;");
                else if(currtok.name.equals("\\!"))
                    mtext.addData("&NegativeVeryThinSpace;");
                else if(currtok.name.equals("\\:"))
                    mtext.addData("&MediumSpace;");
                else if(currtok.name.equals("\\;"))
                    mtext.addData("&ThickSpace;");
                box.addChild(mtext);
        } else {
            Box mtext = new MText(box);
            mtext.addData(get_XML_string(currtok));
            box.addChild(mtext);
        }
    }

    /**
     * Builds an accent as MUnderover(argument, empty MRow, accent MO): the accent MO is created
     * first but appended last, after the argument and an empty middle row. Names starting with
     * wide, such as \widehat, use the rest of the name as the entity (&hat;) and set key 7 to
     * true. A two-character name such as \^ takes one unbraced token as its argument; longer names
     * require a braced group.
     */
    private void parseAccent(Box box, Token currtok) throws ParseException {
        Box mo = null;
        Box base;
        Box munderover = new MUnderover(box);
        box.addChild(munderover);
        munderover.setAttributeByKey((short) 28, "true");
        if (currtok.name.length() > 5 &&
                currtok.name.substring(1, 5).equals("wide")) {
            base = new MO(munderover);
            base.setAttributeByKey((short) 7, "true");
            base.addData("&" + currtok.name.substring(5) + ";");
        } else {
            base = new MO(munderover);
            base.addData(get_XML_string(currtok));
        }
        // For one-character accents the next token is always turned into an MI through
        // parseSymbol, whatever its type.
        if (currtok.name.length() == 2)
            parseSymbol(munderover, safeGetToken("accent argument missing; unexpected EOF"));
        else
            parseBraced(munderover);
        MRow mrow = new MRow(munderover);
        munderover.addChild(mrow);
        munderover.addChild(base);
    }

    /**
     * Builds MAction boxes. \href and \statusline read a literal argument, set attributes from it
     * and call init before parsing the braced body, so the syntax is \href{text}{expr}. \toggle
     * parses two braced bodies first, reads its two literal arguments afterwards and calls init
     * last. The highlight commands store their literal value under key 69 for \bghilight or 68 for
     * \fghilight. Other action names consume nothing further.
     */
    private void parseAction(Box box, Token currtok)
            throws ParseException {
        String op_or_text;
        if (currtok.name.equals("\\href") || currtok.name.equals("\\statusline")) {
            Box newbx;
            if(currtok.name.equals("\\href"))
                op_or_text = getLiteralArg("\\href");
            else
                op_or_text = getLiteralArg("\\statusline");
            newbx = new MAction(box);
            box.addChild(newbx);
            if(currtok.name.equals("\\href")) {
                newbx.setAttributeByKey((short) 4, "#0000ff");
                newbx.setAttributeByKey((short) 46, "link");
                // The same literal value is stored under both key 72 and key 70.
                newbx.setAttributeByKey((short) 72, op_or_text);
                newbx.setAttributeByKey((short) 70, op_or_text);
            }
            else {
                newbx.setAttributeByKey((short) 46, "statusline");
                newbx.setAttributeByKey((short) 70, op_or_text);
            }
            newbx.init();
            parseBraced(newbx);
        } else if (currtok.name.equals("\\bghilight") ||
                currtok.name.equals("\\fghilight")) {
            Box newbx = new MAction(box);
            box.addChild(newbx);
            String color;
            if (currtok.name.equals("\\bghilight"))
                color = getLiteralArg("\\bghilight");
            else
                color = getLiteralArg("\\fghilight");
            newbx.setAttributeByKey((short) 46, "highlight");
            if (currtok.name.equals("\\bghilight"))
                newbx.setAttributeByKey((short) 69, color);
            else
                newbx.setAttributeByKey((short) 68, color);
            newbx.init();
            parseBraced(newbx);
        } else if (currtok.name.equals("\\toggle")) {
            Box newbx = new MAction(box);
            box.addChild(newbx);
            newbx.setAttributeByKey((short) 46, "toggle");
            parseBraced(newbx);
            parseBraced(newbx);
            newbx.setAttributeByKey((short) 70, getLiteralArg("\\toggle"));
            newbx.setAttributeByKey((short) 71, getLiteralArg("\\toggle"));
            newbx.init();
        }
    }

    /**
     * Emits a function name followed by an MO holding &ApplyFunction;. \mathop{name} supplies the
     * name literally; any other token uses its own name without the backslash, e.g. \sin gives MI
     * "sin".
     */
    private void parseLoglike(Box box, Token currtok)
            throws ParseException {
        String op_or_text = null;
        if (currtok.name.equals("\\mathop"))
            op_or_text = getLiteralArg("\\mathop");
        else
            op_or_text = currtok.name.substring(1);
        Box mi = new MI(box);
        mi.addData(op_or_text);
        box.addChild(mi);

        Box mo = new MO(box);
        mo.addData("&ApplyFunction;");
        box.addChild(mo);
    }

    /**
     * Delimiters outside \left and \right become an MO with key 7 set to false; parseLeft and
     * parseRight build theirs without that setting.
     */
    private void parseDelim(Box box, Token currtok) {
        Box mo = new MO(box);
        mo.setAttributeByKey((short) 7, "false");
        mo.addData(get_XML_string(currtok));
        box.addChild(mo);
    }

    /**
     * Dispatches ^ and _ to the script builders and handles primes; any other special token is
     * consumed and produces nothing.
     */
    private void parseSpecial(Box box, Token currtok)
            throws ParseException {
        if (currtok.name.equals("^"))
            parseSup(box, currtok);
        else
            if (currtok.name.equals("_"))
                parseSub(box, currtok);
            else
                if (currtok.name.equals("'")) {
                    // A prime attaches to the previous sibling, which is removed from box and
                    // becomes the base of a new MSup.
                    Box min = box.removeChild();
                    Box msup = new MSup(box);
                    box.addChild(msup);
                    msup.addChild(min);
                    min.setParent(msup);
                    Box mo = null;
                    mo = new MO(msup);
                    // Consecutive primes collect into one MO. Example: x'' gives MSup(x,
                    // "&prime;&prime;").
                    while (currtok.name.equals("'")) {
                        mo.addData("&prime;");
                        if (!lexer.hasMoreTokens()) break;
                        currtok = lexer.nextToken();
                    }
                    // The token that ended the run is pushed back unless input ran out while it
                    // was still a prime.
                    if (!currtok.name.equals("'")) {
                        lexer.pushBack();
                    }
                    msup.addChild(mo);
                    return;
                }
    }

    /**
     * Routes each layout command to its builder by exact name; a SCHEMA token matching none of
     * them is consumed with no output.
     */
    private void parseSchema(Box box, Token currtok)
            throws ParseException {
        if (currtok.name.equals("\\frac") || currtok.name.equals("\\binom"))
            parseFrac(box, currtok.name.equals("\\frac"));
        else
            if (currtok.name.equals("\\sqrt"))
                parseSqrt(box);
            else
                if (currtok.name.equals("\\root"))
                    parseRoot(box);
                else
                    if (currtok.name.equals("\\left") ||
                        currtok.name.equals("\\floatleft"))
                        parseLeft(box, currtok);
                        else
                            if (currtok.name.equals("\\text"))
                                parseText(box);
                            else
                                if (currtok.name.equals("\\overset") ||
                                    currtok.name.equals("\\underset"))
                                    parseOverUnder(box, currtok.name.equals("\\overset"));
                                else
                                    if (currtok.name.equals("\\overbrace") ||
                                        currtok.name.equals("\\underbrace"))
                                        parseOverUnderBrace(box, currtok.name.equals("\\overbrace"));
                                    else
                                        if (currtok.name.equals("\\overline") ||
                                            currtok.name.equals("\\underline"))
                                            parseOverUnderLine(box, currtok.name.equals("\\overline"));
                                        else
                                            if (currtok.name.equals("\\tensor"))
                                                parseTensor(box);
                                            else
                                                if (currtok.name.equals("\\multiscripts"))
                                                    parseMultiscripts(box);
    }

    /**
     * Parses \array{…} or \mtable{…}: an optional \arrayopts group for the table (option type 0),
     * then rows until the closing brace. parseArrayRow leaves a closing } pushed back, so this
     * loop is what consumes it. Example: \array{a & b \\ c} yields two MTr rows, the first with
     * cells a and b, the second with c.
     */
    private void parseArray(Box box, Token currtok)
            throws ParseException {
        if (currtok.name.equals("\\array") ||
            currtok.name.equals("\\mtable"))
            {
                MTable mtable = new MTable(box);
                box.addChild(mtable);
                strip_first_brace("while parsing \\array");
                currtok = safeGetToken("missing }; unexpected EOF");
                if (currtok.name.equals("\\arrayopts")) {
                    parseArrayOpts(mtable, 0);
                    currtok = safeGetToken("missing }; unexpected EOF");
                }
                while (!currtok.name.equals("}")) {
                    lexer.pushBack();
                    parseArrayRow(mtable);
                    currtok = safeGetToken("missing }; unexpected EOF");
                }
            } else {
                throw new ParseException("array command out of context", lexer);
            }
    }

    /**
     * Attaches a superscript to the previous sibling. If that sibling is an MSubsup, or an
     * MUnderover whose innermost base is a movable-limits operator, and its last (superscript)
     * slot is an empty MRow, the script fills that slot in place: x_1^2 first builds MSubsup(x, 1,
     * empty) and the ^ then replaces the empty row with 2. Otherwise the sibling becomes the base
     * of a new MUnderover or MSubsup with an empty subscript row, chosen by movable_limits_check
     * on the base reached through BoxUtilities.checkBase.
     */
    private void parseSup(Box box, Token currtok) throws ParseException {
        boolean movelim_flag = false;
        Box base = box.removeChild();
        if (base == null)
            throw new ParseException("no base for ^", lexer);
        // Classes are compared by exact fully qualified name, so a subclass of these schema types
        // takes the general path.
        String base_class = base.getClass().getName();
        Box mscripts = null;
        if (base_class.equals("welmefen.schema.MUnderover")) {
            Box child = base.getChild(0);
            while (BoxUtilities.checkBase(child, true))
                child = child.getChild(0);
            if (movable_limits_check(child))
                movelim_flag = true;
        }
        if (base_class.equals("welmefen.schema.MSubsup") || movelim_flag) // add script
            {
                mscripts = base.removeChild();
                if (mscripts.getClass().getName().equals("welmefen.schema.MRow") &&
                    mscripts.getChild(0) == null) // replace empty script
                    {
                        parseSingleScript(base);
                        box.addChild(base);
                        return;
                    }
                // A filled superscript is put back, so x^2^3 makes the first MSubsup the base of a
                // second one.
                base.addChild(mscripts);
            }
        Box tmp;
        tmp = base;
        while (BoxUtilities.checkBase(tmp, true))
            tmp = tmp.getChild(0);
        if (movable_limits_check(tmp))
            mscripts = new MUnderover(box);
        else
            mscripts = new MSubsup(box);
        mscripts.addChild(base);
        MRow mrow = new MRow(mscripts);
        mscripts.addChild(mrow);
        parseSingleScript(mscripts);
        box.addChild(mscripts);
    }

    /**
     * Mirror of parseSup for subscripts, with children ordered base, subscript, superscript. On an
     * existing MSubsup or movable-limits MUnderover it removes the superscript and then the
     * subscript slot; an empty subscript row is replaced by the new script and the superscript
     * re-added, so x^2_1 ends as MSubsup(x, 1, 2). A filled subscript is restored with both slots
     * before wrapping. New boxes get the script first and an empty superscript row after it.
     */
    private void parseSub(Box box, Token currtok) throws ParseException {
        boolean movelim_flag = false;
        Box base = box.removeChild();
        if (base == null)
            throw new ParseException("no base for _", lexer);
        String base_class = base.getClass().getName();
        Box temp = null;
        if (base_class.equals("welmefen.schema.MUnderover")) {
            Box child = base.getChild(0);
            while (BoxUtilities.checkBase(child, true))
                child = child.getChild(0);
            if (movable_limits_check(child))
                movelim_flag = true;
        }
        if (base_class.equals("welmefen.schema.MSubsup") || movelim_flag) {
                temp = base.removeChild();
                Box temp2 = base.removeChild();
                if (temp2.getClass().getName().equals("welmefen.schema.MRow") &&
                        temp2.getChild(0) == null) {
                    parseSingleScript(base);
                    base.addChild(temp);
                    box.addChild(base);
                    return;
                }
                base.addChild(temp2);
                base.addChild(temp);
        }
        Box tmp = base;
        while (BoxUtilities.checkBase(tmp, true))
            tmp = tmp.getChild(0);
        Box mscripts;
        if (movable_limits_check(tmp))
            mscripts = new MUnderover(box);
        else {
            mscripts = new MSubsup(box);
        }
        mscripts.addChild(base);
        parseSingleScript(mscripts);
        MRow mrow = new MRow(mscripts);
        mscripts.addChild(mrow);
        box.addChild(mscripts);
    }

    /**
     * Builds an MMultiscripts from prescript triggers \_ and \^. The first braced argument belongs
     * to the trigger; if the opposite trigger follows, its braced argument is the partner,
     * otherwise an empty MRow fills that slot. A further trigger token recurses to nest another
     * MMultiscripts as the base; anything else is pushed back and read as the braced base. The
     * pair is appended after postscripts_done in subscript, superscript order, so a \^ start adds
     * arg2 before arg1.
     */
    private void parsePreScripts(Box box, Token currtok) throws ParseException
    {
        boolean got_presub = false;

        MMultiscripts mmultiscripts = new MMultiscripts(box);
        box.addChild(mmultiscripts);

        boolean backwards = currtok.name.equals("\\^");
        Box arg2 = null;
        parseBraced(mmultiscripts);
        Box arg1 = mmultiscripts.removeChild();
        currtok = lexer.nextToken();
        if (backwards && currtok.name.equals("\\_") ||
            !backwards && currtok.name.equals("\\^")) {
            parseBraced(mmultiscripts);
            arg2 = mmultiscripts.removeChild();
            got_presub = true;
        } else {
                lexer.pushBack();
                arg2 = new MRow(mmultiscripts);
            }

        currtok = lexer.nextToken(); // get next trigger token
        if (got_presub && (currtok.name.equals("\\_") || currtok.name.equals("\\^")) ||
            !got_presub && backwards && currtok.name.equals("\\^") ||
            !got_presub && !backwards && currtok.name.equals("\\_"))
            parsePreScripts(mmultiscripts, currtok);
        else
            {
                lexer.pushBack();
                parseBraced(mmultiscripts);
            }
        mmultiscripts.postscripts_done();
        if (backwards) {
            mmultiscripts.addChild(arg2);
            mmultiscripts.addChild(arg1);
        } else {
            mmultiscripts.addChild(arg1);
            mmultiscripts.addChild(arg2);
        }
    }

    /**
     * Reads exactly one script argument and appends exactly one child to box: a braced group as a
     * single row (an empty MRow for {}), or one symbol, number or operator token without braces,
     * so x^ab puts only a in the script. Any other token type fails the parse.
     */
    private void parseSingleScript(Box box) throws ParseException {
        Token t;
        t = safeGetToken("script missing; unexpected EOF");
        if (t.type == BEGIN_GROUP)
            {
                lexer.pushBack();
                box.addChild(parseBracedRow(box));
            } else if (t.type == SYMBOL || t.type == NUMBER || t.type == OPERATOR) {
            lexer.pushBack();
            parseEntity(box);
        }
        else throw new ParseException("missing {; expression must be wrapped in braces",
                                          lexer);
    }

    /**
     * Both \frac and \binom read numerator then denominator with parseSingleScript; \binom
     * additionally sets key 24 to "0".
     */
    private void parseFrac(Box box, boolean withBar)
            throws ParseException {
        Box frc = new MFrac(box);
        if (!withBar)
            frc.setAttributeByKey((short) 24, "0");
        box.addChild(frc);
        parseSingleScript(frc);
        parseSingleScript(frc);
    }

    private void parseSqrt(Box box) throws ParseException {
        Box sqrt = new MSqrt(box);
        box.addChild(sqrt);
        parseSingleScript(sqrt);
    }

    /**
     * \root{index}{base}: the index is parsed first but held back, so the base becomes the first
     * child and the index the second.
     */
    private void parseRoot(Box box) throws ParseException {
        Box mroot = new MRoot(box);
        box.addChild(mroot);
        Box tmp = parseBracedRow(mroot);
        mroot.addChild(parseBracedRow(mroot));
        mroot.addChild(tmp);
    }

    /**
     * Parses \left delim … \right delim into one MRow added to box. The opening MO is added only
     * when the next token has DELIMITER type; otherwise that token is pushed back and parsed as
     * content. parseSequence with RIGHT appends an inner MRow ending with the right delimiter;
     * that row is removed and its children copied into the outer row, giving a flat left
     * delimiter, contents, right delimiter. Input that ends before \right just ends the row.
     * \floatleft sets key 8 to false.
     */
    private void parseLeft(Box box, Token currtok) throws ParseException {
        boolean floatleft = false;
        if (currtok.name.equals("\\floatleft"))
            {
                floatleft = true;

            }
        currtok = safeGetToken("delimiter missing; unexpected EOF");
        Box mrow = new MRow(box);
        box.addChild(mrow);
        if (currtok.type == DELIMITER) {
            Box leftdelim = new MO(mrow);
            mrow.addChild(leftdelim);
            if (floatleft) leftdelim.setAttributeByKey((short) 8, "false");
            leftdelim.addData(get_XML_string(currtok));
        } else {
            lexer.pushBack();
        }
        parseSequence(mrow, RIGHT);
        Box inner = mrow.removeChild();
        for (int i = 0; i < inner.getNumChildren(); i++)
            {
                mrow.addChild(inner.getChild(i));
            }
    }

    /**
     * Called from parseSequence after \right or \floatright; adds the following DELIMITER-typed
     * token as an MO, or pushes back a token of any other type. At end of input it adds nothing.
     */
    private void parseRight(Box box, Token currtok)
            throws ParseException {
        boolean floatright = false;
        if (currtok.name.equals("\\floatright"))
            floatright = true;
        if (!lexer.hasMoreTokens()) return;
        currtok = lexer.nextToken();
        if (currtok.type == DELIMITER) {
            Box rightdelim = new MO(box);
            box.addChild(rightdelim);
            if (floatright) rightdelim.setAttributeByKey((short) 8, "false");
            rightdelim.addData(get_XML_string(currtok));
        } else
            lexer.pushBack();
    }

    /**
     * Parses \text{…} into boxes appended directly to box. Tokens after the first are read with
     * nextTextToken and appended to the current MText until }. A $ switches to math: a new MRow is
     * parsed up to the closing $, which parseSequence consumes, and a fresh MText starts for what
     * follows. Example: \text{if $x$ now} gives an MText, an MRow holding the math for x, and
     * another MText.
     */
    private void parseText(Box box) throws ParseException {
        strip_first_brace("while parsing \\text");
        Token currtok = safeGetToken("missing }; unexpected EOF");
        Box mtext = new MText(box);
        box.addChild(mtext);
        while (!currtok.name.equals("}")) {
            if (currtok.name.equals("$")) {
                Box new_mrow = new MRow(box);
                box.addChild(new_mrow);
                parseSequence(new_mrow, DOLLAR);
                mtext = new MText(box);
                box.addChild(mtext);
            } else {
                mtext.addData(get_XML_string(currtok));
            }
            if (lexer.hasMoreTokens())
                currtok = lexer.nextTextToken();
            else
                throw new ParseException("missing }; unexpected EOF", lexer);
        }
    }

    private void parseOverUnder(Box box, boolean overflag)
            throws ParseException {
        Box arg1 = null;
        Box arg2 = null;
        Box munderover = new MUnderover(box);
        box.addChild(munderover);
        parseBraced(munderover);
        Box tmp;
        if (overflag)
            {
                tmp = munderover.removeChild();
                // An empty script group adds no child, so an empty MRow is created for that slot
                // instead.
                if (tmp != null)
                    arg2 = tmp;
                else
                    arg2 = new MRow(munderover);
                arg1 = new MRow(munderover);
            }
        else
            {
                tmp = munderover.removeChild();
                if (tmp != null)
                    arg1 = tmp;
                else
                    arg1 = new MRow(munderover);
                arg2 = new MRow(munderover);
            }
        parseBraced(munderover);
        tmp = munderover.getChild(0); // first child
        while (tmp.getClass().getName().equals("welmefen.schema.MRow"))
            tmp = tmp.getChild(0);
        if (tmp instanceof MO)
            tmp.setAttributeByKey((short) 12, "false");
        munderover.addChild(arg1);
        munderover.addChild(arg2);
    }

    private void parseOverUnderBrace(Box box, boolean overflag) throws ParseException {
        Box arg1 = null;
        Box arg2 = null;
        Box munderover = new MUnderover(box);
        box.addChild(munderover);
        if (overflag)
            {
                arg2 = new MO(munderover);
                arg2.setAttributeByKey((short) 7, "true");
                arg2.addData("&cub;");
                arg1 = new MRow(munderover);
            }
        else
            {
                arg1 = new MO(munderover);
                arg1.setAttributeByKey((short) 7, "true");
                arg1.addData("&clb;");
                arg2 = new MRow(munderover);
            }
        parseBraced(munderover);
        munderover.addChild(arg1);
        munderover.addChild(arg2);
    }

    /**
     * Same layout as parseOverUnderBrace, using &bar; with no extra attribute.
     */
    private void parseOverUnderLine(Box box, boolean overflag)
            throws ParseException {
        Box arg1 = null;
        Box arg2 = null;
        Box munderover = new MUnderover(box);
        box.addChild(munderover);
        if (overflag)
            {
                arg2 = new MO(munderover);
                arg2.addData("&bar;");
                arg1 = new MRow(munderover);
            }
        else
            {
                arg1 = new MO(munderover);
                arg1.addData("&bar;");
                arg2 = new MRow(munderover);

            }
        parseBraced(munderover);
        munderover.addChild(arg1);
        munderover.addChild(arg2);
    }

    /**
     * \tensor{base}{scripts}: the base is the first child and the scripts follow as sub/sup pairs
     * built by parseTensorArguments.
     */
    private void parseTensor(Box box)
            throws ParseException
    {
        MMultiscripts mmultiscripts = new MMultiscripts(box);
        box.addChild(mmultiscripts);
        parseBraced(mmultiscripts);

        parseTensorArguments(mmultiscripts);
    }

    /**
     * \multiscripts{pre}{base}{post}. Prescripts are parsed first into a separate Box so they can
     * be appended after the base, the postscripts and the postscripts_done call; they are then
     * moved over one by one with their parent reset.
     */
    private void parseMultiscripts(Box box)
            throws ParseException
    {
        MMultiscripts mmultiscripts = new MMultiscripts(box);
        box.addChild(mmultiscripts);

        // pre is not added as a child here; it only holds the prescript children in order.
        Box pre = new Box(box);
        parseTensorArguments(pre);
        parseBraced(mmultiscripts);
        parseTensorArguments(mmultiscripts);
        mmultiscripts.postscripts_done();
        for (int i = 0; i < pre.children.size(); i++)
            {
                mmultiscripts.addChild(pre.getChild(i));
                pre.getChild(i).setParent(mmultiscripts);
            }
    }

    /**
     * Parses {^a _b …} into sub/sup pairs appended to the given box, filling a missing script with
     * the shared empty Box tmp2. script_mode true means the last pair is complete; false means a
     * subscript awaits its superscript. got_super records that the last pair was ^ alone, so a
     * following _ can replace its empty subscript: ^a_b gives b, a. Example {_i^j_k}: i opens a
     * pair, j closes it, k opens another, and } adds tmp2 as its superscript, giving i, j, k,
     * tmp2. The first token must be ^ or _, so {} throws.
     */
    private void parseTensorArguments(Box mmultiscripts)
            throws ParseException
    {
        Token t;
        strip_first_brace("while parsing \\tensor or \\multiscripts");
        t = safeGetToken("missing }; unexpected EOF in \\tensor or \\multiscripts.");
        boolean got_super = false;
        boolean script_mode = true;
        Box tmp;
        Box tmp2 = new Box(mmultiscripts);
        while (true)
            {
                if (t.name.equals("^"))
                    {
                        if (script_mode)
                            {
                                mmultiscripts.addChild(tmp2);
                                parseSingleScript(mmultiscripts);
                                script_mode = true;
                                got_super = true;
                            }
                        else
                            {
                                parseSingleScript(mmultiscripts);
                                script_mode = true; // still in script mode, we only have supers
                                got_super = false;
                            }
                    }
                else
                    if (t.name.equals("_"))
                        {
                            if (script_mode)
                                {
                                    if (got_super)
                                        {
                                            // Removes the superscript and then the empty
                                            // subscript, parses the real subscript and re-adds the
                                            // superscript so the pair stays in sub, sup order.
                                            tmp = null;
                                            tmp = mmultiscripts.removeChild();
                                            mmultiscripts.removeChild();
                                            parseSingleScript(mmultiscripts);
                                            mmultiscripts.addChild(tmp);
                                            script_mode = true;
                                            got_super = false;
                                        }
                                    else
                                        {
                                            parseSingleScript(mmultiscripts);
                                            script_mode = false;
                                            got_super = false;
                                        }
                                }
                            else // explicit none needed
                                {
                                    mmultiscripts.addChild(tmp2);
                                    parseSingleScript(mmultiscripts);
                                    script_mode = false;
                                    got_super = false;
                                }
                        }
                    else
                        {
                            throw new ParseException("Only ^ and _ are allowed in tensor arguments.", lexer);
                        }

                t = safeGetToken("missing }; unexpected EOF in \\tensor or \\multiscripts.");
                if (t.name.equals("}"))
                    {
                        if (!script_mode)
                            mmultiscripts.addChild(tmp2);
                        return;
                    }
            }
    }

    /**
     * Parses one row: optional \rowopts (option type 1), then cells until } or the row break \\. A
     * closing } is pushed back for parseArray, while \\ is consumed here because the cell's
     * parseSequence left it for this loop. A row with no cells, such as one between two
     * consecutive \\, gets one MTd holding an MI with a single space.
     */
    private void parseArrayRow(Box mtable)
            throws ParseException {
        Token currtok;
        Box mtr = new MTr(mtable);
        mtable.addChild(mtr);
        currtok = safeGetToken("missing }; unexpected EOF");
        if (currtok.name.equals("\\rowopts"))
            {
                parseArrayOpts(mtr, 1);
                currtok = safeGetToken("premature end of array row; unexpected EOF");
            }
        while (true) {
            if (currtok.name.equals("}") || currtok.name.equals("\\\\")) {
                break;
            }
            lexer.pushBack();
            parseArrayCell(mtr);
            currtok = safeGetToken("missing }; unexpected EOF");
        }
        if (currtok.name.equals("}"))
            lexer.pushBack();
        // Give an empty row an empty element
        if (mtr.getNumChildren() == 0) {
            Box mtd = new MTd(mtr);
            Box mi = new MI(mtd);
            mi.addData(" ");
            mtd.addChild(mi);
            mtr.addChild(mtd);
        }
    }

    /**
     * Parses one cell into a new MTd, with optional \cellopts (option type 2) first. Its sequence
     * stops at & (consumed), or at \\ or } (both pushed back for parseArrayRow).
     */
    private void parseArrayCell(Box mtr)
            throws ParseException {
        Token currtok;
        Box mtd = new MTd(mtr);
        mtr.addChild(mtd);

        currtok = safeGetToken("missing }; unexpected EOF");
        if (currtok.name.equals("\\cellopts"))
            parseArrayOpts(mtd, 2);
        else {
            lexer.pushBack();
        }

        parseSequence(mtd, AMPERSAND | BACKSLASH | BRACE);
    }

    /**
     * Reads {\name{value} …} and sets one attribute per option on box; opttype is 0 for the table,
     * 1 for rows and 2 for cells and is passed through to ArrayOpt. Each option's literal value is
     * read before the name is examined, so even ignored options consume their value.
     */
    private void parseArrayOpts(Box box, int opttype)
            throws ParseException {
        Token currtok;
        strip_first_brace(" while parsing \\arrayopts");
        currtok = safeGetToken("missing }; unexpected EOF");
        while (!currtok.name.equals("}")) {
            String val = getLiteralArg("array/row/cell option");
            // \padding{v} expands to three options: rowspacing v, columnspacing 0.8v and
            // framespacing "0.4v 0.5v"; for v = 1 these are 1, 0.8 and "0.4 0.5". A value
            // Float.valueOf cannot read, unless ArrayOpt has already rejected it, throws
            // NumberFormatException, which the four-argument parse reports as an unknown parsing
            // problem.
            if (currtok.name.equals("\\padding")) {
                ArrayOpt ao = parseOption("\\rowspacing", val, opttype);
                box.setAttributeByKey(ao.index, ao.value);
                Float f = Float.valueOf(val);
                float padding_x = 0.8F * f.floatValue();
                float padding_y = 0.4F * f.floatValue();
                float padding_z = 0.5F * f.floatValue();
                ao = parseOption("\\columnspacing", String.valueOf(padding_x), opttype);
                box.setAttributeByKey(ao.index, ao.value);
                ao = parseOption("\\framespacing", String.valueOf(padding_y) + " " + String.valueOf(padding_z), opttype);
                box.setAttributeByKey(ao.index, ao.value);
            } else if (currtok.name.equals("\\collayout")) {
                System.err.println("WARNING: \\arrayopt{\\collayout} is now divided between the array options \\colalign and \\collines.");
                String colalign = "";
                String collines = "";
                // Splits the single layout string: words beginning with s or d go to collines, all
                // others to colalign. last is false right after an alignment word; a line word is
                // kept only then, and two alignment words in a row insert none between them.
                // Example "l s r r": colalign "l r r ", collines "s none ". A line word with no
                // alignment word before it, as in "s l", is dropped.
                StringTokenizer st = new StringTokenizer(val);
                boolean last = true; // default should be colalign
                while (st.hasMoreTokens()) {
                    String s = st.nextToken();
		    if (s.charAt(0) == 's' || s.charAt(0) == 'd') {
			if (last == false) {
			    collines += (s + " ");
			    last = true; // for next token
			}
		    }
		    else {
			if (last == false)
			    collines += "none ";
			colalign += (s + " ");
			last = false;
		    }
                }
		// collines is set only when some line word or none entry was produced.
		if (!collines.equals("")) {
		    ArrayOpt ao = parseOption("\\collines", collines, opttype);
		    box.setAttributeByKey(ao.index, ao.value);
		}
		ArrayOpt ao = parseOption("\\colalign", colalign, opttype);
		box.setAttributeByKey(ao.index, ao.value);
            } else if (currtok.name.equals("\\underline")) {
                // Only a warning; the value already read is discarded.
                System.err.println("WARNING: \\rowopt{\\underline} is no longer supported.\nUse \\arrayopt{\\rowlines{}}");
            } else if (opttype == 1 && currtok.name.equals("\\align")) {
                System.err.println("WARNING: \\rowopt{\\align} is now implemented as \\rowopt{\\rowalign}");
                ArrayOpt ao = parseOption("\\rowalign", val, opttype);
                box.setAttributeByKey(ao.index, ao.value);
            } else {
                ArrayOpt ao = parseOption(currtok.name, val, opttype);
                box.setAttributeByKey(ao.index, ao.value);
            }
            currtok = safeGetToken("missing }; unexpected EOF");
        }
    }

    /**
     * Wraps any failure from the ArrayOpt constructor as a ParseException; the returned index and
     * value are the attribute key and value applied by parseArrayOpts.
     */
    private ArrayOpt parseOption(String type, String val, int opttype)
            throws ParseException {
        try {
            return new ArrayOpt(type, val, opttype);
        }
        catch (Exception e) {
            throw new ParseException("invalid array/row/cell option value", lexer);
        }
    }

    private String get_XML_string(Token t)
    {
        // A backslash plus one character is an escape. Longer commands become entities, e.g.
        // \alpha gives "&alpha;". An unknown one-character escape is printed and its character
        // returned as is.
        if (t.name.charAt(0) == '\\') {
            if (t.name.length() == 2) {
                char second_char = t.name.charAt(1);
                if (second_char == '{') return "{";
                if (second_char == '}') return "}";
                if (second_char == '#') return "#";
                if (second_char == '$') return "$";
                if (second_char == '%') return "%";
                if (second_char == '_') return "_";
                if (second_char == '&') return "&amp;";
                if (second_char == '=') return "&bar;";
                if (second_char == '.') return "&dot;";
                if (second_char == '\"') return "&ddot;";
                if (second_char == '^') return "&hat;";
                if (second_char == '~') return "&tilde;";
                if (second_char == '|') return "&Verbar;";
                // This warning goes to standard output, not to the error handler.
                System.out.println("illegal escape squence: " + t.name);
                return String.valueOf(second_char);
            } else
                return "&" + t.name.substring(1) + ";";
        } else if (t.name.equals("<")) return "&lt;";
        else if (t.name.equals(">")) return "&gt;";
        else return t.name;
    }

    /**
     * Consumes the next token and requires its name to be {; end of input and any other token both
     * throw the same message with place appended.
     */
    private void strip_first_brace(String place)
            throws ParseException {
        Token t = null;
        if (lexer.hasMoreTokens())
            t = lexer.nextToken();
        else
            throw new ParseException("missing {; unexpected EOF " + place, lexer);
        if (!t.name.equals("{"))
            throw new ParseException("missing {; unexpected EOF " + place, lexer);
    }

    /**
     * Returns the next token, throwing with the caller's message at end of input; safeGetTextToken
     * below does the same through nextTextToken.
     */
    private Token safeGetToken(String error_message)
            throws ParseException {
        if (lexer.hasMoreTokens())
            return lexer.nextToken();
        else
            throw new ParseException(error_message, lexer);
    }

    private Token safeGetTextToken(String error_message)
            throws ParseException {
        if (lexer.hasMoreTokens())
            return lexer.nextTextToken();
        else
            throw new ParseException(error_message, lexer);
    }

    /**
     * Reads a literal argument {…} as raw text: token names are concatenated up to the first },
     * with newline tokens turned into spaces, and braces do not nest. Only the first token after {
     * comes from nextToken; the rest come from nextTextToken.
     */
    private String getLiteralArg(String errarg)
            throws ParseException {
        Token t;
        String result = "";
        strip_first_brace("missing { after " + errarg);
        t = safeGetToken("missing } after " + errarg + "; unexpected EOF");
        while (true) {
            if (t.name.equals("}")) break;
            if (t.name.equals("\n"))
                result += " ";
            else
                result += t.name;

            t = safeGetTextToken("missing }; unexpected EOF parsing " + errarg + " argument");
        }
        return result;
    }

    /**
     * Shifts letters by a fixed offset per alphabet: upper case under all three flags, lower case
     * only under Fraktur, since lower_offset is added only then. Fraktur is tested first, then
     * blackboard bold, then calligraphic, so with several flags set the first match wins; all
     * other characters are copied.
     */
    private String convertFont(String input)
            {
                // offsets that move letters into the private-use glyph range
                int upper_offset = 0;
                int lower_offset = 0;
                if (convertToFraktur)
                    {
                        upper_offset = 0xe4c3;
                        lower_offset = 0xe4bd;
                    }
                else if (convertToBbb)
                    upper_offset = 0xe4f7;
                else if (convertToCal)
                    upper_offset = 0xe45b;
                StringBuffer output = new StringBuffer();
                for (int i = 0; i < input.length(); i++)
                    if (Character.isUpperCase(input.charAt(i)))
                        output.append((char) (input.charAt(i) + upper_offset));
                    else if (convertToFraktur && Character.isLowerCase(input.charAt(i)))
                        output.append((char) (input.charAt(i) + lower_offset));
                    else
                        output.append(input.charAt(i));
                return output.toString();
            }

    /**
     * Rewrites letters as named entities with the suffix of the active alphabet, and returns input
     * unchanged when no flag is set. Here Fraktur is tested before calligraphic and then
     * blackboard bold.
     */
    private String convertFontName(String input)
        {
          String script = "";
          if(convertToFraktur)
            script = "fr;";
          else if(convertToCal)
            script = "scr;";
          else if(convertToBbb)
            script = "opf;";
          else
            return(input);

               StringBuffer output = new StringBuffer();
               // Example: "A" becomes "&Afr;" under Fraktur, "&Ascr;" under \mathcal and "&Aopf;"
               // under \mathbb. Lower case is converted only for Fraktur.
               for (int i = 0; i < input.length(); i++)
                   if (Character.isUpperCase(input.charAt(i)) ||
                           (convertToFraktur &&
                            Character.isLowerCase(input.charAt(i))))
                       output.append("&"+input.charAt(i)+script);
                   else
                       output.append(input.charAt(i));
               return output.toString();
       }

    /**
     * True only for an MO whose OperatorDictionary entry for its udata has movescripts set;
     * parseSup and parseSub use it to choose MUnderover over MSubsup and to decide whether an
     * existing MUnderover can take another script.
     */
    private boolean movable_limits_check(Box base)
    {
        if (base instanceof MO)
        {
            if (OperatorDictionary.lookUp(base.udata).movescripts) return true;
        }
        return false;
    }

}
