/*
 * Parses a MathML document held in a string into a tree of Box objects under a parent supplied by
 * the caller. parse creates the Tokenizer and calls parseSequence, which gathers text into the
 * current element's data and, on each '<', either skips a comment, closes the element at its end
 * tag, or hands a start tag to parseTag. parseTag maps the lowercased tag name through
 * MathMLDictionary to a Box subclass and a process_ method, which attaches the node, reads
 * attributes with parseParam and, unless the tag was self-closed, recurses into parseSequence.
 * start_tag_stack is shared by all of these: parseTag pushes each name, and it is popped by
 * parseParam at '/>' or by parseSequence at the matching end tag.
 */
package dormevel.parser.mathml;

import java.io.StringReader;
import java.util.Stack;

import dormevel.constants.AttributeConstants;
import dormevel.constants.EntityNames;
import dormevel.parser.Parser;
import dormevel.schema.Box;
import dormevel.schema.ContentBox;
import dormevel.schema.MAction;
import dormevel.schema.MError;
import dormevel.schema.MFenced;
import dormevel.schema.MFrac;
import dormevel.schema.MI;
import dormevel.schema.MMultiscripts;
import dormevel.schema.MN;
import dormevel.schema.MO;
import dormevel.schema.MOver;
import dormevel.schema.MPadded;
import dormevel.schema.MPhantom;
import dormevel.schema.MRoot;
import dormevel.schema.MRow;
import dormevel.schema.MS;
import dormevel.schema.MSpace;
import dormevel.schema.MSqrt;
import dormevel.schema.MStyle;
import dormevel.schema.MSub;
import dormevel.schema.MSubsup;
import dormevel.schema.MSup;
import dormevel.schema.MTable;
import dormevel.schema.MTd;
import dormevel.schema.MText;
import dormevel.schema.MTr;
import dormevel.schema.MUnder;
import dormevel.schema.MUnderover;
import dormevel.util.ErrorHandler;

public class mathml extends Parser implements MathMLConstants, AttributeConstants
{
    /**
     * Token source for every reading method; it is null until parse sets it, so parseTag,
     * parseParam and parseSequence must only run inside a parse call.
     */
    Tokenizer st;

    // saves the names of all the begin tags until their corresponding end tags are hit
    private Stack start_tag_stack;

    static final String copyright = "MathML parser: " +
	"Copyright (c) 1997 Example Org";

    public mathml()
    {
	st = null;
	start_tag_stack = new Stack();
    }

    /**
     * Each call gets a new Tokenizer over the whole string. A ParseException reports itself
     * through the errorHandler; any other exception is reduced to one generic message.
     */
    public void parse(String documentAsString, String filename, Box parent,
		      ErrorHandler errorHandler)
    {
	st = new Tokenizer(new StringReader(documentAsString));
	try {
	    parseSequence(parent);
	} catch (ParseException e) {
	    e.printError(errorHandler);
	} catch (Exception e) {
	    errorHandler.println("Unknown parsing problem...");
	}
    }

