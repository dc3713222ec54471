/*
 * Models an operator box. It picks a dictionary entry for its characters, sizes and paints them,
 * and can be stretched. size() drives the work: it reloads data, calls dictLookUp to choose a
 * prefix, postfix or infix entry, swaps glyphs, applies attribute overrides to op, sets the font
 * and sums glyph metrics plus side spacing. stretchTo and widthTo enlarge the metrics size()
 * produced and swap in alternate glyphs; paint then rescales a single stretchy glyph to match.
 * Because size() writes into op, the entry's spacing and flags hold this box's values after
 * sizing.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.OperatorProperty;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

public class MO extends Box {

  // operator info
  OperatorProperty op = null;
  /**
   * Set by dictLookUp; getAttributeDefaultValue checks it and runs the lookup itself first, since
   * op may not be filled before the first size().
   */
  boolean opSet = false;
  /**
   * When true, the next layout() call returns without resizing and clears the flag; paint also
   * clears it.
   */
  boolean noLayout = false;
  /**
   * Chooses in paint between the full background and a highlight rectangle clipped to the
   * operator; size() resets it, so a value from setMarginTweak lasts only until the next sizing.
   */
  boolean marginTweak = false;
  /**
   * Set by stretchTo once ascent or descent moved beyond the tolerance; it also makes stretchTo
   * swap vertical arrows for alternate glyphs.
   */
  boolean stretched = false;
  /**
   * Set by size() for U+2145 and U+2146, which are drawn as plain D or d.
   */
  boolean ddflag = false;
  /**
   * Records that size() added the key-83 italic value itself, so it is removed after measuring and
   * an author's explicit value is left alone.
   */
  boolean cancelItalics = false;

  public MO() {
    super();
    type = 2;
    embellished_op = true;
  }

  public MO(Box copy) {
    super(copy);
    type = 2;
    embellished_op = true;
  }

  public MO(Equation my_view) {
    super(my_view);
    type = 2;
    embellished_op = true;
  }

  /**
   * An explicit form attribute picks the key directly; prefix and postfix entries are keyed with
   * "_pre_" or "_post_" before the data. Otherwise the box climbs through ancestors accepted by
   * BoxUtilities.parentCheck and uses that ancestor's place among its siblings, skipping leading
   * space-like ones: in [space, "-", number] the minus at index 1 gets "_pre_-", and a last child
   * gets the "_post_" key.
   */
  public void dictLookUp() {
    Box p;
    String check_data = udata;
    String form, operator;
    // An empty operator is looked up as the zero-width space U+200B, so the dictionary still
    // receives a one-character key.
    String s = new Character((char) 0x200b).toString();
    if ( "".equals(udata) )
      check_data = s;
    form = getAttributeByKey((short) 13);
    if ( form != null && "prefix".equals(form) )
      op = OperatorDictionary.lookUp( "_pre_"
				      + check_data );
    else if( form != null && "postfix".equals(form) )
      op = OperatorDictionary.lookUp( "_post_"
				      + check_data );
    else if( form != null && "infix".equals(form) )
      op = OperatorDictionary.lookUp( check_data );
    else {
      p = this;
      while ( BoxUtilities.parentCheck( p, false ) )
	p = p.getParent();
      // A parentless box or an only child has no neighbours to infer a form from, so the plain
      // infix key is used.
      if (p.parent == null)
	op = OperatorDictionary.lookUp( check_data );
      else if ( p.getParent().getNumChildren() == 1 )
	op = OperatorDictionary.lookUp( check_data );
      else {
	// i ends as the index of the first non-space-like child; an operator there counts as leading.
	int i = 0;
	while ( p.getParent().getChild( i ).isSpaceLike() )
	  i++;

	// A percent sign is infix only when both neighbours are MI or MN boxes, and postfix when only
	// the previous one is; with any other previous sibling this branch assigns nothing.
	if ( (p.adata).equals( "%" )) { // miserable hack here...
	  Box p_prev, p_next;
	  p_prev = (Box)p.getPreviousSibling();
	  p_next = (Box)p.getNextSibling();
	  if ((p_prev != null) && (p_prev instanceof MI ||
				   p_prev.getClass().getName().equals("welmefen.schema.MN"))) {
	    if ((p_next != null) && (((Box)p.getNextSibling()) instanceof MI ||
				     ((Box)p.getNextSibling()).getClass().getName().equals("welmefen.schema.MN"))) {
	      op = OperatorDictionary.lookUp(check_data);
	    } else {
	      operator = "_post_" + check_data;
	      op = OperatorDictionary.lookUp(operator);
	    }
	  } 
	} else if (p.box_id == i) {
	  operator = "_pre_" + check_data;
	  op = OperatorDictionary.lookUp( operator );
	}
	else if ( p.box_id == (p.parent.getNumChildren() - 1 ) ) {
          operator = "_post_" + check_data;
	  op = OperatorDictionary.lookUp( operator );
	}
	else
	  op = OperatorDictionary.lookUp( check_data );
      }
    }
    opSet = true;   // this variable insures we always use the same entry
  }

  /**
   * Uses the static default table, except that accent (28) and stretchy (7) become "true" when the
   * dictionary entry says so; a lookup runs first if none has yet.
   */
  protected String getAttributeDefaultValue(short key) {
    String returnValue = AttributeConstants.ATTRIBUTE_DEFAULT_VALUES[key];
    // accent
    if (key == 28) {
      if (!opSet)
	dictLookUp();
      if (op.accent)
	returnValue = "true";
    }
    // stretchy
    if (key == 7) {
      if (!opSet)
	dictLookUp();
      if (op.stretchy)
	returnValue = "true";
    }
    return returnValue;
  }

  /**
   * Gives the copy op.copy() in place of this box's op reference, because size() writes per-box
   * spacing and flags into that object; a null op stays as super.getCopy() left it.
   */
  public Box getCopy() {
    MO b = (MO)super.getCopy();
    if (op != null)
      b.op = op.copy();
    return b;
  }

  public OperatorProperty getOperatorProperty() {
    return op;
  }

  public boolean isBinary() {
    if (op != null)
      return op.binaryop;
    return false;
  }

  /**
   * After size() this is in pixels: the dictionary value scaled by the width of 'M', halved at
   * depth > 0. It is 0 when no entry is set.
   */
  public int getLSpace() {
    if (op != null)
      return op.lspace;
    return 0;
  }

  /**
   * After the depth is set, integral signs, in both normal and private-use large forms, are
   * flagged italic.
   */
  public void setFontDepth(int new_depth) {
    super.setFontDepth(new_depth);
    switch (data[0].getChar()) {
    case '\u222b':
    case '\u222c':
    case '\u222d':
    case '\u222e':
    case '\ue22b':
    case '\ue22c':
    case '\ue22d':
    case '\ue22e':
      italic = true;  // integrals are treated as italic
      break;
    }
  }

  void setMarginTweak(boolean b) {
    marginTweak = b;
  }

  public void setProperty(OperatorProperty op) {
    this.op = op;
  }

  public void layout() {
    // Don't layout this MO wrt parent if noLayout flag set.
    if (noLayout) {
      noLayout = false;
      return;
    }

    // Metrics are cleared so size() rebuilds them from nothing.
    left = 0;
    top = 0;
    width = 0;
    ascent = 0;
    descent = 0;
    size();
  }

  // vertical stretch
  public boolean stretchTo(int ta, int da) {
    // Grows the operator to cover target ascent ta and descent da. Returns false with metrics
    // untouched for non-stretchy or horizontally stretching operators, otherwise true.
    int ic = 0;
    // only stretchy operators are stretched
    if (!op.stretchy)
      return false;

    // Horizontal stretchers are handled by widthTo.
    if (isHorizontalStretchyChar())
      return false;

    // stretch margins
    String symAtt = getAttributeByKey((short) 8);
    if (symAtt.length() == 0)
      symAtt = op.symmetric ? "true" : "false";
    // Asymmetric operators shift by half the difference: ta=20, da=10 gives ic=5, so both become
    // 15. Symmetric ones use ic=0.4*xheight: xheight 10 gives ic=4, ta 16 and da 14, and both
    // become 16 below.
    if ("false".equals(symAtt))
      ic = (ta - da) / 2;
    else
      ic = (int)(.4*xheight);

    ta = ta - ic;
    da = da + ic;
    // The larger half wins, so the glyph is balanced about the shifted centre.
    if (ta > da)
      da = ta;
    else ta = da;

    // minsize and maxsize act as factors of height. A raw value that fails to parse falls back to
    // the dictionary value; when the getAttributeAsString form does not parse, the raw value is
    // rescaled by xheight/height.
    String tmp = getAttributeAsString((short) 10);
    String tmp2 = getAttributeByKey((short) 10);
    double minsize;
    double b = 0.0;
    try {
      minsize = Double.valueOf(tmp2).doubleValue();
      try {
	b = Double.valueOf(tmp.trim()).doubleValue();
      } catch (Exception e) {
	// no unit specified;  interpret as percentage of height
	minsize = minsize * xheight
	  / height;
      }
    } catch (Exception e) {
      minsize = op.minsize;
    }
    tmp = getAttributeAsString((short) 9);
    tmp2 = getAttributeByKey((short) 9);
    // handle MathML's "infinity" by replacing it with a large number
    if (tmp2.equals("infinity"))
      tmp2 = "10000.0";
    double maxsize;
    try {
      maxsize = Double.valueOf(tmp2).doubleValue();
      try {
	b = Double.valueOf(tmp.trim()).doubleValue();
      } catch (Exception e) {
	// no unit specified;  interpret as percentage of height
	maxsize = maxsize * xheight
	  / height;
      }
    } catch (Exception e) {
      maxsize = op.maxsize;
    }

    int naa = ta;
    int nda = da;

    // check that naa + nda is not < minsize*height if so fix it
    if ((naa + nda) < minsize*height) {
      naa = (int)(minsize*height/2);
      nda = (int)(minsize*height - naa);
    }

    // check that naa + nda is not > maxsize*height if so fix it
    if ((naa + nda) > maxsize*height) {
      naa = (int)(maxsize*height/2);
      nda = (int)(maxsize*height - naa);
    }

    // Metrics change only when they differ from the target by more than roundUp; an x-height of 12
    // gives a tolerance of 3.
    int XHeight = this.getXHeight();
    // tolerance of about a sixth of the x-height
    int roundUp = 1 + (XHeight / 6);

    // With nda 16 and ic 4 the new descent is (int)(1.06*12) = 12, and the ascent below becomes
    // (int)(1.06*20) = 21.
    if (Math.abs(descent-(nda-ic)) > roundUp) {
      // ne decreased from original nda to allow final rendering to be
      // of size naa+nda not naa+nda+ic.  factor of 1.06 for rounding
      // up for safety.
      double ne = 1.06*(nda - ic);
      descent = (int)(ne);

      stretched = true;
    }
    if (Math.abs(ascent-(naa+ic)) > roundUp) {
      // safe version of above
      double ne = 1.06*(naa + ic);
      ascent = (int)(ne);
      stretched = true;
    }

    // Vertical arrows switch to private-use glyphs, which paint does not skip, so they are
    // rescaled there.
    if (stretched) {
      // needed to determine size w/o painting
      switch (data[0].getChar()) {
      case '\u2191':
	data[0] = new ExtendedChar('\ue191', -1);
	break;
      case '\u2193':
	data[0] = new ExtendedChar('\ue193', -1);
	break;
      case '\u2195':
	data[0] = new ExtendedChar('\ue195', -1);
      }
    }
    // height is kept equal to ascent + descent for the minsize and maxsize products on later calls
    // and for paint.
    height = ascent + descent;
    return true;
  }

  // horizontal stretch it
  public boolean widthTo(int tw) {
    // Returns false for any operator that isn't a horizontal stretcher. The vertical scale follows
    // tw/width but is held between 0.8 and 1.3: stretching a 20-wide arrow to 40 scales ascent by
    // 1.3, so 10 becomes 13.
    if (!isHorizontalStretchyChar())
      return false;
    double scale = ((double)tw)/((double)width);

    // clamp the vertical scale factor
    final double maxScale = .30;
    final double minScale = .20;
    if (scale > (1+maxScale)) scale = 1+maxScale;
    if (scale < (1-minScale)) scale = 1-minScale;

    int XHeight = this.getXHeight();
    // tolerance of about a sixth of the x-height
    int roundUp = 1 + (XHeight / 6);

    // Only a gain beyond roundUp resizes the box and swaps in the stretched glyph. A smaller or
    // negative difference clears op.stretchy instead, so paint leaves the glyph unscaled; true is
    // returned either way.
    if ((tw - width) > roundUp) {
      width = tw;
      switch (data[0].getChar()) {
      case '~':
	data[0] = new ExtendedChar('\u02dc', -1);
	break;
      case '\u2190':
	data[0] = new ExtendedChar('\ue190', -1);
	break;
      case '\u2192':
	data[0] = new ExtendedChar('\ue192', -1);
	break;
      case '\u2194':
	data[0] = new ExtendedChar('\ue194', -1);
	break;
      case '\u21c0':
	data[0] = new ExtendedChar('\ue1c0', -1);
	break;
      }
      ascent = (int)(ascent*scale + 0.5);  // added .5 to 'round up'
      descent = (int)(descent*scale + 0.5);
      height = ascent + descent;
    }
    else
      op.stretchy = false;
    return true;
  }

  /**
   * Each call starts again from setData() and a fresh dictLookUp, so every substitution and
   * override below is reapplied on each pass.
   */
  public void size() {

    int ch;
    ExtendedChar sym;

    boolean style = false;

    ascent = 0;
    // Starting at -999 lets the first glyph's descent replace it, even a negative one.
    descent = -999;
    height = 0;
    width = 0;

    fgcolor = resolveColor( (short) 4 );
    bgcolor = resolveColor( (short) 17 );
    
    String styleAtt = getAttributeByKey((short) 21);
    if( styleAtt != null )
      style = "true".equals(styleAtt);

    setData();   // reset data for substitutions
    atomic = true;  // set as atomic box

    // A marginTweak set by setMarginTweak lasts only until here.
    marginTweak = false;
    dictLookUp();

    // does page author want 'not large'?
    String largeAtt = getAttributeByKey((short) 11);
    if ( largeAtt.length() > 0 ) {
      if ("true".equals(largeAtt)) {
	op.large = true;
      }
      if ("false".equals(largeAtt)) {
	op.large = false;
      }
    }

    // With no characters, data is rebuilt holding one zero-width space, so data[0] is valid for
    // the rest of sizing and for paint.
    try {
      sym = (data[0]);
    } catch (ArrayIndexOutOfBoundsException e) {
      ch = 0x200b;
      sym = new ExtendedChar( (char)ch, -1 );
      data = new ExtendedChar[1];
      data[0] = sym;
    }

    ch = sym.getChar();

    // ASCII minus becomes U+2212; plus and equals keep their code points but are rebuilt with a
    // different second ExtendedChar argument.
    switch (ch) {
    case '-':
      sym = new ExtendedChar( '\u2212', 5 );
      break;
    case '+':
      sym = new ExtendedChar((char)0x2b, 5);
      break;
    case '=':
      sym = new ExtendedChar((char)0x3d, 5);
      break;
    // Invisible times shows as '*' when syntax_info is set, or as a centred dot between two
    // children of kind KIND_MN.
    case '\u2062':
      if (data.length == 1) {
	if (syntax_info != null) {
	  sym = new ExtendedChar('*', 0);
	  break;
	}
	// The centred dot needs both neighbours, box_id-1 and box_id+1, to exist and be of kind
	// KIND_MN; otherwise U+2062 stays as it is.
	if ( (parent.getNumChildren()>box_id+1) && (box_id-1 >= 0) &&
	     (parent.getChild(box_id - 1).kind == KIND_MN)
	     && (parent.getChild(box_id+1).kind == KIND_MN)){
	  sym = new ExtendedChar('\u22c5', 6);
	}
      }
      break;
    case '\u2061':
      // remove the function application character if function character does
      // not immediately follow
      if ( (data.length == 1) && (parent.getNumChildren()>= box_id+1) &&
	   !(parent.getChild(box_id + 1) instanceof MRow)) {
	sym = new ExtendedChar('\u00a0', -1);
      }
      break;
    // Double-struck D and d are drawn as plain letters; ddflag later makes them italic unless the
    // author set key 83.
    case '\u2145':
      sym = new ExtendedChar('D', 0);
      ddflag = true;
      break;
    case '\u2146':
      sym = new ExtendedChar('d', 0);
      ddflag = true;
      break;
    }

    // In display style a large operator gets its large glyph. Every other case maps large glyphs
    // back to normal ones, so re-sizing after a style change restores the small form.
    if (style && op.large) {

    switch (ch) {
    case '\u222a':
      sym = new ExtendedChar('\u22c3', 11);
      break;
    case '\u2229':
      sym = new ExtendedChar('\u22c2', 11);
      break;
    case '\u2211':
      sym = new ExtendedChar('\ue211', 11);
      break;
    case '\u220f':
      sym = new ExtendedChar('\ue20f', 11);
      break;
    case '\u2228':
      sym = new ExtendedChar('\u22c1', 13);
      break;
    case '\u2227':
      sym = new ExtendedChar('\u22c0', 11);
      break;
    case '\u2210':
      sym = new ExtendedChar('\ue210', 11);
      break;
    case '\u222b':
      sym = new ExtendedChar('\ue22b', 11);
      break;
    case '\u222c':
      sym = new ExtendedChar('\ue22c', 11);
      break;
    case '\u222d':
      sym = new ExtendedChar('\ue22d', 11);
      break;
    case '\u222e':
      sym = new ExtendedChar('\ue22e', 11);
      break;
    case '\u2295':
      sym = new ExtendedChar('\ue295', 11);
      break;
    case '\u2297':
      sym = new ExtendedChar('\ue997', 11);
      break;
    case '\u2299':
      sym = new ExtendedChar('\ue299', 13);
      break;
    }
    } // end if( style )
    else if (!style || op.large == false) {

    switch (ch) {
    case '\u22c3':
      sym = new ExtendedChar('\u222a', 4);
      break;
    case '\u22c2':
      sym = new ExtendedChar('\u2229', 4);
      break;
    case '\ue211':
      sym = new ExtendedChar('\u2211', 5);
      break;
    case '\ue20f':
      sym = new ExtendedChar('\u220f', 5);
      break;
    case '\u22c1':
      sym = new ExtendedChar('\u2228', 25);
      break;
    case '\u22c0':
      sym = new ExtendedChar('\u2227', 5);
      break;
    case '\ue210':
      sym = new ExtendedChar('\u2210', 24);
      break;
    case '\ue22b':
      sym = new ExtendedChar('\u222b', 5);
      break;
    case '\ue22c':
      sym = new ExtendedChar('\u222c', 5);
      break;
    case '\ue22d':
      sym = new ExtendedChar('\u222d', 5);
      break;
    case '\ue22e':
      sym = new ExtendedChar('\u222e', 5);
      break;
    case '\ue295':
      sym = new ExtendedChar('\u2295', 5);
      break;
    case '\ue299':
      sym = new ExtendedChar('\u2299', 13);
      break;
    case '\ue997':
      sym = new ExtendedChar('\u2297', 5);
      break;
    }
    } // end if( style == false )

    data[0] = sym;

    // double and triple integrals use the prefix form entry
    ch = data[0].getChar();
    String operator;
    switch (ch) {
    case '\u222c':
    case '\u222d':
    case '\ue22c':
    case '\ue22d':
      operator = "_pre_" + String.valueOf((char)ch);
      op = OperatorDictionary.lookUp(operator);
    default: /* skip it */
    }

    // Author attributes override the entry only with the literal values true or false; an empty or
    // other value leaves op as looked up.
    String movhts = getAttributeByKey((short) 12);
    if ( movhts.length() > 0 ) {
      if ("true".equals(movhts)) {
	op.movescripts = true; 
      }
      if ("false".equals(movhts)) {
	op.movescripts = false; 
      }
    }

    // accent is only applied when movablelimits is given
    if ( movhts.length() > 0 ) {
      String movab = getAttributeByKey((short) 28);
      if ("true".equals(movab)) {
	op.accent = true; 
      }
      if ("false".equals(movab)) {
	op.accent = false; 
      }
    }

    String stretchAtt = getAttributeByKey((short) 7);
    if ( stretchAtt.length() > 0 ) {
      if ("true".equals(stretchAtt)) {
	op.stretchy = true;
      }
      if ("false".equals(stretchAtt)) {
	op.stretchy = false;
      }
    }

    // only these characters can stretch
    switch (ch) {
    case 0x2190:
    case 0x2191:
    case 0x2192:
    case 0x2193:
    case 0x2194:
    case 0x2195:
    case 0x21c0:
    case 0xe190:
    case 0xe192:
    case 0xe194:
    case 0xe1c0:
    case 0xe191:
    case 0xe193:
    case 0xe195:
    case 0x0028:
    case 0x0029:
    case 0x005b:
    case 0x005d:
    case 0x007b:
    case 0x007d:
    case 0x007c:
    case 0x2016:
    case 0x005e:
    case 0x00af:
    case 0x0302:
    case 0x007E:
    case 0x02DC:
    case 0x2308:
    case 0x2309:
    case 0x230a:
    case 0x230b:
    case 0x2329:
    case 0x232a:
    case 0x2713:
    case 0xfe38:
    case 0xfe37:
    case 0x23b4:
    case 0x23b5:
      break;
    default:
      // The check uses ch read after substitution, so any other character loses a stretchy set by
      // attribute or dictionary.
      op.stretchy = false;
    }

    // The italic value is in place only while setFont and the measuring loop run, then removed
    // near the end of size().
    if (ddflag) {
      String variant = getExplicitAttribute((short) 83);
      if (variant == null || "".equals(variant)) {
	setAttributeByKey((short) 83, "italic");
	cancelItalics = true;
      }
    }
    // "small" and "big" become 0.8 and 1.35 times the standard point size, so 20 points becomes 16
    // or 27.
    String macFontString =
      getDeprecatedAttributePair((short) 0,
				 (short) 82);
    //if FontSize attribute set to "small", let's make the equation 0.8 smaller.
    if ("small".equals(macFontString)) 
      macFontString = "" + (int)(my_view.standardPointsize(depth)*0.8);

    //if FontSize attribute set to "big", let's make the equation 1.35 bigger.
    else if ("big".equals(macFontString)) 
      macFontString = "" + (int)(my_view.standardPointsize(depth)*1.35);  

    // A value that does not parse as an integer after processUnits falls back to the depth-based
    // font.
    if (!"".equals(macFontString)) {
      try {
	String sH = processUnits(macFontString,
				 (short) 2,
				 (short) 0);
        // convert from screen DPI to internal DPI
        setRawFont( BoxUtilities.screenToInternalDPI(Integer.parseInt(sH)) );
      } catch (NumberFormatException nfe) {
        setFontDepth(depth);
      }
    } else {
      setFontDepth(depth);
    }
    
    // Author spacing is a multiple of the width of 'M': 0.5 with a 12-pixel M gives 6. Without it
    // the dictionary value is read as tenths of that width, so 3 gives 12*3/10 = 3.
    String space = getAttributeByKey((short) 5);
    if ( space.length() > 0 ) {
      op.lspace = (int)(fm.charWidth('M')*Double.valueOf(space).doubleValue());
    }
    else
      op.lspace = fm.charWidth('M') * op.lspace/10;

    space = getAttributeByKey((short) 6);
    if ( space.length() > 0 ) {
      op.rspace = (int)(fm.charWidth('M')*Double.valueOf(space).doubleValue());
    }
    else
      op.rspace = fm.charWidth('M') * op.rspace/10;

    // halve lspace/rspace in scripts
    if (depth > 0 ) {
      op.lspace = op.lspace/2;
      op.rspace = op.rspace/2;
    }

    // Ascent and descent take maxima over all glyphs. Width counts the first glyph by left bearing
    // plus advance, middle ones by advance, and the last or sole one by full width: for three
    // glyphs, lsb0+adv0 + adv1 + width2.
    for (int i = 0; i < data.length; i++) {
      sym = (data[i]);
      sym.setFont(fn, my_view.getHandler().getComponent());
      int a = sym.getAscent();
      int d = sym.getDescent();

      if (a > ascent)
	ascent = a;
      if (d > descent)
	descent = d;

      if ( i == 0 ) {
	if ( data.length > 1 )
	  width += sym.getLSB() + sym.getAdvance();
	else
	  width += sym.getWidth();
      }
      else if ( i ==  (data.length - 1))
	width += sym.getWidth();
      else
	width += sym.getAdvance();
    }

    if (ddflag && cancelItalics) {
      removeAttributeByKey((short) 83);
      cancelItalics = false;
    }

    // Side spacing is part of width; paint starts the glyph after op.lspace.
    width += op.lspace + op.rspace;

    height = ascent + descent;

    // A single U+FE37 glyph gets a minimum height of 3.
    if ((data.length == 1) && ((data[0].getChar()) == '\ufe37') &&
	(height < 3)) {
      ascent = 3;
      height = 3;
    }
  }

  /**
   * Draws the background or highlight, then the glyphs at the view-offset origin, and records the
   * position in absleft and abstop.
   */
  public void paint( Graphics g, int x, int y ) {
    int a, lsb, adv, og, rv_hy=0;
    int display_width;

    noLayout = false;

    // paint background if that hasn't been done before;
    // with marginTweak the highlight background is clipped
    // to the size of the operator
    if( marginTweak == false )
      paintBackground(g, x, y);
    else {
      rv_hy = y + top + my_view.offsety; // this is actual top of rv
      // og is the highlight height: this box's own, or the parent's height from its top when the
      // parent is an MRow or the view root, so the highlight spans the row.
      og = height;
      Box parent_b = getParent();
      // we need to 'move' when MRows are involved
      if( (parent_b instanceof MRow) ||
	  (parent_b == my_view.root) ) {
	rv_hy = y + my_view.offsety;
	og = getParent().height; // unless contained in MRow
      }
      // The highlight starts after lspace, excluding the left spacing.
      rvPaint(g, x + left + my_view.offsetx + op.lspace,
	      rv_hy, width - op.lspace, og);
    }

    // a is the baseline, top plus ascent.
    a = y + top + my_view.offsety + ascent;

    ExtendedChar c = (data[0]);
    int xx = x + left + my_view.offsetx + op.lspace;

    // A single stretchy glyph is rescaled to the metrics stretchTo or widthTo produced;
    // desiredWidth leaves out the side spacing.
    if (data.length == 1 && op.stretchy) {

      int desiredWidth = width - op.lspace - op.rspace;
      char dataChar = c.getChar();
      // unstretched arrows and tildes are painted as they are
      if ((dataChar != '\u2190') &&
	  (dataChar != '\u2192') &&
	  (dataChar != '\u2194') &&
	  (dataChar != '\u2191') &&
	  (dataChar != '\u2193') &&
	  (dataChar != '\u2195') &&
	  (dataChar != '~') &&
	  (dataChar != '\u21c0')) {
	if ((dataChar != '\ue190') &&
	    (dataChar != '\ue192') &&
	    (dataChar != '\ue194') &&
	    (dataChar != '\ue1c0')) {
	  // A glyph is rebuilt only when its metrics differ, and one with a block other than -1 is
	  // first replaced by a -1 copy.
	  if ((c.getAscent() != ascent) || (c.getDescent() != descent) ||
	      (c.getWidth() != desiredWidth)) {
	    // necessary to insure new scaling takes place
	    if (c.getBlock() != -1)
	      c = new ExtendedChar(c.getChar(), -1);
	    c.setFont(fn, my_view.getHandler().getComponent());
	    c.setHeight(height);
	    c.setAscent(ascent);
	    c.setWidth(desiredWidth);
	  }
	} else if (c.getWidth() != desiredWidth) {
	  // stretched horizontal arrows only need a new width
	  c.setFont(fn, my_view.getHandler().getComponent());
	  c.setWidth(desiredWidth);
	}
      }
    }

    // Draw the overflow marker if we overlap the right dotted margin
    display_width = my_view.getDisplayWidth();
    // With overflowMarkers on, a 3-pixel red bar at the display edge marks a glyph whose right
    // side passes the display width.
    if( ((xx + c.getWidth()) > display_width) &&
	(my_view.overflowMarkers)) {
      g.setColor(Color.red);
      g.fillRect( display_width - 2, y+top + my_view.offsety + 1, 3, this.height + 2 );
    }

    // accomodate for side bearings on characters (not blank characters).
    lsb = c.getLSB();
    // draw character.
    if(reverse_video == false)
      CharRender.paint( g, c, xx+lsb,  a, fgcolor, bgcolor,
			my_view.getHandler().getComponent() );
    else
      CharRender.paint( g, c, xx+lsb,  a, bgcolor, fgcolor,
			my_view.getHandler().getComponent() );

    // Only the first glyph is shifted by its left side bearing; later ones start at the running
    // advance, matching the width sum in size().
    adv = c.getAdvance();
    xx = xx + lsb + adv;

    if (data.length > 1) {  // remaining characters of multi-character operators
      for (int i = 1; i < data.length; i++) {
	c = (data[i]);
	// Draw the overflow marker if we overlap the right dotted margin
	if( ((xx + c.getWidth()) > display_width) && (my_view.overflowMarkers)) {
	  g.setColor(Color.red);
	  g.fillRect( display_width - 2, y+top + my_view.offsety + 1, 3,this.height + 2 );
	}
	// draw character.
	if(reverse_video == false)
	  CharRender.paint( g, c, xx, a, fgcolor, bgcolor,
			    my_view.getHandler().getComponent() );
	else
	  CharRender.paint( g, c, xx, a, bgcolor, fgcolor,
			    my_view.getHandler().getComponent() );
	xx += c.getAdvance();
      }
    }

    // absleft and abstop hold the position without the view offsets.
    absleft = x + left;
    abstop = y + top;
  }

  /**
   * Writes this operator's markup only when it is unselected or in reverse video; a selected,
   * non-reversed operator prints nothing. With forceSTD and a cpeer set, the peer writes instead.
   */
  public void printSelected(String indent, OutputHandler out,
			    boolean select, boolean printId,
			    String url_string, boolean forceSTD,
			    int xmlOutputStyle) {
    // want to preserve selection, but not generate highlighting tags
    // in XML output 
    if ((!select) || (reverse_video)) {
      if (forceSTD && (cpeer != null))
	cpeer.printSelected (indent, out, select, printId, url_string,
			     forceSTD, xmlOutputStyle);
      else
	out.println (indent + makeHead(false, url_string)
		     + unicodeData(xmlOutputStyle)
		     + "</" + makeTag(url_string) + ">");
    }
  }

  public boolean isStretched() {
    return stretched;
  }

  /**
   * Reads udata rather than the substituted data and accepts only one-character operators, so
   * multi-character strings never stretch horizontally.
   */
  private boolean isHorizontalStretchyChar() {
    if (udata.length() == 1) {
      char ch = udata.charAt(0);

      if ((ch == '\ue190') ||
	  (ch == '\ue192') ||
	  (ch == '\ue194') ||
	  (ch == '\u2190') ||
	  (ch == '\u2192') ||
	  (ch == '\u2194') || 
	  (ch == '\u21c0') || 
	  (ch == '\u00af') ||
	  (ch == '\ufe38') || 
	  (ch == '\ufe37') || 
	  (ch == '\u23b4') || 
	  (ch == '\u23b5') || 
	  (ch == '^') ||
	  (ch == '\u0302') ||
	  (ch == '\u2713') ||
	  (ch == '\u02dc') ||
	  (ch == '~') ||
	  (ch == '\ue1c0'))
	return true;
    }
    return false;
  }

}
