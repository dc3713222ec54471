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

  Tokenizer st = null;
  static final String copyright =
  "MathML parser: Copyright (c) 1997 Example Labs";

  private Stack start_tag_stack = new Stack();

  public void parse(String input, String baseURI, Box box, ErrorHandler err_handler)
    throws ParseException {
	  
    // A fresh tokenizer is created for each call, so each parse starts at the beginning of its own
    // string.
    st = new Tokenizer(new StringReader(input));

    try {
      parseSequence(box);
      String display = box.getExplicitAttribute((short) 88);
	// fall back to the mode attribute when no display attribute is given
	if (display == null )
		display = box.getExplicitAttribute((short) 89);

      // The comparison is case-sensitive. Any other value leaves the display setting untouched
      // here.
      if (display != null &&
          (display.equals("block") || display.equals("display"))) {
          box.ppeer.attributeEnvironment.setAttribute((short) 21, "true");
      }
      // This runs after the display handling, so a CSS display rule overwrites the value set from
      // the display attribute.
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

  private boolean parseParam(Box box, String tag, boolean in_sep)
    throws ParseException {

    boolean empty = false;

    while (true) {
      String name = "";
      Token t = null;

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
          // Inside a separator only the self-closing form is accepted, so a plain '>' is an error.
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
          // A self-closing tag gets no end tag, so the name pushed by parseTag is popped here.
          // Without this pop, parseSequence would wait for an end tag that never comes and fail at
          // EOF.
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

      // Lowercasing makes attribute lookup case-insensitive.
      name = name.toLowerCase();
      String str = "";

      t = st.nextToken();
      if (t.ttype == '\'' || t.ttype == '"') {
        char delim = (char)t.ttype;
        // Quoted values are read with separators, so spaces and '>' inside the quotes stay in the
        // value until the matching quote.
        t = st.nextTokenOrSep();
        while (t.ttype != -1) {
          if (t.ttype == delim) {
            break;
          }
          str += t.sval;
          t = st.nextTokenOrSep();
        }
      } else {
        while (t.ttype != -1 && t.ttype != -2) {
          if (t.ttype == '>' || t.ttype == '/') {
            if ("".equals(str)) {
              throw new ParseException("missing parameter value", st);
            }
            // The '>' or '/' belongs to the tag, not the value, so it is pushed back for the name
            // loop to read. Example: width=2/> gives value "2", then takes the empty-element path.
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
        // Names starting with xml or xlink, and prefixed names other than dsi, are dropped without
        // error. Every other name must be in the attribute table or parsing fails.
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
          // Values pass through toUnicode, so entity references are stored as characters.
          box.setAttributeByKey(MathMLDictionary.getAttribute(name),
                                toUnicode(str));
        }
      }
    }
  }

  private void parseSequence(Box box) throws ParseException {

    String str = "";
    boolean done = false;
    Token t = null;

    while (!done) {
      switch ((t = st.nextTokenOrSep()).ttype) {
        case -1:
          // EOF is legal only when every start tag has been closed.
          if (!start_tag_stack.empty()) {
            throw new ParseException("unexpected EOF: missing end tag ?", st);
          }
          done = true;
          break;

        case -3:
        case -2:
          str += t.sval;
          break;

        case '<':
          t = st.nextToken();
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

            String tmp = null;
            boolean err = true;

            while (t.ttype != -1) {
              tmp = t.sval;
              if ((t = st.nextToken()).ttype == '>') {
                // A processing instruction ends only at a '>' whose preceding token ends in '?'.
                // Any other '>' is taken as part of it.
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

            t = st.nextToken();
            // skip a namespace prefix
            if (st.nextToken().ttype == ':') {
                t = st.nextToken();
            } else
                st.pushBack();
            // After a namespace prefix, t holds the local name, so <m:mi> and </m:mi> both match
            // "mi".
            if (t.ttype != -3) {
              throw new ParseException("malformed end tag", st);
            }

            // The stack holds lowercased names, so end tags match case-insensitively. A mismatch
            // is reported as a missing end tag for the element still open.
            String m = (String)start_tag_stack.pop();
            if (!m.equals(t.sval.toLowerCase())) {
              throw new ParseException("unexpected EOF: missing end tag for <"
                                       + m + ">", st);
            }

            if (st.nextToken().ttype != '>') {
              throw new ParseException("missing '>'", st);
            }

            if (str.length() != 0) {
              // Only one leading and one trailing space are removed, and a single-space text is
              // kept. Example: "  x " becomes " x".
              if (str.length() > 1 && str.charAt(0) == ' ') {
                str = str.substring(1);
              }

              if (str.length() > 1 && str.charAt(str.length() - 1) == ' ') {
                str = str.substring(0, str.length() - 1);
              }
            }

            box.addData(str);

            done = true;

          } else {

            // Text before a child start tag is flushed as its own data item before the child is
            // parsed. This keeps text and children in document order.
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
    // A box with no name skips the check. Counts are checked only after the end tag, when every
    // child has been parsed.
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

    // The name is pushed before any attributes are read, so both the '/>' pop in parseParam and
    // the end-tag pop in parseSequence find it on top.
    start_tag_stack.push(tag);

    short code = MathMLDictionary.getKeyword(tag);
    ContentBox cpeer;

    switch (code) {

      case 1:
        parseParam(box, tag, false);
        if (box.ppeer != null) {
          box.ppeer.setAttributeList(box.getAttributeList());
        }
        break;

      // presentation elements
      case 2:
      case 3:
      case 4:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 72:
      case 73:
      case 343:
        process_pr(box, new ContentBox(box, code, -1), tag);
        break;

      case 23:
        cpeer = new ContentBox(box, code, -1);
        process_pr(box, cpeer, tag);
        // After all children are parsed, table children that are not rows get wrapped.
        wrapMatrixRows(cpeer.ppeer);
        break;

      case 24:
        cpeer = new ContentBox(box, code, -1);
        process_pr(box, cpeer, tag);
        wrapMatrixCells(cpeer.ppeer);
        break;

      case 70:
        // Legal only as a direct child of a box named mmultiscripts.
        if ("mmultiscripts".equals(((ContentBox)box).name)) {
          process_pr(box, new ContentBox(box, code, -1), tag);
        } else {
          throw new ParseException("<none/> encountered outside of "
                                   + " mmultiscripts environment", st);
        }
        break;

      case 71:
        if ("mmultiscripts".equals(((ContentBox)box).name)) {
          process_pr(box, new ContentBox(box, code, -1), tag);
        } else {
          throw new ParseException("<mprescripts/> encountered outside of "
                                   + "mmultiscripts environment", st);
        }
        break;

      // content elements
      case 101:
      case 102:
      case 103:
      case 104:
      case 105:
      case 109:
      case 110:
      case 111:
        process_empty_ct(box, new ContentBox(box, code, 201), tag);
        break;

      case 106:
      case 107:
      case 108:
      case 112:
      case 162:
      case 198:
        process_empty_ct(box, new ContentBox(box, code, 200), tag);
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
      case 268:
      case 269:
      case 270:
      case 271:
      case 272:
      case 275:
      case 276:
      case 290:
      case 291:
      case 292:
      case 293:
      case 294:
      case 295:
      case 296:
      case 297:
      case 298:
      case 299:
      case 300:
      case 333:
      case 334:
      case 335:
        process_empty_ct(box, new ContentBox(box, code, 203), tag);
        break;

      case 114:
        process_sep(box, new ContentBox(box, code, 202), tag);
        break;

      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 166:
      case 190:
      case 267:
      case 277:
      case 278:
      case 279:
      case 338:
        process_empty_ct(box, new ContentBox(box, code, 204), tag);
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
      case 266:
      case 273:
      case 274:
      case 339:
        process_empty_ct(box, new ContentBox(box, code, 205), tag);
        break;

      case 127:
      case 129:
      case 136:
      case 152:
        process_empty_ct(box, new ContentBox(box, code, 208), tag);
        break;

      case 130:
      case 134:
      case 135:
        process_empty_ct(box, new ContentBox(box, code, 207), tag);
        break;

      case 131:
      case 132:
      case 133:
        process_empty_ct(box, new ContentBox(box, code, 206), tag);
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
      case 250:
      case 336:
      case 337:
      case 340:
      case 341:
      case 342:
        process_ct(box, new ContentBox(box, code, 0), tag);
        break;

      case 251:
      case 252:
      case 253:
      case 254:
      case 255:
      case 256:
      case 257:
      case 258:
      case 259:
      case 260:
      case 261:
      case 262:
      case 263:
      case 264:
      case 265:
        process_empty_ct(box, new ContentBox(box, code, 0), tag);
        break;
        
      default:
        throw new ParseException(tag + " is not a valid MathML element", st);
    }
  }

  //---- What follows are the tag specific process_xxxx methods ----

  private void process_ct(Box box, ContentBox cpeer, String tag,
                          boolean is_empty) throws ParseException {

    cpeer.name = tag;
    box.addChild(cpeer);

    boolean empty = parseParam(cpeer, tag, false);
    cpeer.empty = empty;

    Box ppeer = box.ppeer;
    // The presentation peer of a content element is a copy of it, added under the parent's peer.
    ContentBox peer = (ContentBox)cpeer.getCopy();
    ppeer.addChild(peer);
    // Peers are linked both ways before children are parsed, because nested elements attach their
    // own peers under cpeer.ppeer.
    cpeer.ppeer = peer;
    peer.cpeer = cpeer;

    if (!empty) {
      parseSequence(cpeer);
      peer.addData(cpeer.adata);
    }
    try {
      // Peer conversion errors surface as a ParseException at the current tokenizer position.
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

  private void process_pr(Box box, ContentBox cpeer, String tag)
    throws ParseException {

    box.addChild(cpeer);

    boolean empty = parseParam(cpeer, tag, false);

    cpeer.name = tag;
    Box ppeer = box.ppeer;
    Box peer = null;
    cpeer.empty = false;

    switch (cpeer.type) {
      case 2:
        peer = new MI(ppeer);
        break;
      case 3:
        peer = new MN(ppeer);
        break;
      case 4:
        peer = new MO(ppeer);
        break;
      case 6:
        peer = new MText(ppeer);
        break;
      case 7:
        cpeer.empty = true;
        peer = new MSpace(ppeer);
        break;
      case 8:
        peer = new MS(ppeer); break;
      case 9:
        peer = new MStyle(ppeer); break;
      case 10:
        peer = new MError(ppeer);
        break;
      case 11:
        peer = new MPhantom(ppeer); break;
      case 12:
        peer = new MRow(ppeer); break;
      case 13:
        peer = new MFrac(ppeer); break;
      case 14:
        peer = new MSqrt(ppeer); break;
      case 15:
        peer = new MRoot(ppeer); break;

      case 16:
        peer = new MSub(ppeer); break;
      case 17:
        peer = new MSup(ppeer); break;
      case 18:
        peer = new MSubsup(ppeer); break;
      case 19:
        peer = new MUnder(ppeer); break;
      case 20:
        peer = new MOver(ppeer); break;
      case 21:
        peer = new MUnderover(ppeer); break;
      case 22:
        peer = new MMultiscripts(ppeer); break;

      case 23:
        peer = new MTable(ppeer); break;
      case 24:
        peer = new MTr(ppeer); break;
      case 25:
        peer = new MTd(ppeer); break;

      case 26:
        peer = new MAction(ppeer); break;
      case 27:
        peer = new MFenced(ppeer); break;
      case 28:
        peer = new MPadded(ppeer); break;

      case 29:
        peer = new MEnclose(ppeer); break;

      case 30:
        cpeer.empty = true;
        peer = new MSpace(ppeer);
        break;
      case 31:
        peer = new MLabeledTr(ppeer);
        break;

      case 70:
        cpeer.empty = true;
        peer = new Box(ppeer); break;

      case 71:
        cpeer.empty = true;
        peer = new Box(ppeer); break;

      case 72:
      case 73:
        cpeer.empty = true;
        peer = new MRow(ppeer); break;
      case 343:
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
      cpeer.ppeer = null;
    }
    // Every code parseTag routes here has a case above, so peer is non-null. Attributes were
    // parsed onto cpeer before the peer existed, so they are copied across now.
    peer.setAttributeList(cpeer.getAttributeList());

    if (cpeer.empty) {
      peer.setEmptyElement(true);
    }

    if (cpeer.type == MACTION) {
      ((MAction)peer).init();
    }
    
    // `empty` comes from the tag syntax, while cpeer.empty may also be forced above for some
    // types. Only the syntax decides whether children and an end tag are read.
    if (!empty) {
      parseSequence(cpeer);
      peer.addData(cpeer.adata);
    }
  }

  private void process_sep(Box box, ContentBox cpeer, String tag)
    throws ParseException {
    parseParam(cpeer, tag, true);
    // Only a marker string is added to the enclosing box's data. The separator's own attributes
    // land on a box that is never attached.
    box.addData("<sep/>");
  }

  /*
   * matrix elements
   */
  private void wrapMatrixRows(Box mfrac) {
    Box tr = null;
    Box row = null;

    // Each non-MTr child is swapped in place for an MTr that wraps it, so the child count and loop
    // index stay aligned. The new row also gets its cells wrapped.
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

  private void wrapMatrixCells(Box matrixrow) {
    Box td = null;
    Box col = null;
    for (int i = 0; i < matrixrow.getNumChildren(); i++) {
      td = matrixrow.getChild(i);
      // Same in-place swap for cells: a non-MTd child becomes the single child of a new MTd at the
      // same index.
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
    if (css == null) {
      return;
    } else if (css.length() == 0) {
      return;
    } else {
      // The style string is copied to the peer even when the rules below are then skipped.
      sptree.ppeer.setAttributeByKey((short) 65, css);
    }
    
    // processing stops if there is a non-white space char before the '{'
    int start = 0;
    int end = css.indexOf(";"); 
    int braceIndex = css.indexOf("{");
    
    //test for a non-white space char before the '{'
    boolean bad = false;
    // With no '{', braceIndex is -1 and this check passes. Example: "{ color: red }" is processed,
    // while "x{color:red}" is skipped entirely.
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
    rule = normalizeRule(rule);
    String property = "";
    String value = "";
    // normalizeRule returns either "" or a string containing ':', so both substrings are in
    // bounds.
    if (rule.length() > 0) {     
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
    if (colon == -1) {
       return "";
    }
    
    // start at the position right before the colon to 
    // normalize the property names
    int index = colon - 1;
    // Example: "{ color : red }" gives "color:red". The '{' ends the property name, and the
    // trailing '}' and spaces are dropped. Spaces inside the value are kept.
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
        // Reached when only whitespace and '{' precede the colon.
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
    
    int startOfPropertyValue = index;
    
    // Find last white space char in rule
    // skip past '}' and white space looking for the ':' or a valid value char
    for (index = rule.length()-1; 
        (rule.charAt(index) == '}' || Character.isWhitespace(rule.charAt(index))) &&
            rule.charAt(index) != ':'; index-- ) {
    }
   
    // fail if no value
    if (rule.charAt(index) == ':') {
       // The colon guarantees the backward scan stops. A value made only of '}' and whitespace
       // scans back to it and fails.
       return "";
    }        

    int endOfPropertyValue = index;
       
    buf.append(rule.substring(startOfPropertyValue, endOfPropertyValue+1));

    return buf.toString();
    }
  }