    /* this function is assuming that < has been found during 
       a reads through parseSequences function */
    public void parseTag(Box parent) throws ParseException
    {
	// An optional namespace prefix is allowed: if the word is followed by ':', the prefix is
	// discarded and the next token becomes the tag name; otherwise the peeked token is pushed
	// back.
	Token tagname = st.nextToken();
	Token token = st.nextToken();
	if (token.ttype == ':')
	    tagname = st.nextToken();
	else
	    st.pushBack();
	// The code treats ttype -3 as a word token, so anything else here cannot be a tag name.
	if (tagname.ttype != -3)
	    throw new ParseException("missing tag name", st);

	String tagnamestr = tagname.sval.toLowerCase();
	// The name is pushed before dispatch, so the element is already open while its attributes and
	// children are parsed.
	start_tag_stack.push(tagnamestr);

	// The keyword code selects the Box subclass to build. Most presentation tags go through
	// process_pr, which parses children; empty content tags go through process_empty_ct, and each
	// group passes its own third argument to ContentBox.
	int mathmltype = MathMLDictionary.getKeyword(tagnamestr);
	switch (mathmltype) {
	case 2:
	    process_pr(parent, new MI(parent), tagnamestr);
	    break;
	case 3:
	    process_pr(parent, new MN(parent), tagnamestr);
	    break;
	case 4:
	    process_pr(parent, new MO(parent), tagnamestr);
	    break;
	case 6:
	    process_pr(parent, new MText(parent), tagnamestr);
	    break;
	case 1:
	case 12:
	    process_pr(parent, new MRow(parent), tagnamestr);
	    break;
	case 10:
	    process_pr(parent, new MError(parent), tagnamestr);
	    break;
	case 28:
	    process_pr(parent, new MPadded(parent), tagnamestr);
	    break;
	case 11:
	    process_pr(parent, new MPhantom(parent), tagnamestr);
	    break;
	case 7:
	    // mspace is parsed as an empty element, so a start tag ending in '>' rather than '/>'
	    // raises "malformed empty element".
	    MSpace mspace = new MSpace(parent);
	    parent.addChild(mspace);
	    parseParam(mspace, tagnamestr, true);
	    break;
	case 8:
	    process_pr(parent, new MS(parent), tagnamestr);
	    break;
	case 9:
	    process_pr(parent, new MStyle(parent), tagnamestr);
	    break;
	case 14:
	    process_pr(parent, new MSqrt(parent), tagnamestr);
	    break;
	case 15:
	    process_pr(parent, new MRoot(parent), tagnamestr);
	    break;
	case 13:
	    process_pr(parent, new MFrac(parent), tagnamestr);
	    break;
	case 16:
	    process_pr(parent, new MSub(parent), tagnamestr);
	    break;
	case 17:
	    process_pr(parent, new MSup(parent), tagnamestr);
	    break;
	case 18:
	    process_pr(parent, new MSubsup(parent), tagnamestr);
	    break;
	case 19:
	    process_pr(parent, new MUnder(parent), tagnamestr);
	    break;
	case 20:
	    process_pr(parent, new MOver(parent), tagnamestr);
	    break;
	case 21:
	    process_pr(parent, new MUnderover(parent), tagnamestr);
	    break;
	case 22:
	    process_pr(parent, new MMultiscripts(parent), tagnamestr);
	    break;
	case 23:
	    MTable mtable = new MTable(parent);
	    process_pr(parent, mtable, tagnamestr);
	    // Wrapping runs after process_pr has parsed all children, so every child, including
	    // text-derived ones, is already present to be checked.
	    wrapMatrixRows(mtable);
	    break;
	case 24:
	    MTr mtr = new MTr(parent);
	    process_pr(parent, mtr, tagnamestr);
	    wrapMatrixCells(mtr);
	    break;
	case 25:
	    process_pr(parent, new MTd(parent), tagnamestr);
	    break;
	case 26:
	    Box maction = new MAction(parent);
	    process_pr(parent, maction, tagnamestr);
	    // init runs only after the children have been parsed into the MAction.
	    maction.init();
	    break;
	case 27:
	    process_pr(parent, new MFenced(parent), tagnamestr);
	    break;
	case 100:
	case 106:
	case 107:
	case 108:
	case 112:
	    process_empty_ct(parent, new ContentBox(parent, mathmltype, 200),
			     tagnamestr);
	    break;
	case 70:
	    // The parent is checked by exact class name, so a subclass of MMultiscripts would also be
	    // rejected.
	    if ( !parent.getClass().getName().equals("dormevel.schema.MMultiscripts") ) {
		throw new ParseException("<none/> encountered outside of " +
					 " mmultiscripts environment", st);
	    }
            MRow mnone = new MRow(parent);
            parent.addChild(mnone);
	    parseParam(mnone, tagnamestr, true);
	    break;
	case 71:
	    if ( ! parent.getClass().getName().equals("dormevel.schema.MMultiscripts") ) {
		throw new ParseException("<mprescripts/> encountered outside of" +
					 " mmultiscripts environment", st);
	    }
	    ((MMultiscripts)parent).postscripts_done();
	    Box mprescripts = new Box(parent);
	    parseParam(mprescripts, tagnamestr, true);
	    break;
	case 72:
	case 73:
	    // These empty tags each add an MRow child whose attributes come from the tag.
	    MRow tmprow = new MRow(parent);
	    parent.addChild(tmprow);
	    parseParam(tmprow, tagnamestr, true);
	    break;
	case 169:
	case 170:
	case 171:
	case 172:
	case 173:
	case 174:
	case 175:
	case 176:
	case 177:
	case 178:
	case 179:
	case 180:
	case 181:
	case 182:
	case 183:
	case 184:
	case 185:
	case 186:
	case 187:
	case 188:
	case 189:
	case 194:
	    process_ct(parent, new ContentBox(parent, mathmltype, 0), tagnamestr);
	    break;
	case 101:
	case 102:
	case 103:
	case 104:
	case 105:
	case 109:
	case 110:
	case 111:
	    process_empty_ct(parent, new ContentBox(parent, mathmltype, 201),
			     tagnamestr);
	    break;
	case 113:
	case 115:
	case 116:
	case 128:
	case 137:
	case 138:
	case 139:
	case 140:
	case 141:
	case 142:
	case 143:
	case 144:
	case 145:
	case 146:
	case 147:
	case 148:
	case 149:
	case 150:
	case 151:
	case 159:
	case 160:
	case 161:
	case 192:
	case 193:
	case 195:
	case 196:
	case 197:
	    process_empty_ct(parent, new ContentBox(parent, mathmltype, 203),
			     tagnamestr);
	    break;
	case 114:
	    process_sep(parent, new ContentBox(parent, mathmltype, 202), tagnamestr);
	    break;
	case 117:
	case 118:
	case 119:
	case 120:
	case 121:
	case 162:
	case 166:
	case 190:
	    process_empty_ct(parent, new ContentBox(parent, mathmltype, 204),
			     tagnamestr);
	    break;
	case 122:
	case 123:
	case 124:
	case 125:
	case 126:
	case 153:
	case 154:
	case 155:
	case 156:
	case 157:
	case 158:
	case 163:
	case 164:
	case 165:
	case 167:
	case 168:
	case 191:
	    process_empty_ct(parent, new ContentBox(parent, mathmltype, 205),
			     tagnamestr);
	    break;
	case 127:
	case 129:
	case 136:
	case 152:
	    process_empty_ct(parent, new ContentBox(parent, mathmltype, 208),
			     tagnamestr);
	    break;
	case 130:
	case 134:
	case 135:
	    process_empty_ct(parent, new ContentBox(parent, mathmltype, 207),
			     tagnamestr);
	    break;
	case 131:
	case 132:
	case 133:
	    process_empty_ct(parent, new ContentBox(parent, mathmltype, 206),
			     tagnamestr);
	    break;
	// Any tag name without a keyword code handled above is rejected, which stops the parse.
	default:
	    throw new ParseException(tagnamestr + " is not a valid MathML element", st);
	}
    }

