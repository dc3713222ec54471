/*
 * Parses a MathML string into two linked trees: a content tree of ContentBox nodes built under the
 * box given to parse, and a presentation tree of schema boxes (MI, MFrac, MTable and so on) hung
 * under each box's ppeer, with each pair cross-linked through ppeer and cpeer. parse creates the
 * tokenizer, then parseSequence reads text and tags and hands each start tag to parseTag, which
 * dispatches on the dictionary keyword to process_pr for presentation elements or process_ct for
 * content elements; both recurse into parseSequence for the element body. A stack of open tag
 * names, shared by all these methods, pairs start and end tags. After the tree is built, the
 * display attribute and any style attribute are applied to the root's presentation peer.
 */
package welmefen.parser.mathml;

import java.io.StringReader;
import java.util.Stack;

import org.w3c.dom.Document;

import welmefen.app.EEquation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.EntityNames;
import welmefen.editor.Template;
import welmefen.parser.Parser;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MError;
import welmefen.schema.MFenced;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MLabeledTr;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPadded;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MS;
import welmefen.schema.MSpace;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;
import welmefen.util.ErrorHandler;

public class mathml extends Parser implements MathMLConstants, AttributeConstants {

  /**
   * Tokenizer shared by every parsing method; parse replaces it on each call, so one instance can
   * run only one parse at a time.
   */
  Tokenizer st = null;
  static final String copyright =
  "MathML parser: Copyright (c) 1997 Example Labs";

  /**
   * Lower-cased names of open elements: parseTag pushes each start tag, and it is popped either by
   * the matching end tag in parseSequence or by a self-closing "/>" in parseParam. It must be
   * empty when the input ends.
   */
  private Stack start_tag_stack = new Stack();

  /**
   * Fills box from input. A ParseException is reported to err_handler and rethrown; any other
   * exception is reported as an unknown problem and wrapped in a ParseException at the tokenizer's
   * position.
   */
  public void parse(String input, String baseURI, Box box, ErrorHandler err_handler)
    throws ParseException {
	  
    st = new Tokenizer(new StringReader(input));

    try {
      parseSequence(box);
      String display = box.getExplicitAttribute((short) 88);
	// fall back to the mode attribute when no display attribute is given
	if (display == null )
		display = box.getExplicitAttribute((short) 89);

      // Only the values "block" and "display" set attribute key 21 to "true"; any other value, or
      // none, leaves that key as it was.
      if (display != null &&
          (display.equals("block") || display.equals("display"))) {
          box.ppeer.attributeEnvironment.setAttribute((short) 21, "true");
      }
      // Runs after the display check, so a style "display" rule writes key 21 last and wins:
      // display="block" with style "display:inline" ends as "false".
      processCSS(box);
    } catch (ParseException e) {
      e.printError(err_handler);
      // The tag stack is cleared on failure so the next parse on this instance starts empty. Other
      // exceptions are reported and rethrown as a ParseException.
      start_tag_stack.removeAllElements();
      throw e;
    } catch (Exception e) {
      err_handler.println("Unknown parsing problem...");
      start_tag_stack.removeAllElements();
      throw new ParseException("Unknown parsing problem: " + e, st);
    }
  }

