/*
 * Gives each WebTeX lexeme a type for the parser: a Token pairs the text the Lexer cut with a type
 * constant from TokenTypes. Backslash commands go through set_esc_type, which drops the backslash
 * and checks eleven static name tables in a fixed order, so the first table holding the name
 * decides the type. Single characters go through set_ascii_type, which switches on the character,
 * and the Lexer's digit runs skip both. The tables are filled once when the class loads and are
 * shared by every Token; only their keys matter, since every value is an empty string.
 */
package welmefen.parser.webtex;

import java.util.Hashtable;

public class Token implements TokenTypes  {
    /**
     * Holds the text as the Lexer cut it, with the backslash for commands, so ParseException can
     * quote it; type keeps its initial 0 when a command name is in no table.
     */
    String			name = null;
    int			type = 0;

    /**
     * Each table holds command names without the backslash; membership is tested with containsKey,
     * and the stored empty strings are never read. The numbers are only initial capacities.
     */
    static Hashtable 	font	= new Hashtable (20);
    static Hashtable 	symbol 	= new Hashtable (65);
    static Hashtable 	op 	= new Hashtable (150);
    static Hashtable 	space 	= new Hashtable (15);
    static Hashtable 	accents = new Hashtable (15);
    static Hashtable 	action	= new Hashtable (5);
    static Hashtable   eg	= new Hashtable(5);
    static Hashtable 	loglike = new Hashtable (35);
    static Hashtable	delim	= new Hashtable (10);
    static Hashtable 	schema 	= new Hashtable (15);
    static Hashtable	array	= new Hashtable(15);