    /* this code makes sure all children of an MTR are MTDs */
    private void wrapMatrixCells(Box mtr)
    {
        // Each child that is not exactly an MTd is replaced at the same index by a new MTd holding
        // it. Removing and inserting at one index keeps the child count unchanged, so the loop
        // index stays valid; for example [MTd, MN] becomes [MTd, MTd(MN)].
        MTd mtd = null;
        Box child = null;
        for(int ii=0; ii<mtr.getNumChildren(); ii++) {
            if (!mtr.getChild(ii).getClass().getName().equals("dormevel.schema.MTd")) {
                child = mtr.removeChildAt(ii);
                mtd = new MTd(mtr);
                child.setParent(mtd);
                mtd.addChild(child);
                mtr.insertChildAt(mtd, ii);
            }
        }
    }

    // reads the attributes of a start tag up to its closing '>' or '/>'
    public void parseParam(Box current_element, String tagname, boolean isempty) throws ParseException
    {
	// Loops over name=value pairs until '>' (returns, tag stays open) or '/' (falls through to the
	// '/>' check). When isempty is true, '>' is an error, so empty-only tags must be written
	// self-closed.
	Token token, token1 = null;
	while (true) {
	    boolean validparam = true;
	    token = st.nextToken();
	    if (token.ttype == '>') {
		if (isempty)
		    throw new ParseException("malformed empty element", st);
		return;
	    } else if (token.ttype == '/') {
		break;
	    } else if (token.ttype != -3)
		throw new ParseException("parameters to tags must start with words", st);
	    else {
		// Attributes whose names contain "xml" are still read in full to keep the token stream
		// aligned, but are not stored.
		if (token.sval.indexOf("xml") != -1) // assume xml. ignoring this
		    validparam = false;
	    }

	    token1 = st.nextToken();
	    // A prefixed attribute (prefix:name) is read using the part after ':' and is never stored.
	    if (token1.ttype == ':') {
		validparam = false;
		token = st.nextToken();
	    } else
		st.pushBack();

	    String paramname = token.sval.toLowerCase();
	    token = st.nextToken();
	    if (token.ttype != '=')
		throw new ParseException("missing '=' in parameter in " + tagname, st);
	    String paramval = "";
	    token = st.nextToken();
	    // Quoted values are built from tokens and separators until the same quote character
	    // returns, so spaces inside the quotes are kept.
	    if (token.ttype == '\'' || token.ttype == '\"') {
		int delim = token.ttype;
		token = st.nextTokenOrSep(); // in case quoted words are seperated by spaces
		while (token.ttype != -1 && token.ttype != delim) {
		    paramval = paramval + token.sval;
		    token = st.nextTokenOrSep();
		}
	    } else {
		// Unquoted values run until '>' or '/', which is pushed back so the outer loop sees the
		// end of the tag; a '>' or '/' with nothing collected is an error.
		while (token.ttype != -1 && token.ttype != -2) {
		    if (token.ttype != '>' && token.ttype != '/') {
			paramval = paramval + token.sval;
			token = st.nextTokenOrSep();
			continue;
		    }
		    if (paramval.equals("")) {
			throw new ParseException("missing parameter value", st);
		    }
		    st.pushBack();
		    break;
		}
	    }
	    if (token.ttype == -1) {
		throw new ParseException("run away parameter value?", st);
	    } else if (validparam) {
		// Unknown names raise an error; known ones are stored under their numeric id after entity
		// references are expanded.
		if (!MathMLDictionary.AttributeTypes.containsKey(paramname))
		    throw new ParseException(paramname + " is an invalid parameter name", st);
		int paramid = MathMLDictionary.getAttribute(paramname);
		paramval = toUnicode(paramval);
		current_element.setAttribute(paramid, paramval);
	    }
	}
	// after the '/', the next token must be '>'
	token = st.nextToken();
	if (token.ttype != '>')
	    throw new ParseException("malformed empty element", st);
	// A self-closed tag has no end tag for parseSequence to pop, so its name is popped here;
	// process_pr and process_ct detect this by the drop in stack size.
	start_tag_stack.pop();		// <mtag/> has no end tag
    }