  /**
   * Reads the attributes of a start tag after its name and stores each on box, until '>' (returns
   * false, a body follows) or "/>" (returns true, the element is self-closing). in_sep is set only
   * for sep, which must therefore be written in self-closing form.
   */
  private boolean parseParam(Box box, String tag, boolean in_sep)
    throws ParseException {

    boolean empty = false;

    while (true) {
      String name = "";
      Token t = null;

      // Builds the attribute name from consecutive tokens up to '='; the first must be a word
      // token (type -3), and later tokens are appended, so a name may span several tokens.
      do {
        t = st.nextToken();
        if (t.ttype == '=') {
          if (name.length() <= 0) {
            throw new ParseException("missing parameter name in " + tag, st);
          }
          break;
        } else if (t.ttype == -1) {
          throw new ParseException
            ("unexpected EOF: malformed tag?", st);
        } else if (t.ttype == '>') {
          if (in_sep) {
            throw new ParseException("malformed empty element", st);
          } else if (name.length() > 0) {
            throw new ParseException("missing '=' in parameter in " + tag, st);
          }
          return empty;
        } else if (t.ttype == '/') {
          if (st.nextToken().ttype != '>') {
            throw new ParseException("malformed empty element", st);
          }
          start_tag_stack.pop();
          empty = true;
          return empty;
        } else if (name.length() == 0 && t.ttype != -3) {
          throw new ParseException("parameters to tags must start with words",
                                   st);
        } else {
          name += t.sval;
        }
      } while (true);

      // Names are matched lower-case, so ROWSPAN and rowspan look up the same dictionary entry.
      name = name.toLowerCase();
      String str = "";

      t = st.nextToken();
      // Quoted value: everything up to the matching quote is kept, separators included since
      // nextTokenOrSep is used, and the other quote character may appear inside.
      if (t.ttype == '\'' || t.ttype == '"') {
        char delim = (char)t.ttype;
        t = st.nextTokenOrSep();
        while (t.ttype != -1) {
          if (t.ttype == delim) {
            break;
          }
          str += t.sval;
          t = st.nextTokenOrSep();
        }
      } else {
        // Unquoted value: taken up to a token of type -2, or up to '>' or '/', which is pushed
        // back so the outer loop can close the tag; a value still empty at that point is an error.
        while (t.ttype != -1 && t.ttype != -2) {
          if (t.ttype == '>' || t.ttype == '/') {
            if ("".equals(str)) {
              throw new ParseException("missing parameter value", st);
            }
            st.pushBack();
            break;
          }
          str += t.sval;
          t = st.nextTokenOrSep();
        }
      }

      if (t.ttype == -1) {
        throw new ParseException("run away parameter value?", st);
      }
      else {
        boolean validAttr = true;
        // Attributes whose names start with xml or xlink, or carry a namespace prefix other than
        // dsi, are dropped without error; all others must be known to MathMLDictionary.
        if (name.startsWith("xml") || name.startsWith("xlink"))
	      validAttr = false;
        
        // namespaced attributes are skipped unless they use the dsi prefix
        if ((name.indexOf(":") != -1) && 
            (!name.substring(0,name.indexOf(":")).equals("dsi"))) {
           validAttr = false;
        }
        
        if (validAttr) {
          if (!MathMLDictionary.AttributeTypes.containsKey(name)) {
            throw new ParseException(name + " is an invalid parameter name", st);
          }
          // References such as "&name;" in the value are replaced by toUnicode before it is stored
          // under the dictionary key.
          box.setAttributeByKey(MathMLDictionary.getAttribute(name),
                                toUnicode(str));
        }
      }
    }
  }

