/*
 * Represents a markup element in a box tree by an element name and a numeric keyword, which
 * MathMLDictionary keeps in step whichever one a constructor is given. getCopy rebuilds a subtree
 * of the same runtime class. printSelected serializes the subtree as indented markup, one line per
 * element, calling makeHead and makeTag for each box and recursing into the children.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.util.OutputHandler;

public class ContentBox extends Box {
    /**
     * A null name makes the element print as "math", and only then may makeHead add a namespace
     * declaration.
     */
    public String name = null;
    public int type = 0;
    public int content_type=0;
    /**
     * When true, a childless box prints as a self-closing tag instead of carrying its character
     * data.
     */
    public boolean empty = true;

    public ContentBox(Equation v) {
        super(v);
    }

    public ContentBox(Box p, short t, int content_type) {
        super(p);
        type = t;
        name = MathMLDictionary.getElementName(t);
        this.content_type = content_type;
    }

    public ContentBox(Box p, String t, int content_type) {
        super(p);
        type = MathMLDictionary.getKeyword(t);
        name = t;
        this.content_type= content_type;
    }

    public ContentBox() {
    }

    public Box getCopy() {
        ContentBox retval = null;
        try {
            // Reflection needs a no-argument constructor on the runtime class, so each subclass is
            // copied as its own kind.
            retval = (ContentBox) getClass().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        retval.parent = parent;
        retval.my_view = my_view;
        retval.ppeer = ppeer;
        retval.cpeer = cpeer;
        retval.setAttributeList(attributeList);
        retval.udata = udata;
        retval.adata = adata;
        // Children are copied recursively and re-parented to the copy, while parent, view, peers,
        // attributes and data fields are shared by reference.
        for (int i = 0; i < getNumChildren(); i++) {
            Box clone = getChild(i).getCopy();
            clone.setParent(retval);
            retval.addChild(clone);
        }
        retval.type = type;
        retval.content_type = content_type;
        retval.name = name;
        retval.empty = empty;
        return retval;
    }

    public String makeHead(boolean linkNS, String reqdPrefix) {
        //-- create head string from attributes
        String head = "<" + makeTag(reqdPrefix);
        // Example: with no name, linkNS true and prefix "m", the head starts "<m:math xmlns:m="
        // followed by the MathML namespace URI; named elements get no declaration.
        if (name == null && linkNS) {
            if (!"".equals(reqdPrefix))
                head += " xmlns:" + reqdPrefix + "='http://www.w3.org/1998/Math/MathML'";

            else
                head += " xmlns='http://www.w3.org/1998/Math/MathML'";
        }
        // Row 0 holds attribute names and row 1 their values; attributes with a null or empty
        // value are left out.
        String[][] attInfos = attributeList.getAttributeInfos();
        for (int i = 0; i < attributeList.size(); i++) {
            if (attInfos[1][i] != null && !attInfos[1][i].equals(""))
                head += " " + attInfos[0][i] + "='" + attInfos[1][i] + "'";
        }
        head += ">";
        return head;
    }

    public String makeTag(String reqdPrefix) {
        if (reqdPrefix == null)
            reqdPrefix = "";
        // Normalizes the prefix so it ends in a colon: "m" becomes "m:", while "m:" and an empty
        // or null prefix stay as they are.
        if (!"".equals(reqdPrefix) && reqdPrefix.charAt(reqdPrefix.length() - 1) != ':')
            reqdPrefix += ":";
        if (name == null)
            return reqdPrefix + "math";
        else
            return reqdPrefix + name;
    }

    public void printSelected(String prefix, OutputHandler out, boolean keepAll, boolean linkNS, String reqdPrefix,
                              boolean printEntityForm, int charEntityForm) {
        if (children.size() == 0) {
            if (empty)
                out.println(prefix + makeHead(linkNS, reqdPrefix).substring(0, makeHead(linkNS, reqdPrefix).length() - 1) + "/>");
            else
                out.println(prefix + makeHead(linkNS, reqdPrefix) + unicodeData(charEntityForm) + "</" + makeTag(reqdPrefix) + ">");
        } else {
            out.println(prefix + makeHead(linkNS, reqdPrefix));
            String childPrefix = prefix + "  ";
            // Each nesting level adds two spaces of indentation, and children are printed with
            // keepAll false whatever this call received.
            for (int i = 0; i < children.size(); i++) {
                getChild(i).printSelected(childPrefix, out, false, linkNS, reqdPrefix, printEntityForm, charEntityForm);
            }
            out.println(prefix + "</" + makeTag(reqdPrefix) + ">");
        }
    }
}