    static
    {
	font.put("mathrm","");
	font.put("mathbf","");
	font.put("mathfr","");
	font.put("mathsf","");
	font.put("mathit","");
	font.put("mathbb","");
	font.put("mathcal","");
	font.put("mathtt","");
	font.put("fontcolor","");
	font.put("displaystyle","");
	font.put("textstyle","");
	font.put("textsize","");
	font.put("scriptsize","");
	font.put("scriptscriptsize","");

	symbol.put("alpha","");
	symbol.put("beta","");
	symbol.put("delta","");
	symbol.put("gamma","");
	symbol.put("epsilon","");
	symbol.put("theta","");
	symbol.put("lambda","");
	symbol.put("pi","");
	symbol.put("phi","");
	symbol.put("psi","");
	symbol.put("zeta","");
	symbol.put("eta","");
	symbol.put("kappa","");
	symbol.put("mu","");
	symbol.put("nu","");
	symbol.put("xi","");
	symbol.put("omicron","");
	symbol.put("rho","");
	symbol.put("sigma","");
	symbol.put("tau","");
	symbol.put("chi","");
	symbol.put("omega","");
	symbol.put("upsilon","");
	symbol.put("iota","");
	symbol.put("varepsilon","");
	symbol.put("vartheta","");
	symbol.put("varphi","");
	symbol.put("varpi","");
	symbol.put("varrho","");
	symbol.put("Alpha","");
	symbol.put("Beta","");
	symbol.put("Delta","");
	symbol.put("Gamma","");
	symbol.put("Epsilon","");
	symbol.put("Theta","");
	symbol.put("Lambda","");
	symbol.put("Pi","");
	symbol.put("Phi","");
	symbol.put("Psi","");
	symbol.put("Zeta","");
	symbol.put("Eta","");
	symbol.put("Iota","");
	symbol.put("Kappa","");
	symbol.put("Mu","");
	symbol.put("Nu","");
	symbol.put("Xi","");
	symbol.put("Omicron","");
	symbol.put("Rho","");
	symbol.put("Sigma","");
	symbol.put("Tau","");
	symbol.put("Chi","");
	symbol.put("Omega","");
	symbol.put("Upsilon","");
	symbol.put("infty","");
	symbol.put("emptyset","");
	symbol.put("hbar","");
	symbol.put("imath","");
	symbol.put("jmath","");
	symbol.put("aleph","");
	symbol.put("wp","");
	symbol.put("_","");

	op.put("leftarrow","");
	op.put("Leftarrow","");
	op.put("rightarrow","");
	op.put("to","");
	op.put("Rightarrow","");
	op.put("implies","");
	op.put("Leftrightarrow","");
	op.put("leftrightarrow","");
	op.put("iff","");
	op.put("Longleftrightarrow","");
	op.put("mapsto","");
	op.put("longleftarrow","");
	op.put("llarrow","");
	op.put("longrightarrow","");
	op.put("lrarrow","");
	op.put("hookrightarrow","");
	op.put("hookleftarrow","");
	op.put("hkarrow","");
	op.put("uparrow","");
	op.put("Uparrow","");
	op.put("downarrow","");
	op.put("Downarrow","");
	op.put("updownarrow","");
	op.put("Updownarrow","");
	op.put("nearrow","");
	op.put("searrow","");
	op.put("nwarrow","");
	op.put("swarrow","");
	op.put("ngeq","");
	op.put("nleq","");
	op.put("nless","");
	op.put("ngtr","");
	op.put("nsupseteq","");
	op.put("nsupset","");
	op.put("nsubseteq","");
	op.put("nsubset","");
	op.put("nexists","");
	op.put("nparallel","");
	op.put("nmid","");
	op.put("ni","");
	op.put("neg","");
	op.put("ncong","");
	op.put("notin","");
	op.put("gg","");
	op.put("ll","");
	op.put("gt","");
	op.put("lt","");
	op.put("leq","");
	op.put("geq","");
	op.put("subset","");
	op.put("subseteq","");
	op.put("in","");
	op.put("supset","");
	op.put("supseteq","");
	op.put("cdot","");
	op.put("centerdot","");
	op.put("ldots","");
	op.put("vdots","");
	op.put("cdots","");
	op.put("ddots","");
	op.put("prime","");
	op.put("ell","");
	op.put("sharp","");
	op.put("flat","");
	op.put("natural","");
	op.put("therefore","");
	op.put("because","");
	op.put("qed","");
	op.put("spl","");
	op.put("div","");
	op.put("circ","");
	op.put("backslash","");
	op.put("setminus","");
	op.put("smallsetminus","");
	op.put("partial","");
	op.put("equiv","");
	op.put("parallel","");
	op.put("sim","");
	op.put("approx","");
	op.put("cong","");
	op.put("neq","");
	op.put("perp","");
	op.put("top","");
	op.put("bot","");
	op.put("mid","");
	op.put("angle","");
	op.put("nabla","");
	op.put("pm","");
	op.put("simeq","");
	op.put("forall","");
	op.put("exists","");
	op.put("Im","");
	op.put("Re","");
	op.put("propto","");
	op.put("rtimes","");
	op.put("ltimes","");
	op.put("amalg","");
	op.put("prec","");
	op.put("preceq","");
	op.put("nprec","");
	op.put("npreceq","");
	op.put("succ","");
	op.put("succeq","");
	op.put("nsucc","");
	op.put("nsucceq","");
	op.put("triangleleft","");
	op.put("triangleright","");
	op.put("coprod","");
	op.put("prod","");
	op.put("int","");
	op.put("sum","");
	op.put("oint","");
	op.put("otimes","");
	op.put("oplus","");
	op.put("wedge","");
	op.put("cup","");
	op.put("cap","");
	op.put("oint","");
	op.put("otimes","");
	op.put("oplus","");
	op.put("times","");
	op.put("iint","");
	op.put("iiint","");
	op.put("bigotimes","");
	op.put("bigoplus","");
	op.put("bigcup","");
	op.put("bigcap","");
	op.put("bigwedge","");
	op.put("bigcoprod","");
	op.put("bigprod","");
	op.put("bigoint","");
	op.put("bigtriangleup","");
	op.put("bigtriangledown","");
	op.put("vee","");
	op.put("bullet","");
	op.put("square","");
	op.put("Box","");
	op.put("VecLap","");

	space.put("thinsp","");
	space.put("medsp","");
	space.put("thicksp","");
	space.put("negsp","");
	// These one-character keys match commands such as "\," because readCommand takes the single
	// non-letter after a backslash; a bare ',' ':' or ';' is an OPERATOR in set_ascii_type
	// instead.
	space.put(",","");
	space.put("!","");
	space.put(":","");
	space.put(";","");
	space.put("quad","");
	space.put("llap","");
	space.put("rlap","");
	space.put("ulap","");
	space.put("dlap","");
	space.put("rule","");
	space.put("space","");
	space.put("mspace","");
	space.put("phantom","");

	accents.put("bar","");
	accents.put("tilde","");
	accents.put("hat","");
	accents.put("check","");
	accents.put("vec","");
	accents.put("dot","");
	accents.put("ddot","");
	accents.put("widebar","");
	accents.put("widetilde","");
	accents.put("widehat","");
	accents.put("widecheck","");
	accents.put("widevec","");
	accents.put("widedot","");
	accents.put("wideddot","");
	// One-character accent commands such as \" and \~, read by the Lexer as a backslash plus one
	// non-letter.
	accents.put("^","");
	accents.put("=","");
	accents.put(".","");
	accents.put("\"","");
	accents.put("~","");

	action.put("href","");
	action.put("statusline","");
	action.put("fghilight","");
	action.put("bghilight","");
	action.put("toggle","");

	// The key is a single backslash, matched by the two-character command "\\" once set_esc_type
	// drops its first character, so a line break ends a group like \right does.
	eg.put("\\","");
	eg.put("right","");
	eg.put("floatright","");

	loglike.put("arccos","");
	loglike.put("arcsin","");
	loglike.put("arctan","");
	loglike.put("arg","");
	loglike.put("cos","");
	loglike.put("cosh","");
	loglike.put("cot","");
	loglike.put("coth","");
	loglike.put("csc","");
	loglike.put("deg","");
	loglike.put("det","");
	loglike.put("dim","");
	loglike.put("exp","");
	loglike.put("gcd","");
	loglike.put("hom","");
	loglike.put("inf","");
	loglike.put("ker","");
	loglike.put("lg","");
	loglike.put("lim","");
	loglike.put("liminf","");
	loglike.put("limsup","");
	loglike.put("ln","");
	loglike.put("log","");
	loglike.put("max","");
	loglike.put("min","");
	loglike.put("Pr","");
	loglike.put("sec","");
	loglike.put("sin","");
	loglike.put("sinh","");
	loglike.put("sup","");
	loglike.put("tan","");
	loglike.put("tanh","");
	loglike.put("mathop","");

	delim.put("lfloor","");
	delim.put("rfloor","");
	delim.put("lceil","");
	delim.put("rceil","");
	// Escaped braces "\{" and "\}" are DELIMITERs, while a bare '{' is BEGIN_GROUP and a bare '}'
	// is END_DELIMITER.
	delim.put("{","");
	delim.put("}","");
	delim.put("langle","");
	delim.put("rangle","");
	delim.put("|","");

	schema.put("sqrt","");
	schema.put("root","");
	schema.put("frac","");
	schema.put("binom","");
	schema.put("overbrace","");
	schema.put("underbrace","");
	schema.put("overset","");
	schema.put("underset","");
	schema.put("floatleft","");
	schema.put("left","");
	schema.put("text","");
	schema.put("^","");
	schema.put("_", "");
	schema.put("tensor","");
	schema.put("multiscripts","");
	schema.put("overline","");
	schema.put("underline","");

	array.put("array","");
	array.put("mtable","");
	array.put("arrayopts","");
	array.put("rowopts","");
	array.put("cellopts","");
	array.put("collayout","");
	array.put("align","");
	array.put("padding","");
	array.put("equalrows","");
	array.put("equalcols","");
	array.put("underline","");
	array.put("rowspan","");
	array.put("colspan","");
	array.put("rowalign","");
	array.put("colalign","");
    }