  /**
   * Parses the body of box up to its own end tag, or to EOF at top level, gathering character data
   * into str and recursing through parseTag for each child element. Comments, doctypes and
   * processing instructions are skipped, and child counts are checked once the body is done.
   */
  private void parseSequence(Box box) throws ParseException {

    String str = "";
    boolean done = false;
    Token t = null;

    while (!done) {
      switch ((t = st.nextTokenOrSep()).ttype) {
        case -1:
          // EOF is an error only while some element is still open; with a balanced stack it ends
          // the parse.
          if (!start_tag_stack.empty()) {
            throw new ParseException("unexpected EOF: missing end tag ?", st);
          }
          done = true;
          break;

        // Word and type -2 tokens accumulate as text, as does any other token in the default case.
        case -3:
        case -2:
          str += t.sval;
          break;

        case '<':
          t = st.nextToken();
          // "<!" comment or doctype: everything up to the first '>' is discarded.
          if (t.ttype == '!') {

            boolean err = true;
            while (t.ttype != -1) {
              if ((t = st.nextToken()).ttype == '>') {
                err = false;
                break;
              }
            }

            if (err) {
              throw new ParseException("unexpected EOF: runaway comment or doctype?", st);
            }

          } else if (t.ttype == '?') {

            // Processing instruction: it ends only at a '>' whose preceding token ends in '?', so
            // a bare '>' inside it does not end it.
            String tmp = null;
            boolean err = true;

            while (t.ttype != -1) {
              tmp = t.sval;
              if ((t = st.nextToken()).ttype == '>') {
                if (tmp.length() > 1) {
                  tmp = tmp.substring(tmp.length() - 1);
                }
                if (tmp.equals("?")) {
                  err = false;
                  break;
                }
              }
            }

            if (err) {
              throw new ParseException
                ("unexpected EOF: runaway processing instruction?", st);
            }

          } else if (t.ttype == '/') { // end tag

            // End tag: the name after any prefix must equal the most recently opened tag, ignoring
            // case; "</mi>" while "mrow" is open is reported as a missing end tag for mrow.
            t = st.nextToken();
            // skip a namespace prefix
            if (st.nextToken().ttype == ':') {
                t = st.nextToken();
            } else
                st.pushBack();
            if (t.ttype != -3) {
              throw new ParseException("malformed end tag", st);
            }

            String m = (String)start_tag_stack.pop();
            if (!m.equals(t.sval.toLowerCase())) {
              throw new ParseException("unexpected EOF: missing end tag for <"
                                       + m + ">", st);
            }

            if (st.nextToken().ttype != '>') {
              throw new ParseException("missing '>'", st);
            }

            // At most one leading and one trailing space are removed, and only when the text is
            // longer than one char: " x " becomes "x", "  x" becomes " x", and " " is kept.
            if (str.length() != 0) {
              if (str.length() > 1 && str.charAt(0) == ' ') {
                str = str.substring(1);
              }

              if (str.length() > 1 && str.charAt(str.length() - 1) == ' ') {
                str = str.substring(0, str.length() - 1);
              }
            }

            // The text gathered since the last child is added as data even when empty, and the
            // loop ends because this end tag closes box.
            box.addData(str);

            done = true;

          } else {

            // Text seen before a child tag is trimmed the same way, added as data and reset, so
            // each run of text is added apart from the text that follows the child.
            if (str.length() != 0) {
              if (str.length() > 1 && str.charAt(0) == ' ') {
                str = str.substring(1);
              }

              if (str.length() > 1 && str.charAt(str.length() - 1) == ' ') {
                str = str.substring(0, str.length() - 1);
              }

              box.addData(str);
              str = "";
            }

            // The tag name token is pushed back so parseTag reads it from the start.
            st.pushBack();
            parseTag(box);
          }
          break;

        default:
          str += t.sval;
          break;
      }
    }

    // Be sure that tags that require a certain number of children have
    // exactly the number required.
    String tmp_tag_name = ((ContentBox)box).name;
    // The cast requires box to be a ContentBox. For example "<mfrac><mi>a</mi></mfrac>" has one
    // child and fails; msubsup and munderover need three.
    if (tmp_tag_name != null) {
      if ((tmp_tag_name.equals("mfrac") || tmp_tag_name.equals("mroot") ||
           tmp_tag_name.equals("msub") || tmp_tag_name.equals("msup") ||
           tmp_tag_name.equals("munder") || tmp_tag_name.equals("mover")) &&
          box.getNumChildren() != 2) {
        throw new ParseException
          ("The <" + tmp_tag_name +
           "> element requires exactly two children", st);
      }
      if ((tmp_tag_name.equals("msubsup") || tmp_tag_name.equals("munderover"))
          &&
          box.getNumChildren() != 3) {
        throw new ParseException
          ("The <" + tmp_tag_name +
           "> element requires exactly three children", st);
      }
    }
  }

