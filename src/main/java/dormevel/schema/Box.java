package dormevel.schema;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.PrintStream;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

import dormevel.app.Equation;
import dormevel.constants.AttributeConstants;
import dormevel.constants.ColorDictionary;
import dormevel.constants.EntityNames;
import dormevel.constants.FontMapper;
import dormevel.fonts.ExtendedChar;
import dormevel.fonts.FontBroker;
import dormevel.util.OutputHandler;

public class Box implements Printable {

    static final int TO_EM = 0;// target units for processUnits()
    static final int TO_EX = 1;
    static final int TO_PT = 2;
    public static final int TYPE_UNKNOWN = 1;
    public static final int TYPE_TOKEN = 2;
    public static final int TYPE_LAYOUT = 4;
    public static final int TYPE_SCRIPT = 8;
    public static final int TYPE_TABLE = 16;
    public static final int TYPE_ACTION = 32;
    public static final int TYPE_CONTAINER = 64;
    public int type = 1;
    public Stack attribute_stack[];
    String attributes[] = new String[67];
    Box parent;
    public Vector children;
    public Equation my_view;
    public Peer my_peer = null;
    public int box_id = 0;
    public String udata = "";
    public String adata = "";
    ExtendedChar[] data = new ExtendedChar[0];
    protected int left = 0;
    protected int top = 0;
    protected int width = 0;
    protected int height = 0;
    protected int ascent = 0;
    protected int descent = 0;
    public int offsetx = 0;
    public int offsety = 0;
    public int absleft = 0;
    public int abstop = 0;
    int baseleft = 0;
    int basetop = 0;
    protected int depth = 0;
    protected Font fn = null;
    protected Font sfn = null;
    protected FontMetrics fm = null;
    protected Color fgcolor = null;
    protected Color bgcolor = null;
    protected int xheight = 0;
    protected boolean italic = false;
    protected boolean reverse_video = false;
    protected boolean embellished_op = false;
    protected boolean is_spacelike = false;
    static int debug = 0;
    PrintStream o = System.out;

    public void clearSelection() {
        setReverseVideo(false);
        for (int j=0; j<children.size(); j++) {
            getChild(j).clearSelection();
        }
    }

    /**
     * Returns a tag for this Box without namespace prefix.
     */
    public String make_tag() {
        return make_tag("");
    }

    /**
     * Returns a tag for this Box, within given namespace.
     * @param prefix NS prefix to prepend to tag (can be empty)
     */
    public String make_tag(String prefix) {
        String tag;
        String class_name = this.getClass().getName();
        if (class_name.equals("dormevel.schema.Box")) {
            if (!"".equals(prefix)) {
                prefix += ":";
            }            
            tag = prefix + "math";
        } else {
            // Strips a fixed 13-character package prefix from the class name, so for a class in
            // this package "dormevel.schema.MRow" gives "mrow"; a class in any other package gets a
            // wrong tag.
            tag = class_name.substring(13).toLowerCase();
        }
        return tag;
    }