    /**
     * For debugging output: the name, two spaces, then the numeric type; a null name prints as
     * "null" through string concatenation.
     */
    public String toString()
    {
	return name + "  type=" + type;
    }

    /**
     * Used for commands and numbers. tt 2 is the Lexer's mark for a digit run; any other tt treats
     * name as a backslash command, e.g. new Token("\\alpha", 0) looks up "alpha" and gets SYMBOL.
     */
    public Token(String name, int tt)
    {
	this.name = name;

	if (tt == 2) {
	    this.type = NUMBER;
	    // Returning here keeps set_esc_type away from numbers, since its substring(1) would drop
	    // the first digit and look "12.5" up as "2.5".
	    return;
	}

	set_esc_type(name);
    }

    /**
     * Used for a single character read outside a command; only the first character of name decides
     * the type, so name must not be empty.
     */
    public Token(String name)
    {
	this.name = name;

	set_ascii_type(name);
    }

    private void set_esc_type(String name)
    {
	// drop the leading escape character
	name = name.substring(1);

	// Tables are tested in this order and the first match wins. A name in none of them, or the
	// lone backslash at the end of the input, which leaves "" here, keeps type 0.
	if (font.containsKey(name)) {
	    type = FONT;
	} else if (symbol.containsKey(name)) {
	    type = SYMBOL;
	} else if (op.containsKey(name)) {
	    type = OPERATOR;
	} else if (space.containsKey(name)) {
	    type = SPACE;
	} else if (accents.containsKey(name)) {
	    type = ACCENT;
	} else if (action.containsKey(name)) {
	    type = ACTION;
	} else if (eg.containsKey(name)) {
	    type = END_DELIMITER;
	} else if (loglike.containsKey(name)) {
	    type = LOGLIKE;
	} else if (delim.containsKey(name)) {
	    type = DELIMITER;
	} else if (schema.containsKey(name)) {
	    type = SCHEMA;
	} else if (array.containsKey(name)) {
	    type = ARRAY;
	}
    }

    private void set_ascii_type(String name)
    {
	char c = name.charAt(0);
	switch(c)
	{
	  // Only '{' opens a group; the matching '}' is handled with '&' and '$' as an END_DELIMITER.
	  case '{':
	    type = BEGIN_GROUP;
	    break;
	  // Bare ',' ':' and ';' are operators here, unlike their escaped forms, which the space table
	  // catches.
	  case '+':
	  case '-':
	  case '>':
	  case '<':
	  case '=':
	  case '/':
	  case ',':
	  case ':':
	  case ';':
	    type = OPERATOR;
	    break;
	  case '(':
	  case ')':
	  case '[':
	  case ']':
	  case '|':
	    type = DELIMITER;
	    break;
	  case '&':
	  case '}':
	  case '$':
	    type = END_DELIMITER;
	    break;
	  // A bare '^' or '_' is 512 here, but the escaped \^ is found in the accents table and becomes
	  // 32, and \_ in the symbol table and becomes 2.
	  case '^':
	  case '"':
	  case '\'':
	  case '_':
	    type = SPECIAL;
	    break;
	  // Only text mode can deliver a space, because nextToken skips whitespace before cutting a
	  // token.
	  case ' ':
	    type = IGNORED;
	    break;
	  // Letters, '.', newline, tab and every other unlisted character become SYMBOL. So do digits
	  // read by nextTextToken, which do not take the number path, so "7" in text mode is a SYMBOL.
	  default:
	    type = SYMBOL;
	    break;
	}
    }

}