    /* these process_xxx functions does one or more of the following operations ...
       1. add the given child-node to the parent
       2. add the appropriate parameters
       3. make a call to parseSequence on this child_node
       4. make a call to appropriate converter
    */

    // called by <mtag/> elements
    private void process_empty_ct(Box parent_element, ContentBox ct, String tagname)
      throws ParseException
    {
	// The converter runs after attributes are set, so makeEquiv sees the full tag; a PeerException
	// is turned into a ParseException at the current tokenizer position.
	ct.name = tagname;
	parent_element.addChild(ct);
	parseParam(ct, tagname, true);
	try {
	    PeerConverter.makeEquiv(ct);
	}
	catch (PeerException e) {
	    throw new ParseException(e.getMessage(), st);
	}
    }

    private void process_pr(Box parent_element, Box current_element, String tagname)
      throws ParseException
    {
	parent_element.addChild(current_element);
	// parseParam pops the stack only for '/>', so an unchanged size means the tag is still open
	// and its content must be parsed up to its end tag.
	int depth = start_tag_stack.size();
	parseParam(current_element, tagname, false);
	if (start_tag_stack.size() == depth)
	    parseSequence(current_element);
    }

    /* this code makes sure all children of an MTABLE are MTRs */
    private void wrapMatrixRows(Box mtable)
    {
        // Like wrapMatrixCells, but each wrapped child also gets its cell wrapping, e.g. an mtable
        // with children [MTr, MI] becomes [MTr, MTr(MTd(MI))].
        MTr mtr = null;
        Box child = null;
        for(int ii=0; ii<mtable.getNumChildren(); ii++) {
            if (!mtable.getChild(ii).getClass().getName().equals("dormevel.schema.MTr")) {
                child = mtable.removeChildAt(ii);
                mtr = new MTr(mtable);
                child.setParent(mtr);
                mtr.addChild(child);
                wrapMatrixCells(mtr);
                mtable.insertChildAt(mtr, ii);
            }
        }
    }