    /**
     * Converts DormeVel's attribute string into Color object.
     */
    public Color resolveColor(int i) {
        Color result = null;
        int color;
        try {
            String tmp = getAttribute(i);
            if (tmp.length() == 7 && tmp.startsWith("#")) {
                color = Integer.parseInt(tmp.substring(1), 16);
                result = new Color(color);
            } else if (tmp.length() == 4 && tmp.startsWith("#")) {
                // Short form "#abc" is widened by putting a '0' after each digit, giving "a0b0c0"
                // rather than repeating each digit.
                String tmpval = "" + tmp.charAt(1) + '0' + tmp.charAt(2) + '0'
                                + tmp.charAt(3) + '0';
                color = Integer.parseInt(tmpval, 16);
                result = new Color(color);
            } else if (ColorDictionary.ColorTable.containsKey(tmp.toLowerCase())) {
                int tmpval =  Integer.parseInt(
                              (String)(ColorDictionary.ColorTable
                               .get(tmp.toLowerCase())), 16);
                result = new Color(color = tmpval);
            } else {
                System.out.println("Strange color format: " + tmp +
                    " for attrib " + i);
                // Unknown formats go to the catch below and return null, which callers such as
                // paintBackground read as "no color".
                throw new Exception();
            }
        } catch (NumberFormatException e1) {
            System.out.println(e1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param dflt Default depth for Box
     * @return Box's depth (font size adjustment)
     */
    public int resolveDepth(int dflt) {
        int depth;
        int result = dflt;
        String attval = getAttribute(20);
        // A value that is not a whole number is ignored and the default is kept.
        if (attval.length() > 0) {
            try {
                depth = Integer.parseInt(attval);
                result = depth;
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * Add child Box to this Box, always going to right-most end.
     * @param b Child to add.
     */
    public void addChild(Box b) {
        b.parent = this;
        // box_id must equal the child's index in children; insertChildAt, removeChildAt and
        // setChild keep this in step.
        b.box_id = children.size();
        children.addElement(b);
    }

    /**
     * @return The Box's visual appearance (either reverse or not).
     */
    public boolean getReverseVideo() {
        return reverse_video;
    }

    /**
     * @param rv Set whether Box appears in reverse video (i.e., selected).
     */
    public final void setReverseVideo(boolean rv) {
        reverse_video = rv;
    }

    /**
     * Compute layout - i.e., where Box and its component children belong.
     */
    public void layout() {

        // Resets the measurements that size() builds up by max and sum; height is not reset
        // because size() sets it.
        left = 0;
        top = 0;
        width = 0;
        ascent = 0;
        descent = 0;
        embellished_op = false;
        is_spacelike = false;

        // size() must run before position(), which places children using the ascent that size()
        // computes.
        size();

        position();
    }

    /**
     * Stretch the embellished operator children to the given size.
     * @param stretchWidth  Width to stretch to
     * @param stretchHeight  Height to stretch to
     */
    public void stretchTo(int stretchWidth, int stretchHeight) {
        int num = children.size();
        for (int i = 0; i < num; i++) {
            Box c = getChild(i);
            if(c.embellished_op) {
                c.stretchTo(stretchWidth, stretchHeight);
                // Stretched operators can grow past the current extent, so the ascent and descent
                // only grow here.
                if(ascent < c.getAscent()) {
                    ascent = c.getAscent();
                }
                if(descent < c.getDescent()) {
                    descent = c.getDescent();
                }
            }
        }
        height = ascent + descent;
    }

    /**
     * @return Absolute coordinates of this Box (x, y).
     */
    public int[] getAbsCoords() {
        int result[] = new int[2];

        result[0] = offsetx;
        result[1] = offsety;

        if (parent == null) {
            return result;
        }

        // Coordinates add up from the root; only the root's own offset is used, and left/top are
        // relative to the parent.
        result = parent.getAbsCoords();
        result[0] += left;
        result[1] += top;

        return result;
    }

    /**
     * Add data to end of data, resolving entity references
     *
     * @param data  Text that may contain entity references of the form "&name;"
     */
    public void addData(String data) {
        StringBuffer sb = new StringBuffer();

        // OK, this is a bit flakey, as &#35; type references don't work
        // here.  Assumes that all entity references start with a letter.
        // Also doesn't take error cases into account.
        adata += (String)data;

        int end = 0;
        for(int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if( c == '&') {
                // An '&' with no matching ';' after it is kept as plain text. Numeric references
                // like "&#35;" are looked up by name too.
                end = data.indexOf(';', i);
                if (end < 0) {
                    sb.append(c);
                    continue;
                }
                String temp = data.substring(i + 1, end);
                String added = EntityNames.get(temp);
                sb.append(added);
                i = end;
            } else {
                sb.append(c);
            }
        }

        udata += sb;
    }

    /**
     * @param ud Set translated data (e.g., superscript 1 => "U+00B9").
     */
    public void setUData(String ud) {
        udata = ud;
    }

    /**
     * Updates DormeVel's attribute table; for internal use only.
     */
    public final void setAttributeVec(String a[]) {
        attributes = a;
    }

    /**
     * @return Attributes as array of Strings (one per attribute).
     */
    public final String[] getAttributeVec() {
        return attributes;
    }

    /**
     * Inserts child at a given position
     * @param b  The Box to insert
     * @param n  The child position for the Box
     */
    public void insertChildAt(Box b, int n) {

        b.setParent(this);
        b.box_id = n;
        children.insertElementAt(b, n);

        // Now we have to fix up all the children that follow the
        // new one to carry accurate n values
        for(int i = n+1; i < children.size(); i++) {
            Box child = getChild(i);
            child.box_id = i;
        }
    }

    /**
     * Set MathML attribute of this Box.
     */
    public final void setAttribute(int i, String a) {
        attributes[i] = a;
    }

    /**
     * @param i The attribute to look up.
     * @return The attribute's value (if a number, scaled to size of equation).
     */
    public String getAttribute(int i) {
        String mlvalue = getAttributeString(i);
        // hasUnits marks each attribute as vertical ('v', converted to ex), horizontal ('h', to
        // em), point ('p') or left as-is ('b' or anything else).
        if (AttributeConstants.hasUnits[i] == 'v') {
            mlvalue = processUnits(mlvalue, TO_EX, i);
        } else if (AttributeConstants.hasUnits[i] == 'h') {
            mlvalue = processUnits(mlvalue, TO_EM, i);
        } else if (AttributeConstants.hasUnits[i] == 'b') {
            // most don't care; leave as-is
        } else if (AttributeConstants.hasUnits[i] == 'p') {
            mlvalue = processUnits(mlvalue, TO_PT, i);
        }
        return mlvalue;
    }

    /**
     * Look up default attribute value(s).
     */
    public String getDefaultAttribute(int i) {
        String mlvalue = getDefaultAttributeString(i);
        if (AttributeConstants.hasUnits[i] == 'v') {
            mlvalue = processUnits(mlvalue, TO_EX, i);
        } else if (AttributeConstants.hasUnits[i] == 'h') {
            mlvalue = processUnits(mlvalue, TO_EM, i);
        } else if (AttributeConstants.hasUnits[i] == 'b') {
            // most don't care; leave as-is
        } else if (AttributeConstants.hasUnits[i] == 'p') {
            mlvalue = processUnits(mlvalue, TO_PT, i);
        }
        return mlvalue;
    }

    public final void addPeer(Peer peer) {
        // The peer shares this Box's attributes array, so later setAttribute calls are visible
        // through the peer.
        my_peer = peer;
        // Update peer with new attributes and data as well
        my_peer.attributes = attributes;
        my_peer.adata = adata;
    }

    /**
     * Get the Units for the number part of the attribute,
     * Processes the string "u" to get its scaled result
     */
    public String processUnits(String u, int target_units, int attrib_num) {
        String result = "";
        float scaled_result;
        String units;
        float n = 1;
        int i = 0;
        char c;

        if ("".equals(u)) {
            return "";
        }

        // first off, we gotta special case for attributes set to "infinity"
        if (attrib_num == 9 &&   // could be larger range of attribs
            u.trim().equals("infinity")) {
            return (String)u;
        }

        // Scans to the first letter or '%'; everything before it is read as the number, e.g.
        // "2.5em" gives n = 2.5 and units "em".
        for (i = 0; i < u.length() ; i++) {
            c = u.charAt(i);
            if (Character.isLetter(c) || u.charAt(i) == '%') {
                break;
            }
        }

        // A value starting with a letter passes its whole text through as the units, and n stays
        // 1.
        if (i == 0) {
            // This could happen with non-numbers like "red" where we
            // don't want to map the units.
            units = (String)u.toString();
        } else if (i == u.length()) {
            // A bare number gets two-space units, which convertToEM treats as "no units" and
            // returns unchanged.
            n = Float.valueOf(u.trim()).floatValue();
            units = "  ";
        } else {
            units = u.substring(i);
            // Float.valueOf throws NumberFormatException on text such as "-" or "+"; that is not
            // caught here.
            n = Float.valueOf(u.substring(0, i).trim()).floatValue();
        }

        scaled_result = convertToEM(n, units, target_units, attrib_num);

        if (target_units == TO_PT) {
            // Points are truncated to an int, e.g. 11.7 becomes "11".
            return Integer.toString( (int) scaled_result);
        } else {
            return Float.toString(scaled_result);
        }
    }

    public void setAData(String adata) {
        this.adata = adata;
    }

    /**
     * Convert units like cm and % into ems.
     */
    public float convertToEM(float n, String units,
                             int target_units, int attrib_num) {
        float result = (float)n;
        int i;
        // Uses this Box's depth and metrics, so fonts (fm, xheight) must be set before any unit
        // conversion, or fm is null.
        int pointsize = my_view.standardPointsize(depth);
        int xheight = getXHeight();
        int width = fm.charWidth('M');

        // Only the first one or two characters of the unit are checked, so "cm" and "c" both count
        // as centimetres; an empty units string throws here.
        switch (units.charAt(0)) {
            case ' ':
                // no units given
                return n;
            case 'w':
                result = n * this.width / width;  // should be Chars, not EMs?
                break;
            case 'd':
                result = n * descent / width;  // should be Chars, not EMs?
                break;
            case 'h':
                result = n * ascent / width;  // should be Chars, not EMs?
                break;
            case 'c':
                // Centimetres become points (about 28.3 pt per cm) and are then divided by the
                // point size to give ems, e.g. 1cm at 12pt is about 2.36em.
                result = 28.3f * n / pointsize;
                break;  // cm
            case 'm':
                result = 2.83f * n / pointsize;
                break;  // mm
            case 'i':
                result = 72f * n / pointsize;
                break;     // inch
            case 'p':
                // A 'p' unit with no second character throws StringIndexOutOfBoundsException;
                // unknown second letters leave result = n.
                switch (units.charAt(1)) {
                    case 'c':
                        result = 12 * n / pointsize;
                        break;     // pica
                    case 'x':
                        result = 0.8f * n / pointsize;
                        break;     // pixels
                    case 't':
                        result = 1.0f * n / pointsize;
                        break;      // point
                }
                break;
            case 'e':
                switch (units.charAt(1)) {
                    case 'm':
                        result = n;
                        break;
                    case 'x':
                        result = n * xheight / width;
                        break;
                }
                break;
            case '%':
                // could be: %d%h%w
                if (attrib_num == 14 ||
                    attrib_num == 15 ||
                    attrib_num == 16 ||
                    attrib_num == 5) {
                    i = 1;
                    while (i < units.length() &&
                           units.charAt(i) == ' ')
                        ++i;

                    // A bare "%" points i back at the '%' itself, which reaches the default case
                    // and is sized by the attribute number.
                    if (units.length() == 1) {
                        i = 0;
                    }

                    switch (units.charAt(i)) {
                        case 'd':
                            result = 0.01f * n * descent / width;
                            break;
                        case 'h':
                            result = 0.01f * n * ascent / width;
                            break;
                        case 'w':
                            result = 0.01f * n * this.width / width;
                            break;
                        case 'l':
                            result = 0.0f;
                            break;
                        default:
                            // could be just %
                            switch (attrib_num) {
                                case 14:
                                    result = 0.01f * n * this.width / width;
                                    break;
                                case 15:
                                    result = 0.01f * n * ascent / width;
                                    break;
                                case 16:
                                    result = 0.01f * n * descent / width;
                                    break;
                                case 5:
                                    result = 0.0f;
                                    break;
                            }
                            break;
                    }
                } else {
                    // % means, take it relative to the default value
                    String defAttrib = getDefaultAttributeString(attrib_num);
                    // An infinite default makes any percentage a large finite sentinel of 10000,
                    // returned as-is without converting to the target unit.
                    if (defAttrib.equals("infinity")) {
                        return 10000.0f;
                    } else {
                        float defVal = Float.valueOf(getDefaultAttribute(attrib_num)).
                                       floatValue();
                        // Returns in the default's own units without the target conversion, e.g.
                        // "50%" of a default of 2.0 gives 1.0.
                        return 0.01f * n * defVal;
                    }
                }
                break;
            default:
                result = n;
        }

        switch(target_units) {
            case TO_EM:
                return result;
            case TO_EX:
                // Converts ems to ex using the width of 'M' over xheight; xheight is 0 until a
                // font is set, which divides by zero.
                return result * width / xheight;
            case TO_PT:
                // Points equal ems times the standard point size at this depth, e.g. 1.5em at 12pt
                // gives 18.
                return result * pointsize;
            default:
                return result;
        }

    }

    /**
     * Sets the fonts for the given depth, adjusted by the depth attribute.
     */
    public void setfont(int depth) {
        int d = resolveDepth(depth);
        int ps = my_view.standardPointsize(d);
        int ss = my_view.standardSymbolsize(d);
        set_font_internal(ps, ss);
    }

    /**
     * @return MathML representation of Box, excluding children.
     */
    public String make_head() {
        return make_head(false, "");
    }

    /**
     * Return MathML representation of Box, excluding children.
     * @param xmlnsless Whether XML namespace declaration included.
     * @param ns Qualifying XML NS prefix prepended to tag if non-empty.
     * @return MathML string representation of Box, excluding children.
     */
    public String make_head(boolean xmlnsless, String ns) {
        String s;
        s = "<" + make_tag(ns);
        if (getClass().getName().equals("dormevel.schema.Box")) {
            if (xmlnsless) {
                s += " xmlns='http://www.w3.org/1998/Math/MathML' ";
                if (!"".equals(ns)) {
                    s += "xmlns:" + ns + "='http://www.w3.org/1998/Math/MathML' ";
                }
            }
        }

        // Only attributes with a non-empty value are written; values are put in single quotes as
        // they stand.
        for (int i = 0 ; i < 67 ; i++) {
            if (attributes[i] != null && !attributes[i].equals("")) {
                s += " " + Printable.attribute_names[i] + "='" +
                     attributes[i] + "'";
            }
        }

        s += ">";
        return s;
    }

    public Box getCopy() {
        Box result = null;
        try {
            // If instantiation fails, result stays null and the next line throws
            // NullPointerException; subclasses need a public no-argument constructor.
            result = (Box)this.getClass().newInstance();
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        // The copy shares the parent, the peer and the attribute stack with the original; only the
        // attributes array and the child subtree are duplicated.
        result.parent = parent;
        result.my_view = my_view;
        result.my_peer = my_peer;
        result.attribute_stack = this.attribute_stack;
        result.attributes = new String[67];
        for (int i = 0; i < 67; i++) {
            result.attributes[i] = attributes[i];
        }
        result.udata =  udata;
        result.adata =  adata;
        for (int i = 0; i < getNumChildren(); i++) {
            Box c = getChild(i).getCopy();
            // The copied child's parent is this new copy, not the original.
            c.setParent(result);
            result.addChild(c);
        }
        return result;
    }

    public final int getHeight() {
        return height;
    }

    public final int getXHeight() {
        return xheight;
    }

    public void print(String prefix, OutputHandler o) {
        printSelected(prefix, o, false, false, "");
    }

    public void printSelected(String prefix, OutputHandler o) {
        printSelected(prefix, o, true, false, "");
    }

    public void printSelected(String prefix, OutputHandler o,
                              boolean selectedOnly) {
        printSelected(prefix, o, selectedOnly, false, "");
    }

    void stack_init() {
        // fill in attribute stack with the defaults
        for (int i = 0 ; i < 67 ; i++) {
            // One inheritance stack per attribute index; all three constructors size the arrays to
            // 67.
            attribute_stack[i] = new Stack();
        }

        // Fill in the Root element
        // Attribute 0 is not real -- it's "X"
        attribute_stack[0].push("X");
    }

    /**
     * Remove all selected children from tree.
     */
    public Box cutSelected() {
        // A selected Box is detached whole, and its children are not searched.
        if (getReverseVideo() &&
           getParent() != null) {
            return getParent().removeChildAt(this.box_id);
        } else {
            Vector v = new Vector();
            int id = getNumChildren();
            Box c;
            int i;

            // Walks backwards so that removing a child leaves the indices still to be visited
            // unchanged; id ends up as the lowest cut index.
            for (i = getNumChildren() - 1; i >= 0; i--) {
                c = getChild(i).cutSelected();
                if (c != null) {
                    v.addElement(c);
                    id = i;
                }
            }

            // Paste the selected children in order
            if (v.size() > 0) {
                Box b;
                if (v.size() > 1) {
                    b = new MRow(this);
                    // v was filled right to left, so it is added in reverse to restore
                    // left-to-right order.
                    for (i = v.size() - 1; i >= 0; i--) {
                        b.addChild((Box)v.elementAt(i));
                    }
                    b.box_id = id;
                } else {
                    b = (Box)v.elementAt(0);
                }
                return b;
            }
        }
        return null;
    }

    public void print(String prefix, OutputHandler o,  boolean xmlnsless,
                      String ns) {
      printSelected(prefix, o, false, xmlnsless, ns);
    }

    public void printSelected(String prefix, OutputHandler o,
                              boolean selectedOnly,
                              boolean xmlnsless, String ns) {

        // An unselected Box prints nothing itself, but its selected descendants are still printed.
        if (selectedOnly && !reverse_video) {
            // I'm not sure this is the right choice for recursing
            for(int i = 0; i < children.size(); i++) {
                Box child = getChild(i);
                child.printSelected(prefix, o, selectedOnly);
            }
        } else {
            // When a peer is attached, the peer prints in place of this Box and its children.
            if (my_peer != null) {
                my_peer.printSelected(prefix, o, selectedOnly);
            } else {
                if (children.size() == 0) {
                    o.println(prefix + make_head(xmlnsless, ns) +
                              "</" + make_tag(ns) + ">");
                    return;
                }
                o.println(prefix + make_head(xmlnsless, ns));
                prefix += "  ";
                for (int i = 0 ; i < children.size(); i++) {
                    Box c = getChild(i);
                    c.printSelected(prefix, o, selectedOnly);
                }
                // Removes the two-space indent added above, so the closing tag lines up with the
                // opening tag.
                o.println(prefix.substring(0, prefix.length() - 2) +
                          "</" + make_tag(ns) + ">");
            }
        }
    }

    public void init() {
    }

    /**
     * Aligns the group of boxes along their baseline
     */
    public void position() {
        int num = children.size();
        int sx = 0;
        for (int i = 0; i < num; i++) {
            Box child = getChild(i);
            child.setLeft(sx);
            // Aligns baselines: a child's top is offset by how much shorter its ascent is than the
            // row's ascent.
            child.setTop(ascent - child.getAscent());
            sx += child.widthIncrement();
        }
    }

    public final Box getChild(int n) {
        try {
            return (Box)children.elementAt(n);
        } catch (Exception e) {
            return null;
        }
    }

    public Box setChild(Box child, int n) {
        Box prevbox = null;
        try {
            if (n < 0) {
                return prevbox;
            }
            // Only an empty list or a negative index is checked here; an index past the end throws
            // inside the try and returns null.
            if (children.size() <= 0) {
                return prevbox;
            }
            prevbox = (Box)children.elementAt(n);
            child.box_id = n;
            children.setElementAt(child, n);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prevbox;
    }

    /**
     * Normalizes XML tree.
     */
    public static void normalize(Box b) {
        int i;
        // Normalize all the children
        for(i = 0; i < b.children.size(); i++) {
            Box child = b.getChild(i);
            normalize(child);
        }

        // Normalization runs bottom-up; an mrow with exactly one child is replaced in its parent
        // by that child.
        if (b.children.size() == 1 &&    // We're redundant
            b.getParent() != null &&
            b.getClass().getName().equals("dormevel.schema.MRow")) {
            int nn = b.box_id;
            b.getParent().removeChildAt(b.box_id);
            Box c = b.removeChildAt(0);
            // copy over the attributes that matter
            for (i = 0 ; i < 67 ; i++) {
                // Attributes the child does not set are taken from the removed mrow, so its
                // settings are not lost.
                if (c.attributes[i] == null ||
                    "".equals(c.attributes[i])) {
                    c.attributes[i] = b.attributes[i];
                }
            }

            b.getParent().insertChildAt(c, nn);
        }
    }

    public final int getBoxID() {
        return box_id;
    }

    public boolean isItalic() {
        return italic;
    }

    public final int widthIncrement() {
        return width;
    }

    public final int getAscent() {
        return ascent;
    }

    public final int getDescent() {
        return descent;
    }

    /**
     * Return a copy of selected Boxes.
     */
    public Box copySelected() {
        // A selected Box is copied with its entire subtree.
        if (getReverseVideo()) {
            return getCopy();
        }
        Box parent = getParent();
        // Not all Boxes are in the tree, so parent can be null.

        if (parent == null) {
            parent = this;
        }

        Box b = new MRow(parent);

        int i;
        for (i = 0; i < getNumChildren(); i++) {
            Box c = getChild(i).copySelected();
            if (c != null) {
                b.addChild(c);
            }
        }

        if (b.getNumChildren() > 0) {
            // Don't return a redundant <mrow> for a single child.
            if (b.getNumChildren() > 1) {
                return b;
            } else {
                // A single copied child is unwrapped instead of being returned inside an mrow.
                return b.removeChild();
            }
        } else {
            return null;
        }
    }

    /**
     * @return Number of children accessible via getChild().
     */
    public final int getNumChildren() {
        return children.size();
    }

    /**
     * Look up attribute, falling back to the inherited value on the attribute stack.
     * @param i Attribute number to look up.
     * @return Attribute value (or the default value, if the stack is empty).
     */
    public String getAttributeString(int i) {
        String result = null;
        if (attributes[i] != null) {
            result = attributes[i];
        } else {
            try {
                result = (String)attribute_stack[i].peek();
            } catch (EmptyStackException e) {
                // When nothing is set and nothing is inherited, the default table is returned
                // untrimmed.
                return (String)AttributeConstants.defaultValue[i];
            }
        }
        // toLowerCase returns a new string that is discarded here, so the result keeps its
        // original case.
        if (result != null) result.toLowerCase();
        // Throws NullPointerException if the attribute is unset and the stack top is null; a value
        // that is set explicitly takes priority over the inherited one.
        return result.trim();
    }

    /**
     * Look up inherited attribute string on the attribute stack.
     * @param i Attribute number to look up.
     * @return Attribute value.
     */
    public String getDefaultAttributeString(int i) {
        String result = null;
        try {
            result = (String)attribute_stack[i].peek();
        } catch (EmptyStackException e) {
            return (String)AttributeConstants.defaultValue[i];
        }

        // The lowercased copy is discarded, so case is kept; unlike getAttributeString the result
        // is not trimmed.
        if (result != null) result.toLowerCase();
        return result;
    }

    /**
     * Update ExtendedChar[] array to match current string data (udata).
     */
    public void setData() {

        // The array only grows and is never shrunk, so when udata gets shorter, stale entries
        // remain after its length and data.length can exceed udata.length.
        if (udata.length() > data.length) {
            data = new ExtendedChar[udata.length()];
        }

        for (int i = 0; i < udata.length() ; i++) {
            data[i] = FontMapper.get(udata.charAt(i));
        }
}

    /**
     * Remove child from given position and renumber the following children.
     * @param nn Child number to get, >= 0 (and fewer than number of children).
     * @return Child located at given position.
     */
    public Box removeChildAt(int nn) {
        Box result = null;
        try {
            if (children.size() <= 0) {
                return result;
            }

            // Out-of-range nn makes getChild return null and removeElementAt throw; the exception
            // is printed and null is returned.
            result = getChild(nn);
            children.removeElementAt(nn);

            // Now we have to fix up all the children that follow the
            // the deleted one to carry accurate n values
            for(int i = nn; i < children.size(); i++) {
                Box child = getChild(i);
                child.box_id = i;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Like setfont, but takes the point sizes for the given depth directly.
     * @param depth Font size adjustment (+/- pointsize).
     */
    public void setrawfont(int depth) {
        int ps[] = new int[2];
        // Updates this.depth from the depth attribute, but the pointsize lookup uses the argument
        // depth.
        this.depth=resolveDepth(this.depth); 
        my_view.getPointsize(depth, ps);

        set_font_internal(ps[0],
                          ps[1]);
    }

    /**
     * Set up font.
     * @param ps point size for text
     * @param ss point size for symbols
     */
    private void set_font_internal(int ps, int ss) {
        String curval;
        char curchar = 'a';           // defaults to lowercase
        int style = Font.PLAIN;  // default

        String fname = getAttribute(3);

        curval = getAttribute(1);

        if ("bold".equals(curval)) {
            style += Font.BOLD;
        }

        curval = getAttribute(2);

        if ("italic".equals(curval)) {
            style += Font.ITALIC;
        } else if (!"normal".equals(curval)) {
        // check size - italic if length == 1.
           if(data != null && data.length == 1) {
                style += Font.ITALIC;
           }
        }

        // Check current character. If italic is in style and current
        // char is a char or char in italic range, leave italic in place.
        // Otherwise take it out.
        if(data != null && data.length > 0) {
            curchar = data[0].getChar();
        }

        curval = fname + "-p" + ps + "-s" + style;

        // Italic is kept only for Latin letters and a range of Greek lowercase letters; any other
        // first character gets the font with the italic bit cleared.
        if ((curchar >= 'A' && curchar <= 'Z') ||
            (curchar >= 'a' && curchar <= 'z')) {
           fn = FontBroker.getFont(curval);
        } else if (curchar > '\u03B1' && curchar < '\u03c9') {
           fn = FontBroker.getFont(curval);
        } else {
           // strip italics
           curval = fname + "-p" + ps + "-s" + (style & (~Font.ITALIC));
           fn = FontBroker.getFont(curval);
        }

        // italic is set here but never cleared, so a Box that once had an italic font stays
        // italic.
        if (fn.isItalic()) {
            italic = true;
        }

        // The symbol font keeps the italic style even where the text font had it removed.
        curval = fname + "-p" + ss + "-s" + style;
        sfn = FontBroker.getFont(curval);

        // I need to create this FontMetrics for the current component
        fm = my_view.getHandler().getComponent().getFontMetrics(fn);

        //use .63ascent as approximation of xheight for this font
        xheight = (int) (fm.getAscent() * 0.63);
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Move all children beginning with index k to new Box.
     * @param old Parent of tail children.
     * @param k First child to move.
     * @param nw Box to receive tail (moved) of old children, left-right order kept.
     */
    private void moveTail(Box old, int k, Box nw) {
        Vector v = new Vector();
        Box c = null;
        int num = old.getNumChildren();

        for (int i = k; i < num; i++) {
            // removeChild takes from the end, so the tail is collected in reverse order and then
            // added back reversed.
            c = old.removeChild();
            c.setParent(nw);
            v.addElement(c);
        }

        for (int i = v.size() - 1; i >= 0; i--) {
            nw.addChild((Box)v.elementAt(i));
        }
    }

    /**
     * Draw bounding rectangle around Box (for debugging only).
     */
    public void diagnostic(Graphics g, int ox, int oy, int color) {
        if (debug > 1) {
            switch (color) {
                case 1:
                    g.setColor(Color.red);
                    break;
                case 2:
                    g.setColor(Color.green);
                    break;
                case 3:
                    g.setColor(Color.blue);
                    break;
                case 4:
                    g.setColor(Color.white);
                    break;
                default:
                    g.setColor(Color.black);
                    break;
            }
            g.drawLine(ox + left, oy + top, ox + left + width, oy + top);
            g.drawLine(ox + left + width, oy + top,
                       ox + left + width, oy + top + height);
            g.drawLine(ox + left + width, oy + top + height,
                       ox + left, oy + top + height);
            g.drawLine(ox + left, oy + top + height, ox + left, oy + top);
            if (debug > 2) {
                System.out.println("-----------------------------------------");
                System.out.print(this.getClass().getName());
                System.out.print(" nchld = " + children.size());
                System.out.print(" left = " + left);
                System.out.print(" top = " + top);
                System.out.println(" depth = " + depth);
                System.out.print("width = " + width);
                System.out.print(" height = " + height);
                System.out.print(" ascent = " + ascent);
                System.out.println(" descent = " + descent);
            }
            g.setColor(Color.black);
        }
    }

    public Box(Equation equation) {
        my_view = equation;
        children = new Vector();
        parent = null;
        attribute_stack = new Stack[67];
        stack_init();  // possibly should not to do this for copies
        this.type = Box.TYPE_LAYOUT | Box.TYPE_CONTAINER;
    }

    public Box(Box p) {
        children = new Vector();
        this.parent = p;
        this.my_view = p.my_view;
        // A child Box made this way shares its parent's attribute stack instead of getting a new
        // one.
        this.attribute_stack = p.attribute_stack;
        this.type = Box.TYPE_LAYOUT | Box.TYPE_CONTAINER;
    }

    public Box() {
        children = new Vector();
        parent = null;
        attribute_stack = new Stack[67];
        stack_init();  // possibly should not to do this for copies
        this.type = Box.TYPE_LAYOUT | Box.TYPE_CONTAINER;
    }

    public Box getParent() {
        return parent;
    }

    public final void setParent(Box parent) {
        this.parent = parent;
    }

    /**
     * Always 0; unlike widthIncrement, this does not return the height.
     */
    public final int heightIncrement() {
        return 0;
    }

    /**
     * Paint the background and all children of this Box.
     */
    public void paint(Graphics g, int x, int y) {
        paintBackground(g, x, y);
        for (int i = 0; i < children.size(); i++) {
            Box child = getChild(i);
            child.paint(g, x + left, y + top);
        }
        // keep coordinates updated
        absleft = x + left + my_view.root.offsetx;
        abstop = y + top + my_view.root.offsety;
    }

    /**
     * Remove last child.
     * @return Child with highest child number.
     */
    public Box removeChild() {
        return removeChildAt(children.size() - 1);
    }

    /**
     * Paint the box itself; does nothing here, overridden in subclasses.
     */
    public void paint(Graphics g) { }

    public final int getTop() {
        return top;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    public void size() {
        bgcolor = resolveColor(17);
        fgcolor = resolveColor(4);

        int num = children.size();

        if (num > 0) {
            // Start the Descent off with some really big negative number so that
            // leading braces and such work out right.
            descent = -1000;
        }
        for (int ix = 0; ix < num; ix++) {
            Box child = getChild(ix);
            // Children inherit the parent's depth before laying out, so depth flows down the tree.
            child.depth = depth;
            child.layout();

            if (ascent < child.getAscent()) {
                ascent = child.getAscent();
            }

            if (descent < child.getDescent()) {
                descent = child.getDescent();
            }

            width += child.getWidth();
        }

        height = ascent + descent;
    }

    /**
     * Paint a background color, if there is one.
     */
    public void paintBackground(Graphics g, int x, int y) {
        diagnostic(g, x, y, 1);    // if debug, draws red outline

        if (bgcolor != null) {
            // When selected, the colors are swapped by filling with the foreground color.
            if (reverse_video) {
                g.setColor(fgcolor);
            } else {
                g.setColor(bgcolor);
            }
            // The root's offset is added to the fill position; children are painted with offsets
            // relative to the parent.
            g.fillRect(x + left + my_view.root.offsetx,
                       y + top + my_view.root.offsety, width, height);
            g.setColor(Color.black);                // return it to normal
        } else if (reverse_video) {
            g.setColor(Color.black);
            g.fillRect(x + left + my_view.root.offsetx,
                       y + top + my_view.root.offsety, width, height);
        }
    }


    public final int getLeft() {
        return left;
    }

    public final void setLeft(int left) {
        this.left = left;
    }
}