  /**
   * Reads the tag name, pushes it on the start tag stack and dispatches on MathMLDictionary's
   * keyword code; each branch reads the attributes and, unless self-closing, the body. Unknown
   * names throw.
   */
  private void parseTag(Box box)
    throws ParseException {

    Token t = st.nextToken();
    // skip a namespace prefix
    if (st.nextToken().ttype == ':') {
        t = st.nextToken();
    } else
        st.pushBack();
    if (t.ttype != -3) {
      throw new ParseException("missing tag name", st);
    }

    String tag = t.sval.toLowerCase();

    // Pushed before the attributes are read, so a "/>" found by parseParam can pop it again.
    start_tag_stack.push(tag);

    short code = MathMLDictionary.getKeyword(tag);
    ContentBox cpeer;

    switch (code) {

      // <math> gets no box of its own: its attributes go on box and are copied to box's
      // presentation peer, and its children are read by the caller's parseSequence loop, which the
      // "</math>" end tag then finishes.
      case MATH:
        parseParam(box, tag, false);
        if (box.ppeer != null) {
          box.ppeer.setAttributeList(box.getAttributeList());
        }
        break;

      // presentation elements
      case MI:
      case MN:
      case MO:
      case MTEXT:
      case MSPACE:
      case MS:
      case MSTYLE:
      case MERROR:
      case MPHANTOM:
      case MROW:
      case MFRAC:
      case MSQRT:
      case MROOT:
      case MSUB:
      case MSUP:
      case MSUBSUP:
      case MUNDER:
      case MOVER:
      case MUNDEROVER:
      case MMULTISCRIPTS:
      case MTD:
      case MACTION:
      case MFENCED:
      case MPADDED:
      case MENCLOSE:
      case MGLYPH:
      case MLABELEDTR:
      case MALIGNGROUP:
      case MALIGNMARK:
      case TEMPLATE:
        process_pr(box, new ContentBox(box, code, -1), tag);
        break;

      // Any child of the table's presentation peer that is not an MTr is wrapped in one, with its
      // cells wrapped in MTd; an mtr gets only the cell wrapping.
      case MTABLE:
        cpeer = new ContentBox(box, code, -1);
        process_pr(box, cpeer, tag);
        wrapMatrixRows(cpeer.ppeer);
        break;

      case MTR:
        cpeer = new ContentBox(box, code, -1);
        process_pr(box, cpeer, tag);
        wrapMatrixCells(cpeer.ppeer);
        break;

      // none and mprescripts are accepted only directly inside mmultiscripts, checked by the
      // parent's name.
      case NONE:
        if ("mmultiscripts".equals(((ContentBox)box).name)) {
          process_pr(box, new ContentBox(box, code, -1), tag);
        } else {
          throw new ParseException("<none/> encountered outside of "
                                   + " mmultiscripts environment", st);
        }
        break;

      case MPRESCRIPTS:
        if ("mmultiscripts".equals(((ContentBox)box).name)) {
          process_pr(box, new ContentBox(box, code, -1), tag);
        } else {
          throw new ParseException("<mprescripts/> encountered outside of "
                                   + "mmultiscripts environment", st);
        }
        break;

      // content elements
      case EQ:
      case LT:
      case LEQ:
      case GT:
      case GEQ:
      case IN:
      case SUBSET:
      case PRSUBSET:
        // The third constructor argument gives each content element its operator class (relation,
        // unary, binary, n-ary and so on); empty and non-empty content elements both go through
        // process_ct.
        process_empty_ct(box, new ContentBox(box, code, NARY_REL), tag);
        break;

      case NOTIN:
      case NOTSUBSET:
      case NOTPRSUBSET:
      case TENDSTO:
      case IMPLIES:
      case NEQ:
        process_empty_ct(box, new ContentBox(box, code, BINARY_REL), tag);
        break;

      case INVERSE:
      case EXP:
      case FACTORIAL:
      case LN:
      case SIN:
      case COS:
      case TAN:
      case SEC:
      case COSEC:
      case COTAN:
      case SINH:
      case COSH:
      case TANH:
      case SECH:
      case COSECH:
      case COTANH:
      case ARCSIN:
      case ARCCOS:
      case ARCTAN:
      case DETERMINANT:
      case TRANSPOSE:
      case NOT:
      case ABS:
      case CONJUGATE:
      case IDENT:
      case FORALL:
      case EXISTS:
      case DIVERGENCE:
      case GRAD:
      case CURL:
      case LAPLACIAN:
      case CARD:
      case REAL:
      case IMAGINARY:
      case ARCSEC:
      case ARCCSC:
      case ARCCOT:
      case ARCSINH:
      case ARCCOSH:
      case ARCTANH:
      case ARCSECH:
      case ARCCSCH:
      case ARCCOTH:
      case CEILING:
      case FLOOR:
      case DOMAIN:
      case CODOMAIN:
      case IMAGE:
        process_empty_ct(box, new ContentBox(box, code, UNARY_OP), tag);
        break;

      // sep only adds a marker to the enclosing element's data; no child is added to box.
      case SEP:
        process_sep(box, new ContentBox(box, code, SEP_OP), tag);
        break;

      case DIV:
      case DIVIDE:
      case MINUS:
      case POWER:
      case REM:
      case SETDIFF:
      case QUOTIENT:
      case APPROX:
      case VECTORPRODUCT:
      case SCALARPRODUCT:
      case OUTERPRODUCT:
      case FACTOROF:
        process_empty_ct(box, new ContentBox(box, code, BINARY_OP), tag);
        break;

      case PLUS:
      case TIMES:
      case MAX:
      case MIN:
      case GCD:
      case MEAN:
      case SDEV:
      case VAR:
      case MEDIAN:
      case MODE:
      case SELECT:
      case AND:
      case OR:
      case XOR:
      case UNION:
      case INTERSECT:
      case COMPOSE:
      case EQUIVALENT:
      case ARG:
      case LCM:
      case CARTESIANPRODUCT:
        process_empty_ct(box, new ContentBox(box, code, NARY_OP), tag);
        break;

      case ROOT:
      case LOG:
      case LIMIT:
      case MOMENT:
        process_empty_ct(box, new ContentBox(box, code, EXCEP_OP), tag);
        break;

      case INT:
      case SUM:
      case PRODUCT:
        process_empty_ct(box, new ContentBox(box, code, INT_OP), tag);
        break;

      case DIFF:
      case PARTIALDIFF:
      case TOTALDIFF:
        process_empty_ct(box, new ContentBox(box, code, DIFF_OP), tag);
        break;

      case CI:
      case CN:
      case APPLY:
      case FN:
      case LAMBDA:
      case INTERVAL:
      case LIST:
      case MATRIX:
      case MATRIXROW:
      case SET:
      case VECTOR:
      case CONDITION:
      case DECLARE:
      case RELN:
      case LOWLIMIT:
      case UPLIMIT:
      case BVAR:
      case DEGREE:
      case SEMANTICS:
      case ANNOTATION:
      case XML_ANNOTATION:
      case LOGBASE:
      case CSYMBOL:
      case DOMAINOFAPPLICATION:
      case MOMENTABOUT:
      case PIECEWISE:
      case PIECE:
      case OTHERWISE:
        process_ct(box, new ContentBox(box, code, 0), tag);
        break;

      case INTEGERS:
      case REALS:
      case RATIONALS:
      case NATURALNUMBERS:
      case COMPLEXES:
      case PRIMES:
      case EXPONENTIALE:
      case IMAGINARYI:
      case NOTANUMBER:
      case TRUE:
      case FALSE:
      case EULERGAMMA:
      case PI:
      case EMPTYSET:
      case INFINITY:
        process_empty_ct(box, new ContentBox(box, code, 0), tag);
        break;
        
      default:
        throw new ParseException(tag + " is not a valid MathML element", st);
    }
  }

