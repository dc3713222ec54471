/*
 * Parses a TeX-like math string into a tree of schema boxes, such as rows, identifiers, numbers,
 * operators, fractions, scripts, tables, styles and actions, by recursive descent. Optional macros
 * are expanded first. A Lexer then tokenizes the result, and parseSequence wraps everything in a
 * new MRow, handing each token to parseEntity, which picks a parse method by token type. Those
 * methods pull tokens from the shared lexer and use pushBack to peek one token ahead; many build a
 * child with parseBraced, take it back with removeChild and re-add it in the order the target box
 * needs. Font flags are set around a braced group so symbols inside it are converted, and the
 * finished tree is normalized afterwards.
 */
package dormevel.parser.webtex;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import dormevel.constants.AttributeConstants;
import dormevel.constants.OperatorDictionary;
import dormevel.parser.Parser;
import dormevel.schema.Box;
import dormevel.schema.MAction;
import dormevel.schema.MFrac;
import dormevel.schema.MI;
import dormevel.schema.MMultiscripts;
import dormevel.schema.MN;
import dormevel.schema.MO;
import dormevel.schema.MPhantom;
import dormevel.schema.MRoot;
import dormevel.schema.MRow;
import dormevel.schema.MSpace;
import dormevel.schema.MSqrt;
import dormevel.schema.MStyle;
import dormevel.schema.MSubsup;
import dormevel.schema.MSup;
import dormevel.schema.MTable;
import dormevel.schema.MTd;
import dormevel.schema.MText;
import dormevel.schema.MTr;
import dormevel.schema.MUnderover;
import dormevel.util.ErrorHandler;

