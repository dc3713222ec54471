/*
 * Measures, stretches, draws and prints an operator token. size() takes the operator's properties
 * from the dictionary, chosen by its form or its place in the enclosing row, applies attribute
 * overrides, swaps in a few glyphs and sums character widths plus side spaces. stretchTo() and
 * widthTo() later resize the box vertically or horizontally, and paint() redraws a lone stretchy
 * glyph at the box size. noLayout lets a parent stretch this operator and then rerun its own
 * layout without this box measuring itself again.
 */
package dormevel.schema;

import java.awt.Graphics;
import java.util.EmptyStackException;
import java.util.Hashtable;

import dormevel.constants.AttributeConstants;
import dormevel.constants.CharConstants;
import dormevel.constants.OperatorDictionary;
import dormevel.constants.OperatorProperty;
import dormevel.fonts.CharRender;
import dormevel.fonts.ExtendedChar;
import dormevel.util.OutputHandler;

public class MO extends Box implements CharConstants {

    OperatorProperty op=null;
    /**
     * Set once dictLookUp() has filled op, so getAttributeString() looks up only when needed.
     */
    boolean opSet=false;
    boolean noLayout=false;
    /**
     * Class names of wrappers that dictLookUp() climbs through; only the keys are used.
     */
    private static Hashtable parentCheck=new Hashtable();
    static {
        parentCheck.put("dormevel.schema.MSubsup",parentCheck);
        parentCheck.put("dormevel.schema.MSub",parentCheck);
        parentCheck.put("dormevel.schema.MSup",parentCheck);
        parentCheck.put("dormevel.schema.MUnderover",parentCheck);
        parentCheck.put("dormevel.schema.MUnder",parentCheck);
        parentCheck.put("dormevel.schema.MOver",parentCheck);
        parentCheck.put("dormevel.schema.MMultiscripts",parentCheck);
        parentCheck.put("dormevel.schema.MStyle",parentCheck);
    }

public void setProperty(OperatorProperty op) {
    this.op = op;
}

/**
 * Scales the vertical metrics with the width change: 20 to 24 gives 1.2, turning ascent 10 into
 * 12. Ratios above 1.25 become 1.5 and ratios below 0.8 become 0.8.
 */
public void widthTo(int newWidth) {
    if(!op.stretchy) return;
/* scale ascent and descent along with the new width, within limits */
    double scale = (double)newWidth/width;
    if(scale > 1.25) scale = 1.5;
    if(scale < .8) scale = .8;
    width = newWidth;
    ascent = (int)(ascent*scale);
    descent = (int)(descent*scale);
    height = ascent+descent;
}

public MO(Box parent) {
    super(parent);
    type = 2;
    embellished_op = true;
}
public MO() {
    super();
    type = 2;
    embellished_op = true;
}
public void paint(Graphics g, int xindent, int yindent) {


    paintBackground(g,xindent,yindent);
// paint foreground
    int x = xindent+left+my_view.root.offsetx+op.lspace;
    ExtendedChar c = data[0];
    // A lone stretchy glyph whose metrics differ from the box is drawn as a new character sized to
    // the box, minus the side spaces.
    if(data.length==1&&op.stretchy) {
        int targetWidth=width-op.lspace-op.rspace;
        if( (c.getAscent() != ascent) || (c.getDescent() != descent) || (c.getWidth() != targetWidth)) {
            c=new ExtendedChar(c.getChar(),-1);
            c.setFont(sfn,my_view.getHandler().getComponent());
            c.setHeight(height);
            c.setWidth(targetWidth);
            c.setAscent(ascent);
            }
        }
    if (reverse_video) CharRender.paint(g, c, x, yindent+top+my_view.root.offsety+ascent, bgcolor, fgcolor, my_view.getHandler().getComponent());
    else CharRender.paint(g, c, x, yindent+top+my_view.root.offsety+ascent, fgcolor, bgcolor, my_view.getHandler().getComponent());
    x +=c.getWidth();
    for(int i=1;i<data.length;i++) {
	c = data[i];
        if (reverse_video) CharRender.paint(g, c, x, yindent+top+my_view.root.offsety+ascent, bgcolor, fgcolor, my_view.getHandler().getComponent());
        else CharRender.paint(g, c, x, yindent+top+my_view.root.offsety+ascent, fgcolor, bgcolor, my_view.getHandler().getComponent());
	x += c.getWidth();
	}
// record selection coordinates
    absleft = xindent+left+my_view.root.offsetx;
    abstop  = yindent+top+my_view.root.offsety;
}
/**
 * Returns the explicit value, or else the top of the inherited stack, or else the default. For
 * attributes 28 and 7, the dictionary can turn the default to "true".
 */
public String getAttributeString(int attribute) {
    String ret=null;
    if(attributes[attribute] !=null)
      ret= attributes[attribute];
    else {
      try {
        ret=(String)attribute_stack[attribute].peek();
      } catch (EmptyStackException ese) {
        //default values
        ret=AttributeConstants.defaultValue[attribute];
        if(attribute==28) {
          if(!opSet) dictLookUp();
          //special case accent
          if(op.accent) ret="true";
        }
        if(attribute==7) {
          if(!opSet) dictLookUp();
          if(op.stretchy)
            ret="true";
        }
      }
     }
    if (ret!=null) ret.toLowerCase();
    return ret.trim();
}
public void size() {
    ascent=0;
    descent=0;
    height=0;
    width=0;
/* get color */
    fgcolor = resolveColor(4);
    bgcolor = resolveColor(17);
/* look up operator in dictionary for default properties */

    String largeop=   getAttribute(21);
    boolean lop=false;
    // Only the exact value "true" enables the large-operator swap below.
    if(largeop !=null && "true".equals(largeop)) lop=true;

    setData();
    dictLookUp();

    String float_script   = getAttribute(12);
    // Attributes 12, 11 and 28 override dictionary values only when they are exactly "true" or
    // "false"; empty or other values leave the dictionary value.
    if(float_script.length() > 0) {
        if("true".equals(float_script)) op.movescripts = true;
        if("false".equals(float_script)) op.movescripts = false;
    }

    String resize   = getAttribute(11);
    if(resize.length() > 0) {
        if("true".equals(resize)) op.large = true;
        if("false".equals(resize)) op.large = false;
    }

    String accent   = getAttribute(28);
    if(accent.length() > 0) {
        if("true".equals(accent)) op.accent = true;
        if("false".equals(accent)) op.accent = false;
    }

  ExtendedChar data1=null;
  // Empty content gets a single replacement character so that data[0] always exists afterward.
  try {
    data1=data[0];
  } catch (ArrayIndexOutOfBoundsException e) {
       data1=new ExtendedChar('\ufffd',-1);
       data=new ExtendedChar[1];
       data[0]=data1;
  }

  // A few single characters are replaced by the character and font code they are drawn with; all
  // others pass through.
  switch(data1.getChar()) {
    case 0x2b:
        data1=new ExtendedChar('+',5);
        break;
    case 0x2d:
        data1= new ExtendedChar('\u2013',5);
        break;
    case 0x3d:
        data1= new ExtendedChar('=',5);
        break;
    case 0x7c:
        data1 = new ExtendedChar('\u2223',-1);
        break;
    default:
  }

  String stretch   = getAttribute(7);
  if(stretch.length() > 0) {
    if("true".equals(stretch)) op.stretchy = true;
    if("false".equals(stretch)) op.stretchy = false;
  }
  if ("".indexOf(data1.getChar())==-1) op.stretchy=false;

  // The swap needs both the attribute and the dictionary's large flag; unlisted characters keep
  // their glyph.
  if(lop && op.large) {
    //Here we handle the special case for LARGEOP=true
    //look the chars up in the symbol table
  switch (data1.getChar()) {
      case 0x2211:
      data1= new ExtendedChar('\uee05',9);
      break;
      case 0x220F:
      data1 = new ExtendedChar('\uee06',9);
      break;
      case 0x222B:
      data1 = new ExtendedChar('\uee07',9);
      break;
      case 0x222C:
      data1 = new ExtendedChar('\uee21',9);
      break;
      case 0x222D:
      data1 = new ExtendedChar('\uee22',9);
      break;
      case 0x2210:
      data1 = new ExtendedChar('\uee18',9);
      break;
      case 0x2229:
      data1 = new ExtendedChar('\u22c2',9);
      break;
      case 0x222A:
      data1 = new ExtendedChar('\u22c3',9);
      break;
      case 0x2227:
      data1 = new ExtendedChar('\u22c0',9);
      break;
      case 0x222E:
      data1 = new ExtendedChar('\uee08',9);
      break;
      case 0x2297:
      data1 = new ExtendedChar('\uee09',9);
      break;
      case 0x2295:
      data1 = new ExtendedChar('\uee0a',9);
      break;
      default:
      break;
    }
  }
  // setfont() reads data[0], so the substituted glyph must be stored first.
  data[0]=data1;

/* set font metrics */
    setfont(depth);

/* check for mathvariant */

    if(attributes[0] != null || !attribute_stack[0].peek().toString().equals("")) {
        String mathvariant = getAttribute(0);
        try {
            setrawfont(Integer.parseInt(mathvariant));
        } catch(NumberFormatException nfe) {
        }
        }


/* get spacing */

    String lspace = getAttribute(5);
    // Explicit spacing is a multiple of the width of 'M'; dictionary spacing counts in tenths of
    // it, so an 'M' width of 12 and an op.lspace of 3 give 36/10 = 3.
    if(lspace.length() > 0)
        op.lspace = (int)(fm.charWidth('M')*(Double.valueOf(lspace).doubleValue()));
    else
        op.lspace = (fm.charWidth('M') * op.lspace) / 10;

    String rspace = getAttribute(6);
    if(rspace.length() > 0)
        op.rspace = (int)(fm.charWidth('M')*(Double.valueOf(rspace).doubleValue()));
    else
        op.rspace = (fm.charWidth('M') * op.rspace) / 10;

    // Nested operators get half the side space.
    if(depth > 0) {
        op.lspace = op.lspace / 2;
        op.rspace = op.rspace / 2;
        }

    for(int i=0;i<data.length;i++) {
        ExtendedChar c = (ExtendedChar)data[i];
        if(c.is_system)
            c.setFont(fn, my_view.getHandler().getComponent());
        else
            c.setFont(sfn, my_view.getHandler().getComponent());
        int a = (int)c.getAscent();
        int d = (int)c.getDescent();
        if(a>ascent) ascent = a;
        if(d>descent) descent = d;
        width += c.getWidth();
        }

/* add space on either side */

    width = width + op.lspace+op.rspace;
    height = ascent+descent;
    }
private boolean parentCheck(Box parent) {
    // Tests the class of the given box's parent, not the box itself.
    String name=parent.parent.getClass().getName();
    return parentCheck.containsKey(name);
}

public void setfont(int fontselect) {
    super.setfont(resolveDepth(fontselect));
    // The listed characters, including the large forms that size() substitutes for the first four,
    // are drawn italic, which also drives the italic correction in MMultiscripts.
    switch(data[0].getChar()) {
        case 0x222b:
        case 0x222c:
        case 0x222d:
        case 0x222e:
        case '\uee07':
        case '\uee21':
        case '\uee22':
        case '\uee08':
            { italic = true;    break;}
        default: {break;}
        }
}

public void dictLookUp() {
// fall back to the replacement character when there is no content
  String temp=udata;
  if("".equals(udata))
        temp=new Character('\ufffd').toString();
  String form = getAttribute(13);
  // An explicit form picks the key: postfix adds "_post_", and prefix and infix use the bare text.
  if(form != null && "prefix".equals(form)) op = OperatorDictionary.lookUp(""+temp);
  else if (form != null && "postfix".equals(form)) op = OperatorDictionary.lookUp("_post_"+temp);
  else if (form != null && "infix".equals(form)) op = OperatorDictionary.lookUp(temp);
  else {
// skip script and style wrappers to find the operator's position in its row
    Box b=this;
    while(parentCheck(b)) b=b.parent;
    // A sole child, or one at the first non-spacelike index, uses the bare text; the last child
    // uses the "_post_" key; any other position uses the bare text.
    if(b.parent.getNumChildren() == 1)
      op = OperatorDictionary.lookUp(temp);
    else {
      int i = 0;
      while(b.parent.getChild(i).is_spacelike) i++;
      if(b.box_id == i) op = OperatorDictionary.lookUp(""+temp);
      else if(b.box_id == b.parent.getNumChildren() - 1) op = OperatorDictionary.lookUp("_post_"+temp);
      else op = OperatorDictionary.lookUp(temp);
    }
  }
  opSet=true;
    }
public void stretchTo(int asc, int desc) {
    int extra_height = 0;

    if(!op.stretchy) return;

/* make some adjustments due to font irregularities */
/* line accents accents can't stretch */
    if((udata.length() == 1)
        && ((udata.charAt(0) == '\u21c0') || (udata.charAt(0) == '\u00af')
         || (udata.charAt(0) == '\u0302') || (udata.charAt(0) == '\u030c')
         || (udata.charAt(0) == '\uf612') || (udata.charAt(0) == '\uf613')
         || (udata.charAt(0) == '\u0303'))) return;

/* top and bottom accents and over and underscripts! */
    String sym = getAttribute(8);
    // A symmetric operator is centered half an x-height above the baseline; a non-symmetric one is
    // centered midway between asc and desc.
    if(sym.length() == 0) sym = op.symmetric?"true":"false";
    if("false".equals(sym))
        extra_height = (asc - desc)/2;
    else extra_height = (int)(.5*xheight);

/* make sure stretched operator is even on both sides of axis */
    asc -= extra_height;
    desc +=extra_height;
    // Example: asc 30, desc 10, x-height 10, symmetric: extra 5 gives 25 and 15, and both become
    // 25.
    if(asc > desc) desc = asc;
    else asc = desc;

/* look up maxsize and minsize and clamp the height */
    double minsize=0;
    double maxsize=10000;

    String minht   = getAttributeString(10);
    String minht_v = getAttribute(10);
    try {
      // When the raw attribute string is not a plain number but the resolved value is, the value
      // is converted into a multiple of this box's height: 20 with x-height 8 and height 16 gives
      // 10.
      minsize=Double.valueOf(minht_v).doubleValue();
      try {
      Double.valueOf(minht.trim()).doubleValue();
      } catch(Exception ptsize) {
        minsize=minsize*(double)xheight/height;
    }
    } catch(Exception nfe) {
      //set minsize to default
      minsize=op.minsize;
    }
    String maxht   = getAttributeString(9);
    String maxht_v = getAttribute(9);
// "infinity" falls back to the default maxsize
    if (maxht_v.equals("infinity")) maxht_v="";
    try {
      maxsize=Double.valueOf(maxht_v).doubleValue();
      try{
        Double.valueOf(maxht.trim()).doubleValue();
      } catch(Exception ptsize) {
        maxsize=maxsize*(double)xheight/height;
    }
    } catch(Exception nfe) {
      //set maxsize to default
      maxsize=op.maxsize;
    }

    // The stretched size is clamped between minsize and maxsize times the unstretched height.
    if((asc + desc) < (minsize * height)) {
        asc = (int)(minsize * height /2);
        desc = (int)(minsize * height - asc);
        }
    if((asc + desc) > (maxsize * height)) {
        asc = (int)(maxsize * height /2);
        desc = (int)(maxsize * height - asc);
        }

/* make first pass */
    int old_descent = descent - (desc - extra_height);
    // Metrics change only when they differ by more than 2, and then get 6% extra; the example
    // above gives ascent 1.06 × 30 = 31 and descent 1.06 × 20 = 21.
    if((Math.abs(old_descent) > 2)) descent = (int)(1.06*(desc-extra_height));
    int old_ascent = ascent - (asc + extra_height);
    if((Math.abs(old_ascent) > 2)) ascent = (int)(1.06*(asc+extra_height));
    height = ascent + descent;
}
public void layout() {
/* when noLayout is set, skip this layout pass once and clear the flag */
    if(noLayout) {
        //reset once
        noLayout=false;
        return;
    }

/* initialize bounding box */
    left = 0;
    top = 0;
    ascent = 0;
    descent = 0;
    width = 0;

/* generate layout framework */
    size();
    }

public void printSelected(String cs, OutputHandler o, boolean rev) {
    // With rev set, only boxes in reverse video are printed.
    if(rev&&(!reverse_video)) return;
    if(my_peer != null) my_peer.printSelected(cs, o, rev);
    else o.println(cs+make_head()+adata+"</"+make_tag()+">");
}

}