    /**
     * Reads the content of parent until its end tag, or until end of input when no tag is open.
     * Tokens and separators are appended to dataword so spacing inside text survives.
     */
    public void parseSequence(Box parent) throws ParseException
    {
	boolean parseDone = false;
	Token token = null;
	Token token1 = null;
	String dataword = "";
	while (true) {
	    if (parseDone)
		break;
	    token = st.nextTokenOrSep();
	    switch(token.ttype) {
	    case -2:
	    case -3:
		dataword = dataword + token.sval;
		break;
	    case -1:
		// End of input is only accepted when every opened tag has been closed.
		if (! start_tag_stack.empty()) {
		    throw new ParseException("unexpected EOF: missing end tag ?", st);
		}
		parseDone = true;
		continue;

	    case '<':
		// try for a "!--"
		token = st.nextToken();
		// After "<!" the next token must begin with "--"; tokens are then skipped until a '>'
		// whose preceding token ends in "--".
		if (token.ttype == '!') {
		    // comment: throw away everything inside
		    token = st.nextToken();
		    String dashes = token.sval;

		    if ( (dashes.length() < 2) || !(dashes.substring(0,2).equals("--")) ) {
			throw new ParseException("malformed comment", st);
		    } else {
			boolean runaway = true;
			Token nextToken = null;
			while ( token.ttype != -1 ) {
			    nextToken = token;
			    token = st.nextToken();
			    if ( token.ttype == '>' ) {
				dashes = nextToken.sval;
				if ( dashes.length() > 2 )
				    dashes = dashes.substring(dashes.length()-2);
				if ( dashes.equals("--") ) {
				    runaway = false;
				    break;
				}
			    }
			}
			if ( runaway ) {
			    throw new ParseException("unexpected EOF: runaway comment?", st);
			}
		    }
		} else if (token.ttype == '/') {
		    token = st.nextToken();	// tagname
		    token1 = st.nextToken();
		    if (token1.ttype != ':')
			st.pushBack();
		    else
			token = st.nextToken();

		    if (token.ttype != -3) {
			throw new ParseException("malformed end tag", st);
		    } else {
			// The end tag must match the innermost open tag, compared in lowercase; a mismatch is
			// reported as a missing end tag for the open one.
			String tagstr = (String)start_tag_stack.pop();
			if (!tagstr.equals(token.sval.toLowerCase())) {
			    throw new ParseException("unexpected EOF: missing end tag for <" +
						     tagstr + ">", st);
			}
		    }
		    token = st.nextToken();
		    if (token.ttype != '>') {
			throw new ParseException("missing '>'", st);
		    }
		    // At most one leading and one trailing space is removed, and only while the text is
		    // longer than one character: " x " becomes "x", but a lone " " is kept.
		    if (dataword.length() != 0) {
			// remove prefixed and trailing spaces
			if ((dataword.length() > 1) && (dataword.charAt(0) == ' '))
			    dataword = dataword.substring(1);
			if ((dataword.length() > 1) && (dataword.charAt(dataword.length()-1) == ' '))
			    dataword = dataword.substring(0, dataword.length()-1);
			parent.addData(dataword);
		    }
		    // An end tag ends this level of recursion, returning control to the process_ method
		    // that opened the element.
		    parseDone = true;
		    continue;
		} else {
		    // not a slash or a comment: a word beginning with a <
		    // add everything we've got to date to the parent's data
		    if (dataword.length() != 0) {
			// remove prefixed and trailing spaces
			if ((dataword.length() > 1) && (dataword.charAt(0) == ' '))
			    dataword = dataword.substring(1);
			if ((dataword.length() > 1) && (dataword.charAt(dataword.length()-1) == ' '))
			    dataword = dataword.substring(0, dataword.length()-1);
			parent.addData(dataword);
			dataword = "";
		    }
		    // The peeked tag-name token goes back, because parseTag reads the name itself.
		    st.pushBack();	// throw back the token

		    parseTag(parent);
		}
		continue;
	    default:
		dataword = dataword + token.sval;
		continue;
	    }
	}
	return;
    }


    private void process_ct(Box parent_element, ContentBox ct, String tagname)
      throws ParseException
    {
	ct.name = tagname;
	parent_element.addChild(ct);
	// Same depth check as process_pr; makeEquiv runs only after the children are parsed, so the
	// conversion sees the complete element.
	int depth = start_tag_stack.size();
	parseParam(ct, tagname, false);
	if (start_tag_stack.size() == depth)
	    parseSequence(ct);
	try {
	    PeerConverter.makeEquiv(ct);
	}
	catch (PeerException e) {
	    throw new ParseException(e.getMessage(), st);
	}
    }

    private void process_sep(Box parent, ContentBox ct, String tagname)
      throws ParseException
    {
	// The separator becomes a "<sep/>" marker in the parent's text data rather than a child, after
	// its attributes are checked as an empty element.
	parseParam(ct, tagname, true);
	parent.addData("<sep/>");
    }

    // replaces "&name;" entity references with their characters
    private String toUnicode (String s) {
	// For "a&x;b" the loop appends 'a', then at '&' appends EntityNames.get("x") and sets i to the
	// ';', which i++ then skips, and finally appends 'b'.
	StringBuffer buf = new StringBuffer();
	int i = 0;
	while (i < s.length()) {
	    char c = s.charAt(i);
	    if (c == '&') {
		int j = s.indexOf(';', i);
		buf.append(EntityNames.get(s.substring(i+1, j)));
		i = j;
	    } else {
		buf.append(c);
	    }
	    i++;
	}
	return buf.toString();
    }
}