public 
class webtex 
extends Parser
implements AttributeConstants, TokenTypes {
	

// private data members
 
	 static final String copyright ="Webtex: Copyright (c) 1997 The Example Holder";
	 static PrintStream so = System.out;
	 /**
	  * Shared by every instance of the class; set by the four-argument parse and used to report
	  * macro expansion failures and parse errors.
	  */
	 static ErrorHandler err = null;
	 /**
	  * Created anew by each three-argument parse call and read by every parse method; pushBack
	  * makes the token just read come back on the next nextToken call, which is how methods peek
	  * one token ahead.
	  */
	 Lexer lexer = null;
	 boolean unary = false;
	 
	/**
	 * Set only while parseFont parses the braced argument of \mathfr, \mathcal or \mathbb;
	 * parseSymbol checks them, and convertFont and convertFontName pick their offsets or prefixes
	 * from them.
	 */
	boolean convertToFraktur = false;
	boolean convertToCal = false;
	boolean convertToBbb = false;	

	// Stop flags, for use in parseSequence()

	static final int EOF = 0;
	/**
	 * Stop flags are bits combined with OR; a table cell passes BRACE | AMPERSAND | BACKSLASH,
	 * which is 16 | 2 | 4 = 22, so its sequence ends at }, & or \\. EOF is zero: no delimiter ends
	 * the sequence, only running out of tokens.
	 */
	static final int DOLLAR = (1 << 0);		// $
	static final int AMPERSAND = (1 << 1);	// &
	static final int BACKSLASH = (1 << 2);	// backslash
	static final int RIGHT = (1 << 3);		// \right
	static final int BRACE = (1 << 4);		// braces


	/**
	 * The source after macro expansion, returned by expandedSrc.
	 */
	String equation = "";

/**
 * parse the equation represented by the string equation into the Box that is
 * passed in.  This function returns nothing.
 */
public void parse(String equation, String macros, Box emptyBox, ErrorHandler er) {
	
	// Stored before parsing so the three-argument parse can report macro expansion failures
	// through it.
	err = er;
	
	// A ParseException is reported through the handler and any other exception prints its stack
	// trace; either way the call returns normally, normalize is skipped, and the box keeps
	// whatever children were added before the failure.
	try {
		parse(equation, macros, emptyBox);
		Box.normalize(emptyBox);	
	} catch (ParseException pe) {
		pe.printError(err);
	} catch (Exception e) {
		e.printStackTrace();
	}
}

public 
void parse(String equation, String macros, Box emptyBox) throws ParseException{

	// WebtexMacroParser expands macros before lexing; a failed expansion is reported through err
	// and the lexer is then built from this.equation as it stands.
	if (macros != null) {
		WebtexMacroParser mp = new WebtexMacroParser(new StringReader(macros));
		try
		{
		  this.equation = mp.expandString(equation);
		}
		catch (Exception me)
		{
		  err.println("Macro Expansion Failed: " + me.getMessage());
		}
	} else {
		this.equation = equation;
	}
	
	// A new Lexer per call starts tokenizing from the beginning; the top-level sequence uses the
	// EOF stop, so it runs until tokens run out and a stray ending delimiter raises an error.
	StringReader sr = new StringReader(this.equation);
	lexer = new Lexer(sr);
	parseSequence(emptyBox, EOF);
}

/**
 * Tells whether a box only wraps its first child for script placement: an MRow with exactly one
 * child, or any of the six script classes in baseCheck. parseSub and parseSup follow getChild(0)
 * while this holds; an MRow holding an MUnderover whose first child is a sum MO descends to that
 * MO, which movable_limits_check then inspects.
 */
protected
boolean base_check( Box box) {
	/*
	   This is needed when bases parsed need to make underovers. msub and msups
	   do this by default (meet schema constraints), but msubsups, munderovers etc
	   need to look past some atomless mrows
	 */
	String nm = box.getClass().getName();
	if(("dormevel.schema.MRow".equals(nm)) && box.getNumChildren() == 1) {
		return true;
	}
	// The class name is compared exactly, so subclasses of these classes do not match.
	return baseCheck.containsKey(nm);
}




/**
 * now the utility functions to parse various entities
 */


public
void parseSequence(Box parent, int stop) throws ParseException {
	
	// everything parsed here goes into a new mrow
	MRow m = null;
	// Every call adds a fresh MRow to parent and all entities up to the stop go into it, so
	// callers that need the content itself remove that MRow afterwards; parseLeft flattens it,
	// while parseFont and parseRoot move it.
	m = new MRow(parent);
	parent.addChild(m);
	
	// Running out of tokens ends the loop without error whatever the stop flags; parseBraced then
	// detects the missing closing brace.
	while (lexer.hasMoreTokens()) {
		Token tok = lexer.nextToken();
		
		// The opening brace is put back so parseBraced can consume and check it itself.
		if (tok.type == 8192) {	// opening brace
			lexer.pushBack();
			parseBraced(m);
		} else if (tok.type == 16384) {	// ending delimiter
			// The } is put back so the calling parseBraced consumes and checks it.
			if (tok.name.equals("}") && ((stop & BRACE) != 0)) {
				lexer.pushBack();		// leave it
				return;
			} else if (tok.name.equals("$") && ((stop & DOLLAR) != 0)) {
				// leave it and quit
				// no push back for a dollar
				return;		
			} else if (tok.name.equals("\\\\") && ((stop & BACKSLASH) != 0)) {
				// inside a table cell the \\ is left for the row parser
				if ((stop & AMPERSAND) != 0)
					lexer.pushBack();		// leave it
				return;
			} else if (tok.name.equals("&") && ((stop & AMPERSAND) != 0)) {
				// The & is consumed, so parseArrayRow's next token starts the following cell, and
				// it puts that token back before parsing the cell.
				return;
			} else if ((tok.name.equals("\\right") || tok.name.equals("\\floatright")) && ((stop & RIGHT) != 0)) {
				// parseRight appends the closing delimiter to this same MRow, so a \left ...
				// \right group keeps both delimiters in one row.
				parseRight(m, tok);
				return;
			} else {
				// Any other ending delimiter, such as a stray } at top level or an & outside a
				// table cell, is a syntax error.
				throw new ParseException("unexpected ending delimiter", lexer);
			}
		} else { // not a brace...  just go.
			// Everything else is put back so parseEntity reads it again with the full type
			// dispatch.
			lexer.pushBack();
			parseEntity(m);
		}
	}
}

public
void parseEntity(Box parent) throws ParseException {
	
	// With no tokens left, nothing is added.
	if ( !lexer.hasMoreTokens() )
		return;
	
	Token tok = lexer.nextToken();
	// The case labels are the token type bits named in each comment; parseSequence, parseBraced
	// and parseSingleScript test the same values.
	switch (tok.type) {
	case 4096:	// macro
		// we should never get a macro at this point...
		break;
	case 16:	// space
		parseSpace(parent, tok);
		break;
	case 4:		// number
		parseNUMBER(parent, tok);
		break;
	case 1024:	// structure
		parseSchema(parent, tok);
		break;
	case 1:		// font
		parseFont(parent, tok);
		break;
	case 2:		// symbol
		parseSymbol(parent, tok);
		break;
	case 32:	// accent
		parseAccent(parent, tok);
		break;
	case 128:	// loglike
		parseLoglike(parent, tok);
		break;
	case 2048:	// array
		parseArray(parent, tok);
		break;
	case 8:		// operator
		parseOp(parent, tok);
		break;
	case 256:	// delimiter
		parseDelim(parent, tok);
		break;
	case 64:	// action
		parseAction(parent, tok);
		break;
	case 512:	// ^, _ and ' should deliberately end up here.
		parseSpecial(parent, tok);
		break;
	case 8192:	// begin braces should end up here.
		lexer.pushBack();
		parseBraced(parent);
		break;
	// An ending delimiter is put back untouched so the enclosing parseSequence decides whether it
	// ends the sequence.
	case 16384:
		// ending delimiters are left for the caller.
		lexer.pushBack();
		return;
	default:
		throw new ParseException("WebTeX Syntax Error: Unrecognized command: ", lexer);
	}
}



private
void parseSymbol(Box parent, Token tok) {
	// Symbol tokens become MI boxes, with a backslash name turned into an entity by XML_string.
	Box box = new MI(parent);

	box.addData(XML_string(tok));

	// While parseFont has a font flag set, the box's udata is rewritten through the character
	// offsets of convertFont and its adata through the entity prefixes of convertFontName.
	if(convertToFraktur || convertToCal || convertToBbb) {
		box.setUData(convertFont(box.udata));			
	    box.setAData(convertFontName(box.adata));
	}
	
	parent.addChild(box);
}



private
void parseTensor(Box parent) throws ParseException{
	// \tensor{base}{scripts}: the base group is parsed first, and parseTensorArguments appends the
	// script pairs after it.
	MMultiscripts m = new MMultiscripts(parent);
	parent.addChild(m);
	parseBraced(m);
	parseTensorArguments(m);
}

private
void parseMultiscripts(Box parent) throws ParseException {
	// \multiscripts{pre}{base}{post}: prescripts are parsed first into a detached holder box, then
	// the base and the postscripts go straight into the MMultiscripts.
	MMultiscripts m = new MMultiscripts(parent);
	parent.addChild(m);
	Box temp = new Box(parent);
	parseTensorArguments(temp);
	parseBraced(m);
	parseTensorArguments(m);
	// postscripts_done marks where the postscripts end, so the prescripts moved in below follow
	// that mark; each one's parent is reset to m.
	m.postscripts_done();
	for(int i = 0 ; i<temp.children.size(); i++) {
		m.addChild(temp.getChild(i));
		temp.getChild(i).setParent(m);
	}
}


private
void parseTensorArguments(Box parent) throws ParseException{
	//strip first brace
	strip_first_brace("while parsing \\tensor or \\multiscripts");

	Token tok = safeGetToken("missing }; unexpected EOF in \\tensor or \\multiscripts.");

	// Children are appended as (subscript, superscript) pairs, and pending_prescript fills an
	// empty slot. first is true when the next script opens a new pair, and seen_super when the
	// last pair was opened by a lone ^. Traces: {^a} gives [slot, a], {_b^c} gives [b, c], {_b}
	// gives [b, slot], and {^a_b} first gives [slot, a], which the _ turns into [b, a].
	boolean first = true;
	boolean seen_super = false;
	Box pending_prescript = new Box(parent);

	do {
		if(tok.name.equals("^")) {
			if(first) {
				parent.addChild(pending_prescript);
				this.parseSingleScript(parent);
				first = true;
				seen_super = true;
			} else {
				this.parseSingleScript(parent);
				first = true;
			}
		} else if(tok.name.equals("_")) {
			if(first) {
				if(seen_super) {
					// drop the placeholder before the last superscript
					Box last_superscript = parent.removeChild();
					parent.removeChild();
					this.parseSingleScript(parent);
					parent.addChild(last_superscript);
					first = true;
					seen_super = false;
				} else {
					this.parseSingleScript(parent);
					first = false;
					seen_super = false;
				}
			} else {
				parent.addChild(pending_prescript);
				this.parseSingleScript(parent);
				first = false;
				seen_super = false;
			}
		} else {
			// An empty group {} also ends here, because the first token is checked inside the do
			// loop before } is tested.
			throw new ParseException("Only ^ and _ are allowed in tensor arguments.", lexer);
		}
		tok = safeGetToken("missing }; unexpected EOF in \\tensor or \\multiscripts.");
	} while(!tok.name.equals("}"));
	// A pair left open by a lone subscript gets the placeholder as its superscript.
	if(first == false) {
		parent.addChild(pending_prescript);			
	}
}

private
void parsePreScripts(Box parent, Token prescript) throws ParseException{
	/*
	  Handles chains of \^ and \_ prescripts by recursion: each level
	  takes one script and, if present, the script of the opposite kind,
	  then either recurses for the next prescript or parses the base.
	*/
	MMultiscripts current_mm = new MMultiscripts(parent);

	parent.addChild(current_mm);


	boolean opp_side_arg = false;

	Box firstarg = null;
	Box secondarg = null;
	boolean is_super = prescript.name.equals("\\^");

	// The first group is the script named by the token and is held aside in firstarg; scripts are
	// appended only after postscripts_done, behind the base.
	parseBraced(current_mm);
	firstarg = current_mm.removeChild();

	Token arg3 = lexer.nextToken();

	// A prescript of the opposite kind right after pairs with the first one; otherwise the token
	// is put back and an empty MRow fills the missing slot.
	if((is_super && arg3.name.equals("\\_")) || (!is_super && arg3.name.equals("\\^"))) {		
		parseBraced(current_mm);
		secondarg = current_mm.removeChild();
		opp_side_arg = true;
	}
	else{
		lexer.pushBack();
		secondarg = new MRow(current_mm);
	}

	Token need_nextprescript = lexer.nextToken();

	// A further prescript recurses, making a nested MMultiscripts the base of this one. After a
	// full pair, either \^ or \_ continues; after a lone \^ only another \^, and after a lone \_
	// only another \_. Otherwise the next group is the base, so \^{a}\_{b}{x} reads a, then b,
	// then x as the base.
	if((opp_side_arg && (need_nextprescript.name.equals("\\_") || need_nextprescript.name.equals("\\^")))
	   || (!opp_side_arg && is_super && need_nextprescript.name.equals("\\^"))
	   || (!opp_side_arg && !is_super && need_nextprescript.name.equals("\\_"))) {

		parsePreScripts(current_mm, need_nextprescript);
	} else {
		lexer.pushBack();
		parseBraced(current_mm);
	}

	current_mm.postscripts_done();
	// Prescripts are added subscript first: for \^{a}\_{b} the children after the base are b then
	// a; for a lone \^{a} they are an empty MRow then a.
	if(is_super) {
		current_mm.addChild(secondarg);
		current_mm.addChild(firstarg);
	}
	else{
		current_mm.addChild(firstarg);
		current_mm.addChild(secondarg);
	}


}


private
void parseOverUnder(Box parent, boolean over) throws ParseException{

	Box arg1 = null;
	Box arg2 = null;
	Box cub = new MUnderover(parent);
	parent.addChild(cub);

	parseBraced(cub);

	if(over) {
		arg1 = cub.removeChild();
		// An empty first group adds no child, so removeChild yields null and an empty MRow stands
		// in.
		if(arg1 == null) {
			arg1 = new MRow(cub);
		}
		arg2 = new MRow(cub);
	} else{
		arg2 = cub.removeChild();
		if(arg2 == null) {
			arg2 = new MRow(cub);
		}
		arg1 = new MRow(cub);
	}
	parseBraced(cub);
	cub.addChild(arg2);
	cub.addChild(arg1);
}


private
void parseRight( Box mrow, Token ltok) throws ParseException { 	
	boolean floatright = ltok.name.equals("\\floatright");

	// At end of input nothing is added after \right.
	if (!lexer.hasMoreTokens())
		return;

	Token peek_for_delim = lexer.nextToken();
	// A token that is not a delimiter is put back, so this \right adds no operator and the token
	// is left for the parsing that follows.
	if(peek_for_delim.type != 256) {	// not a delimiter
		lexer.pushBack();
		return;
	}
	
	// add delim bearer to the mrow
	MO op = new MO(mrow);
	mrow.addChild(op);
	if (floatright) { // floating operator
		op.setAttribute(8,"false");
	}
	op.addData(XML_string(peek_for_delim));
	return;
}

private
void parseLeft( Box mrow, Token ltok) throws ParseException {
	boolean floatleft = ltok.name.equals("\\floatleft");

	// The token after \left or \floatleft becomes the opening MO of a new MRow if it is a
	// delimiter; any other token is put back and the row has no opening operator.
	Token peek_for_delim = safeGetToken("delimiter missing; unexpected EOF");

	MRow temp = new MRow(mrow);
	mrow.addChild(temp);

	if(peek_for_delim.type == 256) {	// delimiter
		MO start_paren = new MO(temp);
		temp.addChild(start_paren);
		if (floatleft) { // floating delimiter
			start_paren.setAttribute(8,"false");
		}
		start_paren.addData(XML_string(peek_for_delim));
	} else {
		lexer.pushBack();
	}	

	// The RIGHT stop ends at \right or \floatright, and its parseRight call adds the closing MO
	// inside the nested row that parseSequence created.
	parseSequence(temp, RIGHT);
	// Now we have to remove the mrow made by parseSequence and 
	// add in its nodes
	Box tmpBox = temp.removeChild();
	// The nested row is the last child of temp, so removeChild takes it, and its children then
	// follow the opening MO directly in temp.
	for (int i=0; i < tmpBox.getNumChildren(); i++) {
		temp.addChild(tmpBox.getChild(i));
	}
	return;
}

private
void parseOp(Box parent, Token tok) {
	// Operator tokens become MO boxes with entity-converted text.
	Box box = new MO(parent);
	box.addData(XML_string(tok));
	parent.addChild(box);
}

private
String XML_string(Token tok) {
	// a backslash command becomes an entity, e.g. \alpha -> &alpha;
	if (tok.name.charAt(0) == '\\') {
		return "&" + tok.name.substring(1) + ";";
	}
	// Names without a leading backslash, such as + or x, pass through unchanged.
	return tok.name;
}

private
void parseSpecial(Box parent, Token tok) throws ParseException {
	if (tok.name.equals("^")) {
		parseSup(parent, tok);
	} else if (tok.name.equals("_")) {
		parseSub(parent, tok);
	} else if (tok.name.equals("'")) {
		// primes become a superscript on the previous box
		Box base = parent.removeChild();
		// The box before the prime is removed and becomes the MSup base, so f'' yields an MSup
		// holding f and one MO with two &prime; entities.
		Box sup = new MSup(parent);
		parent.addChild(sup);
		sup.addChild(base);
		base.setParent(sup);
		Box primes = new MO(sup);
		// Each consecutive ' appends one &prime; to the same MO; the loop stops at the first other
		// token or when input runs out.
		for (; tok.name.equals("'"); tok = lexer.nextToken()) {
			primes.addData("&prime;");
			if (!lexer.hasMoreTokens()) {
				break;
			}
		}
		// The first non-prime token was read ahead and is put back; if input ended on a prime,
		// nothing was read ahead and nothing is put back.
		if (!tok.name.equals("'")) {
			lexer.pushBack();
		}
		sup.addChild(primes);
	}
}


private
void parseFont(Box parent, Token tok) throws ParseException {
	// Each conversion flag is on only while its braced group is parsed, so only symbols inside
	// that group are converted; the group's MRow stays in parent without a style wrapper.
	if (tok.name.equals("\\mathfr")) {
		convertToFraktur = true;
		parseBraced(parent);
		convertToFraktur = false;
		
	}
	else
		if(tok.name.equals("\\mathcal")) {
			convertToCal = true;
			parseBraced(parent);
			convertToCal = false;
		}
		else
			if(tok.name.equals("\\mathbb")) {
				convertToBbb = true;
				parseBraced(parent);
				convertToBbb = false;
			}
	else if(tok.name.equals("\\fontcolor")) {
		String fontcolor = getLiteralArg("\\fontcolor");
		// verify the value after the first character is hex
		try {
			// The color text after its first character must parse as hexadecimal, so #ff0000
			// checks ff0000; any other text raises a ParseException.
			Integer.parseInt(fontcolor.substring(1), 16);
		} catch(Exception e) {
			throw new ParseException("invalid font color value", lexer);
		}
		parseBraced(parent);
		// parseBraced leaves its content as the last child of parent; it is removed and re-added
		// under a new MStyle, a pattern the remaining branches repeat.
		Box box = parent.removeChild();
		MStyle node = new MStyle(parent);
		
		node.setAttribute(4,fontcolor); // (4,color)
		parent.addChild(node);
		node.addChild(box);
		box.setParent(node);
	}

	else if (tok.name.equals("\\displaystyle") || tok.name.equals("\\textstyle")) {
		parseBraced(parent);
		Box box = parent.removeChild();
		MStyle node = new MStyle(parent);
		if (tok.name.equals("\\textstyle")) {
			node.setAttribute(21,"false");
		}else{
			node.setAttribute(21,"true");
		}
		parent.addChild(node);
		node.addChild(box);
		box.setParent(node);
	}
	else if (tok.name.equals("\\textsize") ||
			 tok.name.equals("\\scriptsize") || tok.name.equals("\\scriptscriptsize")) {
		parseBraced(parent);
		Box box = parent.removeChild();
		MStyle node = new MStyle(parent);
		if (tok.name.equals("\\textsize")) {
			node.setAttribute(20,"0");
		} else if (tok.name.equals("\\scriptsize")) {
			node.setAttribute(20,"1");
		} else {
			node.setAttribute(20,"2");
		}
		
		parent.addChild(node);
		node.addChild(box);
		box.setParent(node);
	}
	else {
		// Every other font token, including the five named below, wraps the group in an MStyle; a
		// name matched by none of them gets an MStyle with no attribute set.
		parseBraced(parent);
		Box box = parent.removeChild();
    	MStyle node = new MStyle(parent);
		
		// unwrap a single child
		if (box.getNumChildren() == 1)
			box = box.removeChild();
		
		if (tok.name.equals("\\mathrm"))
			node.setAttribute(2,"normal");
		else if (tok.name.equals("\\mathsf"))
			node.setAttribute(3,"Helvetica");
		else if (tok.name.equals("\\mathtt"))
			node.setAttribute(3,"Courier");
		else if (tok.name.equals("\\mathbf"))
			node.setAttribute(1,"bold");
		else if (tok.name.equals("\\mathit"))
			node.setAttribute(2,"italic");
		
		parent.addChild(node);
		node.addChild(box);
		box.setParent(node);
	}
}

/**
 * True only for an MO whose text the OperatorDictionary marks with movescripts; parseSub and
 * parseSup then build an MUnderover instead of an MSubsup.
 */
private boolean movable_limits_check(Box base) {
	String test = base.getClass().getName();
	// if operator is one that should push its limits up
	if(test.equals("dormevel.schema.MO") && OperatorDictionary.lookUp(base.udata).movescripts) {
		return true;
	}
	return false;
}




private
void parseSub(Box parent, Token tok) throws ParseException {
	// The script attaches to the box just before _, which is removed from parent; with no such
	// box, a ParseException is raised.
	Box base = parent.removeChild();
	if (base == null)
	    throw new ParseException("no base for _", lexer);
	Box mm = null;
	String test = base.getClass().getName();
	MRow r = null;

	boolean underover_check = false;
	// An MUnderover counts as an open script box only when its innermost base is a movable-limits
	// operator.
	if(test.equals("dormevel.schema.MUnderover")) {

		Box child = base.getChild(0);
		while(base_check(child)) {
			child = child.getChild(0);
		}
		underover_check = movable_limits_check(child);
	}
	
	// When the base already holds a sub and a sup, an empty subscript slot is filled in place: for
	// x^2_3 the MSubsup [x, empty, 2] becomes [x, 3, 2] and goes back into parent. removeChild
	// takes the last child first, so arg2 is the superscript and arg1 the subscript.
	if(test.equals("dormevel.schema.MSubsup")|| underover_check) {
		// sort out correct sub and sup position
		Box arg2 = base.removeChild();
		Box arg1 = base.removeChild();
		if(arg1.getClass().getName().equals("dormevel.schema.MRow")) {
			Box foo = arg1.getChild(0);
			if(foo == null) { // empty mrow.  Safe to discard
				parseSingleScript(base);
				base.addChild(arg2);
				parent.addChild(base);
				return;
			}
		}
		// A filled subscript is restored in order and the whole box becomes the base of a new
		// script box, so x_1_3 nests [x, 1, empty] as the base of a box whose subscript is 3.
		base.addChild(arg1);
		base.addChild(arg2);
	}
	mm = null;
	// need to descend underovers and look at movable_limits
	Box descend_base = base;
	// Wrappers are followed down to the real base to choose between MUnderover and MSubsup.
	while(base_check(descend_base)) {
		descend_base = descend_base.getChild(0);
	}

	if(movable_limits_check(descend_base)) {
		mm = new MUnderover(parent);
	} else {
		mm = new MSubsup(parent);
	}

	// Children end as base, subscript, empty MRow; the empty row holds the superscript slot that a
	// later ^ can fill.
	mm.addChild(base);

	parseSingleScript(mm);
	r = new MRow(mm);
	mm.addChild(r);
	parent.addChild(mm);
}

private
void parseSup(Box parent, Token tok) throws ParseException {
	// As in parseSub, the box before ^ is the base; with none, a ParseException is raised.
	Box base = parent.removeChild();
	if (base == null) 
		throw new ParseException("no base for ^", lexer);
	String test = base.getClass().getName();

	Box mm = null;
	boolean underover_check = false;

	if(test.equals("dormevel.schema.MUnderover")) {

		Box child = base.getChild(0);
		while(base_check(child)) {
			child = child.getChild(0);
		}
		underover_check = movable_limits_check(child);
	}
	// Only the last child, the superscript slot, is checked: for x_1^2 the MSubsup [x, 1, empty]
	// gets 2 in place, giving [x, 1, 2].
	if(test.equals("dormevel.schema.MSubsup")|| underover_check) {
		//sort out where to put the empty one...
		Box arg2 = base.removeChild();
		if(arg2.getClass().getName().equals("dormevel.schema.MRow")) {
			Box foo = arg2.getChild(0);
			if(foo == null) { // empty mrow.  Safe to discard probably.
				parseSingleScript(base);
				parent.addChild(base);
				return;
			}
		}
		// An existing superscript is put back and the whole box becomes the base of a new script
		// box.
		base.addChild(arg2);
	}
	mm = null;

	// need to descend underovers and look at movable_limits
	Box descend_base = base;
	while(base_check(descend_base)) {
		descend_base = descend_base.getChild(0);
	}

	if(movable_limits_check(descend_base)) {
		mm = new MUnderover(parent);
	} else {
		mm = new MSubsup(parent);
	}	

	// Children are base, empty MRow, superscript; the empty row holds the subscript slot that a
	// later _ can fill.
	mm.addChild(base);
	Box r = new MRow(mm);
	mm.addChild(r);
	
	parseSingleScript(mm);

	parent.addChild(mm);

}

private
void parseNUMBER(Box parent, Token tok) {
	// Number tokens become MN boxes with the raw token text and no entity conversion.
	Box box = new MN(parent);
	box.addData(tok.name);
	parent.addChild(box);
}

private
void parseText(Box parent) throws ParseException {
		strip_first_brace("while parsing \\text");

		// Only this first token comes from nextToken; the rest come from nextTextToken, the
		// lexer's text mode.
		Token tok = safeGetToken("missing }; unexpected EOF");
		Box box = null;
		Box textcontainer = null;

		textcontainer = new MRow(parent);
		parent.addChild(textcontainer);
		
		// Text tokens collect into one MText per run, and a $ closes the run and starts math:
		// \text{a $x$ b} adds MRow[MText], MRow[MRow[x]] and MRow[MText] to parent.
		while(!tok.name.equals("}")) {
			if (!tok.name.equals("$")) {
				if(box == null) {
					box = new MText(textcontainer);
					textcontainer.addChild(box);
				}
				box.addData(XML_string(tok));
			} else {
				// $ starts math inside the text
				textcontainer = new MRow(parent);
				parent.addChild(textcontainer);
				// The DOLLAR stop consumes the closing $, so the token after it is read as text
				// again.
				parseSequence(textcontainer, DOLLAR);
				textcontainer = new MRow(parent);
				parent.addChild(textcontainer);
				// new container for text tokens
				box = null;
			}
			
			if(lexer.hasMoreTokens()) {
				tok = lexer.nextTextToken();
			} else {
				// Input that ends before the closing } is an error.
				throw new ParseException("missing }; unexpected EOF", lexer);
			}
		}
}

/**
 * Text-mode counterpart of safeGetToken, used by getLiteralArg after its first token.
 */
private
Token safeGetTextToken(String errString) throws ParseException  {
	// gets Token in parser text state
	if(lexer.hasMoreTokens()) {
		return lexer.nextTextToken();
	} else {
		throw new ParseException(errString, lexer);
	}
}

/**
 * Returns the next token, or raises a ParseException carrying errString when input is exhausted,
 * for places where end of input means a malformed command.
 */
private
Token safeGetToken(String errString) throws ParseException {
if(lexer.hasMoreTokens()) {
return lexer.nextToken();
}
else {
throw new ParseException(errString, lexer);
}
	
}

/**
 * Consumes one token and requires it to be {; end of input and any other token both raise the same
 * message with errmsg appended.
 */
private
void strip_first_brace(String errmsg) throws ParseException{
	Token peek_for_lbrace = null;
	if(lexer.hasMoreTokens()) {
		peek_for_lbrace = lexer.nextToken();
	}
	else{
		throw new ParseException("missing {; unexpected EOF "+errmsg, lexer);	
	}
	if(!peek_for_lbrace.name.equals("{")) {
		throw new ParseException("missing {; unexpected EOF "+errmsg, lexer);	
	}
}


private
void parseArrayCell(Box parent) throws ParseException {
	// a cell ends at &, \\ or }

	MTd cell = new MTd(parent);
	parent.addChild(cell);

	// A leading \cellopts applies options at axis 2 to this MTd; otherwise the token is put back.
	Token ttok = safeGetToken("missing }; unexpected EOF");

	// Look for cell options
	if (ttok.name.equals("\\cellopts")) 
		parseArrayOpts(cell, 2);
	else
		lexer.pushBack();
		
	// The cell content goes into an MRow inside the MTd; the stop consumes & but leaves } and \\
	// for parseArrayRow.
	parseSequence(cell,  BRACE | AMPERSAND | BACKSLASH);
	
}

private
void parseArrayRow(Box parent) throws ParseException {
	

	Box row = new MTr(parent);
	parent.addChild(row);

	Token ttok = safeGetToken("missing }; unexpected EOF");
	// \rowopts applies options at axis 1 to the MTr before any cell is parsed.
	if (ttok.name.equals("\\rowopts")) {
		parseArrayOpts(row, 1);
		ttok = safeGetToken("premature end of array row; unexpected EOF");
	}
	// Cells are parsed until } or \\, with the token that starts each cell put back first; a \\ is
	// consumed here, so the next row starts cleanly.
	while(!ttok.name.equals("}") && !ttok.name.equals("\\\\")) {
		lexer.pushBack();
		parseArrayCell(row);

		ttok = safeGetToken("missing }; unexpected EOF");

	}
	
	if(ttok.name.equals("}")) {
		// leave the closing brace for parseArray
		lexer.pushBack();
	}

	// a row without cells still gets one cell holding a blank
	if(row.getNumChildren() == 0) {
		// A row that starts with \\, as in \array{\\}, reaches this point with no cells.
		Box mtd = new MTd(row);
		Box empty_text_workaround = new MI(mtd);
		empty_text_workaround.addData(" ");
		mtd.addChild(empty_text_workaround);
		row.addChild(mtd);
	}
}


private
void parseArray(Box parent, Token tok) throws ParseException {
	// \array and \mtable share one syntax: a {, optional \arrayopts at axis 0, then rows until }.
	// Each row is entered with its first token put back.
	if(tok.name.equals("\\array") || tok.name.equals("\\mtable")) {
		Box table_element = new MTable(parent);
		parent.addChild(table_element);

		strip_first_brace("while parsing \\array");
		Token ttok = safeGetToken("missing }; unexpected EOF");

		// Look for table options
		if (ttok.name.equals("\\arrayopts")) {
			parseArrayOpts(table_element,0);
			ttok = safeGetToken("missing }; unexpected EOF");
		}

		// The } that parseArrayRow puts back is consumed here and ends the table.
		while(!ttok.name.equals("}"))  {
			lexer.pushBack();
			parseArrayRow(table_element);
			ttok = safeGetToken("missing }; unexpected EOF");
		}
	} else {
		throw new ParseException("array command out of context", lexer);
	}
}

private
void parseAccent(Box parent, Token tok) throws ParseException {
	Box accent = null;

	accent = new MUnderover(parent);
	parent.addChild(accent);
	accent.setAttribute(28,"true");

	Box acc_char = null;
	// A name longer than five characters with wide after the backslash, such as \widehat, becomes
	// the entity &hat; and its MO gets attribute 7 set; any other accent uses its name as an
	// entity via XML_string.
	if(tok.name.length() > 5 && tok.name.substring(1,5).equals("wide")) {
		acc_char = new MO(accent);
		acc_char.setAttribute(7,"true");
		acc_char.addData("&"+tok.name.substring(5)+";");
	}
	else{
		acc_char = new MO(accent);
		acc_char.addData(XML_string(tok));
	}
	// Children end as base, empty MRow, accent, so the accent sits in the over slot.
	parseBraced(accent);
	MRow temp = new MRow(accent);
	accent.addChild(temp);
	accent.addChild(acc_char);
}

private
void parseLoglike(Box parent, Token tok) throws ParseException {
	String loglike_name = null;
	Box box = null;
	// \mathop{name} takes its text from a literal argument; other loglike tokens drop the
	// backslash, so \sin becomes sin.
	if (tok.name.equals("\\mathop")) {
		loglike_name = getLiteralArg("\\mathop");
	}
	else{
	    loglike_name = tok.name.substring(1);
	}
	box = new MO(parent);
    box.setAttribute(12,"true");
    box.addData(loglike_name);
    parent.addChild(box);
}


private
void parseSchema(Box parent, Token tok) throws ParseException {
	// \binom goes through parseFrac with frac false, which sets attribute 24 to 0. A structure
	// token matched by none of these branches adds nothing.
	if (tok.name.equals("\\frac") || tok.name.equals("\\binom")) 
		parseFrac(parent, tok.name.equals("\\frac"));
	else if (tok.name.equals("\\sqrt")) 
		parseSqrt(parent);
	else if (tok.name.equals("\\root")) 
		parseRoot(parent);
	else if (tok.name.equals("\\_")) 
		parsePreScripts(parent, tok);
	else if (tok.name.equals("\\^"))        
		parsePreScripts(parent, tok);
	else if ((tok.name.equals("\\left")|| tok.name.equals("\\floatleft")))
		parseLeft(parent, tok);
	else if (tok.name.equals("\\text"))
		parseText(parent);
	else if (tok.name.equals("\\overset") || tok.name.equals("\\underset"))
		parseOverUnder(parent, tok.name.equals("\\overset"));
	else if(tok.name.equals("\\overbrace") || tok.name.equals("\\underbrace"))
        parseOverUnderBrace(parent, tok.name.equals("\\overbrace"));
	else if(tok.name.equals("\\tensor")) 
		parseTensor(parent);
	else if(tok.name.equals("\\multiscripts")) 
		parseMultiscripts(parent);
}

private
void parseOverUnderBrace(Box parent, boolean above) throws ParseException{
	Box arg1 = null;
	Box arg2 = null;

	Box underover = new MUnderover(parent);
	parent.addChild(underover);
	
	if (above) {
		arg1 = new MO(underover);
		arg1.setAttribute(7, "true");
		arg1.addData("&cub;");
		arg2 = new MRow(underover);	
	}else{
		arg2 = new MO(underover);
		arg2.setAttribute(7, "true");
		arg2.addData("&clb;");
		arg1 = new MRow(underover);
	}
	parseBraced(underover);
	underover.addChild(arg2);
	underover.addChild(arg1);
}

private
void parseDelim(Box parent, Token tok) {
	// A delimiter token reached through parseEntity becomes an MO with attribute 7 set to false.
	Box box = new MO(parent);
	box.setAttribute(7,"false");
	box.addData(XML_string(tok));
	parent.addChild(box);
}

private
void parseAction(Box parent, Token tok) throws ParseException {
	String dstext;
	// \href{url}{body} and \statusline{text}{body} read the literal argument before the body; href
	// also sets the color to #0000ff.
	if (tok.name.equals("\\href") || tok.name.equals("\\statusline")) {
		dstext = (tok.name.equals("\\href")) ? getLiteralArg("\\href") : getLiteralArg("\\statusline");
		MAction action = new MAction(parent);
		parent.addChild(action);
		if (tok.name.equals("\\href")) {
			action.setAttribute(4,"#0000ff");
			action.setAttribute(46,"href");
			action.setAttribute(45,dstext);
		} else {
			action.setAttribute(46,"statusline");
			action.setAttribute(45,dstext);
		}
		// init runs after the attributes are set and before the body is parsed.
		action.init();
		parseBraced(action);
	} else if (tok.name.equals("\\bghilight") || tok.name.equals("\\fghilight")) {
		MAction action = new MAction(parent);
		parent.addChild(action);
		String clr = (tok.name.equals("\\bghilight")) ? getLiteralArg("\\bghilight") :
			getLiteralArg("\\fghilight");
		// Same check as \fontcolor: the text after the first character must parse in base 16.
		try {
			Integer.parseInt(clr.substring(1), 16);
		} catch(Exception e) {
			throw new ParseException("invalid hilight color value", lexer);
		}
		if (tok.name.equals("\\bghilight")) {
			action.setAttribute(46,"bghilight");
		} else {
			action.setAttribute(46,"fghilight");
		}
		action.setAttribute(45,clr);
		action.init();
		parseBraced(action);
	} else if (tok.name.equals("\\toggle")) {
		MAction action = new MAction(parent);
		parent.addChild(action);
		action.setAttribute(46,"toggle");
		// \toggle{a}{b}{t1}{t2}: both bodies come first, then two literal texts stored in text1
		// and text2, and init runs last. An action token matched by no branch adds nothing.
		parseBraced(action);
		parseBraced(action);
		action.text1 = getLiteralArg("\\toggle");
		action.text2 = getLiteralArg("\\toggle");
		action.init();
	}
}

private
void parseSqrt(Box parent) throws ParseException {
	Box sqrt = null;

	sqrt = new MSqrt(parent);
	parent.addChild(sqrt);
	// The radicand goes through parseSingleScript, so it needs braces unless it is a single
	// symbol, number or operator.
	parseSingleScript(sqrt);
}

private
void parseRoot(Box parent) throws ParseException {
	Box root = new MRoot(parent);
	parent.addChild(root);
	// \root{index}{base}: the index is parsed first and set aside, so the children end as base,
	// then index.
	parseBraced(root);
	Box tmp = root.removeChild();
	parseBraced(root);
	root.addChild(tmp);
}


private
void parseArrayOpts(Box parent, int axis) throws ParseException {
	// expect opts to be enclosed in braces
	strip_first_brace(" while parsing \\arrayopts");

	Token ttok = safeGetToken("missing }; unexpected EOF");
	while (!ttok.name.equals("}")) {
		String optval = getLiteralArg("array/row/cell option");
		
		if(ttok.name.equals("\\padding")) {
			// \padding p sets rowspacing to p, columnspacing to 0.8p and framespacing to 0.4p and
			// 0.5p; for p = 1 that gives 1, 0.8 and "0.4 0.5".
			ArrayOpt frameopt = parseOption("\\rowspacing", optval, axis);
			parent.setAttribute(frameopt.index, frameopt.value);
			// set colspace = rowspace*0.8
			// set frame spacing h=.4*rowspace v=.5*rowspace

			Float spacing = Float.valueOf(optval);
			float colspace = 0.8F*spacing.floatValue();
			float fv_space = 0.5F*spacing.floatValue();
			float fh_space = 0.4F*spacing.floatValue();
			frameopt = parseOption("\\columnspacing",
				String.valueOf(colspace), axis);
			parent.setAttribute(frameopt.index, frameopt.value);
			String hspace = String.valueOf(fh_space);
			String vspace = String.valueOf(fv_space);
			frameopt = parseOption("\\framespacing",
				hspace+" "+vspace, axis);
			parent.setAttribute(frameopt.index, frameopt.value);
		} else if (ttok.name.equals("\\collayout")) {
			/*
			  Split \collayout into the individual
			  options \collines and \colalign
			*/
			System.err.println("WARNING: \\arrayopt{\\collayout} is now divided " +
					   "between the array options \\colalign and \\collines.");
			String colalign = "";
			String collines = "";
			ArrayOpt frameopt = null;
			
			// Whitespace-separated tokens starting with s or d are lines and the rest are
			// alignments. A line counts only right after an alignment, and two alignments in a row
			// get none between them. For "l s c c", colalign becomes "l c c " and collines "s none
			// ".
			StringTokenizer cl = new StringTokenizer(optval);
			char t_t;
			// whether the last token was a line (or the start)
			boolean lastWas = true;

			while (cl.hasMoreTokens()) {
				String token = cl.nextToken();
				
				t_t = token.charAt(0);

				if (t_t == 's' || t_t == 'd') {
					if (!lastWas) {
						collines += token + " ";
						lastWas = true;
					}
				} else {
					if (!lastWas) {
						collines += "none ";
					}
					colalign += token + ' ';
					lastWas = false;
				}
			}
			
			// With no lines recorded, collines is not set at all.
			if (!collines.equals("")) {
				frameopt = parseOption("\\collines", collines, axis);
				parent.setAttribute(frameopt.index, frameopt.value);
			}
			
			frameopt = parseOption("\\colalign", colalign, axis);
			parent.setAttribute(frameopt.index, frameopt.value);
		} else if (ttok.name.equals("\\underline")) {
			System.err.println("WARNING: \\rowopt{\\underline} is no longer" +
					   " supported.\nUse \\arrayopt{\\rowlines{}}");
		} else {
			// \align is renamed to \rowalign only for rows; any other name is passed to
			// parseOption unchanged.
			if (axis == 1 && ttok.name.equals("\\align")) { // row opts only
				System.err.println("WARNING: \\rowopt{\\align} is now implemented " +
						   "as \\rowopt{\\rowalign}");
				ArrayOpt frameopt = parseOption("\\rowalign", optval, axis);
				parent.setAttribute(frameopt.index, frameopt.value);
			} else {					
				ArrayOpt frameopt = parseOption(ttok.name, optval, axis);
				parent.setAttribute(frameopt.index, frameopt.value);
			}
		}
		
		// peek ahead
		ttok = safeGetToken("missing }; unexpected EOF");
	}
}

private
ArrayOpt parseOption(String optname, String optval, int axis) throws ParseException {
	ArrayOpt val = null;

	try { // the ArrayOpt constructor rejects invalid values
		val = new ArrayOpt(optname, optval, axis);
	}

	catch (Exception e) {
		// Whatever the ArrayOpt constructor throws becomes one generic ParseException.
		throw new ParseException("invalid array/row/cell option value", lexer);
	}

	return val;

}

private
void parseSingleScript(Box parent) throws ParseException {
	Token lexclass = safeGetToken("script missing; unexpected EOF");
	// A script is either a braced group or a single token of type 2, 4 or 8 (symbol, number or
	// operator); in x^2 the number goes to parseEntity, while x^\frac{a}{b} raises an error.
	if(lexclass.type == 8192) {	// opening brace
		lexer.pushBack();
		parseBraced(parent);
	} else if((lexclass.type != 2) && (lexclass.type != 4) && (lexclass.type != 8)) {	// symbol, number, operator
		throw new ParseException("missing {; expression must be wrapped in braces", lexer);
	} else {
		lexer.pushBack();
		parseEntity(parent);
	}
}

private
void parseSpace(Box parent, Token tok) throws ParseException {

    // Names whose characters 2 to 4 spell lap, such as \rlap, become an MPhantom; the letter after
    // the backslash (d, r, u or l) is stored as attribute 48, and any other letter stores nothing.
    if (tok.name.length() > 4 && tok.name.substring(2,5).equals("lap")) {
		Box phantom = new MPhantom(parent);
		parent.addChild(phantom);
		switch(tok.name.charAt(1)) {
			case 'd':
				phantom.setAttribute(48,"d");
				break;
			case 'r':
				phantom.setAttribute(48,"r");
				break;
			case 'u':
				phantom.setAttribute(48,"u");
				break;
			case 'l':
				phantom.setAttribute(48,"l");
				break;
			default:
		}
		parseBraced(phantom);
	} else if (tok.name.equals("\\phantom")) {
		Box phantom = new MPhantom(parent);
		parent.addChild(phantom);
		parseBraced(phantom);
	} else if (tok.name.equals("\\rule") || tok.name.equals("\\space") || tok.name.equals("\\mspace")) {
		// \rule, \space and \mspace take three literal arguments, stored as attributes 15, 16 and
		// 14 in that order; \rule also sets attribute 49.
		String data[] = new String[3];
		int i = 0;
		do {
			data[i] = getLiteralArg("space/rule dimensions");
		} while (++i < 3);

		Box rule = new MSpace(parent);
		rule.setAttribute(15,data[0]);
		rule.setAttribute(16,data[1]);
		rule.setAttribute(14,data[2]);
		parent.addChild(rule);
		if (tok.name.equals("\\rule"))
			rule.setAttribute(49,"true");
	} else if(tok.name.equals("\\,") || (tok.name.equals("\\!"))) {
		// thin and negative thin spaces become text entities
		Box ttext = new MText(parent);
		if (tok.name.equals("\\,"))
			ttext.addData("&ThinSpace;");
		else
			ttext.addData("&NegativeThinSpace;");
				
		parent.addChild(ttext);
	} else{
		// any other space token is kept as text
		Box mtext = new MText(parent);
		mtext.addData(XML_string(tok));
		parent.addChild(mtext);
	}
}

private
void parseFrac(Box parent, boolean frac) throws ParseException {
	Box box = new MFrac(parent);
	if(!frac) {
		box.setAttribute(24,"0"); 
	}
	parent.addChild(box);
	// Numerator, then denominator, each read by parseSingleScript, so each needs braces unless it
	// is a single symbol, number or operator.
	parseSingleScript(box);
	parseSingleScript(box);
}

public
void parseBraced(Box parent) throws ParseException  {
	// Consumes the {; an ending-delimiter token right after it, as in {}, is consumed too, and the
	// group adds nothing to parent.
	strip_first_brace("");
	Token tok = safeGetToken("unexpected end of line");

	if(tok.type == 16384) {	// empty group
		return;
	}

	// Otherwise the content goes into one MRow added to parent, and parseSequence puts the } back
	// for the check below; running out of input there gives the no matching '}' error.
	lexer.pushBack();
	parseSequence(parent, BRACE);
	
	tok = lexer.nextToken();
	if(tok == null || tok.type != 16384) {
		throw new ParseException("no matching '}'", lexer);
	}
}

private
String getLiteralArg(String errstring) throws ParseException{

	// Collects raw token names between { and } without parsing them, with newlines turned into
	// spaces, so {#ff0000} yields #ff0000 and {} yields an empty string. Only the first token is
	// read in normal mode, the rest in text mode.
	String arg = "";
	strip_first_brace("missing { after " + errstring);

	Token tok = safeGetToken("missing } after " + errstring + "; unexpected EOF");

	while(!tok.name.equals("}")) {
		if (tok.name.equals("\n"))
			arg += " ";
		else
			arg += tok.name;

		tok = safeGetTextToken("missing }; unexpected EOF parsing " + errstring + " argument");
	}
	return arg;
}


/**
 * Keys are the fully qualified names of script classes whose first child is their base; only the
 * keys are read.
 */
private static Hashtable baseCheck;
static {					//construct hashtable for bases of msub msup etc
	baseCheck = new Hashtable();
	baseCheck.put("dormevel.schema.MSubsup",baseCheck);
	baseCheck.put("dormevel.schema.MSub",baseCheck);
	baseCheck.put("dormevel.schema.MSup",baseCheck);
	baseCheck.put("dormevel.schema.MUnderover",baseCheck);
	baseCheck.put("dormevel.schema.MUnder",baseCheck);
	baseCheck.put("dormevel.schema.MOver",baseCheck);
}

/**
 * Returns the source after macro expansion, or the raw equation when no macros were given.
 */
public String expandedSrc() {	
	return equation;
}

private String convertFont(String astring) {
	//Conversion of the literal String depending on the font conversion flag
	String temp = "";
	// The offset is chosen by flag, fraktur first, then Bbb, then Cal. Uppercase letters are
	// shifted by it; lowercase letters are shifted only for fraktur, by their own offset; other
	// characters stay. With no flag set, both offsets are zero and the string comes back
	// unchanged.
	int font_offset = 0;
	int frak_small_char_offset = 0;

	if(convertToFraktur) {
		font_offset = 63305;
		frak_small_char_offset = 63083;
	}
    else
		if(convertToBbb)
			font_offset = 63331;
		else
			if(convertToCal)
				font_offset = 63279;

	char font_char = '\000';

	for(int i = 0; i < astring.length(); i++) {
		if(Character.isUpperCase(astring.charAt(i)))
			font_char = (char)(astring.charAt(i) + font_offset);
		else if(convertToFraktur && Character.isLowerCase(astring.charAt(i)))
			font_char = (char)(astring.charAt(i) + frak_small_char_offset);
			else
				font_char = astring.charAt(i);
		temp += font_char;
	}
	return temp;
}

private String convertFontName(String name){//Conversion of the literal String depending on the font conversion flag
	String title = "";
	String ctitle = "";
	String font_offset = "";
	String frak_small_char_offset = "";
	
	// The entity prefix is chosen by flag, fraktur first, then Cal, then Bbb: with fraktur, A
	// becomes &frak_A; and a becomes &frak_a;, while with Cal or Bbb only uppercase letters
	// convert. With no flag set, the name is returned as is.
	if(convertToFraktur) {
	    font_offset = "&frak_";
	    frak_small_char_offset = "&frak_";
	    } else if(convertToCal) {
			font_offset ="&cal_";
		    } else if(convertToBbb) {
    			font_offset = "&Bbb_";
    			}else{
    				return  name;
    			}

	for(int i = 0; i < name.length(); i++) {
		if(Character.isUpperCase(name.charAt(i)))
			ctitle = font_offset + name.charAt(i) + ";";
		else if(convertToFraktur && Character.isLowerCase(name.charAt(i)))
		    ctitle = frak_small_char_offset + name.charAt(i) + ";";
			else
				ctitle = name.charAt(i) +"";
		title += ctitle;
	}
	return title;
}

}