  //---- What follows are the tag specific process_xxxx methods ----

  private void process_ct(Box box, ContentBox cpeer, String tag,
                          boolean is_empty) throws ParseException {

    // Handles a content element: links cpeer into the content tree, reads its attributes, creates
    // its presentation twin as a copy and cross-links the two, then reads the body unless the tag
    // was self-closing and hands the twin to PeerConverter.makeEquiv. Whether a body is read is
    // decided by parseParam.
    cpeer.name = tag;
    box.addChild(cpeer);

    boolean empty = parseParam(cpeer, tag, false);
    cpeer.empty = empty;

    Box ppeer = box.ppeer;
    ContentBox peer = (ContentBox)cpeer.getCopy();
    ppeer.addChild(peer);
    cpeer.ppeer = peer;
    peer.cpeer = cpeer;

    if (!empty) {
      parseSequence(cpeer);
      // The text data gathered for the content node is also given to its presentation twin.
      peer.addData(cpeer.adata);
    }
    try {
      // PeerConverter failures are reported as parse errors at the current tokenizer position.
      PeerConverter.makeEquiv(peer);
    } catch (PeerException e) {
      throw new ParseException(e.getMessage(), st);
    }
  }

  private void process_ct(Box box, ContentBox cpeer, String tag)
    throws ParseException {
    process_ct(box, cpeer, tag, false);
  }

  private void process_empty_ct(Box box, ContentBox cpeer, String tag)
    throws ParseException {
    process_ct(box, cpeer, tag, true);
  }

  /**
   * Handles a presentation element: links cpeer into the content tree, reads its attributes,
   * builds the schema box for its type under the parent's presentation peer, copies the attributes
   * to it and reads the body unless the tag was self-closing.
   */
  private void process_pr(Box box, ContentBox cpeer, String tag)
    throws ParseException {

    box.addChild(cpeer);

    // Two kinds of emptiness are kept apart: empty is true when the tag was written "/>" and
    // decides whether a body is parsed, while cpeer.empty marks mspace, mglyph, none, mprescripts,
    // maligngroup and malignmark and is passed on through setEmptyElement.
    boolean empty = parseParam(cpeer, tag, false);

    cpeer.name = tag;
    Box ppeer = box.ppeer;
    Box peer = null;
    cpeer.empty = false;

    switch (cpeer.type) {
      case MI:
        peer = new MI(ppeer);
        break;
      case MN:
        peer = new MN(ppeer);
        break;
      case MO:
        peer = new MO(ppeer);
        break;
      case MTEXT:
        peer = new MText(ppeer);
        break;
      case MSPACE:
        cpeer.empty = true;
        peer = new MSpace(ppeer);
        break;
      case MS:
        peer = new MS(ppeer); break;
      case MSTYLE:
        peer = new MStyle(ppeer); break;
      case MERROR:
        peer = new MError(ppeer);
        break;
      case MPHANTOM:
        peer = new MPhantom(ppeer); break;
      case MROW:
        peer = new MRow(ppeer); break;
      case MFRAC:
        peer = new MFrac(ppeer); break;
      case MSQRT:
        peer = new MSqrt(ppeer); break;
      case MROOT:
        peer = new MRoot(ppeer); break;

      case MSUB:
        peer = new MSub(ppeer); break;
      case MSUP:
        peer = new MSup(ppeer); break;
      case MSUBSUP:
        peer = new MSubsup(ppeer); break;
      case MUNDER:
        peer = new MUnder(ppeer); break;
      case MOVER:
        peer = new MOver(ppeer); break;
      case MUNDEROVER:
        peer = new MUnderover(ppeer); break;
      case MMULTISCRIPTS:
        peer = new MMultiscripts(ppeer); break;

      case MTABLE:
        peer = new MTable(ppeer); break;
      case MTR:
        peer = new MTr(ppeer); break;
      case MTD:
        peer = new MTd(ppeer); break;

      case MACTION:
        peer = new MAction(ppeer); break;
      case MFENCED:
        peer = new MFenced(ppeer); break;
      case MPADDED:
        peer = new MPadded(ppeer); break;

      case MENCLOSE:
        peer = new MEnclose(ppeer); break;

      // mglyph is represented by an MSpace peer, and maligngroup and malignmark below by MRow
      // peers.
      case MGLYPH:
        cpeer.empty = true;
        peer = new MSpace(ppeer);
        break;
      case MLABELEDTR:
        peer = new MLabeledTr(ppeer);
        break;

      case NONE:
        cpeer.empty = true;
        peer = new Box(ppeer); break;

      case MPRESCRIPTS:
        cpeer.empty = true;
        peer = new Box(ppeer); break;

      case MALIGNGROUP:
      case MALIGNMARK:
        cpeer.empty = true;
        peer = new MRow(ppeer); break;
      // The template is registered with its owner document only when that document is an
      // EEquation; otherwise it is just added to the tree.
      case TEMPLATE:
        peer = new Template(ppeer);
        
        // register the template with the equation that owns it
        Document doc = ppeer.getOwnerDocument();
        
        if (doc instanceof EEquation) {
            Template theTemplate = (Template)peer;
            ((EEquation)doc).addTemplate(theTemplate);
        }
        
        break;
      default:
        break;
    }

    // <mprescripts/> gets no presentation peer of its own; it marks the end
    // of the postscripts of the enclosing mmultiscripts
    if (cpeer.type != MPRESCRIPTS) {
      ppeer.addChild(peer);
      cpeer.ppeer = peer;
      peer.cpeer = cpeer;
    } else {
      ((MMultiscripts)ppeer).postscripts_done();
      // The content node for mprescripts is left without a presentation peer; the Box built for it
      // above is not added to the presentation tree.
      cpeer.ppeer = null;
    }
    // The peer receives the attribute list read into cpeer before MAction.init runs and before any
    // body is parsed.
    peer.setAttributeList(cpeer.getAttributeList());

    if (cpeer.empty) {
      peer.setEmptyElement(true);
    }

    if (cpeer.type == MACTION) {
      ((MAction)peer).init();
    }
    
    // As in process_ct, the content node's text data is passed on to the peer once the body is
    // read.
    if (!empty) {
      parseSequence(cpeer);
      peer.addData(cpeer.adata);
    }
  }

  /**
   * Only the "<sep/>" form is accepted, since parseParam rejects a plain '>' when in_sep is set
   * and pops the stack for "/>"; the parent's data then gets the literal text "<sep/>" between the
   * text pieces around it.
   */
  private void process_sep(Box box, ContentBox cpeer, String tag)
    throws ParseException {
    parseParam(cpeer, tag, true);
    box.addData("<sep/>");
  }

  /*
   * matrix elements
   */
  private void wrapMatrixRows(Box mfrac) {
    // Makes every child of a table's presentation peer an MTr: a non-MTr child at index i is
    // removed, placed in a new MTr, its cells wrapped, and the MTr inserted back at i, so child
    // order and count are unchanged. For children [MTr, MRow], only index 1 is replaced, by
    // MTr(MTd(MRow)).
    Box tr = null;
    Box row = null;

    for (int i = 0; i < mfrac.getNumChildren(); i++) {
      tr = mfrac.getChild(i);
      if (!(tr instanceof MTr)) {
        row = mfrac.removeChildAt(i);
        tr = new MTr(mfrac);
        row.setParent(tr);
        tr.addChild(row);
        wrapMatrixCells(tr);
        mfrac.insertChildAt(tr, i);
      }
    }
  }

  /**
   * Replaces each "&name;" with the single char EntityNames.get returns for name and copies other
   * chars unchanged. An '&' with no later ';' is dropped together with the char after it: "a&b"
   * gives "a".
   */
  private String toUnicode(String value) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '&') {
        int end = value.indexOf(';', i);
        if (end > 0) {
          String ent = value.substring(i+1, end);
          char uniVal = EntityNames.get(ent);
          buf.append(uniVal);
          i = end;
        } else {
          i++;
        }
      } else {
        buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Same in-place wrapping for one row: each child that is not an MTd is replaced at its index by
   * a new MTd holding it.
   */
  private void wrapMatrixCells(Box matrixrow) {
    Box td = null;
    Box col = null;
    for (int i = 0; i < matrixrow.getNumChildren(); i++) {
      td = matrixrow.getChild(i);
      if (!(td instanceof MTd)) {
        col = matrixrow.removeChildAt(i);
        td = new MTd(matrixrow);
        col.setParent(td);
        td.addChild(col);
        matrixrow.insertChildAt(td, i);
      }
    }
  }

  /*
  * Provide support for CSS in style declarations by modifying the
  * parsetree to take account of the style declarations.
  */     
  private void processCSS(Box sptree) {
    // keep the style attribute on the presentation peer
    String css = sptree.getExplicitAttribute((short) 65);
    // Applies the style attribute (key 65) of the content box to its presentation peer: the value
    // is copied there, then split at ';' into rules for processCSSRule. A missing or empty value
    // does nothing, and rule processing is skipped when any non-whitespace char comes before the
    // first '{'.
    if (css == null) {
      return;
    } else if (css.length() == 0) {
      return;
    } else {
      sptree.ppeer.setAttributeByKey((short) 65, css);
    }
    
    // processing stops if there is a non-white space char before the '{'
    int start = 0;
    int end = css.indexOf(";"); 
    // With no '{' braceIndex is -1 and the check below passes, so "color:red" is processed;
    // "{color:red}" also passes, but "x{color:red}" is skipped.
    int braceIndex = css.indexOf("{");
    
    //test for a non-white space char before the '{'
    boolean bad = false;
    for (int i = 0; i < braceIndex; i++) {
      if (!(Character.isWhitespace(css.charAt(i)))) {
        bad = true;
        break;
      }
    }

    //if so, skip all processing
    if (bad)   
      return;
    
    //look for the rules, and process them as we find them
    while(end > 0) {
      // Each ';' ends a rule and the text after the last ';' is handled after the loop:
      // "color:red; font-size:12pt" gives "color:red" and " font-size:12pt". A trailing ';' yields
      // an empty last rule, which normalizes to "" and matches nothing.
      String rule = css.substring(start,end);
      start = end+1;
      end = css.indexOf(";",end + 1);
      processCSSRule(sptree, rule);
    }
       
    // process the last rule, which isn't terminated by a semi-colon
    processCSSRule(sptree, css.substring(start));
  }

  /*
  * Apply a single CSS rule to the attributes of the presentation peer.
  */
  private void processCSSRule(Box sptree, String rule) {
    // Applies one rule once normalizeRule has reduced it to "property:value" or "". Property names
    // are compared exactly, so unknown or differently cased names change nothing; each known
    // property writes one key of the peer's attribute environment.
    rule = normalizeRule(rule);
    String property = "";
    String value = "";
    if (rule.length() > 0) {     
      // normalizeRule returns a non-empty string only after appending ':', so colon is never -1
      // here.
      int colon = rule.indexOf(":");
      property = rule.substring(0,colon);
      value = rule.substring(colon + 1);
    }

    // grab the known rules here
    if (property.equals("font-family")) {
      sptree.ppeer.attributeEnvironment.setAttribute((short) 3, value);
    }
    else if (property.equals("font-style")) {
      // oblique is handled as italic
      if ("oblique".equals(value)) {
        value = "italic";
      }
      sptree.ppeer.attributeEnvironment.setAttribute((short) 2, value);
    }
    else if (property.equals("font-weight")) {
      // lighter and light numeric weights are handled as normal
      if ("lighter".equals(value) ||
       "100".equals(value) ||
       "200".equals(value) ||
       "300".equals(value) ||
       "400".equals(value)) {
        // Heavier values such as "bold", "bolder" or "700" are stored unchanged.
        value = "normal";
      }
      sptree.ppeer.attributeEnvironment.setAttribute((short) 1, value);
    }
    else if (property.equals("font-size")) {
      sptree.ppeer.attributeEnvironment.setAttribute((short) 0, value);
    }
    else if (property.equals("color")) {
      sptree.ppeer.attributeEnvironment.setAttribute((short) 4, value);
    }
    else if (property.equals("background")) {
      sptree.ppeer.attributeEnvironment.setAttribute((short) 17, value);
    }
    else if (property.equals("display")) {
       String display_type = value;
      
       // if display is set to inline, set the display attribute to false, otherwise,
       // set it to true.
       if ("inline".equals(display_type)) {
        // Every value except "inline", including "block" or "none", becomes "true".
        display_type = "false";
      }
      else
        display_type = "true";
         
      sptree.ppeer.attributeEnvironment.setAttribute((short) 21, display_type);
    }
  }

  /*    
  *  normalize the display format of the rule
  *  this logic drops all white space within the attribute name
  *  including leading and trailing white space and all other
  *  white space except for white space in the value.  We also
  *  allow a '}' between the property name and the ';' that we
  *  drop as part of normalizing.
  */
  private String normalizeRule(String rule) {
    // handle null trivially
    if (rule == null) {
      return "";
    }
    
    // catch the case where we don't have a colon
    int colon = rule.indexOf(":");
    // Reduces "  { font-size : 12pt }" to "font-size:12pt": the property is the last run of chars
    // before the first ':' without whitespace or '{', and the value runs from its first to its
    // last char that is neither whitespace nor '}', keeping inner spaces, so "color: dark red "
    // gives "color:dark red". Returns "" when there is no colon, no property or no value.
    if (colon == -1) {
       return "";
    }
    
    // start at the position right before the colon to 
    // normalize the property names
    int index = colon - 1;
    // Turns true at the first non-whitespace char met going left; until then, spaces between the
    // name and ':' are skipped.
    boolean firstPropertyChar = false;
    StringBuffer buf = new StringBuffer();

    // look for the start of the property name 
    boolean foundStartOfPropertyName = false;

    // walk from the colon to property name, looking for 
    // the end of the property name.
    while (index > -1 && !foundStartOfPropertyName) {
      char currentChar = rule.charAt(index);
      
      // find first non-white space char
      if (!Character.isWhitespace(currentChar) && !firstPropertyChar) {
        firstPropertyChar = true;
        }

        // if we've found the first non-white char and now find 
        // white space or '{' we've found the end of the property 
        // name.
        if ((Character.isWhitespace(currentChar) ||
        currentChar == '{') &&
        firstPropertyChar) {
        foundStartOfPropertyName = true;
       }

        // Now, if we are following a definite property character
        // add it to the buffer.
        if (firstPropertyChar && !foundStartOfPropertyName) {
        buf.insert(0, currentChar);
       }

       index--;
    }
       
    // fail if the property name is empty
    if (index == -1 && !firstPropertyChar) {
        // For ":red" or "  :red" the walk reaches the start without finding a name char, so the
        // rule is rejected.
        return "";
    }

    buf.append(':');
    
    // find non white space data property value
    for (index = colon+1;
      index < rule.length() &&
      Character.isWhitespace(rule.charAt(index)); index++) {
    }

    // fail if the property value is empty
    if (index == rule.length()) {
       return "";
    }
    
    // index now points at the first non-whitespace char after ':'.
    int startOfPropertyValue = index;
    
    // Find last white space char in rule
    // skip past '}' and white space looking for the ':' or a valid value char
    for (index = rule.length()-1; 
        (rule.charAt(index) == '}' || Character.isWhitespace(rule.charAt(index))) &&
            rule.charAt(index) != ':'; index-- ) {
    }
   
    // fail if no value
    if (rule.charAt(index) == ':') {
       // The backward scan cannot pass the ':' found earlier, so it stays inside the string;
       // landing on ':' means the value held only '}' and whitespace, as in "color: }".
       return "";
    }        

    int endOfPropertyValue = index;
       
    buf.append(rule.substring(startOfPropertyValue, endOfPropertyValue+1));

    return buf.toString();
    }
  }
